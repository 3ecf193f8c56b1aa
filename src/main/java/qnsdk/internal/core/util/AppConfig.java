/*
 * Static settings read across the SDK. applyFileData copies the appId, the timestamp and the
 * physique flag from a parsed init file, replacing any earlier values.
 */
package qnsdk.internal.core.util;

import com.qn.device.bean.FileData;

/**
 * What the accepted init file allows, and where the SDK's cloud is.
 */
public class AppConfig {
    public static String appId = "";
    public static long updateTimeStamp;
    private static boolean physiqueSupported;
    /** The cloud's base URL, set by the app (tests point it at the stand-in cloud). */
    public static String cloudUrl = "";

    public static void applyFileData(FileData fileData) {
        // A null appId becomes empty text, so this method never stores null.
        appId = fileData.getAppId() == null ? "" : fileData.getAppId();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        physiqueSupported = fileData.isPhysique();
    }

    public static boolean isPhysiqueSupported() {
        return physiqueSupported;
    }
}
