/*
 * Collects an email and a password and asks the account service to register a colony with them,
 * reporting the outcome through alert and info popups. onCreate wires the views and keyboard
 * listeners. A touch on the proceed button then marks it selected and runs register. Register
 * validates the input and subscribes to the service result. The proceed button stays selected
 * until the user cancels the resulting popup, whose listener deselects it. After a success,
 * cancelling the popup also closes this dialog.
 */
package com.lantazo.gos.activity.status.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Input;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.keyboard.InputClickListener;
import com.lantazo.gos.core.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ProfileRegisterDialog extends AbstractDialog {
    ImageButton proceed;
    Input email;
    Input password;

    public ProfileRegisterDialog(WeakReference<? extends BaseActivity> ctx)
    {
        super(ctx, R.style.dialog, R.layout.main_status_dialog_profile_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        proceed = new ImageButton(
            (ImageView) findViewById(R.id.login_button_proceed_img),
            (TextView) findViewById(R.id.login_button_proceed_txt));

        email = UI.find(this, R.id.login_input_email);
        password = UI.find(this, R.id.login_input_password);

        // Each input gets its own listener built from the activity keyboard and that input.
        // Registering it for both click and focus reacts whether the field is tapped or gains
        // focus another way.
        InputClickListener inputClickListener = new InputClickListener(ctx().keyboard(), email);
        UI.onclick(this, R.id.login_input_email, inputClickListener);
        UI.onfocus(this, R.id.login_input_email, inputClickListener);

        inputClickListener = new InputClickListener(ctx().keyboard(), password);
        UI.onclick(this, R.id.login_input_password, inputClickListener);
        UI.onfocus(this, R.id.login_input_password, inputClickListener);

        UI.itypeface(this, "neo",
            R.id.login_input_email,
            R.id.login_input_password);

        UI.typeface(this, "neo",
            R.id.settler_login,
            R.id.login_button_proceed_txt);
    }

    /**
     * Proceed is the only touchable button here, so it is the only one measured.
     */
    @Override
    protected void updateButtonCoordinates()
    {
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event)
    {
        // Masking with ACTION_MASK strips the pointer index bits, so a first touch is matched as
        // ACTION_DOWN even when the raw action carries pointer information.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(event)){
                // The button is selected before the request starts and is only deselected by the
                // cancel listeners in showAlert and showInfo. It therefore shows as pressed for as
                // long as a popup is pending.
                proceed.select();
                register();
            }
        }
    }

    void register()
    {
        String email = this.email.text();
        String password = this.password.text();

        // Both fields must be non-empty. If either is empty, the request is never sent, and the
        // popup's cancel listener releases the button.
        if (!StringUtils.isEmpty(email) &&
            !StringUtils.isEmpty(password)) {
            alert(R.string.msg_connecting);
        } else {
            showAlert(R.string.msg_sorry);
            return;
        }

        // The service emits a single Integer result, which is delivered on the Gos.main scheduler
        // so that the popups are shown from there.
        Gos.sf().accountService()
            .registerColony(email, password)
            .observeOn(Gos.main)
            .subscribe(new SimpleSubscriber<Integer>() {
                @Override
                public void onNext(Integer result)
                {
                    // A result of 200 notifies ProfileDialog listeners through EventBus and shows
                    // an info popup that closes this dialog. A result of 409 reports the email as
                    // taken. Any other value, such as 500, falls to the generic connection
                    // message.
                    if (result == 200) {
                        EventBus.getDefault().post(new ProfileDialog.ColonyRegistered());
                        showInfo(R.string.msg_register_success);
                    } else if (result == 409) {
                        showAlert(R.string.msg_email_already_registered);
                    } else {
                        showAlert(R.string.msg_cant_connect);
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    // A failed request is treated the same as an unexpected result code, so the
                    // user still gets a cancelable popup that releases the button.
                    super.onError(e);
                    UI.error();
                    showAlert(R.string.msg_cant_connect);
                }
            });
    }

    /**
     * Cancelling this popup dismisses only the popup, leaving the form open with its text so the
     * user can correct it and retry.
     */
    void showAlert(int message)
    {
        alert(message, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike showAlert, cancelling this popup also dismisses the register dialog itself. It is
     * used only on success.
     */
    void showInfo(int message)
    {
        info(message, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                proceed.deselect();
                dialog.dismiss();
                ProfileRegisterDialog.this.dismiss();
            }
        });
    }
}
