/*
 * Carries the fields of an init file as a plain bean, with a getter and setter for each and a
 * toString that lists all five.
 */
package com.qn.device.bean;

/**
 * The content of an init file: who may use the SDK (appId, comma-separated package names), when
 * it was issued, whether the SDK is to check it online (serverType 0), and whether physique
 * calculation is allowed.
 */
public class FileData {
    private String appId;
    /**
     * One string, not a list: several package names share it, separated by commas.
     */
    private String packageNameArray;
    private long updateTimeStamp;
    private int serverType;
    /**
     * Reads false until set.
     */
    private boolean physique;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public boolean isPhysique() {
        return physique;
    }

    public void setPhysique(boolean physique) {
        this.physique = physique;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order with the two strings quoted, e.g.
        // FileData{appId='a', packageNameArray='p1,p2', updateTimeStamp=0, serverType=0,
        // physique=false}.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray + "', updateTimeStamp="
                + updateTimeStamp + ", serverType=" + serverType + ", physique=" + physique + "}";
    }
}
