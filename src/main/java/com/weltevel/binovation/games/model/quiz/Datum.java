package com.weltevel.binovation.games.model.quiz;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("question")
    @Expose
    private String question;

    /**
     * "1" when the statement is true, "0" when it is false.
     */
    @SerializedName("answer")
    @Expose
    private String answer;

    /**
     * The user's choice, "1" or "0". Not sent by the server, so it stays null until a choice is
     * made.
     */
    private String isSelected;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
