/*
 * Lists the mechs returned by getFloatingMechs, so that one can be attached to the slot named in
 * an AttachMech event or be recycled. onEventMainThread stores the event, shows the dialog and
 * fills the adapter, and an empty list closes the dialog with an alert. A touch on proceed runs
 * attachMech and a touch on recycle runs recycleMech, each on the mech the adapter reports as
 * selected. A press on a disabled button only warns when nothing is selected. Both buttons start
 * disabled and reset disables them again; they are public, and the adapter receives this dialog at
 * construction.
 */
package com.lantazo.gos.activity.mechs.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.activity.mechs.dialog.adapter.MechListViewAdapter;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.NoopSubscriber;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.message.mech.MechAttachResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func2;

public class MechAttachDialog extends EventAwareDialog<MechAttachDialog.AttachMech> {

    /**
     * Payload: first is the slot that attachMech targets, second is a button that reset deselects.
     */
    public static class AttachMech extends Event<Pair<MechSlot, ImageButton>> {
        public AttachMech(Pair<MechSlot, ImageButton> payload) {
            super(payload);
        }
    }

    ListView mechList;
    MechListViewAdapter mechListAdapter;

    public ImageButton proceed;
    public ImageButton recycle;

    public MechAttachDialog(WeakReference<? extends BaseActivity> activity, int theme) {
        super(activity, theme);
    }

    public MechAttachDialog(WeakReference<? extends BaseActivity> activity) {
        super(activity, R.style.dialog, R.layout.main_mechs_attach_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mechList = (ListView) UI.find(this, R.id.mech_attach_dialog_list);

        // Starts empty. handleAttach fills it, while clearList and a successful recycle remove
        // entries.
        mechListAdapter = new MechListViewAdapter(
                this,
                ctx(),
                R.layout.main_mechs_attach_dialog_row,
                new ArrayList<Mech>());

        mechList.setAdapter(mechListAdapter);
        mechList.setOnItemClickListener(new MechListViewAdapter.MechListOnItemClickListener());

        UI.typeface(this, "neo",
                R.id.mech_attach_dialog_button_proceed_txt,
                R.id.mech_attach_dialog_button_recycle_txt);

        proceed = new ImageButton(
                (ImageView) findViewById(R.id.mech_attach_dialog_button_proceed_img),
                (TextView) findViewById(R.id.mech_attach_dialog_button_proceed_txt),
                "#fddbb4",
                "#7e7e7e",
                new int[] {
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled
                }
        );
        // Disabled from creation, so a press on it goes to nothingSelected instead of attachMech
        // until it is enabled.
        proceed.disable();

        recycle = new ImageButton(
                (ImageView) findViewById(R.id.mech_attach_dialog_button_recycle_img),
                (TextView) findViewById(R.id.mech_attach_dialog_button_recycle_txt),
                "#f61919",
                "#7e7e7e",
                new int[]{
                        R.drawable.mainmenu_button_red_bg_normal,
                        R.drawable.mainmenu_button_red_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled
                }
        );
        recycle.disable();
    }

    /**
     * Returns both buttons to deselected and disabled and empties the list with no selection, so
     * entries from an earlier event do not carry over.
     */
    @Override
    protected void reset() {
        proceed.deselect();
        proceed.disable();

        recycle.deselect();
        recycle.disable();

        event.getPayload().second.deselect();

        clearList();
    }

    @Override
    protected void updateButtonCoordinates() {
        proceed.measure(true);
        recycle.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // The two button checks are separate ifs, not else-if. An enabled press selects the
        // button, shows the connecting alert and sends the request; a disabled press falls through
        // to nothingSelected.
        if (getAction(event) == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(event)) {
                if (proceed.enabled) {
                    proceed.select();
                    alert(R.string.msg_connecting);
                    attachMech();
                } else {
                    nothingSelected();
                }
            }

            if (recycle.isSelected(event)) {
                if (recycle.enabled) {
                    recycle.select();
                    alert(R.string.msg_connecting);
                    recycleMech();
                } else {
                    nothingSelected();
                }
            }
        }
    }

    /**
     * Alerts only when the adapter has no selection. If a mech is selected but the pressed button
     * is disabled, nothing is shown.
     */
    void nothingSelected() {
        Mech selectedMech = mechListAdapter.getSelected();

        if (selectedMech == null) {
            UI.error();
            UI.alert(ctx(), R.string.msg_nothing_selected);
        }
    }

    void attachMech() {
        Mech mech = mechListAdapter.getSelected();
        // The request carries the payload slot's index and the selected mech's id.
        MechSlot slot = event.getPayload().first;

        Gos.sf().mechService().attachMech(slot.index, mech.id)
                .subscribe(new SimpleSubscriber<MechAttachResponseMessage>() {
                    @Override
                    public void onNext(MechAttachResponseMessage response) {
                        switch (response.status) {
                            // On 200 the returned slot is saved, a MechSlotUpdate is emitted with
                            // it and the dialog closes. Any other status shows the attach error
                            // directly rather than going through onError.
                            case 200:
                                Gos.sf().mechService().saveMechSlot(response.payload);

                                ctx().emit(new MechService.MechSlotUpdate(response.payload));
                                UI.sfx(5);
                                hideAlert();
                                cancel();
                                break;
                            default:
                                UI.error();
                                showAlert(R.string.mechs_attach_error);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    void recycleMech() {
        // Final so the subscriber can remove this same mech from the adapter on success.
        final Mech mech = mechListAdapter.getSelected();

        Gos.sf().mechService().recycleMech(mech.id)
                .subscribe(new SimpleSubscriber<ResponseMessage>() {
                    @Override
                    public void onNext(ResponseMessage response) {
                        switch (response.status) {
                            case 200:
                                // The resync starts here and NoopSubscriber discards its result.
                                // The list update below does not wait for it.
                                MechAttachDialog.this.forceSync().subscribe(new NoopSubscriber());

                                mechListAdapter.remove(mech);
                                // -1 clears the selection, and both buttons are disabled because
                                // no mech is selected any more.
                                mechListAdapter.select(-1);
                                mechListAdapter.notifyDataSetChanged();

                                proceed.disable();
                                recycle.disable();

                                showInfo(R.string.mechs_recycle_success);
                                break;
                            // Any other status is routed to onError, which shows the
                            // cannot-connect alert.
                            default:
                                onError(new IllegalStateException());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    /**
     * zip pairs the n-th value of the mech sync with the n-th value of the resource sync. Each
     * result is true only when both values in the pair are true, so true and false yields false.
     */
    Observable<Boolean> forceSync() {
        return Observable.zip(
                Gos.sf().syncService().forceSyncMechs(),
                Gos.sf().syncService().forceSyncResources(),
                new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean t1, Boolean t2) {
                        return t1 && t2;
                    }
                });
    }

    /**
     * Saved first because reset and attachMech read the payload through event.
     */
    public void onEventMainThread(AttachMech event) {
        save(event);
        show();
        handleAttach();
    }

    void handleAttach() {
        // Turns off the refresh after each add, so the list is redrawn once in onCompleted rather
        // than once per mech.
        mechListAdapter.setNotifyOnChange(false);

        Gos.sf().mechService().getFloatingMechs()
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Mech>() {
                        @Override
                        public void onNext(Mech mech) {
                            mechListAdapter.add(mech);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            mechListAdapter.notifyDataSetChanged();
                            // With no floating mechs there is nothing to attach or recycle, so the
                            // dialog is cancelled and an alert explains why.
                            if (mechListAdapter.getCount() == 0) {
                            cancel();
                            UI.alert(ctx(), R.string.mechs_attach_error_no_mechs);
                        }
                    }
                });
    }

    void clearList() {
        // mechListAdapter is only assigned in onCreate, so the null check makes clearList do
        // nothing before then.
        if (mechListAdapter != null) {
            mechListAdapter.clear();
            mechListAdapter.select(-1);
            mechListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancelling the alert deselects both buttons so either can be pressed again.
     */
    void showAlert(int message) {
        alert(message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                recycle.deselect();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same cancel handling as showAlert, used for the message shown after a successful recycle.
     */
    void showInfo(int message) {
        info(message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                recycle.deselect();
                dialog.dismiss();
            }
        });
    }
}
