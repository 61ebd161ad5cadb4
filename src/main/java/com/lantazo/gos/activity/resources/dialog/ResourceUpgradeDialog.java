/*
 * Shows the cost, time, output and energy of a building's next upgrade level and sends the upgrade
 * request when proceed is pressed. onEventMainThread saves the UpgradeResource event, shows the
 * dialog and runs handleEvent. handleEvent loads the building, its next-level template and every
 * resource, and delivers template–resource pairs on the main thread to the subscriber from
 * createSubscriber, which fills the labels and hides proceed on an energy or resource shortage. A
 * touch on proceed calls upgradeBuilding, whose response either stores and broadcasts the new
 * state or raises an alert.
 */
package com.lantazo.gos.activity.resources.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ResourcesView;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.message.colony.BuildingUpgradeResponseMessage;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;

public class ResourceUpgradeDialog extends EventAwareDialog<ResourceUpgradeDialog.UpgradeResource> {

    /**
     * Lets a caller supply another theme and layout; the views used below are still looked up by
     * these same ids in it.
     */
    public ResourceUpgradeDialog(WeakReference<? extends BaseActivity> activity, int theme, int layoutId) {
        super(activity, theme, layoutId);
    }

    public ResourceUpgradeDialog(WeakReference<? extends BaseActivity> activity) {
        super(activity, R.style.dialog, R.layout.main_resources_upgrade_dialog);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        UI.typeface(this, "neo",
                R.id.resources_upgrade_dialog_header,
                R.id.resources_upgrade_dialog_footer,
                R.id.resources_upgrade_dialog_metal_label,
                R.id.resources_upgrade_dialog_metal_value,
                R.id.resources_upgrade_dialog_oil_label,
                R.id.resources_upgrade_dialog_oil_value,
                R.id.resources_upgrade_dialog_time_label,
                R.id.resources_upgrade_dialog_time_value,
                R.id.resources_upgrade_dialog_production_label,
                R.id.resources_upgrade_dialog_production_value,
                R.id.resources_upgrade_dialog_energy_label,
                R.id.resources_upgrade_dialog_energy_value,
                R.id.resources_upgrade_dialog_button_proceed_txt,
                R.id.resources_upgrade_dialog_message
        );

        // proceed is only created here, so updateButtonCoordinates, reset and the touch handler
        // depend on onCreate having run; the drawables are passed in the order normal, pressed,
        // disabled.
        proceed = new ImageButton((ImageView) findViewById(R.id.resources_upgrade_dialog_button_proceed_img),
                                  (TextView) findViewById(R.id.resources_upgrade_dialog_button_proceed_txt),
                                  new int[]{R.drawable.mainmenu_button_bg_normal,
                                            R.drawable.mainmenu_button_bg_pressed,
                                            R.drawable.mainmenu_button_bg_disabled});
    }

    @Override
    protected void reset() {
        // Dashes in every value field and an empty message keep the previous building's figures
        // from showing until the new template arrives.
        UI.text(this, R.id.resources_upgrade_dialog_time_value, "-");
        UI.text(this, R.id.resources_upgrade_dialog_production_value, "-");
        UI.text(this, R.id.resources_upgrade_dialog_energy_value, "-");
        UI.text(this, R.id.resources_upgrade_dialog_metal_value, "-");
        UI.text(this, R.id.resources_upgrade_dialog_oil_value, "-");
        UI.text(this, R.id.resources_upgrade_dialog_message, "");

        proceed.deselect();
        proceed.show();
        event.getPayload().second.deselect(); //deselect the corresponding button
    }

    /**
     * Shared by the touch handler, the upgrade callbacks and the cost subscriber, which select,
     * deselect, show and hide it.
     */
    protected ImageButton proceed;

    @Override
    protected void updateButtonCoordinates() {
        proceed.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Only ACTION_DOWN is acted on, and only when it lands on an enabled proceed; the button
        // is selected and a connecting alert shown before the request is sent.
        int action = getAction(event);
        if (action == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(event) && proceed.enabled) {
                proceed.select();
                alert(R.string.msg_connecting);
                upgradeBuilding();
            }
        }
    }

    void upgradeBuilding() {
        // Requests the upgrade for the payload's Integer key; results are observed on Gos.main
        // because every branch updates views.
        Gos.sf().colonyService().upgradeBuilding(event.getPayload().first)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<BuildingUpgradeResponseMessage>() {
                    @Override
                    public void onNext(final BuildingUpgradeResponseMessage message) {
                        switch (message.status) {
                            case 200: { //success
                                // Stores the returned building and resources, then announces each
                                // resource, the building, and a building notification timed by
                                // upgradeTimeTotal before the success notice.
                                Gos.sf().colonyService().saveBuilding(message.building);
                                Gos.sf().colonyService().saveResources(message.resources);
                                //update building template to display cost and energy usage of next upgrade level
                                Gos.sf().syncService().syncBuildingTemplate(message.building.type, message.building.level + 2);
                                for (Resource resource : message.resources) {
                                    ctx().emit(new ColonyService.ResourceUpdate(resource));
                                }
                                ctx().emit(new ColonyService.BuildingUpdate(message.building));
                                ctx().emit(new ResourcesView.ScheduleBuildingNotification(message.building, message.building.upgradeTimeTotal));
                                showInfo(R.string.msg_upgrade_started);
                                break;
                            }
                            case 409: { //already being upgraded
                                UI.error();
                                showAlert(R.string.msg_upgrade_already_in_progress);
                                break;
                            }
                            case 412: { //insufficient resources
                                UI.error();
                                showAlert(R.string.msg_insufficient_resources);
                                break;
                            }
                            default:
                                // Any other status goes the same way as a failed request:
                                // super.onError, the error feedback and the cannot-connect alert.
                                onError(new IllegalStateException());
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                    }
                });
    }

    public void onEventMainThread(UpgradeResource event) {

        //buildings of type 4 are not upgraded through this dialog
        if (event.getPayload().first != 4) {
            // save must come first so handleEvent can read the payload, and show puts the dialog
            // up before the data arrives asynchronously.
            save(event);
            show();
            handleEvent();
        }
    }

    protected void handleEvent() {
        // Building output as a percentage for the subscriber; an AtomicInteger lets the inner
        // function set it. It starts at 100 and is overwritten here, e.g. output 0.75 becomes 75,
        // below the 80 threshold in createSubscriber.
        final AtomicInteger output = new AtomicInteger(100);

        Gos.sf().colonyService().getBuilding(event.getPayload().first)
                .flatMap(new Func1<Building, Observable<BuildingTemplate>>() {
                    @Override
                    public Observable<BuildingTemplate> call(Building building) {
                        //NOTE: if building == null it only means spawning event hasn't been saved yet, so there's no reason to do anything
                        if (building != null) {
                            output.set((int) (building.output * 100));
                            //also need current level to find out how much upgrade will cost and also what will be the next level output to warn about non-functional buildings
                            return Gos.sf().colonyService().getBuildingTemplate(building.type, building.level + 1);
                        } else {
                            // An empty stream skips the rest of the chain, so the subscriber gets
                            // no pairs and its onCompleted finds both flags false, leaving proceed
                            // as reset left it.
                            return Observable.empty();
                        }
                    }
                })
                .flatMap(new Func1<BuildingTemplate, Observable<Pair<BuildingTemplate, Resource>>>() {
                    // Emits one pair per resource, so onNext runs once for each resource, always
                    // with the same template.
                    @Override
                    public Observable<Pair<BuildingTemplate, Resource>> call(final BuildingTemplate buildingTemplate) {
                        //pair the template with each resource
                        return Gos.sf().colonyService().getResources().flatMap(new Func1<Resource, Observable<Pair<BuildingTemplate, Resource>>>() {
                            @Override
                            public Observable<Pair<BuildingTemplate, Resource>> call(Resource resource) {
                                return Observable.just(new Pair<>(buildingTemplate, resource));
                            }
                        });
                    }
                })
                .observeOn(Gos.main)
                .subscribe(createSubscriber(output));
    }

    protected SimpleSubscriber<Pair<BuildingTemplate, Resource>> createSubscriber(final AtomicInteger output) {
        return new SimpleSubscriber<Pair<BuildingTemplate, Resource>>() {

            // Set during onNext and read in onCompleted; uiUpdated limits the template fields to
            // the first pair.
            volatile boolean uiUpdated = false;
            volatile boolean notEnoughEnergy = false;
            volatile boolean notEnoughResources = false;

            @Override
            public void onNext(Pair<BuildingTemplate, Resource> payload) {
                Resource resource = payload.second;
                BuildingTemplate template = payload.first;

                //update UI just once as template values are the same for all resources
                if (!uiUpdated) {
                    UI.text(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_time_value, UI.timeLeft(template.costTime));
                    UI.text(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_production_value, String.valueOf(template.output));
                    UI.text(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_energy_value, String.valueOf(template.energy));
                    UI.hide(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_message);
                    // Shown again before the energy check so a hide from an earlier showing
                    // doesn't carry over.
                    proceed.show();
                    if (output.get() < 80) { //hide the upgrade button when there is not enough energy
                        proceed.hide();
                        notEnoughEnergy = true;
                    }
                    uiUpdated = true;
                }

                //warn user when resources are not enough and disable 'upgrade' button
                if (resource.type == 0) {
                    // Type 0 drives the metal row and type 1 the oil row; other types change
                    // nothing. A stock below the cost, e.g. value 400 against costMetal 500,
                    // switches the row to bg3_2 and flags the shortage.
                    UI.text(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_metal_value, UI.formatRaw(template.costMetal));
                    if (resource.value < template.costMetal) {
                        UI.bg(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_metal_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_metal_container, R.drawable.bg3);
                    }
                }
                if (resource.type == 1) {
                    UI.text(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_oil_value, UI.formatRaw(template.costOil));
                    if (resource.value < template.costOil) { //use oil template cost here
                        UI.bg(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_oil_container, R.drawable.bg3_2);
                        notEnoughResources = true;
                    } else {
                        UI.bg(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_oil_container, R.drawable.bg3);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // Runs once after every pair; the energy text is appended before the resources
                // text, and either shortage shows the message and hides proceed, which covers the
                // resource case that onNext only flags.
                if (notEnoughEnergy) {
                    UI.textAppend(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_message, R.string.msg_insufficient_energy);
                }
                if (notEnoughResources) {
                    UI.textAppend(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_message, R.string.msg_insufficient_resources);
                }
                if (notEnoughEnergy || notEnoughResources) {
                    UI.show(ResourceUpgradeDialog.this, R.id.resources_upgrade_dialog_message);
                    proceed.hide();
                }
            }
        };
    }

    /**
     * Error alert; cancelling it deselects proceed so it can be pressed again while this dialog
     * stays open.
     */
    void showAlert(int msg) {
        alert(msg, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();
            }
        });
    }

    /**
     * Success notice shown after a started upgrade; cancelling it deselects proceed and dismisses
     * the notice.
     */
    void showInfo(int msg) {
        info(msg, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                proceed.deselect();
                dialog.dismiss();

                //close this dialog as well once the upgrade has started
                ResourceUpgradeDialog.this.dismiss();
            }
        });
    }


    /**
     * first is the Integer key passed to getBuilding and upgradeBuilding; second is the button
     * that raised the event, deselected again in reset.
     */
    public static class UpgradeResource extends Event<Pair<Integer, ImageButton>> {
        public UpgradeResource(Pair<Integer, ImageButton> payload) {
            super(payload);
        }
    }
}
