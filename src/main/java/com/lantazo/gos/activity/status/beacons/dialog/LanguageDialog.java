/*
 * Shows eight language buttons; the first button hit by a finger press posts a ChangeLanguage
 * event on the EventBus and closes the dialog.
 */
package com.lantazo.gos.activity.status.beacons.dialog;

import android.os.Bundle;
import android.view.MotionEvent;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.status.beacons.SectorBeacons;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class LanguageDialog extends AbstractDialog
{
	/**
	 * The array slot fixes the posted value: english at 0 posts -1, french at 6 posts -7 and
	 * pirate at 7 posts -8.
	 */
	SelectableView[] buttons = new SelectableView[8];


	public LanguageDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.style.dialog, R.layout.main_status_beacons_dialog_language);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.buttons[0] = new SelectableView(UI.find(this, R.id.english));
		this.buttons[1] = new SelectableView(UI.find(this, R.id.german));
		this.buttons[2] = new SelectableView(UI.find(this, R.id.russian));
		this.buttons[3] = new SelectableView(UI.find(this, R.id.polish));

		this.buttons[4] = new SelectableView(UI.find(this, R.id.spanish));
		this.buttons[5] = new SelectableView(UI.find(this, R.id.portugese));
		this.buttons[6] = new SelectableView(UI.find(this, R.id.french));
		this.buttons[7] = new SelectableView(UI.find(this, R.id.pirate));
	}


	@Override
	public void show()
	{
		super.show();
	}


	@Override
	protected void updateButtonCoordinates()
	{
		for (SelectableView button : this.buttons)
		{
			button.measure(true);
		}
	}


	@Override
	protected void handleScreenTouch(MotionEvent event)
	{
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if  (action == MotionEvent.ACTION_DOWN)
		{
			// Buttons are tested in array order, and the return stops at the first hit, so at most
			// one event is posted per press.
			for (int i = 0; i < this.buttons.length; i++)
			{
				if (this.buttons[i].isSelected(event))
				{
					UI.blip();

					// Languages are posted as negative one-based indices
					EventBus.getDefault().post(new SectorBeacons.ChangeLanguage((i + 1) * -1));

					dismiss();

					return;
				}
			}
		}
	}
}
