/*
 * Holds one story's details as a mutable record: a number, a name, a date kept as a String,
 * pageNum and addDisplayed ints and an optional list of page strings. Values are stored as passed,
 * with no checks, and the fields are package-private, so code in the same package can read them
 * without the getters.
 */
package com.lormetor.getwellsoon.story;

import java.util.ArrayList;

public class StoryData {
    int storyNum;
    String storyName;
    String storyDate;
    int pageNum;
    int addDisplayed;
    ArrayList<String> pageData;

    public StoryData() {
    }

    /**
     * pageData stays null with this constructor, so getPageData returns null until setPageData is
     * called.
     */
    public StoryData(int storyNum, String storyName, String storyDate, int pageNum, int addDisplayed) {
        this.storyNum = storyNum;
        this.storyName = storyName;
        this.storyDate = storyDate;
        this.pageNum = pageNum;
        this.addDisplayed = addDisplayed;
    }

    public StoryData(int storyNum, String storyName, String storyDate, int pageNum, int addDisplayed, ArrayList<String> pageData) {
        this.storyNum = storyNum;
        this.storyName = storyName;
        this.storyDate = storyDate;
        this.pageNum = pageNum;
        this.addDisplayed = addDisplayed;
        // Stores the caller's list reference itself, so later changes to that list also show up
        // through this object.
        this.pageData = pageData;
    }

    public int getStoryNum() {
        return storyNum;
    }

    public void setStoryNum(int storyNum) {
        this.storyNum = storyNum;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getStoryDate() {
        return storyDate;
    }

    public void setStoryDate(String storyDate) {
        this.storyDate = storyDate;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getAddDisplayed() {
        return addDisplayed;
    }

    public void setAddDisplayed(int addDisplayed) {
        this.addDisplayed = addDisplayed;
    }

    public ArrayList<String> getPageData() {
        return pageData;
    }

    public void setPageData(ArrayList<String> pageData) {
        this.pageData = pageData;
    }
}
