/*
 * Stand-in for the Wearable data layer's DataMap (see Wearable).
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

/**
 * Unlike Google's DataMap, this stub has no getLong, so stored longs cannot be read.
 */
public class DataMap {
    private final Bundle values;

    public DataMap() {
        this(new Bundle());
    }

    private DataMap(Bundle values) {
        this.values = values;
    }

    DataMap copy() {
        return new DataMap(new Bundle(values));
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public int getInt(String key) {
        return values.getInt(key);
    }

    public void putLong(String key, long value) {
        values.putLong(key, value);
    }
}
