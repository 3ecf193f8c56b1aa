/*
 * Carries a WSP scale's session settings from the caller to connectWspDevice as plain fields with
 * getters and setters, and nothing here validates or combines them. In a fresh object every flag
 * is false and every reference is null except deleteUsers, which starts as an empty list.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * How connectWspDevice is to treat a WSP scale: the user to register, visit or update, the user
 * slots to delete, the Wi-Fi to join with its OTA URL and 16-character key, and the location of a
 * bow scale. A fresh one holds no URL or key.
 */
public class QNWspConfig {
    private QNUser curUser;
    /**
     * regist, change and visitor are independent booleans, and nothing here stops more than one of
     * them being true.
     */
    private boolean regist;
    private boolean change;
    private boolean visitor;
    /**
     * Starts empty rather than null. The getter hands out this same list, so items added through
     * it are what the config carries, and setDeleteUsers replaces it outright, possibly with null.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    /**
     * Null until set; QNWiFiConfig's three checks are how its fields can be tested before use.
     */
    private QNWiFiConfig wifiConfig;
    private String otaUrl;
    private String encryption;
    /**
     * Kept as text. CoordinateFormat.isValid can check such text for decimal degrees within -180
     * to 180, and normalize rescales it, e.g. "120.1552" to "120.155200".
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public void setDeleteUsers(List<Integer> deleteUsers) {
        this.deleteUsers = deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }
}
