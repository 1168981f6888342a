/*
 * Holds one answer choice of a question: its index letter, its text, and optional media whose kind
 * the Type code gives.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * A choice of a question; Index is its letter (A, B, ...). Type 1 means Media is an image URL.
 */
public class QuestionOption implements Serializable {

    /**
     * A String, so a choice is matched by text, e.g. "B".equals(getIndex()).
     */
    private String Index;
    private String Text;
    private String Media;
    private int Type;

    public String getIndex() {
        return Index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getMedia() {
        return Media;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
