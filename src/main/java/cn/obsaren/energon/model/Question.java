/*
 * Holds one question: its id, a type code, its text, optional media with a media type, and its
 * choices as QuestionOption entries.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;
import java.util.List;

/**
 * A question of a test or survey. Type: 1 single choice, 2 and 3 multiple choice, 4 text,
 * 5 satisfaction. MediaType 1 means Media is an image URL.
 */
public class Question implements Serializable {

    private String Id;
    /**
     * The type codes above are read here as ints; an int field left unset is 0, which matches none
     * of them.
     */
    private int Type;
    private String Desc;
    private String Media;
    private int MediaType;
    private List<QuestionOption> OptionList;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getMedia() {
        return Media;
    }

    public int getMediaType() {
        return MediaType;
    }

    public List<QuestionOption> getOptionList() {
        return OptionList;
    }
}
