/*
 * Mutable pair of a main topic's id and display name, with no behaviour beyond getters and
 * setters.
 */
package com.renvenia.galaxy.beans;

/**
 * A main topic of a subject.
 */
public class TopicBean {
	private String id;
	private String topicName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
}
