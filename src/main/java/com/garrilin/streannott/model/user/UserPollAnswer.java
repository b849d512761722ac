/*
 * Pairs a poll's id with the user's answer, with a toString that UserDTO's toString uses when it
 * prints the answer list.
 */
package com.garrilin.streannott.model.user;

/**
 * The user's answer to a registration poll; id is the poll's id.
 */
public class UserPollAnswer {

    private String id;
    private String answer;

    public UserPollAnswer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        // For id p1 and answer yes this gives UserPollAnswer{id='p1', answer='yes'}.
        return "UserPollAnswer{" +
                "id='" + id + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
