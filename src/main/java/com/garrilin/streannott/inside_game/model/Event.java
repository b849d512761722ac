package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;
import java.util.List;

/**
 * A step of a running inside game; a question has its id, text and the answers offered, a video
 * or audio step the url of its clip. time is when the step begins, in ms after the game's start;
 * duration is how long it lasts: a question's answer window, a clip's play time.
 */
public class Event implements Serializable {

    public static final String TYPE_QUESTION = "question";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";

    private String id;
    private String type;
    private long time;
    private long duration;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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
