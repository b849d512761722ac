/*
 * Holds one poll question converted from a PollDTO, keeping only the info entry picked by getInfo
 * for the language selected at construction time, chosen the same way as in PackagePlan.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class Poll {

    private String id;
    private String type;
    private String questionType;
    private boolean required;
    private PollInfo pollInfo;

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

    public PollInfo getPollInfo() {
        return pollInfo;
    }

    public void setPollInfo(PollInfo pollInfo) {
        this.pollInfo = pollInfo;
    }

    /**
     * Unlike the other fields, pollInfo is a single PollInfo chosen from the DTO's list rather
     * than copied directly.
     */
    public Poll(PollDTO pollDTO) {
        this.id = pollDTO.getId();
        this.type = pollDTO.getType();
        this.questionType = pollDTO.getQuestionType();
        this.required = pollDTO.isRequired();
        this.pollInfo = getInfo(pollDTO.getPollInfo());
    }

    /**
     * Returns the first info whose upper-cased language code equals the selected language, else
     * the first info, else null for a null or empty list; only the entry's code is upper-cased,
     * and each entry checked needs a non-null code.
     */
    private PollInfo getInfo(List<PollInfo> pollInfos) {
        String currentLanguage = SharedPreferencesHelper.getSelectedLanguage();
        if (pollInfos != null && pollInfos.size() > 0) {
            for (PollInfo pollInfo : pollInfos) {
                if (pollInfo.getLanguageCode().toUpperCase().equals(currentLanguage)) {
                    return pollInfo;
                }
            }
            return pollInfos.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Poll{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", questionType='" + questionType + '\'' +
                ", required=" + required +
                ", pollInfo=" + pollInfo +
                '}';
    }
}
