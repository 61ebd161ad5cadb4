/*
 * Shows the metal, oil and water cost of building the mech slot whose index arrives in a BuildSlot
 * event, marks each cost the colony cannot cover, and sends the build request when proceed is
 * pressed. onEventMainThread stores the event, shows the dialog and starts handleEvent, which
 * pairs the slot template with each colony resource and hands the pairs to the subscriber from
 * createSubscriber on Gos.main. A press on proceed runs buildSlot. On success it saves the new
 * slot and resources, broadcasts updates and closes both this dialog and the UnlockSlotDialog
 * carried in the payload.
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
import com.lantazo.gos.game.domain.mech.MechSlotTemplate;
import com.lantazo.gos.game.message.mech.MechSlotBuildResponseMessage;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;

public class BuildSlotDialog extends EventAwareDialog<BuildSlotDialog.BuildSlot> {

    /**
     * Payload: first is the index of the slot to build, second is the UnlockSlotDialog whose build
     * button reset deselects and which hideDialog also cancels.
     */
    public static class BuildSlot extends Event<Pair<Integer, UnlockSlotDialog>> {
        public BuildSlot(Pair<Integer, UnlockSlotDialog> payload) {
            super(payload);
        }
    }

    /**
     * Built in onCreate. The completion step hides it when any resource falls short, and reset or
     * the first cost pair shows it again.
     */
    ImageButton proceed;

    public BuildSlotDialog(WeakReference<? extends BaseActivity> activity, int theme) {
        super(activity, theme);
    }

    public BuildSlotDialog(WeakReference<? extends BaseActivity> activity) {
        super(activity, R.style.dialog, R.layout.main_mechs_unlock_build_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UI.typeface(this, "neo",
                R.id.mech_unlock_dialog_header,

                R.id.mech_unlock_dialog_metal_label,
                R.id.mech_unlock_dialog_metal_value,

                R.id.mech_unlock_dialog_oil_label,
                R.id.mech_unlock_dialog_oil_value,

                R.id.mech_unlock_dialog_water_label,
                R.id.mech_unlock_dialog_water_value,

                R.id.mech_unlock_dialog_message,

                R.id.mech_unlock_dialog_button_proceed_txt);

        proceed = new ImageButton(
                (ImageView) findViewById(R.id.mech_unlock_dialog_button_proceed_img),
                (TextView) findViewById(R.id.mech_unlock_dialog_button_proceed_txt),
                new int[] {
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled
                }
        );
    }

    /**
     * Reads the saved event, so a BuildSlot must already be stored. Costs go back to "-", the
     * message to empty and every box to bg3, so nothing from an earlier slot shows until new pairs
     * arrive.
     */
    @Override
    protected void reset() {
        proceed.deselect();
        proceed.show();

        event.getPayload().second.build.deselect();

        UI.text(this, R.id.mech_unlock_dialog_metal_value, "-");
        UI.text(this, R.id.mech_unlock_dialog_oil_value, "-");
        UI.text(this, R.id.mech_unlock_dialog_water_value, "-");

        UI.text(this, R.id.mech_unlock_dialog_message, "");

        UI.bg(this, R.id.mech_unlock_dialog_metal_container, R.drawable.bg3);
        UI.bg(this, R.id.mech_unlock_dialog_oil_container, R.drawable.bg3);
        UI.bg(this, R.id.mech_unlock_dialog_water_container, R.drawable.bg3);
    }

    /**
     * handleEvent and reset read the payload through event, so the event is saved before the
     * dialog is shown and the cost lookup starts.
     */
    public void onEventMainThread(BuildSlot event) {
        save(event);
        show();
        handleEvent();
    }

    @Override
    protected void updateButtonCoordinates() {
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Acts only on ACTION_DOWN, and only when the touch lands on proceed while it is enabled.
        // Each such press selects the button, shows the connecting alert and sends one build
        // request.
        if (getAction(event) == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(event) && proceed.enabled) {
                proceed.select();
                alert(R.string.msg_connecting);
                buildSlot();
            }
        }
    }

    void buildSlot() {
        Integer index = event.getPayload().first;

        Gos.sf().mechService().buildMechSlot(index)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<MechSlotBuildResponseMessage>() {
                    @Override
                    public void onNext(MechSlotBuildResponseMessage response) {
                        // On 200 the slot and the returned resources are saved locally first. Then
                        // one ResourceUpdate is emitted per resource, and finally a
                        // MechSlotUpdate.
                        switch (response.status) {
                            case 200:
                                Gos.sf().mechService().saveMechSlot(response.slot);
                                Gos.sf().colonyService().saveResources(response.resources);

                                for (Resource resource : response.resources) {
                                    ctx().emit(new ColonyService.ResourceUpdate(resource));
                                }

                                ctx().emit(new MechService.MechSlotUpdate(response.slot));

                                UI.sfx(8);
                                hideAlert();
                                // Closes the payload's UnlockSlotDialog as well as this one.
                                hideDialog();
                                break;
                            // 412: not enough resources to build the slot
                            case 412:
                                UI.error();
                                showAlert(R.string.msg_insufficient_resources);
                                break;
                            // Any other status is treated like a connection failure and routed to
                            // onError, which shows the cannot-connect alert.
                            default:
                                onError(new IllegalStateException());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Runs super.onError first, then the error cue and an alert whose cancel
                        // frees proceed for another try.
                        super.onError(throwable);
                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    /**
     * Pairs the slot template with every resource the colony service emits. For template T and
     * resources metal, oil and water, the subscriber gets (T, metal), (T, oil) and (T, water), one
     * onNext each.
     */
    protected void handleEvent() {
        final Integer index = event.getPayload().first;

        Gos.sf().mechService().getSlotTemplate(index)
                .flatMap(new Func1<MechSlotTemplate, Observable<Pair<MechSlotTemplate, Resource>>>() {
                    @Override
                    public Observable<Pair<MechSlotTemplate, Resource>> call(final MechSlotTemplate template) {
                        return Gos.sf().colonyService().getResources()
                                .flatMap(new Func1<Resource, Observable<Pair<MechSlotTemplate, Resource>>>() {
                                    @Override
                                    public Observable<Pair<MechSlotTemplate, Resource>> call(Resource resource) {
                                        return Observable.just(Pair.create(template, resource));
                                    }
                                });
                    }
                })
                .observeOn(Gos.main)
                .subscribe(createSubscriber());
    }

    protected SimpleSubscriber<Pair<MechSlotTemplate, Resource>> createSubscriber() {
        return new SimpleSubscriber<Pair<MechSlotTemplate, Resource>>() {
            // Both flags belong to one subscriber, so each handleEvent call starts fresh.
            // uiUpdated lets the hide-message, show-proceed step run on the first pair only, and
            // notEnoughResources stays true once any resource is short.
            volatile boolean uiUpdated = false;
            volatile boolean notEnoughResources = false;

            @Override
            public void onNext(Pair<MechSlotTemplate, Resource> pair) {
                Resource resource = pair.second;
                MechSlotTemplate template = pair.first;

                if (!uiUpdated) {
                    UI.hide(BuildSlotDialog.this, R.id.mech_unlock_dialog_message);
                    proceed.show();

                    uiUpdated = true;
                }

                // resource types: 0 = metal, 1 = oil, 2 = water
                if (resource.type.intValue() == 0) {
                    // Worked case: with costMetal 500, a metal value of 300 fails the check below,
                    // so the box switches to bg3_2 and the shortage flag is set. A value of 500
                    // passes, since an equal amount counts as enough.
                    UI.text(BuildSlotDialog.this, R.id.mech_unlock_dialog_metal_value,
                            UI.formatRaw(template.costMetal));

                    if (resource.value < template.costMetal) {
                        UI.bg(BuildSlotDialog.this, R.id.mech_unlock_dialog_metal_container, R.drawable.bg3_2);

                        notEnoughResources = true;
                    } else {
                        UI.bg(BuildSlotDialog.this, R.id.mech_unlock_dialog_metal_container, R.drawable.bg3);
                    }
                }

                // Same check for oil. Each type is tested on its own, so a resource whose type is
                // not 0, 1 or 2 changes nothing.
                if (resource.type.intValue() == 1) {
                    UI.text(BuildSlotDialog.this, R.id.mech_unlock_dialog_oil_value,
                            UI.formatRaw(template.costOil));

                    if (resource.value < template.costOil) {
                        UI.bg(BuildSlotDialog.this, R.id.mech_unlock_dialog_oil_container, R.drawable.bg3_2);

                        notEnoughResources = true;
                    } else {
                        UI.bg(BuildSlotDialog.this, R.id.mech_unlock_dialog_oil_container, R.drawable.bg3);
                    }
                }

                if (resource.type.intValue() == 2) {
                    UI.text(BuildSlotDialog.this, R.id.mech_unlock_dialog_water_value,
                            UI.formatRaw(template.costWater));

                    if (resource.value < template.costWater) {
                        UI.bg(BuildSlotDialog.this, R.id.mech_unlock_dialog_water_container, R.drawable.bg3_2);

                        notEnoughResources = true;
                    } else {
                        UI.bg(BuildSlotDialog.this, R.id.mech_unlock_dialog_water_container, R.drawable.bg3);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // If any cost was short, the insufficient-resources text is appended to the
                // message, which is then shown while proceed is hidden, so no build can start.
                // With no shortage, proceed stays as the first pair left it.
                if (notEnoughResources) {
                    UI.textAppend(BuildSlotDialog.this, R.id.mech_unlock_dialog_message,
                            R.string.msg_insufficient_resources);
                }

                if (notEnoughResources) {
                    UI.show(BuildSlotDialog.this, R.id.mech_unlock_dialog_message);
                    proceed.hide();
                }
            }
        };
    }

    /**
     * Cancelling this alert deselects proceed so it can be pressed again, then dismisses the
     * alert.
     */
    void showAlert(int message) {
        alert(message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancels the UnlockSlotDialog from the payload first, then this dialog.
     */
    void hideDialog() {
        event.getPayload().second.cancel();
        cancel();
    }
}
