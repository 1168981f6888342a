/*
 * Carries the result of a version check: where to get the update, the text describing it, and the
 * mandatory flag as an int. It only holds values, and unlike the other models here it is not
 * Serializable.
 */
package cn.obsaren.energon.model;

/**
 * Data of the version check. MandatoryUpdate is 1 when the update may not be skipped.
 */
public class VersionResult {

    private String UpdateURL;
    private String UpdateContent;
    /**
     * Values other than 1 are stored unchanged; this class gives them no meaning.
     */
    private int MandatoryUpdate;

    public String getUpdateURL() {
        return UpdateURL;
    }

    public void setUpdateURL(String updateURL) {
        UpdateURL = updateURL;
    }

    public String getUpdateContent() {
        return UpdateContent;
    }

    public void setUpdateContent(String updateContent) {
        UpdateContent = updateContent;
    }

    public int getMandatoryUpdate() {
        return MandatoryUpdate;
    }

    public void setMandatoryUpdate(int mandatoryUpdate) {
        MandatoryUpdate = mandatoryUpdate;
    }
}
