package com.brimeren.copilotwear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the actions of the watch's navigation notification and passes them to the handheld.
 */
public class gotoActionsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MainWearService mainWearService = MainWearService.getInstance();
		if (WearableBridge.ACTION_GOTO_NEXTPOINT.equals(intent.getAction())) {
			mainWearService.sendActionToHandheld(WearableBridge.PATH_ACTION_NEXT_POINT);
		}
		if (WearableBridge.ACTION_LEAVE_NAVIGATION.equals(intent.getAction())) {
			mainWearService.sendActionToHandheld(WearableBridge.PATH_ACTION_LEAVE_NAVIGATION);
		}
	}
}
