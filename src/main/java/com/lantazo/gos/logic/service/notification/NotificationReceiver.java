/*
 * Posts a Notification carried in a broadcast intent. NotificationService.toIntent puts the
 * notification under NOTIFICATION and its id under ID, and notify reuses that id.
 */
package com.lantazo.gos.logic.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver
{
	public static final String ID           = "id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context,Intent intent)
	{
		System.out.print( "- Notification received -" );
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = (Notification)intent.getExtras().get(NOTIFICATION);
		notificationManager.notify( intent.getExtras().getInt( ID ),notification );
	}
}
