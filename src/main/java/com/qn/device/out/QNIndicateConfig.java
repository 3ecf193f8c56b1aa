package com.qn.device.out;

/**
 * What a scale is to show for a user. This SDK version reads none of it.
 */
public class QNIndicateConfig {
}
