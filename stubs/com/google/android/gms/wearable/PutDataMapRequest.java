/*
 * Stand-in for the Wearable data layer's PutDataMapRequest (see Wearable).
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** The item's URI before it is put: no node yet, only the path. */
    public Uri getUri() {
        return new Uri.Builder().scheme("wear").path(path).build();
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap);
    }
}
