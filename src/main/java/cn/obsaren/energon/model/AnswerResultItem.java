/*
 * Serializable value for one answered question's result. Gson names map capitalised JSON keys such
 * as QuestionId and IsCorrect onto the camelCase fields.
 */
package cn.obsaren.energon.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnswerResultItem implements Serializable {

	/**
	 * Fixed so Java serialization reads instances written by other builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3930692540670363252L;

	/**
	 * 问题Id
	 */
	@SerializedName("QuestionId")
	private String questionId;
	/**
	 * 问题显示索引
	 */
	@SerializedName("DisplayIndexNo")
	private int indexNo;
	/**
	 * 问题类型
	 */
	@SerializedName("QuestionType")
	private int type;
	/**
	 * 回答内容
	 */
	@SerializedName("Answer")
	private String answer;
	/**
	 * 是否正确回答
	 */
	@SerializedName("IsCorrect")
	private int isCorrect;
    public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public int getIndexNo() {
		return indexNo;
	}
	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	/**
	 * Returned as the raw int from IsCorrect; the class does not map it to a boolean.
	 */
	public int getIsCorrect() {
		return isCorrect;
	}
	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}
	/**
	 * Lists all five fields.
	 */
	@Override
	public String toString() {
		return "AnswerResultItem [questionId=" + questionId + ", indexNo="
				+ indexNo + ", type=" + type + ", answer=" + answer
				+ ", isCorrect=" + isCorrect + "]";
	}
    
}
