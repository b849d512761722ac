/*
 * Holds one question-and-answer pair, filled field by field through the empty constructor and the
 * setters.
 */
package com.garrilin.streannott.model.reseller;

/**
 * A question and answer of the reseller's help list.
 */
public class HelpDTO {

    private String question;
    private String answer;

    public HelpDTO() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Prints both texts in full, so a long answer makes a long line, and a missing one prints as
     * null.
     */
    @Override
    public String toString() {
        return "HelpDTO{" +
                "question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
