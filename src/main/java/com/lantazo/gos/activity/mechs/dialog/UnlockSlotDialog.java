/*
 * Offers two ways to fill a locked mech slot: building it, which hands off to the build-slot
 * dialog, or unlocking it through an in-app purchase followed by a server call. An UnlockSlot
 * event carries the zero-based slot index. onEventMainThread saves that event, shows the dialog
 * and, asynchronously, enables both buttons once the gating building reaches the slot's one-based
 * number. A touch on an enabled button starts the matching flow, while a touch on a disabled one
 * raises the dependency alert. The purchase result comes back through onIabPurchaseFinished, which
 * confirms the unlock with the server, stores and broadcasts the new slot, and then closes the
 * dialog.
 */
package com.lantazo.gos.activity.mechs.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.store.IabHelper;
import com.lantazo.gos.core.store.IabResult;
import com.lantazo.gos.core.store.Purchase;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.message.mech.MechSlotUnlockResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;

public class UnlockSlotDialog extends EventAwareDialog<UnlockSlotDialog.UnlockSlot> implements IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Both buttons are created in onCreate, so reset, updateButtonCoordinates and the touch
     * handler rely on onCreate having run first.
     */
    ImageButton build;
    ImageButton unlock;

    public UnlockSlotDialog(final WeakReference<? extends BaseActivity> wactivity, final int theme) {
        super(wactivity, theme);
    }

    public UnlockSlotDialog(final WeakReference<? extends BaseActivity> wactivity) {
        super(wactivity, R.style.dialog, R.layout.main_mechs_unlock_dialog);
    }

    /**
     * Returns both buttons to unselected and disabled, so a reused dialog starts locked until
     * handleUnlock enables them again for the new slot.
     */
    @Override
    protected void reset() {
        unlock.deselect();
        unlock.disable();
        build.deselect();
        build.disable();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UI.typeface(this,
                "neo",
                R.id.mech_unlock_dialog_header_label,
                R.id.mech_unlock_dialog_header_value,
                R.id.mech_unlock_dialog_info,
                R.id.mech_unlock_dialog_button_build_txt,
                R.id.mech_unlock_dialog_button_unlock_txt);

        build = new ImageButton(
                (ImageView) UI.find(this, R.id.mech_unlock_dialog_button_build_img),
                (TextView) UI.find(this, R.id.mech_unlock_dialog_button_build_txt),
                "#fddbb4",
                "#7e7e7e",
                new int[]{
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_green_bg_disabled
                });
        build.disable();

        unlock = new ImageButton(
                (ImageView) UI.find(this, R.id.mech_unlock_dialog_button_unlock_img),
                (TextView) UI.find(this, R.id.mech_unlock_dialog_button_unlock_txt),
                "#fddbb4",
                "#7e7e7e",
                new int[]{
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_green_bg_disabled
                });
        unlock.disable();
    }

    /**
     * Re-measures both buttons so that isSelected in the touch handler tests against their current
     * on-screen bounds.
     */
    @Override
    protected void updateButtonCoordinates() {
        unlock.measure(true);
        build.measure(true);
    }

    @Override
    protected void handleScreenTouch(final MotionEvent event) {
        // Acts only on ACTION_DOWN. A disabled button means the gating building's level is still
        // too low, so the alert names the one-based slot number: payload 2 gives 3.
        if (getAction(event) == MotionEvent.ACTION_DOWN) {

            if (build.isSelected(event)) {
                if (build.enabled) {
                    build.select();
                    buildSlot();
                } else {
                    UI.error();
                    alert(UI.format(this, R.string.tech_dependency, this.event.getPayload() + 1), true, new DialogInterface.OnCancelListener[]{
                            noop_cancel_listener
                    });
                }
            }

            if (unlock.isSelected(event)) {
                if (unlock.enabled) {
                    unlock.select();
                    unlockSlot();
                } else {
                    UI.error();
                    alert(UI.format(this, R.string.tech_dependency, this.event.getPayload() + 1), true, new DialogInterface.OnCancelListener[]{
                            noop_cancel_listener
                    });
                }
            }
        }
    }

    /**
     * Starts the store purchase for this slot's SKU, passing the slot index as the extra argument
     * and registering this dialog as listener, so the outcome arrives in onIabPurchaseFinished.
     */
    void unlockSlot() {
        final String SKU = getSKU();
        Gos.sf().storeService(ctx()).initPurchaseFlow(SKU, event.getPayload(), this);
    }

    /**
     * Hands building over to BuildSlotDialog by emitting a BuildSlot event that carries the slot
     * index paired with this dialog.
     */
    void buildSlot() {
        int slot = event.getPayload();
        ctx().emit(new BuildSlotDialog.BuildSlot(Pair.create(slot, this)));
    }

    public void onEventMainThread(final UnlockSlot event) {
        // The event must be saved before anything else, because handleUnlock, getSKU and the touch
        // handler all read the slot from the saved event. The header pads the one-based number
        // with a leading zero, so payload 0 shows 01.
        save(event);
        UI.text(this, R.id.mech_unlock_dialog_header_value, "0" + (event.getPayload() + 1));
        show();
        handleUnlock();
    }

    void handleUnlock() {
        // building type 4 gates the slot: its level must reach the slot number
        Gos.sf().colonyService().getBuilding(4).observeOn(Gos.main).subscribe(new SimpleSubscriber<Building>() {
            @Override
            public void onNext(Building building) {
                // Slot indices are zero-based, so slot 0 needs level 1 and slot 3 needs level 4.
                // Below that level both buttons stay disabled, as onCreate or reset left them.
                int requiredLevel = event.getPayload() + 1;
                if (building.level >= requiredLevel) {
                    unlock.enable();
                    build.enable();
                }
            }
        });
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // The store flow is finished first, on failure and on success alike, and the unlock button
        // is released before the outcome is handled.
        Gos.sf().storeService(ctx()).finishPurchaseFlow();
        unlock.deselect();

        if (result.isFailure()) {
            UI.error();
            UI.alert(ctx(), R.string.msg_play_purchase_error);
        } else {
            // A successful purchase still has to be confirmed by the server, and the connecting
            // alert stays up until that reply is handled.
            alert(R.string.msg_connecting);
            Gos.sf().mechService().unlockMechSlot(event.getPayload()).observeOn(Gos.main).subscribe(new SimpleSubscriber<MechSlotUnlockResponseMessage>() {
                @Override
                public void onNext(MechSlotUnlockResponseMessage message) {
                    // Any status other than 200 is routed to onError, so a rejected unlock shows
                    // the same cannot-connect alert as a network failure.
                    if (message.status != 200) {
                        onError(new IllegalStateException());
                    } else {
                        // On success the slot is stored locally and broadcast as a MechSlotUpdate
                        // before the alert is hidden and the dialog is cancelled.
                        Gos.sf().mechService().saveMechSlot(message.payload);
                        UnlockSlotDialog.this.ctx().emit(new MechService.MechSlotUpdate(message.payload));
                        UI.sfx(8);
                        UnlockSlotDialog.this.hideAlert();
                        UnlockSlotDialog.this.cancel();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    UI.error();
                    UnlockSlotDialog.this.showAlert(R.string.msg_cant_connect);
                }
            });
        }
    }

    /**
     * Shows a cancelable alert whose cancel listener releases the unlock button as well as
     * dismissing the alert.
     */
    void showAlert(int message) {
        alert(message, true, new DialogInterface.OnCancelListener[]{
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unlock.deselect();
                        dialog.dismiss();
                    }
                }
        });
    }

    /**
     * Builds the product id from the zero-based slot index, so slot 2 maps to slot_02.
     */
    String getSKU() {
        return "slot_0" + String.valueOf(event.getPayload());
    }

    /**
     * Event that opens this dialog; its payload is the zero-based slot index.
     */
    public static class UnlockSlot extends Event<Integer> {
        public UnlockSlot(Integer payload) {
            super(payload);
        }
    }
}
