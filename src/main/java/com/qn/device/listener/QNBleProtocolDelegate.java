/*
 * Sends bytes over the caller's own connection; QNBleProtocolHandler.prepare calls it with
 * ScaleBleLink's service and write UUIDs.
 */
package com.qn.device.listener;

import java.util.UUID;

/**
 * The caller's own BLE stack, for QNBleProtocolHandler: writes bytes to a characteristic of the
 * connected scale.
 */
public interface QNBleProtocolDelegate {
    void writeCharacteristicValue(UUID serviceUuid, UUID characteristicUuid, byte[] data);
}
