/*
 * Mutable record of one slice of a flat list: the sub topics of mainTopicId run from startIndex up
 * to, but not including, startIndex + length. For example, start 4 and length 3 cover indices 4, 5
 * and 6.
 */
package com.renvenia.galaxy.beans;

/**
 * Where one main topic's sub topics start in the flat sub topic list, and how many there are.
 */
public class SubTopicIndexAndLengthHolder {
	private String mainTopicId;
	private int startIndex;
	private int length;

	public String getMainTopicId() {
		return mainTopicId;
	}

	public void setMainTopicId(String mainTopicId) {
		this.mainTopicId = mainTopicId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
