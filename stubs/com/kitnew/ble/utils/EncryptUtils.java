package com.kitnew.ble.utils;

/**
 * Stand-in for the scale maker's cipher of init files and measurement hmacs. The cipher can't be
 * had, so this stand-in decrypts nothing: every input gives null, and the SDK's licence check
 * refuses every init file.
 */
public class EncryptUtils {
    public static String decrypt(String content) {
        return null;
    }
}
