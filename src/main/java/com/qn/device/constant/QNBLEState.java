/*
 * Lists the Bluetooth states; their ordinals run from Unknown at 0 to PoweredOn at 4.
 */
package com.qn.device.constant;

/**
 * The phone's Bluetooth state. QNBleApi.getCurSystemBleState returns the ordinals, so the order
 * stays.
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}
