/*
 * Wraps a list of QuestionBean; the getter returns the same list that was set, or null if none
 * was.
 */
package com.renvenia.galaxy.beans;

import java.util.ArrayList;

/**
 * Question Array list Bean, holds the list of questions downloaded.
 *
 */
public class QuestionArrayBean {

	ArrayList<QuestionBean> questionList;

	public ArrayList<QuestionBean> getQuestion() {
		return questionList;
	}

	public void setQuestion(ArrayList<QuestionBean> questionList) {
		this.questionList = questionList;
	}

}
