package com.qingniu.scale.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Stand-in for the scale maker's BLE library: one measurement. It holds what the scale sends
 * (weight in kg, the two resistances, heart rate, time) and the BMI from weight and the user's
 * height. The body-composition values need the maker's algorithms, which can't be had, so this
 * stand-in computes none of them: callers read them as 0.
 */
public class BleScaleData implements Serializable {
    private double weight;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private Date measureTime;
    private int algorithm;
    private int height;
    private int age;
    private int gender;
    private int athleteType;
    private double bmi;

    /** Takes the user the data belongs to and computes what depends on it. */
    public void initWithAthlete(int algorithm, int height, int age, int gender, int athleteType) {
        this.algorithm = algorithm;
        this.height = height;
        this.age = age;
        this.gender = gender;
        this.athleteType = athleteType;
        double meters = height / 100.0;
        bmi = height <= 0 ? 0 : new BigDecimal(weight / (meters * meters)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public double getBmi() {
        return bmi;
    }
}
