/*
 * Handles the notification's leave action. It stops the navigation service if one is running,
 * sends LEAVE_NAVIGATION as a local broadcast, then stops itself; START_NOT_STICKY keeps the
 * system from restarting it.
 */
package com.brimeren.copilotwear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public class LeaveNavigationService extends Service {
    public static final String LEAVE_NAVIGATION = "com.brimeren.LEAVE_NAVIGATION";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GotoMainService gotoMainService = GotoMainService.getInstance();
        if(gotoMainService != null) {
            gotoMainService.stopSelf();
        }
        Intent i = new Intent(LEAVE_NAVIGATION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
