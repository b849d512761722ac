package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;

/**
 * An answer offered for a question of the inside game. Serializable because the question
 * (Event) holding it is.
 */
public class Answer implements Serializable {

    private String id;
    private String text;

    public Answer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Two answers are equal when their ids match, so the answer the server reports as correct
     * matches the same answer of the question's list. Answers without an id are equal only to
     * themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Answer that = (Answer) o;

        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
