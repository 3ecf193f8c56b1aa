/*
 * One eagerly created instance shares a single QNConfig across the SDK; the config is null until
 * setConfig runs, and access is unsynchronized.
 */
package qnsdk.internal.core.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the SDK's current settings.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private QNConfig config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}
