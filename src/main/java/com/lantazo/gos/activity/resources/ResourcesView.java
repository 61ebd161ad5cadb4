/*
 * Runs the resources screen. It builds four resource helpers and four dialogs that share the owner
 * activity reference. On init it subscribes to the colony's buildings and resources and re-emits
 * each one as an update event through the owner context. Taps go to the helpers in list order, and
 * pause and resume are passed on to both lists. Show and hide events switch activation. A schedule
 * event combines the templates for the building's current and next level into an upgrade
 * notification, which is scheduled after the event's delay.
 */
package com.lantazo.gos.activity.resources;

import android.app.Notification;
import android.view.MotionEvent;
import android.widget.RemoteViews;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.resources.dialog.BuildingInfoDialog;
import com.lantazo.gos.activity.resources.dialog.PowerPlantUtilisationDialog;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeDialog;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeProgressDialog;
import com.lantazo.gos.activity.resources.helper.MetalMineHelper;
import com.lantazo.gos.activity.resources.helper.OilExtractorHelper;
import com.lantazo.gos.activity.resources.helper.PowerPlantHelper;
import com.lantazo.gos.activity.resources.helper.WaterPlantHelper;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.functions.Func2;

public class ResourcesView extends AbstractView<Main> {
    /**
     * List order decides tap priority: in onTap, the first helper that consumes a tap stops the
     * rest from seeing it.
     */
    List<ResourceHelper> helpers = new ArrayList<>();
    List<AbstractDialog> dialogs = new ArrayList<>();

    public ResourcesView(WeakReference<Main> ownerCtx) {
        super(ownerCtx);

        helpers.addAll(Arrays.asList(
                new MetalMineHelper(ownerCtx),
                new OilExtractorHelper(ownerCtx),
                new PowerPlantHelper(ownerCtx),
                new WaterPlantHelper(ownerCtx)
        ));

        dialogs.addAll(Arrays.asList(
                new BuildingInfoDialog(ownerCtx),
                new ResourceUpgradeDialog(ownerCtx),
                new ResourceUpgradeProgressDialog(ownerCtx),
                new PowerPlantUtilisationDialog(ownerCtx)
        ));

        // Runs only after both lists are filled, so the subscriptions start as soon as the view is
        // constructed.
        init();
    }

    @Override
    public void init() {
        ColonyService cs = Gos.sf().colonyService();

        // Each building the service yields is re-emitted as a BuildingUpdate with the flag set to
        // true, delivered on the Gos.io scheduler. Resources are handled the same way below.
        cs.getBuildings()
        .observeOn(Gos.io)
        .subscribe(new SimpleSubscriber<Building>(){
            @Override
            public void onNext(Building building) {
                ctx().emit(new ColonyService.BuildingUpdate(building, true));
            }
        });

        cs.getResources()
        .observeOn(Gos.io)
        .subscribe(new SimpleSubscriber<Resource>(){
            @Override
            public void onNext(Resource resource) {
                ctx().emit(new ColonyService.ResourceUpdate(resource, true));
            }
        });
    }


    @Override
    protected void onDeactivate() {
        super.onDeactivate();
    }

    @Override
    protected void onActivate() {
        super.onActivate();
    }

    @Override
    public boolean onTap(MotionEvent ev) {
        // hl records whether any helper has consumed the tap, and dl holds its value before the
        // current helper. The loop breaks on the helper where hl first turns true. For example, if
        // the helpers return false then true, the loop stops at the second helper, and the third
        // and fourth never see the tap. If none consume it, the method returns false.
        boolean hl = false, dl;
        for(ResourceHelper helper : helpers) {
            dl = hl;
            hl = hl || helper.onTap(ev);
            if(!dl && hl)
                break;
        }
        return hl;
    }

    public void onEventMainThread(ShowResourcesView s) {
        onActivate();
    }

    public void onEventMainThread(HideResourcesView s) {
        onDeactivate();
    }

    /**
     * Zip waits for both templates, level and level + 1, before building a single notification.
     * The templates are looked up directly from the event's building.
     */
    public void onEventAsync(final ScheduleBuildingNotification event) {
        ColonyService colonyService = Gos.sf().colonyService();

        Observable.zip(
                // templates of the current and the next level, to show the deltas in the notification
                colonyService.getBuildingTemplate(
                        event.building.type,
                        event.building.level),
                colonyService.getBuildingTemplate(
                        event.building.type,
                        event.building.level + 1),
                new Func2<BuildingTemplate, BuildingTemplate, Notification>() {
                    @Override public Notification call(final BuildingTemplate prev, final BuildingTemplate next) {
                        return buildNotification(event.building, prev, next);
                    }
                }
        )
        .observeOn(Gos.io)
        .subscribe(new SimpleSubscriber<Notification>() {
            @Override
            public void onNext(Notification notification) {
                scheduleNotification(notification, event);
            }
        });
    }

    /**
     * Each delta is the next level's value minus the current level's. For example, an output of 30
     * rising to 45 shows "45" with "+15". The "+" is prefixed whatever the sign of the delta.
     */
    Notification buildNotification(Building building, BuildingTemplate prev, BuildingTemplate next) {
        String desc = getBuildingName(building.type);
        Integer level = next.getLevel();

        Integer production = next.getOutput();
        Integer productionDelta = next.getOutput() - prev.getOutput();

        Integer energy = next.getEnergy();
        Integer energyDelta = next.getEnergy() - prev.getEnergy();

        // The layout is built with the context's package name so the notification can inflate it.
        RemoteViews nView = new RemoteViews(ctx().getPackageName(), R.layout.notification_building_upgrade);
        nView.setTextViewText(R.id.building_name, desc);
        nView.setTextViewText(R.id.building_level_value, level.toString());
        nView.setTextViewText(R.id.building_output_value, production.toString());
        nView.setTextViewText(R.id.building_output_delta, "+" + productionDelta.toString());
        nView.setTextViewText(R.id.building_energy_value, energy.toString());
        nView.setTextViewText(R.id.building_energy_delta, "+" + energyDelta.toString());

        return Gos.sf()
                .notificationService()
                .createNotification(nView, "Building upgraded");
    }

    void scheduleNotification(Notification notification, final ScheduleBuildingNotification event) {
        // NOTIF ID: 10[type][level]
        Building building = event.building;

        // The id is "10" followed by a two-digit type and a two-digit level, so type 3 at level 7
        // gives "100307", which parses to 100307. Two buildings of the same type and level get the
        // same id.
        String nid = String.format("10%02d%02d", building.type, building.level);
        Gos.sf()
        .notificationService()
        .schedule(notification, event.timeLeft, Integer.valueOf(nid));
    }



    /**
     * Maps type codes 0 to 4 to display names; any other code yields "-". The numbering matches
     * the utilisation dialog, where type 3 is the energy source.
     */
    private final static String getBuildingName(Integer type) {
        String name;

        switch(type) {
            case 0:
                name = "Metal mine";
                break;
            case 1:
                name = "Oil extractor";
                break;
            case 2:
                name = "Water plant";
                break;
            case 3:
                name = "Power plant";
                break;
            case 4:
                name = "Tech lab";
                break;
            default:
                name = "-";
        }

        return name;
    }

    /**
     * Calls super first, then pauses every helper, then every dialog. onResume follows the same
     * order.
     */
    @Override
    public void onPause() {
        super.onPause();

        for(ResourceHelper helper : helpers) {
            helper.onPause();
        }

        for(AbstractDialog dialog : dialogs) {
            dialog.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        for(ResourceHelper helper : helpers) {
            helper.onResume();
        }

        for(AbstractDialog dialog : dialogs) {
            dialog.onResume();
        }
    }

    /**
     * Destroy is passed on to the helpers only, not to the dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        for(ResourceHelper helper : helpers) {
            helper.onDestroy();
        }
    }

    public static class ShowResourcesView extends Event {

    }
    public static class HideResourcesView extends Event {

    }
    /**
     * Carries the building to announce and the delay that is passed unchanged to the notification
     * service's schedule call.
     */
    public static class ScheduleBuildingNotification extends Event {
        public Building building;
        public long timeLeft;

        public ScheduleBuildingNotification(Building inBuilding, long inTimeLeft) {
            building = inBuilding;
            timeLeft = inTimeLeft;
        }
    }
}
