/*
 * Confirms detaching the mech from the slot carried by a DetachMech bus event. The event is saved,
 * and the dialog then shown. A press on the proceed button sends a detach request for that slot's
 * index. On status 200 the returned slot is saved and broadcast as a MechSlotUpdate, a sound plays
 * and the dialog closes. Any other status or an error shows a cancelable alert.
 */
package com.lantazo.gos.activity.mechs.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.message.mech.MechDetachResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;

public class MechDetachDialog extends EventAwareDialog<MechDetachDialog.DetachMech> {

    public static class DetachMech extends Event<Pair<MechSlot, ImageButton>> {
        public DetachMech(Pair<MechSlot, ImageButton> payload) {
            super(payload);
        }
    }
    
    ImageButton proceed;
    
    public MechDetachDialog(WeakReference<? extends BaseActivity> ctx, int theme) {
        super(ctx, theme);
    }

    public MechDetachDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_mechs_detach_dialog);
    }

    @Override
    protected void reset() {
        proceed.deselect();
        // Also deselects the button that opened the dialog, taken from the saved event.
        event.getPayload().second.deselect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UI.typeface(this, "neo", R.id.mech_detach_dialog_info, R.id.mech_detach_dialog_button_proceed_txt);

        this.proceed = new ImageButton((ImageView) findViewById(R.id.mech_detach_dialog_button_proceed_img),
                new int[]{
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled
                }
        ); 
    }

    @Override
    protected void updateButtonCoordinates() {
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // The press must be a finger-down inside the enabled proceed button.
        if (getAction(event) == MotionEvent.ACTION_DOWN && proceed.isSelected(event) && proceed.enabled) {
            proceed.select();
            // This alert stays up until success hides it or showAlert replaces it.
            alert(R.string.msg_connecting);
            detachMech();
        }
    }

    void detachMech() {
        Pair<MechSlot, ImageButton> payload = event.getPayload();
        // The slot's index tells the server which slot to empty.
        MechSlot slot = payload.first;
        Gos.sf().mechService().detachMech(slot.index).subscribe(new SimpleSubscriber<MechDetachResponseMessage>() {
            @Override
            public void onNext(MechDetachResponseMessage response) {
                if (response.status != 200) {
                    UI.error();
                    showAlert(R.string.mechs_detach_error);
                    return;
                }

                Gos.sf().mechService().saveMechSlot(response.payload);
                // Broadcasts the emptied slot so other listeners update. The dialog then closes.
                ctx().emit(new MechService.MechSlotUpdate(response.payload));
                UI.sfx(6);
                hideAlert();
                cancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                UI.error();
                showAlert(R.string.msg_cant_connect);
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DetachMech event) {
        // save must run first, since detachMech and reset read the saved payload.
        save(event);
        show();
    }

    void showAlert(int msg) {
        // Cancelling the alert deselects proceed so another attempt can be made.
        alert(msg, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                proceed.deselect(); dialog.dismiss();
            }
        });
    }
}
