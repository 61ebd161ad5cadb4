/*
 * Login dialog that shows itself when it receives a ShowLoginDialog event and keeps that event so
 * it can deselect the originating button on reset. The email and password inputs are bound to the
 * host activity's keyboard. A down touch on the enabled proceed button starts sign-in. Sign-in
 * calls the account service, observes the result on Gos.main, and saves the returned account on
 * status 200. If no error occurred, on completion it starts the game activity and finishes the
 * host activity.
 */
package com.lantazo.gos.main.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.message.LoginResponseMessage;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Input;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.keyboard.InputClickListener;
import com.lantazo.gos.core.util.StringUtils;

import java.lang.ref.WeakReference;

public class LoginDialog extends EventAwareDialog<LoginDialog.ShowLoginDialog> {

	ImageButton proceed;
	Input email; Input password;
	/**
	 * Carries the welcome-screen button that opened the dialog.
	 */
	public static class ShowLoginDialog extends Event<ImageButton> { public ShowLoginDialog(ImageButton payload) { super(payload); } }

	public LoginDialog(WeakReference<? extends BaseActivity> ctx) { super(ctx, R.style.dialog,R.layout.welcome_dialog_login); }
	/**
	 * The null check covers a reset that runs before any event has been saved.
	 */
	@Override protected void reset() { super.reset(); if(event != null) event.getPayload().deselect(); }
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proceed = new ImageButton((ImageView) findViewById(R.id.login_button_proceed_img),
				new int[]{
						R.drawable.mainmenu_button_bg_normal,
						R.drawable.mainmenu_button_bg_pressed,
						R.drawable.mainmenu_button_bg_disabled
				});
		email = (Input)UI.find(this, R.id.login_input_email); password = (Input)UI.find(this, R.id.login_input_password);
		// The same listener is registered for both click and focus, so the field is tied to the
		// keyboard however it is entered.
		InputClickListener lst = new InputClickListener(this.ctx().keyboard(), email); UI.onclick(this, R.id.login_input_email, lst); UI.onfocus(this, R.id.login_input_email, lst);
		lst = new InputClickListener(this.ctx().keyboard(), password); UI.onclick(this, R.id.login_input_password, lst); UI.onfocus(this, R.id.login_input_password, lst);
		UI.itypeface(this, "neo", R.id.login_input_email, R.id.login_input_password);
		UI.typeface(this, "neo", R.id.settler_login, R.id.login_button_proceed_txt);
	}
	/**
	 * Ignored while showing, so repeated taps neither replace the saved event nor call show again.
	 */
	public void onEventMainThread(ShowLoginDialog event) { if(!isShowing()) { save(event); show(); }}
	@Override protected void updateButtonCoordinates() { proceed.measure(true); }
	@Override protected void handleScreenTouch(MotionEvent event) {
		// ACTION_MASK strips the pointer-index bits, so only the action code is compared.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if(action == MotionEvent.ACTION_DOWN && proceed.isSelected(event) && proceed.enabled) { proceed.select(); signin(); }
	}
	void signin() {
		String e = email.text(); String ps = password.text();
		// Both fields must be non-empty; otherwise a sorry alert appears and no request is sent.
		if(!StringUtils.isEmpty(e) && !StringUtils.isEmpty(ps)) {
			showAlert(R.string.msg_connecting);
			Gos.sf().accountService().signinAccount(e, ps).observeOn(Gos.main).subscribe(new SimpleSubscriber<LoginResponseMessage>() {
				// onNext calls onError when the status is not 200; the flag then stops onCompleted
				// from opening the game.
				volatile boolean error = false;
				@Override public void onNext(LoginResponseMessage loginResponseMessage) {
					if(loginResponseMessage.status == 200) {
						Gos.sf().accountService().saveAccount(loginResponseMessage.account);
					} else { onError(new IllegalStateException()); }
				}
				// The connecting alert is hidden before the cannot-connect alert is shown.
				@Override public void onError(Throwable throwable) { error = true; UI.error(); LoginDialog.this.hideAlert(); LoginDialog.this.showAlert(R.string.msg_cant_connect); }
				@Override public void onCompleted() { if(!error) { LoginDialog.this.hideAlert(); LoginDialog.this.showMain(); }}
			});
		} else { showAlert(R.string.msg_sorry); }
	}
	/**
	 * Unlike Main's dispatch, no intent flags are set; the host activity is finished after the
	 * start.
	 */
	void showMain() { Intent intent = new Intent("com.lantazo.gos.GAME"); ctx().startActivity(intent); ctx().finish(); }
	/**
	 * show runs first, so the dialog's views exist before the fields are filled by id.
	 */
	public void show(String email, String password) { show();
		((Input)findViewById(R.id.login_input_email)).setText(email);
		((Input)findViewById(R.id.login_input_password)).setText(password); }
	/**
	 * Cancelling any of these alerts deselects proceed, so it can be pressed again.
	 */
	void showAlert(int resource) { alert(resource, new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) { proceed.deselect(); dialog.dismiss(); }});	}
}
