/*
 * Stand-in for the Wearable data layer's MessageEvent (see Wearable).
 */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
