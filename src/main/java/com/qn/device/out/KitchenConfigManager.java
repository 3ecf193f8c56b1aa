/*
 * Keeps one process-wide kitchen configuration, which starts as an empty QNBleKitchenConfig;
 * setConfig replaces it whole.
 */
package com.qn.device.out;

/**
 * The kitchen-scale settings in force.
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();
    private QNBleKitchenConfig config = new QNBleKitchenConfig();

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
    }
}
