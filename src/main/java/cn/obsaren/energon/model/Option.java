/*
 * Describes one entry of a named option list, mapped from JSON by Gson through @SerializedName and
 * stored by xUtils DbUtils with id as its key. optionName groups entries into lists, name and
 * nameEn give display text in two languages, and indexValue or textValue carry the value itself.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * An entry of a server option list (Data.OptionList), cached by DbUtils per optionName.
 */
public class Option implements Serializable {

    @Id
    private int id;
    @SerializedName("OptionName")
    private String optionName;
    @SerializedName("Name")
    private String name;
    @SerializedName("NameEn")
    private String nameEn;
    @SerializedName("IndexValue")
    private int indexValue;
    @SerializedName("TextValue")
    private String textValue;

    public Option() {
    }

    /**
     * Arguments come in the order text value, name, option name, the reverse of the field order;
     * indexValue stays 0 and nameEn stays null.
     */
    public Option(String textValue, String name, String optionName) {
        this.textValue = textValue;
        this.name = name;
        this.optionName = optionName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(int indexValue) {
        this.indexValue = indexValue;
    }

    public String getTextValue() {
        return textValue;
    }
}
