/*
 * Shows what upgrading a mech by one level would cost and gain, and sends the upgrade request when
 * the player taps proceed. An UpgradeMech event arrives on the main thread and is stored. The
 * dialog is then shown, and handleEvent loads the mech and zips its current and next-level
 * blueprints. It pairs that with each colony resource and feeds the subscriber from
 * createSubscriber, which fills the stats once and checks each resource against its cost. The
 * proceed button is assigned only in onCreate, so reset, button measuring and touch handling rely
 * on onCreate having run. The upgrade response code decides whether data is saved and update
 * events are emitted, or an alert is shown.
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
import com.lantazo.gos.game.message.mech.MechUpgradeResponseMessage;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MechUpgradeDialog extends EventAwareDialog<MechUpgradeDialog.UpgradeMech> {

    /**
     * Wraps the proceed image and text views. It stays null until onCreate builds it, and it is
     * hidden whenever resources fall short.
     */
    ImageButton proceed;

    public MechUpgradeDialog(WeakReference<? extends BaseActivity> ctx, int theme) {
        super(ctx, theme);
    }

    /**
     * Uses the shared dialog style and the upgrade layout.
     */
    public MechUpgradeDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_mechs_upgrade_dialog);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Applies the "neo" typeface to every header, label, value and message view, including the
        // proceed button's caption.
        UI.typeface(this, "neo",
                R.id.mech_upgrade_dialog_header,
                R.id.mech_upgrade_dialog_footer,
                R.id.mech_upgrade_dialog_metal_label,
                R.id.mech_upgrade_dialog_metal_value,
                R.id.mech_upgrade_dialog_water_label,
                R.id.mech_upgrade_dialog_water_value,
                R.id.mech_upgrade_dialog_oil_label,
                R.id.mech_upgrade_dialog_oil_value,
                R.id.mech_upgrade_dialog_time_label,
                R.id.mech_upgrade_dialog_time_value,
                R.id.mech_upgrade_dialog_damage_label,
                R.id.mech_upgrade_dialog_damage_value,
                R.id.mech_upgrade_dialog_armor_label,
                R.id.mech_upgrade_dialog_armor_value,
                R.id.mech_upgrade_dialog_button_proceed_txt,
                R.id.mech_upgrade_dialog_message,
                R.id.mech_upgrade_dialog_info);

        // The drawable array gives the background for each button state, in the order normal,
        // pressed, disabled.
        proceed = new ImageButton(
                (ImageView) findViewById(R.id.mech_upgrade_dialog_button_proceed_img),
                (TextView) findViewById(R.id.mech_upgrade_dialog_button_proceed_txt),
                new int[]{R.drawable.mainmenu_button_bg_normal, R.drawable.mainmenu_button_bg_pressed, R.drawable.mainmenu_button_bg_disabled});
    }

    @Override
    protected void reset() {
        // Shows "-" placeholders until handleEvent's subscriber fills the values. If the mech is
        // not found, they stay as they are.
        UI.text(this, R.id.mech_upgrade_dialog_metal_value, "-");
        UI.text(this, R.id.mech_upgrade_dialog_water_value, "-");
        UI.text(this, R.id.mech_upgrade_dialog_oil_value, "-");
        UI.text(this, R.id.mech_upgrade_dialog_time_value, "-");
        UI.text(this, R.id.mech_upgrade_dialog_damage_value, "-");
        UI.text(this, R.id.mech_upgrade_dialog_armor_value, "-");
        // The message is emptied so that onCompleted's textAppend does not add to text from an
        // earlier showing.
        UI.text(this, R.id.mech_upgrade_dialog_message, "");

        proceed.deselect();
        proceed.show();

        // The payload's second element is the button that opened this dialog, and it is deselected
        // here. This reads the saved event, so it assumes save has already stored one.
        event.getPayload().second.deselect();
    }

    @Override
    protected void updateButtonCoordinates() {
        // Recomputes proceed's on-screen bounds so that the hit test in handleScreenTouch matches
        // where the button is drawn.
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Only ACTION_DOWN counts, so a move or release never sends a request. The touch must fall
        // inside proceed and the button must be enabled.
        if (getAction(event) == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(event) && proceed.enabled) {
                // Selects the button and shows the connecting alert before the request starts.
                // showAlert and showInfo deselect it again when their alert is cancelled.
                proceed.select();
                alert(R.string.msg_connecting);
                upgradeMech();
            }
        }
    }

    /**
     * Requests the upgrade of the slot's mech and handles the single response on the main thread,
     * since the handlers touch views and emit UI events.
     */
    void upgradeMech() {
        final MechSlot slot = event.getPayload().first;
        Gos.sf().mechService()
                .upgradeMech(slot.mech)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<MechUpgradeResponseMessage>() {
                    @Override
                    public void onNext(MechUpgradeResponseMessage message) {
                        // 200 means success, 409 means an upgrade is already running and 412 means
                        // resources are short. Any other status is routed into onError with an
                        // IllegalStateException, so the user sees the can't-connect alert.
                        switch (message.status) {
                            case 200:
                                Gos.sf().mechService().saveMech(message.mech);
                                Gos.sf().colonyService().saveResources(message.resources);

                                // Syncs the blueprint two levels above the level in the response:
                                // a mech reported at level 3 syncs the level 5 blueprint.
                                Gos.sf().syncService().syncMechBlueprint(message.mech.type, message.mech.level + 2);

                                // Emits one ResourceUpdate per returned resource so each counter
                                // refreshes, then one slot update for the upgraded slot.
                                for (Resource resource : message.resources) {
                                    MechUpgradeDialog.this.ctx().emit(new ColonyService.ResourceUpdate(resource));
                                }
                                MechUpgradeDialog.this.ctx().emit(new MechService.MechSlotUpdate(slot));
                                // The info's cancel listener also dismisses this dialog, which
                                // ends the flow after a successful start.
                                showInfo(R.string.msg_mech_upgrade_started);

                                break;
                            case 409:
                                UI.error();
                                showAlert(R.string.msg_upgrade_already_in_progress);

                                break;
                            case 412:
                                UI.error();
                                showAlert(R.string.msg_insufficient_resources);

                                break;
                            default:
                                onError(new IllegalStateException());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        UI.error();
                        // showAlert keeps this dialog open and deselects proceed on cancel, so the
                        // player can retry.
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    /**
     * Saves the event first because handleEvent, reset and the touch code all read its payload.
     */
    public void onEventMainThread(UpgradeMech event) {
        save(event);
        show();
        handleEvent();
    }

    /**
     * If getMech yields null, the chain emits nothing and completes. The subscriber then does no
     * UI work and the placeholders stay. Otherwise the blueprints for the current level and the
     * next are zipped: a level 2 mech gives blueprints 2 and 3.
     */
    protected void handleEvent() {
        final MechSlot slot = event.getPayload().first;
        final MechService mechService = Gos.sf().mechService();
        Gos.sf().mechService()
                .getMech(slot.mech)
                .flatMap(new Func1<Mech, Observable<Pair<MechBlueprint, MechBlueprint>>>() {
                    @Override
                    public Observable<Pair<MechBlueprint, MechBlueprint>> call(Mech mech) {
                        if (mech != null) {
                            return Observable.zip(
                                    mechService.getMechBlueprint(mech.type, mech.level),
                                    mechService.getMechBlueprint(mech.type, mech.level + 1),
                                    new Func2<MechBlueprint, MechBlueprint, Pair<MechBlueprint, MechBlueprint>>() {
                                        @Override
                                        public Pair<MechBlueprint, MechBlueprint> call(MechBlueprint mech, MechBlueprint upgraded) {
                                            return Pair.create(mech, upgraded);
                                        }
                                    });
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .flatMap(new Func1<Pair<MechBlueprint, MechBlueprint>, Observable<Pair<Pair<MechBlueprint, MechBlueprint>, Resource>>>() {
                    @Override
                    public Observable<Pair<Pair<MechBlueprint, MechBlueprint>, Resource>> call(final Pair<MechBlueprint, MechBlueprint> pair) {
                        return Gos.sf().colonyService().getResources().flatMap(new Func1<Resource, Observable<Pair<Pair<MechBlueprint, MechBlueprint>, Resource>>>() {
                            @Override
                            public Observable<Pair<Pair<MechBlueprint, MechBlueprint>, Resource>> call(Resource resource) {
                                return Observable.just(Pair.create(pair, resource));
                            }
                        });
                    }
                })
                .observeOn(Gos.main)
                .subscribe(createSubscriber());
    }

    protected SimpleSubscriber<Pair<Pair<MechBlueprint, MechBlueprint>, Resource>> createSubscriber() {
        return new SimpleSubscriber<Pair<Pair<MechBlueprint, MechBlueprint>, Resource>>() {
            // uiUpdated makes the shared time, damage and armor values be written once, even
            // though one item arrives per resource. notEnoughResources gathers shortfalls across
            // all items for onCompleted. A new subscriber is created for each handleEvent, so both
            // flags start false every time.
            volatile boolean uiUpdated = false;
            volatile boolean notEnoughResources = false;

            @Override
            public void onNext(Pair<Pair<MechBlueprint, MechBlueprint>, Resource> pair) {
                Resource resource = pair.second;
                MechBlueprint mech = pair.first.first;
                MechBlueprint upgradedMech = pair.first.second;

                if (!uiUpdated) {
                    UI.text(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_time_value, UI.timeLeft(upgradedMech.costTime));
                    // Shows the damage gain as a truncated percentage: going from 0.5 to 0.75
                    // gives "+25%".
                    UI.text(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_damage_value, "+" + (int) ((upgradedMech.damage - mech.damage) * 100) + "%");
                    // Armor is shown as its integer value.
                    UI.text(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_armor_value, String.valueOf(upgradedMech.armor.intValue()));
                    // The message starts hidden and is shown again only in onCompleted, when some
                    // resource is short.
                    UI.hide(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_message);
                    proceed.show();
                    uiUpdated = true;
                }

                // resource types: 0 metal, 1 oil, 2 water
                if (resource.type == 0) {
                    UI.text(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_metal_value, UI.formatRaw(upgradedMech.costMetal));
                    if (resource.value < upgradedMech.costMetal) {
                        UI.bg(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_metal_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_metal_container, R.drawable.bg3);
                    }
                }

                if (resource.type == 1) {
                    UI.text(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_oil_value, UI.formatRaw(upgradedMech.costOil));
                    if (resource.value < upgradedMech.costOil) {
                        UI.bg(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_oil_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_oil_container, R.drawable.bg3);
                    }
                }

                if (resource.type == 2) {
                    UI.text(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_water_value, UI.formatRaw(upgradedMech.costWater));
                    if (resource.value < upgradedMech.costWater) {
                        UI.bg(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_water_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_water_container, R.drawable.bg3);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // This runs after every resource has been checked. A single shortfall appends the
                // insufficient-resources text, shows the message and hides proceed, so the upgrade
                // cannot be started.
                if (notEnoughResources) {
                    UI.textAppend(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_message, R.string.msg_insufficient_resources);
                }

                if (notEnoughResources) {
                    UI.show(MechUpgradeDialog.this, R.id.mech_upgrade_dialog_message);
                    proceed.hide();
                }
            }
        };
    }

    void showAlert(int messageId) {
        // On cancel, only the alert closes and proceed is deselected, so this dialog stays usable.
        alert(messageId, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }

    void showInfo(int messageId) {
        // On cancel, both the info and this upgrade dialog close.
        info(messageId, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
                MechUpgradeDialog.this.dismiss();
            }
        });
    }

    /**
     * The payload pairs the slot whose mech is upgraded with the button that opened the dialog.
     * That button is deselected in reset.
     */
    public static class UpgradeMech extends Event<Pair<MechSlot, ImageButton>> {
        public UpgradeMech(Pair<MechSlot, ImageButton> payload) {
            super(payload);
        }
    }

}
