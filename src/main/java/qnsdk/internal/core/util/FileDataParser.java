/*
 * Copies the fields of an init file's JSON into a new FileData. Only appId is required; the other
 * fields fall back to defaults.
 */
package qnsdk.internal.core.util;

import com.qn.device.bean.FileData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decrypted init-file text (JSON) to FileData.
 */
public class FileDataParser {
    /** Null for null text, text that isn't JSON, or JSON without an appId. */
    public static FileData parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            FileData fileData = new FileData();
            fileData.setAppId(json.getString("appId"));
            // Missing optional fields give an empty package list, a timestamp of 0, a server type
            // of 0 and physique false.
            fileData.setPackageNameArray(json.optString("packageNameArray", ""));
            fileData.setUpdateTimeStamp(json.optLong("updateTimeStamp"));
            fileData.setServerType(json.optInt("serverType"));
            fileData.setPhysique(json.optBoolean("physique"));
            return fileData;
        } catch (JSONException e) {
            return null;
        }
    }
}
