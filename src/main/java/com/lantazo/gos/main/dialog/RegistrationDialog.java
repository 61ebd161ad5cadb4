/*
 * Registration dialog shown on a ShowRegistrationDialog event, in which the user steps through
 * avatars with up and down buttons and enters a colony username. Proceed sends the username and
 * the selected avatar id to the account service and observes the result on Gos.main. On status 200
 * it saves the returned account, hides the alert and opens the game activity with SINGLE_TOP,
 * finishing the host activity. A non-200 status or a failure shows a cannot-connect alert.
 */
package com.lantazo.gos.main.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.message.RegisterResponseMessage;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Input;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.keyboard.InputClickListener;
import com.lantazo.gos.core.ui.view.AvatarGalleryAdapter;
import com.lantazo.gos.core.util.StringUtils;

import java.lang.ref.WeakReference;

public class RegistrationDialog extends EventAwareDialog<RegistrationDialog.ShowRegistrationDialog> {

	AvatarGalleryAdapter av_adapter;
	ImageButton  proceed;
	Input input;
	ImageButton up, down;

	public static class ShowRegistrationDialog extends Event<ImageButton> { public ShowRegistrationDialog(ImageButton payload) { super(payload); } }
	public RegistrationDialog(WeakReference<? extends BaseActivity> ctx) { super(ctx, R.style.dialog, R.layout.welcome_dialog_register); }
	/**
	 * Unlike LoginDialog, there is no null check: this relies on an event having been saved before
	 * reset runs.
	 */
	@Override protected void reset() { super.reset(); event.getPayload().deselect(); }
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.av_adapter = new AvatarGalleryAdapter((ImageView) findViewById(R.id.avatar));
		this.proceed = new ImageButton((ImageView) findViewById(R.id.button_proceed_img),
				new int[]{
						R.drawable.mainmenu_button_bg_normal,
						R.drawable.mainmenu_button_bg_pressed,
						R.drawable.mainmenu_button_bg_disabled
				});
		this.up = new ImageButton((ImageView) findViewById(R.id.avatar_up),
				new int[]{
						R.drawable.b_up,
						R.drawable.b_up_selected,
						R.drawable.b_up_disabled
				});
		this.down = new ImageButton((ImageView) findViewById(R.id.avatar_down),
				new int[]{
						R.drawable.b_down,
						R.drawable.b_down_selected,
						R.drawable.b_down_disabled
				});
		// Up starts disabled and down enabled; the handlers below then disable up at the first
		// avatar and down at the last.
		this.up.disable();
		input = (Input)UI.find(this, R.id.register_input_username);
		InputClickListener lst = new InputClickListener(ctx().keyboard(),input);
		UI.onclick(this, R.id.register_input_username, lst);
		UI.onfocus(this, R.id.register_input_username, lst);
		UI.itypeface(this, "neo", R.id.register_input_username);
		UI.typeface(this, "neo", R.id.button_proceed_txt, R.id.settler_registration, R.id.avatar_text);
	}
	public void onEventMainThread(ShowRegistrationDialog event) { if(!isShowing()) { save(event); show(); }}
	@Override protected void updateButtonCoordinates() { up.measure(true); down.measure(true); proceed.measure(true); }
	@Override protected void handleScreenTouch(MotionEvent event) {
		// Uses the base class's getAction, which LoginDialog replaces with an explicit ACTION_MASK
		// test.
		switch(getAction(event)) {
			case MotionEvent.ACTION_DOWN:
				// With avatar 2 selected, up moves to avatar 1; isFirst disables up, and down is
				// re-enabled, since stepping back cannot leave the selection on the last avatar.
				if(this.up.isSelected(event)) {
					up.select();
					// select runs even on a disabled button, so its pressed look shows, but the
					// avatar does not change.
					if(up.enabled) {
						av_adapter.prev();
						if(av_adapter.isFirst()) up.disable();
						if (!down.enabled) down.enable();
					}
					// Returning after a hit keeps a single touch from acting on more than one
					// button.
					return;
				}
				if(this.down.isSelected(event)) {
					down.select();
					if(down.enabled)  {
						av_adapter.next();
						if (av_adapter.isLast()) down.disable();
						if (!up.enabled) up.enable();
					}
					return;
				}
				if(this.proceed.isSelected(event) && this.proceed.enabled) {
					this.proceed.select();
					registerUser();
				}
				return;
			// Only up and down are deselected on release; proceed stays selected until a showAlert
			// cancel deselects it.
			case MotionEvent.ACTION_UP:
				if(this.up.isSelected(event)) { up.deselect(); return; }
				if(this.down.isSelected(event)) { down.deselect(); return; }
		}
	}
	void registerUser() {
		// The numeric avatar id is passed to the service as a string.
		String avatarId = String.valueOf(av_adapter.getSelectedAvatarId());
		String username = input.text();
		if(!StringUtils.isEmpty(username)) {
			// This progress alert has no cancel listener, unlike showAlert.
			alert(R.string.msg_creating_colony);
			Gos.sf().accountService().registerAccount(username, avatarId).observeOn(Gos.main).subscribe(new SimpleSubscriber<RegisterResponseMessage>() {
				@Override public void onNext(RegisterResponseMessage registerResponseMessage) {
					// Success is handled directly in onNext, with no onCompleted step as in
					// LoginDialog.
					if (registerResponseMessage.status == 200) {
						Gos.sf().accountService().saveAccount(registerResponseMessage.account);
						RegistrationDialog.this.hideAlert();
						RegistrationDialog.this.showMain();
					} else {
						onError(new IllegalStateException());
					}
				}
				// The base handler runs first; the non-200 path from onNext also arrives here.
				@Override public void onError(Throwable throwable) { super.onError(throwable); UI.error();RegistrationDialog.this.showAlert(R.string.msg_cant_connect); }
			});
		} else {
			// An empty username gives the error feedback and an alert without any request.
			UI.error();
			showAlert(R.string.msg_empty_colony);
		}
	}
	void showAlert(int resource) { alert(resource, new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) { proceed.deselect();dialog.dismiss(); }}); }
	/**
	 * The SINGLE_TOP flag differs from Main's clear-task flags and from LoginDialog's flagless
	 * start.
	 */
	void showMain() { Intent intent = new Intent("com.lantazo.gos.GAME");intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); ctx().startActivity(intent); ctx().finish(); }
}
