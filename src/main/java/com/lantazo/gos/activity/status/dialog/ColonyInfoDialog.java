/*
 * Shows a colony's sector, longitude, latitude, owner name, avatar and age. A DisplayColonyInfo
 * event is saved and then displayed at once. An attack warning instead opens the dialog, looks up
 * the sector colony use for the warning's payload, and fills in the fields only when the result
 * arrives. handleEvent always reads the event most recently passed to save.
 */
package com.lantazo.gos.activity.status.dialog;

import android.os.Bundle;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.status.event.EventLog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.ColonyInfo;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;

import java.lang.ref.WeakReference;

public class ColonyInfoDialog extends EventAwareDialog<ColonyInfoDialog.DisplayColonyInfo>
{
	public ColonyInfoDialog(WeakReference<? extends BaseActivity> ctx, int theme)
	{
		super(ctx, theme);
	}

	public ColonyInfoDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.style.dialog, R.layout.main_status_dialog_colony);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		UI.typeface(this, "neo", R.id.map_site_header, R.id.map_site_lon, R.id.map_site_lat, R.id.map_site_delim1, R.id.map_site_delim2, R.id.map_site_sector,
					R.id.map_colony_username, R.id.map_colony_age_label, R.id.map_colony_age_value);
	}


	/**
	 * Sets "-" placeholders and the plain avatar frame. The metal, oil, water and mechs fields are
	 * only ever set here, because handleEvent does not fill them.
	 */
	@Override
	protected void reset()
	{
		UI.text(this, R.id.map_colony_username, "-");
		UI.text(this, R.id.map_colony_age_value, "-");

		UI.text(this, R.id.map_colony_metal_value, "-");
		UI.text(this, R.id.map_colony_oil_value, "-");
		UI.text(this, R.id.map_colony_water_value, "-");

		UI.text(this, R.id.map_colony_mechs_value, "-");

		UI.text(this, R.id.map_site_sector, "-");
		UI.text(this, R.id.map_site_lon, "-");
		UI.text(this, R.id.map_site_lat, "-");

		UI.image(this, R.id.map_colony_avatar, R.drawable.av_frame);
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(DisplayColonyInfo event)
	{
		// save must run before handleEvent, because handleEvent reads the saved event's payload.
		save(event);

		show();

		handleEvent();
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(EventLog.DisplayAttackWarning event)
	{
		show();

		Gos.sf().sectorService().getSectorColonyUse(event.getPayload())
			.observeOn(Gos.main)
			.subscribe(new SimpleSubscriber<SectorColonyUse>()
			{
				@Override
				public void onNext(SectorColonyUse value)
				{
					// If the dialog was closed before the lookup returned, the result is dropped
					// rather than reopening or filling a hidden dialog.
					if (isShowing())
					{
						DisplayColonyInfo event = new DisplayColonyInfo(value.info);

						save(event);

						handleEvent();
					}
				}
			});
	}


	protected void handleEvent()
	{
		ColonyInfo info = event.getPayload();

		UI.text(this, R.id.map_site_sector, String.valueOf(info.sector));
		UI.text(this, R.id.map_site_lon, String.valueOf(info.lon));
		UI.text(this, R.id.map_site_lat, String.valueOf(info.lat));

		UI.text(this, R.id.map_colony_username, info.username);

		// The avatar drawable is found by name, for example avatarId 3 looks up "av3".
		UI.image(this, R.id.map_colony_avatar, UI.getDrawableId("av" + info.avatarId));

		// The age is measured against serverTime rather than the device clock; the two parts from
		// ageString are joined with a space.
		String[] age = UI.ageString(info.serverTime - info.age);
		UI.text(this, R.id.map_colony_age_value, age[0] + " " + age[1]);
	}


	public static class DisplayColonyInfo extends Event<ColonyInfo>
	{
		public DisplayColonyInfo(ColonyInfo info)
		{
			super(info);
		}
	}
}
