/*
 * Builds game notifications and shows them either at once or later through AlarmManager. Both post
 * and schedule first read the "settings.alerts" entry through MetadataService without caching.
 * They go ahead only when the entry is missing or its value is "true", ignoring case. That read
 * runs on Gos.io, and the flatMap returns an empty Observable, so the SimpleSubscriber gets no
 * items. For scheduling, toIntent wraps the notification in a broadcast PendingIntent addressed to
 * NotificationReceiver, which posts it when the alarm fires.
 */
package com.lantazo.gos.logic.service.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.metadata.Metadata;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;

public class NotificationService extends Service
{
	/**
	 * Immediate posts take ids 1, 2, 3 and so on from this counter, so they do not replace each
	 * other. Each getInstance call makes a new service, and its counter starts again at 0.
	 */
	AtomicInteger idSource = new AtomicInteger(0);
	
	private NotificationService( WeakReference<Context> ctx )
	{
		super(ctx);
	}
	
	public static NotificationService getInstance( WeakReference<Context> ctx )
	{
		return new NotificationService(ctx);
	}
	
	public Notification createNotification( final RemoteViews view, String tickerText )
	{
		// The icon is fixed and the timestamp is the creation time; tickerText is shown as given.
		Notification notification = new Notification( com.lantazo.gos.R.drawable.icon_notification,tickerText,System.currentTimeMillis() );
		notification.contentView  = view;
		notification.defaults    |= Notification.DEFAULT_ALL;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags       |= Notification.FLAG_AUTO_CANCEL;
		
		Intent cont = new Intent( "com.lantazo.gos.GAME" );
		cont.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// A tap starts the activity for the "com.lantazo.gos.GAME" action and clears activities
		// above it.
		notification.contentIntent = PendingIntent.getActivity(ctx(),0,cont,0);
		
		return notification;
	}
	
	public void post( RemoteViews view, String tickerText )
	{
		post( createNotification( view, tickerText ) );
	}
	public void post( final Notification n )
	{
		Gos.sf().metadataService()
			.lookupMetadata( "settings.alerts" )
    		.flatMap( new Func1<Metadata,Observable<Void>>()
    		{
				@Override
				public Observable<Void> call( Metadata md )
				{
					// A missing setting counts as enabled. For example, "TRUE" posts, while
					// "false" or any other string skips without error.
					if( md==null || "true".equalsIgnoreCase( md.getValue() ) )
					{
						NotificationManager notificationManager = (NotificationManager)ctx().getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify( idSource.incrementAndGet(), n );
					}
					
					return Observable.empty();
				}
			})
			.subscribe( new SimpleSubscriber()
    		{
    		});
	}
	
	public void schedule( Notification n, long delay, int id )
	{
		schedule( toIntent(n,id), delay );
	}
	
	void schedule( final PendingIntent intent, final long delay )
	{
		Gos.sf().metadataService()
			.lookupMetadata( "settings.alerts" )
    		.flatMap( new Func1<Metadata,Observable<Void>>()
    		{
				@Override
				public Observable<Void> call( Metadata md )
				{
					if( md==null || "true".equalsIgnoreCase( md.getValue() ) )
					{
						// The delay counts from when the metadata lookup completes, not from the
						// schedule call. For example, 60000 sets the alarm one minute after that
						// point.
						long timeInMillis = System.currentTimeMillis()+delay;
						System.out.printf( "Scheduling alarm, timeInMillis=%d\n", timeInMillis);
						
						AlarmManager alarmMgr = (AlarmManager)ctx().getSystemService(Context.ALARM_SERVICE);
						// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
						// fires.
						alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, intent);
					}
					
					return Observable.empty();
				}
			})
			.subscribe( new SimpleSubscriber()
    		{
    		});
	}
	
	PendingIntent toIntent( Notification n, int id )
	{
		Intent notificationIntent = new Intent( ctx(),NotificationReceiver.class );
		notificationIntent.putExtra( NotificationReceiver.ID,id );
		notificationIntent.putExtra( NotificationReceiver.NOTIFICATION,n );
		
		// The id serves as both request code and notification id. With FLAG_UPDATE_CURRENT,
		// scheduling again with the same id updates the extras of the existing PendingIntent, and
		// AlarmManager.set with an equal PendingIntent replaces the earlier alarm.
		return PendingIntent.getBroadcast( ctx(),id,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT );
	}
}
