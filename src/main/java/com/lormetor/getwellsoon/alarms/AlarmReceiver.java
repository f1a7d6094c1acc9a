package com.lormetor.getwellsoon.alarms;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/*
	Receives the alarms set by AlarmMgr and hands their extras to AlarmNotificationService,
	holding a wake lock until the service calls completeWakefulIntent.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AlarmNotificationService.class);
		service.putExtras(intent);
		startWakefulService(context, service);
	}
}
