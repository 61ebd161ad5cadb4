/*
 * Lets the user change the account's username and pick an avatar, then sends both to the account
 * service. Each time the dialog is shown, it subscribes to the current account, filling the
 * username field and building an AvatarGalleryAdapter positioned on the account's avatar id.
 * Touches on the up and down arrows step through that adapter, enabling and disabling the arrows
 * at its ends. A touch on proceed sends the update once the adapter exists. The proceed button
 * stays selected until a popup is cancelled, except on the rate-limit branch, which releases it at
 * once.
 */
package com.lantazo.gos.activity.status.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.UpdateAccountResponseMessage;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Input;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.keyboard.InputClickListener;
import com.lantazo.gos.core.ui.view.AvatarGalleryAdapter;
import com.lantazo.gos.core.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ProfileUpdateDialog extends AbstractDialog {
    ImageButton proceed;
    ImageButton up;
    ImageButton down;

    Input input;
    /**
     * The adapter is written in the account callback and read by touch handling, and it stays null
     * until the first account arrives. Volatile makes that write visible to the reading thread.
     */
    volatile AvatarGalleryAdapter av_adapter;

    public ProfileUpdateDialog(WeakReference<? extends BaseActivity> ctx)
    {
        super(ctx, R.style.dialog, R.layout.welcome_dialog_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        proceed = new ImageButton(
            UI.<ImageView>find(this, R.id.button_proceed_img),
            UI.<TextView>find(this, R.id.button_proceed_txt));
        up = new ImageButton((ImageView) findViewById(R.id.avatar_up),
            new int[]{R.drawable.b_up, R.drawable.b_up_selected, R.drawable.b_up_disabled});
        down = new ImageButton((ImageView) findViewById(R.id.avatar_down),
            new int[]{R.drawable.b_down, R.drawable.b_down_selected, R.drawable.b_down_disabled});
        // Up starts disabled and is only enabled after a step down.
        up.disable();

        input = UI.find(this, R.id.register_input_username);

        InputClickListener inputClickListener = new InputClickListener(ctx().keyboard(), input);
        UI.onclick(this, R.id.register_input_username, inputClickListener);
        UI.onfocus(this, R.id.register_input_username, inputClickListener);
        UI.itypeface(this, "neo",
            R.id.register_input_username);
        UI.typeface(this, "neo", R.id.button_proceed_txt, R.id.settler_registration,
            R.id.avatar_text);
    }

    /**
     * Every call to show subscribes again, so reopening the dialog refills the username and
     * replaces the adapter with one built from the latest account.
     */
    @Override
    public void show()
    {
        super.show();
        handleEvent();
    }

    void handleEvent()
    {
        Gos.sf().accountService()
            .getAccountObservable()
            .observeOn(Gos.main)
            .subscribe(new SimpleSubscriber<Account>() {
                @Override
                public void onNext(Account a)
                {
                    input.setText(a.username);
                    // Integer.parseInt needs avatarId to be a decimal string such as "3". Any
                    // other value throws NumberFormatException inside onNext.
                    av_adapter = new AvatarGalleryAdapter(
                        (ImageView) findViewById(
                            R.id.avatar),
                        Integer.parseInt(a.avatarId)
                    );
                }
            });
    }

    /**
     * Update all Button::sx,Button::dx
     */
    @Override
    protected void updateButtonCoordinates()
    {
        up.measure(true);
        down.measure(true);
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event)
    {
        switch (getAction(event)) {
            case MotionEvent.ACTION_DOWN:
                // A step up moves the adapter back one avatar. Reaching the first one disables up,
                // and down is re-enabled because there is now at least one avatar after the
                // current one.
                if (up.isSelected(event)) {
                    up.select();
                    if (up.enabled) {
                        av_adapter.prev();
                        if (av_adapter.isFirst()) {
                            up.disable();
                        }
                        if (!down.enabled) {
                            down.enable();
                        }
                    }
                } else if (down.isSelected(event)) {
                    down.select();
                    // Mirrors the up branch: a step down moves forward, disables down at the last
                    // avatar and re-enables up.
                    if (down.enabled && av_adapter != null) {
                        av_adapter.next();
                        if (av_adapter.isLast()) {
                            down.disable();
                        }
                        if (!up.enabled) {
                            up.enable();
                        }
                    }
                } else if (proceed.isSelected(event) && proceed.enabled && av_adapter != null) {
                    proceed.select();
                    updateAccount();
                }
                break;
            // Releasing a finger deselects only the arrows. Proceed stays selected until its popup
            // is cancelled.
            case MotionEvent.ACTION_UP:
                if (up.isSelected(event)) {
                    up.deselect();
                } else if (down.isSelected(event)) {
                    down.deselect();
                }
                break;
        }
    }

    void updateAccount()
    {
        // The adapter's numeric id is turned back into a String because updateAccount on the
        // service takes string arguments.
        String avatarId = String.valueOf(av_adapter.getSelectedAvatarId());
        String username = input.text();

        // An empty username stops the update before any request is made. The avatar choice alone
        // is never sent.
        if (!StringUtils.isEmpty(username)) {
            alert(R.string.msg_creating_colony);
        } else {
            showAlert(R.string.msg_empty_colony);
            return;
        }

        Gos.sf().accountService()
            .updateAccount(username, avatarId)
            .observeOn(Gos.main)
            .subscribe(new SimpleSubscriber<UpdateAccountResponseMessage>() {
                @Override
                public void onNext(UpdateAccountResponseMessage m)
                {
                    // A status of 200 counts as success only when the returned account has an id
                    // and auth. The account is then saved locally, ProfileDialog listeners are
                    // notified, and the closing info popup is shown. A 200 without those fields
                    // takes the final else branch.
                    if (m.status == 200 && valid(m.account)) {
                        Gos.sf().accountService().saveAccount(m.account);
                        EventBus.getDefault().post(new ProfileDialog.AccountUpdated());
                        showInfo(R.string.msg_data_updated);
                    } else if (m.status == 505) {
                        UI.error();
                        proceed.deselect();
                        // Divides m.time by 1000, then by 60 twice. For example, 5,400,000 becomes
                        // 1.5 before UI.format turns it into text for the message.
                        String h = UI.format(m.time/1000.0/60.0/60.0);
                        // The no-op cancel listener leaves this dialog open. That is why proceed
                        // was deselected just above rather than in the listener.
                        alert(
                            UI.format(ProfileUpdateDialog.this, R.string.msg_rate_limited, h),
                            true, AbstractDialog.noop_cancel_listener);
                    } else {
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

    /**
     * The id and auth fields are what the success branch requires before saving the account.
     */
    boolean valid(Account a)
    {
        return a != null && a.id != null && a.auth != null;
    }

    /**
     * Cancelling dismisses only the popup and releases proceed so the user can retry.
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
     * Used only on success: cancelling closes both the popup and the update dialog.
     */
    void showInfo(int message)
    {
        info(message, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                proceed.deselect();
                dialog.dismiss();
                ProfileUpdateDialog.this.dismiss();
            }
        });
    }
}
