/*
 * Keeps the raw values of one measurement along with the user and device that DataEventReceiver
 * attaches. generateScaleData rebuilds a BleScaleData from these values, sets it up for the user,
 * and converts it into items.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * A measurement a scale kept while no phone was connected. It becomes a QNScaleData once a user
 * is attached.
 */
public class QNScaleStoreData {
    private QNUser user;
    private QNBleDevice device;
    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;

    /** Null while no user with a valid gender is attached. */
    public QNScaleData generateScaleData() {
        // The user converts itself; a null user, or a gender other than "male" or "female", gives
        // null, and then no calculation runs.
        BleUser bleUser = user == null ? null : user.toBleUser(user);
        if (bleUser == null) {
            return null;
        }
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        // The algorithm comes from the user's shape and goal, and the age from BleUser.calcAge.
        data.initWithAthlete(bleUser.getAlgorithm(), bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType());
        // Builds a new QNScaleData on each call, so results from earlier calls stay unchanged.
        return new QNScaleData().convertDataWithPhysiqueCalculation(data);
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
