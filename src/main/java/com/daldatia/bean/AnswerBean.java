/*
 * Holds one answer option: its text, whether it is correct, whether it was submitted, and its
 * score. The fields are public and also exposed through getters; text has no setter, so it changes
 * only through the constructor or by direct field assignment.
 */
package com.daldatia.bean;

public class AnswerBean {

    public String text;

    public boolean correct;

    public boolean submitted;

    public int score;

    public int getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public AnswerBean(String text, boolean isCorrect, boolean isSubmitted, int score) {
        this.text = text;
        this.correct = isCorrect;
        this.submitted = isSubmitted;
        this.score = score;
    }

    /**
     * Leaves text null, both flags false and score 0 until the setters or fields are assigned.
     */
    public AnswerBean() {

    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
