/*
 * Shows the metal, oil, water and time cost of a technology's next level, and sends the upgrade
 * request when the player confirms. An UpgradeTech event carries the technology type and the
 * caller's button. handleEvent loads the technology, its next-level template and each resource,
 * and pairs the template with every resource so the subscriber can fill the cost rows one by one
 * and hide proceed if any falls short. On success, upgradeTech stores the returned technology and
 * resources and emits the update events that TechInfoDialog listens for. The dialog closes once
 * the success message is cancelled.
 */
package com.lantazo.gos.activity.tech.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.tech.TechView;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;
import com.lantazo.gos.game.message.tech.TechnologyUpgradeResponseMessage;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func1;

public class TechUpgradeDialog extends EventAwareDialog<TechUpgradeDialog.UpgradeTech> {

    /**
     * The proceed button's enabled, selected and visible states gate the request in
     * handleScreenTouch.
     */
    protected ImageButton proceed;

    /**
     * This constructor passes only a theme and no layout.
     */
    public TechUpgradeDialog(WeakReference<? extends BaseActivity> activity, int theme) {
        super(activity, theme);
    }

    public TechUpgradeDialog(WeakReference<? extends BaseActivity> activity) {
        super(activity, R.style.dialog, R.layout.main_tech_research_upgrade_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        UI.typeface(this, "neo",
                R.id.tech_upgrade_dialog_header,
                R.id.tech_upgrade_dialog_metal_label,
                R.id.tech_upgrade_dialog_metal_value,
                R.id.tech_upgrade_dialog_oil_label,
                R.id.tech_upgrade_dialog_oil_value,
                R.id.tech_upgrade_dialog_water_label,
                R.id.tech_upgrade_dialog_water_value,
                R.id.tech_upgrade_dialog_time_label,
                R.id.tech_upgrade_dialog_time_value,
                R.id.tech_upgrade_dialog_button_proceed_txt,
                R.id.tech_upgrade_dialog_message);

        proceed = new ImageButton(
                (ImageView) findViewById(R.id.tech_upgrade_dialog_button_proceed_img),
                (TextView) findViewById(R.id.tech_upgrade_dialog_button_proceed_txt),
                new int[]{
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled});
    }

    @Override
    protected void reset() {

        UI.text(this, R.id.tech_upgrade_dialog_message, "");
        // This also deselects the button carried in the event, which TechInfoDialog selected on
        // tap.
        proceed.deselect();
        proceed.show();

        this.event.getPayload().second.deselect();
    }

    public void onEventMainThread(UpgradeTech event) {
        // The event is saved before show and handleEvent, since both read the stored payload.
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

        if (getAction(event) == MotionEvent.ACTION_DOWN && proceed.isSelected(event)) {

            // proceed is selected while the request runs; the cancel handlers in showAlert and
            // showInfo deselect it.
            if (proceed.enabled) {

                proceed.select();
                alert(R.string.msg_connecting);

                upgradeTech();
            }
        }
    }

    void upgradeTech() {
        Gos.sf().colonyService()
                .upgradeTechnology(this.event.getPayload().first)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<TechnologyUpgradeResponseMessage>() {
                    @Override
                    public void onNext(TechnologyUpgradeResponseMessage response) {

                        int status = response.status;

                        // A 200 applies the upgrade. 412 and 409 show their own alerts and keep
                        // the dialog open. Any other status goes to onError and shows the "can't
                        // connect" alert.
                        switch (status) {

                            case 200:

                                // The returned data is stored before the events are emitted, so
                                // listeners that query the service see the new values.
                                Gos.sf().colonyService().saveTechnology(response.technology);
                                Gos.sf().colonyService().saveResources(response.resources);

                                // This requests the template one level above the returned
                                // technology's level.
                                Gos.sf().syncService()
                                        .syncTechnologyTemplate(
                                                response.technology.type,
                                                response.technology.level + 1);

                                for (Resource resource : response.resources) {
                                    ctx().emit(new ColonyService.ResourceUpdate(resource));
                                }

                                ctx().emit(new ColonyService.TechnologyUpdate(response.technology));
                                // The notification uses the full upgradeTimeTotal, since the
                                // returned technology's research has just been started.
                                ctx().emit(new TechView.ScheduleTechnologyNotification(response.technology,
                                        response.technology.upgradeTimeTotal));

                                showInfo(R.string.msg_research_started);

                                break;

                            case 412:

                                UI.error();
                                showAlert(R.string.msg_insufficient_resources);

                                break;

                            case 409:

                                UI.error();
                                showAlert(R.string.msg_upgrade_already_in_progress);

                                break;

                            default:
                                onError(new IllegalStateException());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                        super.onError(error);

                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    protected void handleEvent() {

        Gos.sf().colonyService()
                .getTechnology(this.event.getPayload().first)
                .flatMap(new Func1<Technology, Observable<TechnologyTemplate>>() {
                    @Override
                    public Observable<TechnologyTemplate> call(Technology technology) {
                        // A missing technology yields an empty stream, so the subscriber only gets
                        // onCompleted and the cost rows stay unchanged.
                        if (technology != null) {
                            return Gos.sf()
                                    .colonyService()
                                    .getTechnologyTemplate(technology.type, technology.level + 1);
                        } else {
                            return Observable.empty();
                        }
                    }
                })
                .flatMap(new Func1<TechnologyTemplate, Observable<Pair<TechnologyTemplate, Resource>>>() {
                    @Override
                    public Observable<Pair<TechnologyTemplate, Resource>> call(final TechnologyTemplate template) {
                        // The same template is paired with each resource; three resources give
                        // three pairs, one onNext each.
                        return Gos.sf().colonyService()
                                .getResources()
                                .flatMap(new Func1<Resource, Observable<Pair<TechnologyTemplate, Resource>>>() {
                                    @Override
                                    public Observable<Pair<TechnologyTemplate, Resource>> call(Resource resource) {
                                        return Observable.just(new Pair<>(template, resource));
                                    }
                                });
                    }
                })
                .observeOn(Gos.main)
                .subscribe(createSubscriber());
    }

    protected SimpleSubscriber<Pair<TechnologyTemplate, Resource>> createSubscriber() {

        return new SimpleSubscriber<Pair<TechnologyTemplate, Resource>>() {

            // The flags live in each new subscriber, so every handleEvent starts from false.
            volatile boolean uiUpdated = false;
            volatile boolean notEnoughResources = false;

            @Override
            public void onNext(Pair<TechnologyTemplate, Resource> payload) {

                Resource resource = payload.second;
                TechnologyTemplate template = payload.first;

                // The time row is filled and proceed shown only on the first pair; later pairs
                // fill just their own resource row.
                if (!uiUpdated) {

                    UI.text(TechUpgradeDialog.this,
                            R.id.tech_upgrade_dialog_time_value, UI.timeLeft(template.costTime));

                    UI.hide(TechUpgradeDialog.this, R.id.tech_upgrade_dialog_message);

                    proceed.show();

                    uiUpdated = true;
                }

                // Types 0, 1 and 2 fill the metal, oil and water rows; other types are ignored. A
                // shortfall switches that row's background to bg3_2 and marks the whole check as
                // failing.
                if (resource.type == 0) {
                    UI.text(TechUpgradeDialog.this,
                            R.id.tech_upgrade_dialog_metal_value, UI.formatRaw(template.costMetal));

                    if (resource.value < template.costMetal) {
                        UI.bg(TechUpgradeDialog.this,
                                R.id.tech_upgrade_dialog_metal_container, R.drawable.bg3_2);
                        notEnoughResources = true;

                    } else {
                        UI.bg(TechUpgradeDialog.this,
                                R.id.tech_upgrade_dialog_metal_container, R.drawable.bg3);
                    }
                }

                if (resource.type == 1) {
                    UI.text(TechUpgradeDialog.this,
                            R.id.tech_upgrade_dialog_oil_value, UI.formatRaw(template.costOil));

                    if (resource.value < template.costOil) {
                        UI.bg(TechUpgradeDialog.this,
                                R.id.tech_upgrade_dialog_oil_container, R.drawable.bg3_2);
                        notEnoughResources = true;

                    } else {
                        UI.bg(TechUpgradeDialog.this,
                                R.id.tech_upgrade_dialog_oil_container, R.drawable.bg3);
                    }
                }

                if (resource.type == 2) {
                    UI.text(TechUpgradeDialog.this,
                            R.id.tech_upgrade_dialog_water_value, UI.formatRaw(template.costWater));

                    if (resource.value < template.costWater) {
                        UI.bg(TechUpgradeDialog.this,
                                R.id.tech_upgrade_dialog_water_container, R.drawable.bg3_2);
                        notEnoughResources = true;

                    } else {
                        UI.bg(TechUpgradeDialog.this,
                                R.id.tech_upgrade_dialog_water_container, R.drawable.bg3);
                    }
                }
            }

            @Override
            public void onCompleted() {

                // This runs after every resource has been seen, so a single short resource is
                // enough to add the insufficient-resources message and hide proceed.
                if (notEnoughResources) {
                    UI.textAppend(TechUpgradeDialog.this, R.id.tech_upgrade_dialog_message, R.string.msg_insufficient_resources);
                }

                if (notEnoughResources) {
                    UI.show(TechUpgradeDialog.this, R.id.tech_upgrade_dialog_message);
                    proceed.hide();
                }
            }
        };
    }

    void showAlert(int message) {

        // Cancelling an alert frees proceed and closes only the alert, leaving this dialog open
        // for another try.
        alert(message, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }

    void showInfo(int message) {

        // Unlike showAlert, cancelling the info message also closes this dialog.
        info(message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
                TechUpgradeDialog.this.dismiss();
            }
        });
    }

    /**
     * first is the technology type sent to upgradeTechnology; second is the TechInfoDialog button
     * that reset deselects.
     */
    public static class UpgradeTech extends Event<Pair<Integer, ImageButton>> {
        public UpgradeTech(Pair<Integer, ImageButton> payload) {
            super(payload);
        }
    }
}
