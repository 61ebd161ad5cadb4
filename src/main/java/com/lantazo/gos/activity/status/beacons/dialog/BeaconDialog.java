/*
 * Shows one beacon's username and message in a dialog with two touch targets. Pressing the message
 * target asks the colony service for the channel of the beacon's colony and posts a ChangeChannel
 * event on the EventBus. Pressing the report target sends the beacon to the colony service and
 * shows whether the report succeeded. Both handlers read the beacon field, so show(Beacon) must
 * have displayed a beacon before any touch is handled.
 */
package com.lantazo.gos.activity.status.beacons.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.status.beacons.SectorBeacons;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.game.domain.Beacon;
import com.lantazo.gos.game.domain.Channel;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class BeaconDialog extends AbstractDialog
{
	SelectableView message;
	SelectableView report;

	/**
	 * Set only by displayBeacon and read by both touch handlers; it stays null until the first
	 * show(Beacon).
	 */
	volatile Beacon beacon;

	public BeaconDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.style.dialog, R.layout.main_status_beacons_dialog);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		message = new SelectableView(UI.find(this, R.id.beacon_message));
		report = new SelectableView(UI.find(this, R.id.beacon_report));

		UI.typeface(this, "neo", R.id.beacon_username, R.id.beacon_prompt, R.id.beacon_value, R.id.beacon_message, R.id.beacon_report);
	}


	public void show(Beacon beacon)
	{
		// A call made while the dialog is already visible is ignored, so the beacon shown earlier
		// stays in place.
		if (!isShowing())
		{
			super.show();

			displayBeacon(beacon);
		}
	}


	@Override
	protected void updateButtonCoordinates()
	{
		message.measure(true);
		report.measure(true);
	}


	@Override
	protected void handleScreenTouch(MotionEvent event)
	{
		// ACTION_MASK strips the pointer-index bits, so only the first finger going down counts,
		// not extra pointers or moves.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if  (action == MotionEvent.ACTION_DOWN)
		{
			// The message target is checked first, so a touch that hits both targets only sends a
			// message.
			if (message.isSelected(event))
			{
				UI.click();

				handleSendMessage();
			}
			else if (report.isSelected(event))
			{
				UI.click();

				handleReportBeacon();
			}
		}
	}


	void handleSendMessage()
	{
		alert(R.string.msg_connecting);

		Gos.sf().colonyService().getChannel(beacon.colonyId)
			.subscribe(new SimpleSubscriber<Channel>()
			{
				@Override
				public void onNext(Channel value)
				{
					// A null channel leaves the connecting alert up and keeps the dialog open.
					if (value != null)
					{
						hideAlert();
						EventBus.getDefault().post(new SectorBeacons.ChangeChannel(value));

						dismiss();
					}
				}

				@Override
				public void onError(Throwable e)
				{
					super.onError(e);

					UI.error();

					showAlert(R.string.msg_cant_connect);
				}
			});
	}


	void handleReportBeacon()
	{
		alert(R.string.msg_connecting);

		Gos.sf().colonyService().reportBeacon(beacon)
			.observeOn(Gos.main)
			.subscribe(new SimpleSubscriber<Boolean>()
			{
				@Override
				public void onNext(Boolean value)
				{
					// A false result gets the same error sound and cannot-connect alert as a
					// thrown error.
					if (value)
					{
						showInfo(R.string.beacon_report_sent);
					}
					else
					{
						UI.error();

						showAlert(R.string.msg_cant_connect);
					}
				}

				@Override
				public void onError(Throwable e)
				{
					super.onError(e);

					UI.error();

					showAlert(R.string.msg_cant_connect);
				}
			});
	}



	void displayBeacon(Beacon beacon)
	{
		this.beacon = beacon;

		UI.text(this, R.id.beacon_username, beacon.username);
		UI.text(this, R.id.beacon_value, beacon.message);
	}


	/**
	 * Shows a cancellable alert; cancelling it closes only the alert and leaves the beacon dialog
	 * open for a retry.
	 */
	void showAlert(int id)
	{
		alert(id, true, new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
	}


	/**
	 * Unlike showAlert, cancelling this info box also cancels the beacon dialog itself.
	 */
	void showInfo(int id)
	{
		info(id, new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();

				cancel();
			}
		});
	}
}
