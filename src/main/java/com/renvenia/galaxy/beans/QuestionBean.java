/*
 * Holds one question as read from the service JSON, where Id, Passage, QuestionText and Answers
 * map through JsonProperty. It also has two fields with no JSON key: the row id in the local
 * database and whether the student answered it correctly. Like AnswerBean, it is Serializable, so
 * a question and its answers can be serialized as one graph.
 */
package com.renvenia.galaxy.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBean implements Serializable {

	private long questionIDInDatabse; // id of question saved in our local database

	/**
	 * Starts false in the constructor and is only changed through its setter.
	 */
	private boolean questionAnsweredCorect;

	public boolean isQuestionAnsweredCorect() {
		return questionAnsweredCorect;
	}

	public void setQuestionAnsweredCorect(boolean questionAnsweredCorect) {
		this.questionAnsweredCorect = questionAnsweredCorect;
	}

	public long getQuestionIDInDatabse() {
		return questionIDInDatabse;
	}

	public void setQuestionIDInDatabse(long questionIDInDatabse) {
		this.questionIDInDatabse = questionIDInDatabse;
	}

	@JsonProperty("Id")
	private int id;

	@JsonProperty("Passage")
	private String passage;

	@JsonProperty("QuestionText")
	private String questionText;

	/**
	 * Stays null if the JSON had no Answers key, which toString does not allow for.
	 */
	@JsonProperty("Answers")
	private ArrayList<AnswerBean> answers;

	public QuestionBean() {
		questionAnsweredCorect = false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPassage() {
		return passage;
	}

	public void setPassage(String passage) {
		this.passage = passage;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public ArrayList<AnswerBean> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<AnswerBean> answers) {
		this.answers = answers;
	}

	/**
	 * Builds debug text: one header with passage, text and id, then three lines per answer. Two
	 * answers give seven appended pieces. If answers is null, the loop throws
	 * NullPointerException.
	 */
	@Override
	public String toString() {

		StringBuilder buil = new StringBuilder();
		buil.append("passage : " + passage + "\nQuestion Text : "
				+ questionText + "\n\nQuestion ID : " + id);
		for (AnswerBean answer : answers) {

			buil.append("answer text : " + answer.getAnwerText() + "\n");
			buil.append("answer passage : " + answer.getPassage() + "\n");
			buil.append("answer correct : " + answer.isCorrect() + "\n");

		}

		return buil.toString();

	}

}
