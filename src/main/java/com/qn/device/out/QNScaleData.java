/*
 * Turns a BleScaleData into a list of typed items, one per entry of TYPES, and lets callers look
 * items up by type.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.ArrayList;
import java.util.List;

/**
 * A measurement as items by type: weight (1), BMI (2), heart rate (16) and the body-composition
 * values that the BLE library gives.
 */
public class QNScaleData {
    /**
     * TYPES and NAMES are parallel arrays of 27 entries each, where index i pairs a type with its
     * name, so both must change together; types 17 to 20 don't appear.
     */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    private static final String[] NAMES = {"weight", "BMI", "body fat", "subcutaneous fat", "visceral fat",
            "body water", "muscle rate", "bone mass", "BMR", "body type", "protein", "lean body mass",
            "muscle mass", "metabolic age", "health score", "heart rate",
            "heart index", "fat mass", "obesity degree", "water mass", "protein mass", "mineral salt",
            "standard weight", "weight control", "fat control", "muscle control", "skeletal muscle rate"};
    private final List<QNScaleItemData> items = new ArrayList<>();

    /** The item of this type, or null when there is none. */
    public QNScaleItemData getItem(int type) {
        // A linear scan that returns the first match, e.g. getItem(16) gives the heart-rate item.
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    public List<QNScaleItemData> getAllItem() {
        // Returns the live list, not a copy, so the next conversion clears and refills it under
        // the caller.
        return items;
    }

    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        items.clear();
        for (int i = 0; i < TYPES.length; i++) {
            // Only weight, BMI and heart rate are read. For example, weight 60.5, BMI 21.3 and
            // heart rate 72 give items 1, 2 and 16 with those values, and the other 24 items get
            // 0.0.
            double value = TYPES[i] == 1 ? data.getWeight()
                    : TYPES[i] == 2 ? data.getBmi()
                    : TYPES[i] == 16 ? data.getHeartRate() : 0;
            items.add(new QNScaleItemData(TYPES[i], NAMES[i], value));
        }
        return this;
    }
}
