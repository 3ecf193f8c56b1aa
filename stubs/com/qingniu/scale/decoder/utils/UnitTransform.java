package com.qingniu.scale.decoder.utils;

/**
 * Stand-in for the scale maker's BLE library: a unit code (0 kg, 1 lb, 2 jin, 3 st) as the bit
 * that the phone's advertisement carries to broadcast scales; an unknown code is kg.
 */
public class UnitTransform {
    public static int bleToBroadcast(int unit) {
        return unit >= 0 && unit <= 3 ? 1 << unit : 1;
    }
}
