/*
 * Groups an answer string with a Poll and a list of PollInfo entries; every field starts null, and
 * the setters store the references they are passed.
 */
package com.garrilin.streannott.model.user;

import com.garrilin.streannott.model.reseller.Poll;
import com.garrilin.streannott.model.reseller.PollInfo;

import java.util.List;

public class PollAnswerDTO {

    private String answer;
    private Poll poll;
    private List<PollInfo> pollInfo;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<PollInfo> getPollInfo() {
        return pollInfo;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getPollInfo.
     */
    public void setPollInfo(List<PollInfo> pollInfo) {
        this.pollInfo = pollInfo;
    }

    public Poll getPoll() {
        return poll;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }
}
