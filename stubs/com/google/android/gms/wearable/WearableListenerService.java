/*
 * Stand-in for the Wearable data layer's WearableListenerService (see Wearable): a running
 * service hears every data item put in this process.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class WearableListenerService extends Service {
    private static final List<WearableListenerService> RUNNING = new ArrayList<>();

    static List<WearableListenerService> running() {
        return new ArrayList<>(RUNNING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RUNNING.add(this);
    }

    @Override
    public void onDestroy() {
        RUNNING.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
