/*
 * Holds the weight unit codes 0 to 3; QNConfig and Config both start at 0, kilograms.
 */
package com.qn.device.constant;

/**
 * The SDK's weight unit codes.
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST = 3;
}
