/*
 * Plain serializable pair, so it can also travel in an Intent or Bundle. It does no validation,
 * and either field may be null.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * One answer of a survey or test, sent back as {"QuestionId":..., "Answer":...}.
 */
public class AnswerItem implements Serializable {

    private String QuestionId;
    private String Answer;

    public String getQuestionId() {
        return QuestionId;
    }

    public void setQuestionId(String questionId) {
        QuestionId = questionId;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }
}
