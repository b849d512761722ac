/*
 * Holds a poll question as a mutable wire object, with the per-language texts in pollInfo. type
 * and questionType are free strings, and this class does not limit which values they may take.
 */
package com.garrilin.streannott.model.reseller;

import java.util.List;

/**
 * A registration poll question as the server sends it, in every language. Poll is its
 * one-language form.
 */
public class PollDTO {

    /**
     * The id is the key under which the user's answer goes into RegisterUser's additionalFields
     * map.
     */
    private String id;
    private String type;
    private String questionType;
    /**
     * required is a primitive boolean, so a poll sent without it reads false and counts as
     * optional.
     */
    private boolean required;
    private List<PollInfo> pollInfo;

    public PollDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<PollInfo> getPollInfo() {
        return pollInfo;
    }

    public void setPollInfo(List<PollInfo> pollInfo) {
        this.pollInfo = pollInfo;
    }
}
