/*
 * Holds one answer option of a question as read by Jackson, with JsonProperty binding the
 * capitalized keys Id, AnswerText, IsCorrect and Passage to these fields.
 */
package com.renvenia.galaxy.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AnswerBean implements Serializable{

	@JsonProperty("Id")
	private int id;
	
	/**
	 * The accessors keep the field's "anwer" spelling, while the JSON key is AnswerText.
	 */
	@JsonProperty("AnswerText")
	private String anwerText;
	
	@JsonProperty("IsCorrect")
	private boolean correct;
	
	@JsonProperty("Passage")
	private String passage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAnwerText() {
		return anwerText;
	}

	public void setAnwerText(String anwerText) {
		this.anwerText = anwerText;
	}

	/**
	 * Stays false unless set or mapped from IsCorrect.
	 */
	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public String getPassage() {
		return passage;
	}

	public void setPassage(String passage) {
		this.passage = passage;
	}
	
	
}
