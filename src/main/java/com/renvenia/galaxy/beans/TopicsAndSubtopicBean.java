/*
 * Groups the downloaded topics, subtopics and a list of SubTopicIndexAndLengthHolder. Each getter
 * returns the stored list itself, so a caller that changes it changes the bean.
 */
package com.renvenia.galaxy.beans;

import java.util.ArrayList;

/**
 * Topic and Subtopic Bean, which holds the list of topic and subtopic objects,
 * it finally holds all the details which are downloaded.
 * 
 * 
 */
public class TopicsAndSubtopicBean {

	private ArrayList<TopicBean> topicBeanList;
	private ArrayList<SubTopicBean> subTopicBeanList;
	/**
	 * Set apart from subTopicBeanList; nothing here keeps the two lists in step.
	 */
	private ArrayList<SubTopicIndexAndLengthHolder> subTopicDetails;


	public ArrayList<TopicBean> getTopicBeanList() {
		return topicBeanList;
	}

	public void setTopicBeanList(ArrayList<TopicBean> topicBeanList) {
		this.topicBeanList = topicBeanList;
	}

	public ArrayList<SubTopicBean> getSubTopicBeanList() {
		return subTopicBeanList;
	}

	public void setSubTopicBeanList(ArrayList<SubTopicBean> subTopicBeanList) {
		this.subTopicBeanList = subTopicBeanList;
	}

	public ArrayList<SubTopicIndexAndLengthHolder> getSubTopicDetails() {
		return subTopicDetails;
	}

	public void setSubTopicDetails(
			ArrayList<SubTopicIndexAndLengthHolder> subTopicDetails) {
		this.subTopicDetails = subTopicDetails;
	}

}
