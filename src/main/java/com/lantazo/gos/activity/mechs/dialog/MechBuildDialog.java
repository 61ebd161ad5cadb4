/*
 * Shows the colony's mech blueprints and builds a mech from the selected one into the slot carried
 * by a BuildMech bus event. The event is saved as shared state that reset, show and buildMech
 * read, so it is saved before the dialog is shown. handleBuild loads the colony blueprints, pairs
 * each with its mech blueprint by type, and lists them sorted by type. A tap on the enabled build
 * button runs a build request, saves the new mech, forces a resource sync, then attaches the mech
 * to the slot. A tap on the disabled button explains why instead.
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
import com.lantazo.gos.activity.mechs.dialog.adapter.BlueprintListViewAdapter;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.NoopSubscriber;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.mech.ColonyBlueprint;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.message.mech.ColonyBlueprintsResponseMessage;
import com.lantazo.gos.game.message.mech.MechAttachResponseMessage;
import com.lantazo.gos.game.message.mech.MechBuildResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MechBuildDialog extends EventAwareDialog<MechBuildDialog.BuildMech> {

    /**
     * Payload first is the target slot, which may be null for browsing only. Second is the button
     * that opened the dialog, which reset deselects.
     */
    public static class BuildMech extends Event<Pair<MechSlot, ImageButton>> {
        public BuildMech(Pair<MechSlot, ImageButton> payload) {
            super(payload);
        }
    }

    ListView blueprintList;
    BlueprintListViewAdapter blueprintListAdapter;
    Comparator<ColonyBlueprint> blueprintComparator;
    public ImageButton build;

    public MechBuildDialog(WeakReference<? extends BaseActivity> ctx, int theme) {
        super(ctx, theme);
    }

    public MechBuildDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_mechs_build_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        blueprintList = (ListView) UI.find(this, R.id.mech_build_dialog_list);
        // The list starts empty and is filled by handleBuild after each event.
        blueprintListAdapter = new BlueprintListViewAdapter(this, ctx.get(), R.layout.main_mechs_build_dialog_row, new ArrayList<ColonyBlueprint>());
        blueprintList.setAdapter(blueprintListAdapter);
        blueprintList.setOnItemClickListener(new BlueprintListViewAdapter.BlueprintListOnItemClickListener());
        blueprintComparator = new Comparator<ColonyBlueprint>() {
            @Override
            public int compare(ColonyBlueprint colonyBlueprint, ColonyBlueprint colonyBlueprint2) {
                // A null entry compares equal to anything, so sorting a list with nulls does not
                // throw.
                if (colonyBlueprint == null || colonyBlueprint2 == null) return 0;
                // Orders ascending by type: types 3 and 1 give 2, so type 1 sorts first.
                return colonyBlueprint.type - colonyBlueprint2.type;
            }
        };

        UI.typeface(this, "neo",
                R.id.mech_build_dialog_metal_label,
                R.id.mech_build_dialog_metal_value,
                R.id.mech_build_dialog_oil_label,
                R.id.mech_build_dialog_oil_value,
                R.id.mech_build_dialog_water_label,
                R.id.mech_build_dialog_water_value,
                R.id.mech_build_dialog_button_proceed_txt,
                R.id.mech_build_dialog_footer
        );

        build = new ImageButton((ImageView) findViewById(R.id.mech_build_dialog_button_proceed_img),
                (TextView) findViewById(R.id.mech_build_dialog_button_proceed_txt),
                "#fddbb4",
                "#7e7e7e",
                new int[]{
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled
                }
        );
        // While disabled, a tap falls into the explanation branch of handleScreenTouch.
        build.disable();
    }

    @Override
    protected void reset() {
        // Clears the state of the last use before the dialog is reused for another event.
        build.deselect(); build.disable();
        event.getPayload().second.deselect();
        // Guarded because reset may run before onCreate has built the adapter.
        if (blueprintListAdapter != null) {
            blueprintListAdapter.clear();
            // The list is emptied and its selection set to -1 so the next handleBuild refills it
            // from scratch.
            blueprintListAdapter.select(-1);
            blueprintListAdapter.notifyDataSetChanged();
        }

        // Restores the containers that show() hides when the event has no slot.
        UI.show(this, R.id.mech_build_dialog_metal_container);
        UI.show(this, R.id.mech_build_dialog_water_container);
        UI.show(this, R.id.mech_build_dialog_oil_container);

        UI.show(this, R.id.mech_build_dialog_button_proceed);
    }

    @Override
    protected void updateButtonCoordinates() {
        build.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Only a finger-down inside the build button's bounds counts as a press.
        if (getAction(event) == MotionEvent.ACTION_DOWN && build.isSelected(event)) {
            if (build.enabled) {
                build.select();
                // The connecting alert stays up until onNext hides it on success or showAlert
                // replaces it on failure.
                UI.blip(); alert(R.string.msg_connecting);
                buildMech();
            } else {
                UI.error();
                ColonyBlueprint c = blueprintListAdapter.getSelected();
                if (c == null) {
                    UI.alert(ctx(), R.string.msg_nothing_selected);
                } else if (c.complete < 100) {
                    UI.alert(ctx(), R.string.mechs_incomplete_info);
                } else {
                    // Costs are read as ints and widened to long for the comparison against stock.
                    resourceCheck(c.blueprint.costMetal.intValue(), c.blueprint.costOil.intValue(), c.blueprint.costWater.intValue());
                }
            }
        }
    }

    void resourceCheck(final long costMetal, final long costOil, final long costWater) {
        Gos.sf().colonyService().getResources().observeOn(Gos.main).subscribe(new SimpleSubscriber<Resource>() {

            // Starts true and any short resource sets it false; nothing sets it back.
            volatile boolean hasResources = true;

            @Override
            public void onNext(Resource resource) {
                // resource types: 0 metal, 1 oil, 2 water
                switch(resource.type) {
                    // If metal costs 50 and the colony holds 30, this clears the flag. Types other
                    // than 0, 1 and 2 are ignored.
                    case 0: if (resource.value.intValue() < costMetal) hasResources = false; break;
                    case 1: if (resource.value.intValue() < costOil) hasResources = false; break;
                    case 2: if (resource.value.intValue() < costWater) hasResources = false; break;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Waiting for completion means every resource is checked before a single alert. If
                // all are sufficient, nothing is shown.
                if (!hasResources) UI.alert(ctx(), R.string.msg_insufficient_resources);
            }
        });
    }

    void buildMech() {
        final MechService service = Gos.sf().mechService();
        // flatMap chains the build reply into the attach request, so attach only runs after a
        // successful build.
        service.buildMech(blueprintListAdapter.getSelected().type).flatMap(new Func1<MechBuildResponseMessage, Observable<MechAttachResponseMessage>>() {
            @Override
            public Observable<MechAttachResponseMessage> call(MechBuildResponseMessage response) {
                switch (response.status) {
                    // The resource sync is fired without waiting. The attach request uses the slot
                    // index from the saved event.
                    case 200: {
                        final Mech mech = response.payload;
                        service.saveMech(mech);
                        Gos.sf().syncService().forceSyncResources().subscribe(new NoopSubscriber());
                        return service.attachMech(event.getPayload().first.index, mech.id);
                    }
                    // Status 412 means the server refused for lack of resources. The empty
                    // observable ends the chain, so the attach onNext never runs.
                    case 412: {
                        UI.error();
                        showAlert(R.string.msg_insufficient_resources);
                        return Observable.empty();
                    }
                    // Any other status is reported as a connection failure.
                    default: {
                        UI.error();
                        showAlert(R.string.msg_cant_connect);
                        return Observable.empty();
                    }
                }
            }
        }).observeOn(Gos.main).subscribe(new SimpleSubscriber<MechAttachResponseMessage>() {

            @Override
            public void onNext(MechAttachResponseMessage response) {
                // A failed attach leaves the mech already saved by the build step in place.
                if (response.status != 200) {
                        UI.error();
                        showAlert(R.string.mechs_attach_error);
                        return;
                    }

                service.saveMechSlot(response.payload);
                // Broadcasts the updated slot so other listeners refresh it. The dialog then
                // closes.
                ctx().emit(new MechService.MechSlotUpdate(response.payload));
                UI.sfx(5);
                hideAlert();
                cancel();
            }

            @Override
            public void onError(Throwable e) {
                // Transport or stream errors land here rather than in onNext.
                super.onError(e);
                UI.error();
                showAlert(R.string.msg_cant_connect);
            }
        });
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BuildMech event) {
        // save must come first because show reads the event payload.
        save(event);
        show();
        // The list fills asynchronously after the dialog is already visible.
        handleBuild();
    }

    @Override
    public void show() {
        // With no slot, there is nothing to build into, so costs and the build button are removed
        // from the layout.
        if (event.getPayload().first == null) {
            // no mech slot selected, hide resource costs and build button
            UI.gone(this, R.id.mech_build_dialog_metal_container);
            UI.gone(this, R.id.mech_build_dialog_water_container);
            UI.gone(this, R.id.mech_build_dialog_oil_container);
            UI.gone(this, R.id.mech_build_dialog_button_proceed);
        }
        super.show();
    }

    void handleBuild() {
        // Turns off the per-add refresh. onCompleted sorts the list and notifies it once instead.
        blueprintListAdapter.setNotifyOnChange(false);
        final MechService service = Gos.sf().mechService();
        service.getColonyBlueprints().flatMap(new Func1<ColonyBlueprintsResponseMessage, Observable<ColonyBlueprint>>() {
            @Override
            public Observable<ColonyBlueprint> call(ColonyBlueprintsResponseMessage response) {
                // A non-200 reply yields no blueprints, so the list stays empty but completion
                // still runs.
                return response.status == 200 ? Observable.from(response.list) : Observable.<ColonyBlueprint>empty();
            }
        }).flatMap(new Func1<ColonyBlueprint, Observable<ColonyBlueprint>>() {
            @Override
            public Observable<ColonyBlueprint> call(ColonyBlueprint blueprint) {
                // zip pairs the colony blueprint with the mech blueprint for its type. A null mech
                // blueprint raises an error.
                return Observable.zip(Observable.just(blueprint), service.getMechBlueprint(blueprint.type), new Func2<ColonyBlueprint, MechBlueprint, ColonyBlueprint>() {
                    @Override
                    public ColonyBlueprint call(ColonyBlueprint colonyBlueprint, MechBlueprint mechBlueprint) {
                        if (mechBlueprint == null) throw new IllegalStateException();
                        colonyBlueprint.blueprint = mechBlueprint;
                        return colonyBlueprint;
                    }
                });
            }
        }).onErrorResumeNext(Observable.<ColonyBlueprint>empty()).observeOn(Gos.main).subscribe(new SimpleSubscriber<ColonyBlueprint>() {
            @Override
            public void onNext(ColonyBlueprint blueprint) {
                blueprintListAdapter.add(blueprint);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                blueprintListAdapter.sort(blueprintComparator);
                blueprintListAdapter.notifyDataSetChanged();
            }
        });
    }

    void showAlert(int msg) {
        // The alert is cancelable. Cancelling it deselects the build button so it can be pressed
        // again.
        alert(msg, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                build.deselect(); dialogInterface.dismiss();
            }
        });
    }
}
