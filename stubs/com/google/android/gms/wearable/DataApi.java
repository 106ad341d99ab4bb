/*
 * Stand-in for the Wearable data layer's DataApi (see Wearable).
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;

public class DataApi {

    /**
     * Hands the item, as a changed data event from this node, to every running
     * WearableListenerService on the main looper.
     */
    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(Uri.parse("wear://" + Wearable.LOCAL_NODE_ID + request.getPath()),
                request.getDataMap().copy());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : WearableListenerService.running()) {
                    service.onDataChanged(new DataEventBuffer(Collections.singletonList(
                            new DataEvent(DataEvent.TYPE_CHANGED, item))));
                }
            }
        });
    }
}
