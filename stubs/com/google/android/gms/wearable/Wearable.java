/*
 * Stand-in for Google Play services' Wearable data layer, which needs the Google Play services app
 * and a paired watch. Here the handheld and the watch part run in one process and this node is
 * both ends of the link: data items reach every running WearableListenerService, messages every
 * listener added to MessageApi.
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = "Wearable.API";
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();

    /** The id of this process's node, the host of the data items that it puts. */
    static final String LOCAL_NODE_ID = "local-node";
}
