/*
 * Holds one language's wording of a poll, with the answers to choose from, filled through the
 * empty constructor and the setters.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;
import java.util.List;

/**
 * Question of a poll in one language, with the answers offered for it.
 */
public class PollInfo implements Serializable {

    private String question;
    /**
     * answers may be null or empty. The getter returns the stored list itself, so a caller that
     * changes it changes this object.
     */
    private List<String> answers;
    private String languageCode;

    public PollInfo() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
