package com.qn.device.out;

/**
 * Settings for kitchen scales. This SDK version reads none of them.
 */
public class QNBleKitchenConfig {
}
