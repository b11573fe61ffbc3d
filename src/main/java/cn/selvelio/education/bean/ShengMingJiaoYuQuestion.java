/*
 * Serializable question with its text, up to five option strings (A to E), one int score per
 * option, a right-key string and an analysis text. Options and scores are paired only by the
 * letter in their field names; no method links an option to its score or checks rightKey against
 * the options. Options that are never set stay null, while their scores read 0.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Option B's score is read through getOptionBScoree(); its key is optionBScore, like the other options'.
 */
public class ShengMingJiaoYuQuestion implements Serializable {
    private String contents;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    /**
     * optionE may be unset for questions with fewer choices, so callers should treat a null option
     * as absent.
     */
    private String optionE;
    /**
     * Each option score is a primitive int defaulting to 0, so an option whose score was never set
     * counts as 0 in any total.
     */
    private int optionAScore;
    private int optionBScore;
    private int optionCScore;
    private int optionDScore;
    private int optionEScore;
    /**
     * rightKey is a free String; its format, such as a single letter or several letters, is not
     * checked here.
     */
    private String rightKey;
    /**
     * analysis is plain text kept alongside the question and is not derived from the scores or the
     * key.
     */
    private String analysis;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public int getOptionAScore() {
        return optionAScore;
    }

    public void setOptionAScore(int optionAScore) {
        this.optionAScore = optionAScore;
    }

    public int getOptionBScoree() {
        return optionBScore;
    }

    public void setOptionBScore(int optionBScore) {
        this.optionBScore = optionBScore;
    }

    public int getOptionCScore() {
        return optionCScore;
    }

    public void setOptionCScore(int optionCScore) {
        this.optionCScore = optionCScore;
    }

    public int getOptionDScore() {
        return optionDScore;
    }

    public void setOptionDScore(int optionDScore) {
        this.optionDScore = optionDScore;
    }

    public int getOptionEScore() {
        return optionEScore;
    }

    public void setOptionEScore(int optionEScore) {
        this.optionEScore = optionEScore;
    }

    public String getRightKey() {
        return rightKey;
    }

    public void setRightKey(String rightKey) {
        this.rightKey = rightKey;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }
}
