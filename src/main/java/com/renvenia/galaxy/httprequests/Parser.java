/*
 * Turns JSON replies into beans with one shared ObjectMapper, reused for every call. Questions are
 * read from a stream as a JSON array and wrapped in a QuestionArrayBean, while more apps are read
 * from a string straight into a list.
 */
package com.renvenia.galaxy.httprequests;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renvenia.galaxy.beans.MoreAppBean;
import com.renvenia.galaxy.beans.QuestionArrayBean;
import com.renvenia.galaxy.beans.QuestionBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the web service's JSON replies into the beans.
 */
public class Parser {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static QuestionArrayBean getQuestions(InputStream in) throws IOException {
		QuestionArrayBean questions = new QuestionArrayBean();
		// The anonymous TypeReference keeps the element type, so Jackson builds QuestionBean items
		// rather than maps.
		questions.setQuestion(MAPPER.<ArrayList<QuestionBean>> readValue(in,
				new TypeReference<ArrayList<QuestionBean>>() {}));
		return questions;
	}

	public static ArrayList<MoreAppBean> getMoreApps(String json) throws IOException {
		return MAPPER.readValue(json, new TypeReference<ArrayList<MoreAppBean>>() {});
	}
}
