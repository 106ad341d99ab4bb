/*
 * Stand-in for the Wearable data layer's PutDataRequest (see Wearable).
 */
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    String getPath() {
        return path;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
