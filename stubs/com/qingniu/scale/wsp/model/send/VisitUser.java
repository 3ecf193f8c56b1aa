package com.qingniu.scale.wsp.model.send;

/**
 * Stand-in for the scale maker's BLE library: a user slot on a WSP scale.
 */
public class VisitUser {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
