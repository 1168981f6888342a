/*
 * Holds one survey test entry read from JSON by Gson, each private field bound by @SerializedName
 * to a capitalized key such as "SurveyTestId". Gson matches keys exactly, so renaming a Java field
 * is harmless but changing an annotation value stops that field from filling.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 测试信息实体类
 */
public class CourseTestInfo implements Serializable {
    /**
     * Fixed so that Java serialization keeps accepting previously written forms while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -1261784507894940408L;
    @SerializedName("SurveyTestId")
    private String surveyTestId;
    @SerializedName("SurveyTestDesc")
    private String surveyTestDesc;
    @SerializedName("SurveyTestRemark")
    private String surveyTestRemark;

    public String getSurveyTestId() {
        return surveyTestId;
    }

    public void setSurveyTestId(String surveyTestId) {
        this.surveyTestId = surveyTestId;
    }

    public String getSurveyTestDesc() {
        return surveyTestDesc;
    }

    public void setSurveyTestDesc(String surveyTestDesc) {
        this.surveyTestDesc = surveyTestDesc;
    }

    public String getSurveyTestRemark() {
        return surveyTestRemark;
    }

    public void setSurveyTestRemark(String surveyTestRemark) {
        this.surveyTestRemark = surveyTestRemark;
    }

    @Override
    public String toString() {
        // Gives a readable dump of all three fields for logging.
        return "CourseTestInfo [surveyTestId=" + surveyTestId
                + ", surveyTestDesc=" + surveyTestDesc + ", surveyTestRemark="
                + surveyTestRemark + "]";
    }


}
