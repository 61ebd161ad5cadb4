/*
 * Shows the player's profile: avatar, username, colony age, sector and colony id. It has a
 * register/logout button, an update button and three toggles for music, effects and alerts, each
 * saved as metadata under a "settings." key. The toggle states are loaded once in onCreate. The
 * profile fields reload on every show and on each AccountUpdated event. A ColonyRegistered event
 * marks the colony as registered and saves it, which turns the register button into logout;
 * pressing logout removes the colony and ends the process.
 */
package com.lantazo.gos.activity.status.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.ToggleButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.metadata.Metadata;
import com.lantazo.gos.logic.service.metadata.MetadataService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

public class ProfileDialog extends EventAwareDialog
{
	SelectableView update;
	SelectableView register;

	/**
	 * Index 0 is music, 1 is effects and 2 is alerts, matching the metadata keys and the touch
	 * branches.
	 */
	ToggleButton[] toggles = new ToggleButton[3];

	/**
	 * Set only by enableLogout and never cleared; it decides whether the register button opens
	 * registration or logs out.
	 */
	volatile boolean registered = false;

	public ProfileDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.style.dialog, R.layout.main_status_dialog_profile);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.update = new SelectableView(UI.find(this, R.id.dialog_account_update));
		this.register = new SelectableView(UI.find(this, R.id.dialog_account_register));

		this.toggles[0] = new ToggleButton(UI.find(this, R.id.dialog_account_music), (ImageView)UI.find(this, R.id.dialog_account_music_off), (ImageView)UI.find(this, R.id.dialog_account_music_on));
		this.toggles[1] = new ToggleButton(UI.find(this, R.id.dialog_account_effects), (ImageView)UI.find(this, R.id.dialog_account_effects_off), (ImageView)UI.find(this, R.id.dialog_account_effects_on));
		this.toggles[2] = new ToggleButton(UI.find(this, R.id.dialog_account_alerts), (ImageView)UI.find(this, R.id.dialog_account_alerts_off), (ImageView)UI.find(this, R.id.dialog_account_alerts_on));

		UI.typeface(this, "neo",
					R.id.dialog_account_username, R.id.dialog_account_age_label, R.id.dialog_account_age_value,
					R.id.dialog_account_sector_label, R.id.dialog_account_sector_value, R.id.dialog_account_id,
					R.id.dialog_account_register, R.id.dialog_account_update,
					R.id.dialog_account_music_text, R.id.dialog_account_effects_text, R.id.dialog_account_alerts_text);

		// Initialize toggle states from saved settings
		MetadataService metadata = Gos.sf().metadataService();

		// zip waits for all three lookups. A missing entry (null) or the value "true" turns a
		// toggle on, so settings default to on. Any other value, such as "false", turns it off.
		Observable.zip(
				metadata.lookupMetadata("settings.music"),

				metadata.lookupMetadata("settings.effects"),

				metadata.lookupMetadata("settings.alerts"),

				new Func3<Metadata, Metadata, Metadata, Object>()
				{
					@Override
					public Object call(Metadata mMusic, Metadata mEffects, Metadata mAlerts)
					{
						if (mMusic == null || "true".equals(mMusic.getValue()))
						{
							toggles[0].toggle();
						}
						else
						{
							toggles[0].untoggle();
						}

						if (mEffects == null || "true".equals(mEffects.getValue()))
						{
							toggles[1].toggle();
						}
						else
						{
							toggles[1].untoggle();
						}

						if (mAlerts == null || "true".equals(mAlerts.getValue()))
						{
							toggles[2].toggle();
						}
						else
						{
							toggles[2].untoggle();
						}

						return null;
					}
				}
			)
			.observeOn(Gos.main)
			.subscribe(new SimpleSubscriber() {});
	}


	@Override
	public void show()
	{
		super.show();

		// invalidate runs after super.show so the fields are refreshed each time the dialog opens.
		invalidate();
	}


	void invalidate()
	{
		// zip emits only when both the colony and the account have emitted, and it pairs them for
		// a single UI update.
		Observable.zip(
			Gos.sf().colonyService().getColony(),
			Gos.sf().accountService().getAccountObservable(),
			new Func2<Colony, Account, Pair<Colony, Account>>()
			{
				@Override
				public Pair<Colony, Account> call(Colony colony, Account account)
				{
					return Pair.create(colony, account);
				}
			})
			.observeOn(Gos.main)
			.subscribe(new SimpleSubscriber<Pair<Colony, Account>>()
			{
				@Override
				public void onNext(Pair<Colony, Account> value)
				{
					Colony colony = value.first;
					Account account = value.second;

					// Update fields
					UI.image(ProfileDialog.this, R.id.dialog_account_avatar, UI.getDrawableId("av" + account.avatarId));
					UI.text(ProfileDialog.this, R.id.dialog_account_username, account.username);

					// Unlike the colony info dialog, the age here is measured against the device
					// clock.
					String[] age = UI.ageString(System.currentTimeMillis() - colony.age);
					UI.text(ProfileDialog.this, R.id.dialog_account_age_value, age[0] +  " " + age[1]);
					UI.text(ProfileDialog.this, R.id.dialog_account_sector_value, String.valueOf(colony.sector));
					UI.text(ProfileDialog.this, R.id.dialog_account_id, colony.id.toString().toUpperCase());

					// Either the in-memory flag or the stored registered value of 1 switches the
					// button to logout; nothing here switches it back.
					if (registered || colony.getRegistered() == 1)
					{
						enableLogout();
					}
				}
			});
	}


	@SuppressWarnings("unused")
	public void onEvent(ColonyRegistered event)
	{
		final ColonyService service = Gos.sf().colonyService();

		service
			.getColony()
			.flatMap(new Func1<Colony, Observable<Boolean>>()
			{
				@Override
				public Observable<Boolean> call(Colony colony)
				{
					// The colony is marked registered before it is saved, so the saved copy
					// carries the flag.
					colony.setRegistered(1);

					return service.saveColonyObservable(colony);
				}
			})
			.observeOn(Gos.main)
			.subscribe(new SimpleSubscriber<Boolean>()
			{
				@Override
				public void onNext(Boolean value)
				{
					// The saved Boolean is not checked, so logout is enabled once the save emits
					// any value.
					enableLogout();
				}
			});
	}


	@SuppressWarnings("unused")
	public void onEvent(AccountUpdated event)
	{
		// Reload account info
		invalidate();
	}


	@Override
	protected void updateButtonCoordinates()
	{
		this.update.measure(true);
		this.register.measure(true);

		for (ToggleButton tb : this.toggles)
		{
			tb.measure(true);
		}
	}


	@Override
	protected void handleScreenTouch(MotionEvent event)
	{
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if  (action == MotionEvent.ACTION_DOWN)
		{
			if (this.register.isSelected(event))
			{
				// Once registered, this button logs out: it removes the colony and then ends the
				// process with status 1.
				if (registered)
				{
					// NOTE Process will be killed
					Gos.removeColony();

					System.exit(1);
				}
				else
				{
					new ProfileRegisterDialog(ctx).show();
				}
			}
			else if (this.update.isSelected(event))
			{
				new ProfileUpdateDialog(ctx).show();
			}
			else if (this.toggles[0].isSelected(event))
			{
				// The state is read before the flip, so the saved value is the new state. For
				// example, music that is on (true) saves "false", is untoggled and passes false to
				// toggleMusic.
				boolean state = this.toggles[0].getState();

				// Save metadata
				MetadataService metadata = Gos.sf().metadataService();

				metadata.save("settings.music", String.valueOf(!state));

				if (state)
				{
					this.toggles[0].untoggle();
				}
				else
				{
					this.toggles[0].toggle();
				}

				// Music
				Gos.sf().soundService().toggleMusic(this.toggles[0].getState());
			}
			else if (this.toggles[1].isSelected(event))
			{
				// Same flow as music: the saved value and the value passed to toggleEffects are
				// both the state after the flip.
				boolean state = this.toggles[1].getState();

				// Save metadata
				MetadataService metadata = Gos.sf().metadataService();

				metadata.save("settings.effects", String.valueOf(!state));

				if (state)
				{
					this.toggles[1].untoggle();
				}
				else
				{
					this.toggles[1].toggle();
				}

				// Sound effects
				Gos.sf().soundService().toggleEffects(this.toggles[1].getState());
			}
			else if (this.toggles[2].isSelected(event))
			{
				boolean state = this.toggles[2].getState();

				// Save metadata
				MetadataService metadata = Gos.sf().metadataService();

				// The alerts setting is only saved and shown; no sound service call follows it.
				metadata.save("settings.alerts", String.valueOf(!state));

				if (state)
				{
					this.toggles[2].untoggle();
				}
				else
				{
					this.toggles[2].toggle();
				}
			}
		}
	}


	/**
	 * Relabels the register button as logout and sets the flag, so the next press on it takes the
	 * logout path.
	 */
	void enableLogout()
	{
		((TextView)this.register.container()).setText(UI.getString(this, R.string.account_logout));

		registered = true;
	}


	/**
	 * Marker events with no payload, handled by the onEvent methods above.
	 */
	public static class ColonyRegistered extends Event {}

	public static class AccountUpdated extends Event {}
}
