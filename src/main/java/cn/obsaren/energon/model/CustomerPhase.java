/*
 * Holds one customer phase read from JSON by Gson: its position, Chinese and English names, and
 * the questionnaire tied to it. Each field is bound by @SerializedName to a capitalized key, and
 * the class is Serializable with a fixed version id.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerPhase implements Serializable {
	
	/**
     * 序列化ID
     */
    private static final long serialVersionUID = 6560420164370623274L;
	/**
	 * An int, so a missing "Index" key leaves 0.
	 */
	@SerializedName("Index")
	private int index;
	@SerializedName("Name")
	private String name;
	@SerializedName("NameEn")
	private String nameEn;
	/**
	 * Gson compares key text character for character, so the annotation value must match the JSON
	 * key exactly as sent.
	 */
	@SerializedName("QuestionaireId")
	private String questionaireId;
	@SerializedName("QuestionaireName")
	private String questionaireName;
	
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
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
	
	public String getQuestionaireId() {
		return questionaireId;
	}
	public void setQuestionaireId(String questionaireId) {
		this.questionaireId = questionaireId;
	}
	
	public String getQuestionaireName() {
		return questionaireName;
	}
	public void setQuestionaireName(String questionaireName) {
		this.questionaireName = questionaireName;
	}
	
	@Override
	public String toString() {
		// Lists every field for logging.
		return "CustomerPhase [index=" + index + ", name=" + name
				+ ", nameEn=" + nameEn + ", questionaireId=" + questionaireId
				+ ", questionaireName=" + questionaireName + "]";
	}

	
	
	
	
	

}
