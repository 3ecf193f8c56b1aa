/*
 * Holds the network name, password and server address as plain fields that nothing checks on set,
 * so a caller runs the three check methods before use; each check looks only at its own field.
 */
package com.qn.device.out;

import android.text.TextUtils;

/**
 * The Wi-Fi a scale is to join, and the server it is to send to. Each check answers true for a
 * valid value.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * A null name and an empty name both fail.
     */
    public boolean checkSSIDVail() {
        return !TextUtils.isEmpty(ssid);
    }

    /** An open network has an empty password; only a missing one is invalid. */
    public boolean checkPWDVail() {
        return pwd != null;
    }

    /**
     * A null or empty address fails; the text isn't parsed as a URL, so any non-empty string
     * passes.
     */
    public boolean checkServerVail() {
        return !TextUtils.isEmpty(serveUrl);
    }
}
