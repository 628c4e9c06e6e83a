package com.weltevel.binovation.games.model.quiz;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizBean {

    @SerializedName("Status")
    @Expose
    private Boolean status;

    @SerializedName("Data")
    @Expose
    private List<Datum> data = null;

    /**
     * Number of questions answered so far. It starts at 0 (the response leaves it out or sends 0)
     * and QuizActivity counts it up as questions get their first choice.
     */
    @SerializedName("count")
    @Expose
    private Integer count = 0;

    public Boolean getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
