/*
 * Holds one subtopic: its id, name, code name, description, the id of its main topic, previous and
 * overall scores as strings, and a galaxy star flag that starts false.
 */
package com.renvenia.galaxy.beans;

public class SubTopicBean {

	
	/**
	 * A String here, while QuestionBean uses an int id.
	 */
	private String id;
	private String subTopicName;
	private String subTopicCodeName;
	private String subTopicDescription;
	private String mainTopicID;
    /**
     * previousScore and overallScore are independent; neither setter updates the other.
     */
    private String previousScore;
    public String getOverallScore() {
		return overallScore;
	}
	public void setOverallScore(String overallScore) {
		this.overallScore = overallScore;
	}
	/**
	 * Declared after its accessors; Java resolves the field regardless of where it is declared in
	 * the class.
	 */
	private String overallScore;
    
    /**
     * switch to check if galaxy star is awarded for a particular subtopic
     */
    private boolean galaxyStarAwarded = false;
    
    /**
     * Returns false unless setGalaxyStarAwarded(true) was called.
     */
    public boolean isGalaxyStarAwarded(){
        return galaxyStarAwarded;
    }
    
    public void setGalaxyStarAwarded(boolean val){
        galaxyStarAwarded = val;
    }
    
	public String getId() {
		return id;
	}
	
	public String getPreviousScore() {
		return previousScore;
	}
	public void setPreviousScore(String previousScore) {
		this.previousScore = previousScore;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubTopicName() {
		return subTopicName;
	}
	public void setSubTopicName(String subTopicName) {
		this.subTopicName = subTopicName;
	}
	public String getSubTopicCodeName() {
		return subTopicCodeName;
	}
	public void setSubTopicCodeName(String subTopicCodeName) {
		this.subTopicCodeName = subTopicCodeName;
	}
	public String getSubTopicDescription() {
		return subTopicDescription;
	}
	public void setSubTopicDescription(String subTopicDescription) {
		this.subTopicDescription = subTopicDescription;
	}
	/**
	 * Stored as given; nothing here checks it against any topic id.
	 */
	public String getMainTopicID() {
		return mainTopicID;
	}
	public void setMainTopicID(String mainTopicID) {
		this.mainTopicID = mainTopicID;
	}
	
	
}
