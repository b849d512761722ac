package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;
import java.util.List;

/**
 * A step of a running inside game; a question has its id, text and the answers offered, a video
 * or audio step the url of its clip.
 */
public class Event implements Serializable {

    private String id;
    private String text;
    private String url;
    private List<Answer> answers;

    public Event() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
