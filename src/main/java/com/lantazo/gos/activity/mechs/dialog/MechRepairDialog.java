/*
 * Shows what repairing one mech would cost and sends the repair request. A RepairMech event
 * arrives on the main thread and is saved, and then handleEvent loads the mech and its blueprint
 * and pairs them with each colony resource. The subscriber from createSubscriber prices each
 * resource as damage times blueprint cost and hides the proceed button if any resource is short.
 * Touching proceed calls repairMech. Its response either stores the new mech and resources and
 * broadcasts updates, or shows an alert. reset, repairMech and handleEvent all read the saved
 * event, so it must be saved before any of them runs.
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
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.message.mech.MechRepairResponseMessage;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MechRepairDialog extends EventAwareDialog<MechRepairDialog.RepairMech> {
    /**
     * Created in onCreate, so any method that uses it before onCreate has run would hit null.
     */
    ImageButton proceed;

    public MechRepairDialog(WeakReference<? extends BaseActivity> baseActivity, int theme) {
        super(baseActivity, theme);
    }

    public MechRepairDialog(WeakReference<? extends BaseActivity> baseActivity) {
        super(baseActivity, R.style.dialog, R.layout.main_mechs_repair_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UI.typeface(this, "neo",
                R.id.mech_repair_dialog_header,
                R.id.mech_repair_dialog_metal_label,
                R.id.mech_repair_dialog_metal_value,
                R.id.mech_repair_dialog_water_label,
                R.id.mech_repair_dialog_water_value,
                R.id.mech_repair_dialog_oil_label,
                R.id.mech_repair_dialog_oil_value,
                R.id.mech_repair_dialog_button_proceed_txt,
                R.id.mech_repair_dialog_message

        );
        // The three drawables are passed in the order normal, pressed, disabled, matching their
        // resource names.
        proceed = new ImageButton(
                (ImageView) findViewById(R.id.mech_repair_dialog_button_proceed_img),
                (TextView) findViewById(R.id.mech_repair_dialog_button_proceed_txt),
                new int[] {
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled
                }
        );
    }

    @Override
    protected void reset() {
        // A dash is the placeholder until the cost for that resource arrives from the subscriber.
        UI.text(this, R.id.mech_repair_dialog_metal_value, "-");
        UI.text(this, R.id.mech_repair_dialog_water_value, "-");
        UI.text(this, R.id.mech_repair_dialog_oil_value, "-");
        UI.text(this, R.id.mech_repair_dialog_message, "");
        proceed.deselect();
        proceed.show();
        // The event payload's second element is the button that opened this dialog, and it is
        // deselected here as well. reading event here assumes one has already been saved.
        @SuppressWarnings("unchecked")
        Pair<MechSlot, ImageButton> pair = event.getPayload();
        pair.second.deselect();
    }

    @Override
    protected void updateButtonCoordinates() {
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Acts only on the initial press, only inside the proceed button's bounds, and only while
        // the button is enabled.
        if(getAction(event) == MotionEvent.ACTION_DOWN && proceed.isSelected(event) && proceed.enabled) {
            proceed.select();
            alert(R.string.msg_connecting);
            repairMech();
        }
    }

    /**
     * Sends the repair for the mech held in the saved event's slot, and handles the reply on
     * Gos.main.
     */
    void repairMech() {
        @SuppressWarnings("unchecked")
        final MechSlot slot = event.getPayload().first;
        Gos.sf().mechService().repairMech(slot.mech)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<MechRepairResponseMessage>() {
                    @Override
                    public void onNext(MechRepairResponseMessage message) {
                        // Status 200 means the repair went through. 412 means insufficient
                        // resources. Any other status is routed to onError, which shows the
                        // connection message.
                        switch (message.status) {
                            case 200:
                                // The mech and resources are saved before the update events are
                                // emitted, so listeners that reload see the new values.
                                Gos.sf().mechService().saveMech(message.mech);
                                Gos.sf().colonyService().saveResources(message.resources);
                                for(Resource resource : message.resources)
                                    ctx().emit(new ColonyService.ResourceUpdate(resource));
                                ctx().emit(new MechService.MechSlotUpdate(slot));
                                // showInfo's cancel also closes this dialog, because the repair is
                                // finished.
                                showInfo(R.string.msg_mech_repaired);
                                break;
                            case 412:
                                UI.error();
                                showAlert(R.string.msg_insufficient_resources);
                                break;
                            default:
                                onError(new IllegalStateException());
                        }
                    }

                    @Override
                    public void onError(Throwable Throwable) {
                        super.onError(Throwable);
                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    /**
     * save must come before handleEvent, because handleEvent reads the saved event's slot.
     */
    public void onEventMainThread(final RepairMech event) {
        save(event);
        show();
        handleEvent();
    }

    /**
     * If the mech lookup yields null, Observable.empty stops the chain. onCompleted still runs
     * with no shortage flagged, so the dash placeholders stay.
     */
    protected void handleEvent() {
        final MechSlot slot = event.getPayload().first;
        Gos.sf().mechService().getMech(slot.mech).flatMap(new Func1<Mech, Observable<Mech>>() {
            @Override
            public Observable<Mech> call(final Mech mech) {
                if (mech != null) {
                    // Zips the mech with the blueprint for its type and level, so the blueprint is
                    // attached before any pricing.
                    return Observable.zip(
                            Observable.just(mech), Gos.sf().mechService().getMechBlueprint(mech.type, mech.level),
                            new Func2<Mech, MechBlueprint, Mech>() {
                                @Override
                                public Mech call(Mech mech, MechBlueprint blueprint) {
                                    mech.blueprint = blueprint;
                                    return mech;
                                }
                            });
                } else {
                    return Observable.empty();
                }
            }
        }).flatMap(
                new Func1<Mech, Observable<Pair<Mech, Resource>>>() {
                    // Emits one pair for each resource from the colony service, each pairing that
                    // resource with the same mech.
                    @Override
                    public Observable<Pair<Mech, Resource>> call(final Mech mech) {
                        return Gos.sf().colonyService().getResources().flatMap(
                                new Func1<Resource, Observable<Pair<Mech, Resource>>>() {
                                    @Override
                                    public Observable<Pair<Mech, Resource>> call(Resource resource) {
                                        return Observable.just(new Pair<>(mech, resource));
                                    }
                                });
                    }
                }).observeOn(Gos.main).subscribe(createSubscriber());
    }

    /**
     * Each call returns a fresh subscriber, so the flags and damage below start over for each
     * event.
     */
    protected SimpleSubscriber<Pair<Mech, Resource>> createSubscriber() {
        return new SimpleSubscriber<Pair<Mech, Resource>>() {
            // These flags keep the one-time setup and the shortage result across the per-resource
            // onNext calls.
            volatile boolean uiUpdated = false;
            volatile boolean notEnoughResources = false;
            volatile float damage = 0;

            @Override
            public void onNext(Pair<Mech, Resource> pair) {
                Resource resource = pair.second;
                Mech mech = pair.first;
                MechBlueprint blueprint = pair.first.blueprint;
                // On the first pair only, this hides the message, shows proceed and captures the
                // mech's damage for all later resources.
                if (!uiUpdated) {
                    UI.hide(MechRepairDialog.this, R.id.mech_repair_dialog_message);
                    proceed.show();
                    damage = mech.getDamage();
                    uiUpdated = true;
                }
                // Types 0, 1 and 2 fill the metal, oil and water rows. Any other type is ignored.
                if (resource.type == 0) {
                    // The shown cost is cut to int, but the check below compares against the full
                    // float. For example, damage 0.5 and costMetal 75 give 37.5, shown as 37, and
                    // a stock of 37 is still marked short.
                    UI.text(MechRepairDialog.this, R.id.mech_repair_dialog_metal_value, UI.formatRaw(Integer.valueOf((int) (damage * blueprint.costMetal))));
                    if(resource.value < damage * blueprint.costMetal) {
                        // bg3_2 marks a short resource and bg3 an affordable one. Any single short
                        // resource sets the flag, and it is never cleared.
                        UI.bg(MechRepairDialog.this, R.id.mech_repair_dialog_metal_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(MechRepairDialog.this, R.id.mech_repair_dialog_metal_container, R.drawable.bg3);
                    }
                }
                if (resource.type == 1) {
                    UI.text(MechRepairDialog.this, R.id.mech_repair_dialog_oil_value, UI.formatRaw(Integer.valueOf((int) (damage * blueprint.costOil))));
                    if(resource.value < damage * blueprint.costOil) {
                        UI.bg(MechRepairDialog.this, R.id.mech_repair_dialog_oil_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(MechRepairDialog.this, R.id.mech_repair_dialog_oil_container, R.drawable.bg3);
                    }
                }
                if (resource.type == 2) {
                    UI.text(MechRepairDialog.this, R.id.mech_repair_dialog_water_value, UI.formatRaw(Integer.valueOf((int) (damage * blueprint.costWater))));
                    if(resource.value < damage * blueprint.costWater) {
                        UI.bg(MechRepairDialog.this, R.id.mech_repair_dialog_water_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(MechRepairDialog.this, R.id.mech_repair_dialog_water_container, R.drawable.bg3);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // The message is appended and shown, and proceed hidden, only when at least one
                // resource fell short, so the repair cannot be started.
                if (notEnoughResources) {
                    UI.textAppend(MechRepairDialog.this, R.id.mech_repair_dialog_message, R.string.msg_insufficient_resources);
                }
                if (notEnoughResources) {
                    UI.show(MechRepairDialog.this, R.id.mech_repair_dialog_message);
                    proceed.hide();
                }
            }
        };
    }

    /**
     * Cancelling deselects proceed and closes only the alert, leaving the repair dialog open so
     * the user can try again.
     */
    void showAlert(int message) {
        alert(message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                proceed.deselect();
                dialogInterface.dismiss();
            }
        });
    }

    void showInfo(int message) {
        info(message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                proceed.deselect();
                dialogInterface.dismiss();
                // Unlike showAlert, this also closes the repair dialog itself.
                MechRepairDialog.this.dismiss();
            }
        });
    }

    /**
     * The payload pairs the slot being repaired with the button that raised the event, and reset
     * deselects that button.
     */
    public static class RepairMech extends Event<Pair<MechSlot, ImageButton>> {
        public RepairMech(Pair<MechSlot, ImageButton> payload) {
            super(payload);
        }
    }
}
