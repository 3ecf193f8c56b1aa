/*
 * Holds a user and converts between it and the BLE library's BleUser. init sets every field at
 * once, without checks, and returns this. toBleUser maps the gender to 1 or 0 and picks the
 * algorithm from shape and goal. fromBleUser copies the library's values back.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

import qnsdk.internal.core.util.AlgorithmSelector;

/**
 * A user as QNBleApi.buildUser checked it. Gender is "male" or "female".
 */
public class QNUser {
    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    /**
     * Shape and goal start at their NONE values rather than null.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;

    public QNUser init(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape,
                       UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The BLE library's form of the user, or null when the gender is neither male nor female.
     */
    public BleUser toBleUser(QNUser user) {
        // Reads the argument's fields, not this object's; the match is exact and case-sensitive,
        // so "Male" or null gives null.
        if (!"male".equals(user.gender) && !"female".equals(user.gender)) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setHeight(user.height);
        // "male" becomes 1 and "female" 0, the codes fromBleUser reads back.
        bleUser.setGender("male".equals(user.gender) ? 1 : 0);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setAlgorithm(AlgorithmSelector.select(user.userShape, user.userGoal));
        bleUser.setUserIndex(user.index);
        bleUser.setUserKey(user.secret);
        return bleUser;
    }

    public void fromBleUser(BleUser bleUser) {
        height = bleUser.getHeight();
        // Any code but 1 becomes "female"; userId, shape, goal, clothes weight and indicate config
        // keep their values.
        gender = bleUser.getGender() == 1 ? "male" : "female";
        birthDay = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public int getIndex() {
        return index;
    }

    public int getSecret() {
        return secret;
    }

    @Override
    public String toString() {
        // Lists every field except secret and indicateConfig.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender + "', birthDay=" + birthDay
                + ", athleteType=" + athleteType + ", userShape=" + userShape + ", userGoal=" + userGoal
                + ", clothesWeight=" + clothesWeight + ", index=" + index + "}";
    }
}
