/*
 * Holds the user profile a page sends: id, height, gender and birthday with getters and setters,
 * plus shape, goal, athlete type and clothes weight with getters only.
 */
package com.ixdavex.yolanda.bean;

import java.util.Date;

/**
 * The user a page syncs. Shape, goal, athlete type and clothes weight read as 0 until set.
 */
public class User {
    private String userId;
    /**
     * A whole number, so any fraction is gone once a value is stored here.
     */
    private int height;
    /**
     * A free string here, while QNUser.toBleUser accepts only "male" and "female".
     */
    private String gender;
    private Date birthDay;
    private int choseShape;
    private int choseGoal;
    private int athleteType;
    private double clothesWeight;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public int getChoseShape() {
        return choseShape;
    }

    public int getChoseGoal() {
        return choseGoal;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }
}
