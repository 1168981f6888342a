/*
 * Holds one notice's text and its time, kept as a string in whatever form it arrives.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * An item of the notice list (Data.ListNotices).
 */
public class Notice implements Serializable {

    private String Content;
    /**
     * Time stays text, so ordering notices by it compares strings, not dates.
     */
    private String Time;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
