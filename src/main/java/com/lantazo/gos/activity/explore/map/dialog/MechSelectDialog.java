/*
 * Lets the player pick mechs from eight bays and send them either to attack a colony or into an
 * arena, depending on the target carried in the SelectMechs event payload. onEventMainThread saves
 * the event, shows the dialog and chooses the battle or arena path from the payload type. Both
 * paths load the mech slots through MechService and refresh one MechBox per slot on the main
 * thread. Touches toggle boxes and enable the proceed button, and proceed either sends an attack
 * or enters the arena, then force-syncs game data and emits map events or shows a report. The
 * saved event, the boxes and maxSelection are shared across these steps, and reset clears them
 * between uses.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.activity.status.event.dialog.ArenaReportDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.ColonyAwareDialog;
import com.lantazo.gos.game.domain.BattleReport;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.domain.sector.SectorArena;
import com.lantazo.gos.game.domain.sector.SectorColony;
import com.lantazo.gos.game.domain.sector.SectorColonyUse;
import com.lantazo.gos.game.domain.sector.SectorObject;
import com.lantazo.gos.game.message.sector.EnterArenaResponseMessage;
import com.lantazo.gos.game.message.sector.SendAttackMessage;
import com.lantazo.gos.game.message.sector.SendAttackResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;
import com.lantazo.gos.util.SectorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * The payload pair's first element is deselected whenever this dialog is reset or closed through
 * its alerts, and its second element is the target, either a SectorColony (battle) or a
 * SectorArena.
 */
public class MechSelectDialog extends ColonyAwareDialog<ObjectsContainer.SelectMechs> {

    /**
     * Enabled only while at least one box is selected (see selectMechs); it starts disabled and
     * reset disables it again.
     */
    ImageButton proceed;

    /**
     * Indexed by bay number, so a slot index from MechService is used directly as an array index
     * into these eight boxes.
     */
    MechBox[] boxes = new MechBox[8];

    /**
     * Only the arena path lowers this, and only enterArena checks it; reset restores the unbounded
     * value so a later battle is not limited.
     */
    volatile int maxSelection = Integer.MAX_VALUE;

    /**
     * Created on the first arena report and reused afterwards.
     */
    ArenaReportDialog reportDialog;

    public MechSelectDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_map_mechs_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        initBoxes();
    }

    @Override
    public void reset() {
        // Reads the saved event, so it relies on an event having been stored by an earlier
        // onEventMainThread.
        super.reset();

        proceed.deselect();
        proceed.disable();

        event.getPayload().first.deselect();

        for(MechBox box : boxes) {
            box.reset();
        }

        UI.text(this, R.id.map_mech_count_value, "-");
        UI.text(this, R.id.map_mech_distance_value, "-");
        UI.text(this, R.id.map_mech_time_value, "-");

        maxSelection = Integer.MAX_VALUE;
    }

    void initUI() {
        UI.typeface(this, "neo",
                R.id.map_mech_header,
                R.id.map_mech_footer,
                R.id.map_mech_count_label,
                R.id.map_mech_count_value,
                R.id.map_mech_distance_label,
                R.id.map_mech_distance_value,
                R.id.map_mech_time_label,
                R.id.map_mech_time_value,
                R.id.map_mech_button_proceed_txt,
                R.id.map_mech_slot_00_index,
                R.id.map_mech_slot_01_index,
                R.id.map_mech_slot_02_index,
                R.id.map_mech_slot_03_index,
                R.id.map_mech_slot_04_index,
                R.id.map_mech_slot_05_index,
                R.id.map_mech_slot_06_index,
                R.id.map_mech_slot_07_index
        );
        proceed = new ImageButton((ImageView) findViewById(R.id.map_mech_button_proceed_img), (TextView) findViewById(R.id.map_mech_button_proceed_txt), "#fddbb4", "#7e7e7e");
        proceed.disable();
    }

    void initBoxes() {
        // Box i binds to the views named map_mech_slot_0i, matching the slot index ids listed in
        // initUI.
        for (int i = 0; i < 8; i++) {
            boxes[i] = new MechBox(i);
        }
    }

    @SuppressWarnings("all")
    public void onEventMainThread(ObjectsContainer.SelectMechs event) {
        // Events that arrive while the dialog is already open are ignored, so the saved target
        // cannot change during a selection.
        if(!isShowing()) {
            save(event);
            show();

            // Any target that is not a SectorColony takes the arena path, where updateMaxSelection
            // casts it to SectorArena.
            if(isForBattle()) {
                handleSelectForBattle();
            } else {
                handleSelectForArena();
            }
        }
    }

    void handleSelectForBattle() {
        UI.show(this, R.id.map_mech_footer_container);
        updateCount();
        updateDistanceAndTime();
        updateMechBoxes();
    }

    void handleSelectForArena() {
        // The arena path hides the footer that shows count, distance and time, because only an
        // attack has a travel distance.
        UI.gone(this, R.id.map_mech_footer_container);
        updateMechBoxes();
        updateMaxSelection();
    }

    @Override
    protected void updateButtonCoordinates() {
        // Re-measures the hit areas of the button and every box so later touch tests use their
        // current screen bounds.
        proceed.measure(true);

        for(MechBox box : boxes) {
            box.container.measure(true);
        }
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Only ACTION_DOWN is handled, so each press is acted on once.
        if(getAction(event) == MotionEvent.ACTION_DOWN) {

            if(proceed.isSelected(event)) {
                // A press on a disabled button shows an error instead of sending anything, since
                // no mech is selected.
                if(proceed.enabled) {
                    proceed.select();

                    alert(R.string.msg_connecting);

                    if(isForBattle()) {
                        sendAttack();
                    } else {
                        enterArena();
                    }
                } else {
                    UI.error();

                    alert(R.string.mechs_noselection, true, noop_cancel_listener);
                }
            } else {
                selectMechs(event);
            }
        }
    }

    /**
     * At most one box is toggled per touch because of the break. After that, proceed is enabled
     * from the fresh count: turning off the only selected box gives 0 and disables it.
     */
    void selectMechs(MotionEvent event) {
        for(MechBox box : boxes) {
            if(box.isSelected(event)) {
                box.select();
                break;
            }
        }

        int cnt = updateCount();

        if(cnt > 0) {
            proceed.enable();
        } else {
            proceed.disable();
        }
    }

    /**
     * Also used by enterArena to get the count it compares with maxSelection.
     */
    int updateCount() {
        int count = 0;

        for(MechBox box : boxes) {
            if(box.selected) count++;
        }

        UI.text(this, R.id.map_mech_count_value, String.valueOf(count));

        return count;
    }

    void updateDistanceAndTime() {
        // The cast holds because only the battle path calls this method.
        final SectorColony target = (SectorColony) event.getPayload().second;

        final double[] src = SectorUtil.trueCoords(home.sector, home.lon, home.lat);
        final double[] dst = SectorUtil.trueCoords(target.sector, target.lon, target.lat);
        // The distance between the home colony and the target is measured in SectorUtil's true
        // coordinates, and SectorUtil then turns that distance into the travel time shown.
        final double distance = SectorUtil.pointDistance(src, dst);
        final long timeLeft = SectorUtil.distanceToTime(distance);

        UI.text(this, R.id.map_mech_distance_value, UI.format(distance) + " km");
        UI.text(this, R.id.map_mech_time_value, UI.timeLeft(timeLeft));
    }

    /**
     * Each slot's index is zipped with the lookup of its mech, so a pair is emitted only when
     * getMech emits. A box with no emitted pair keeps its reset, blocked look.
     */
    void updateMechBoxes() {
        final MechService service = Gos.sf().mechService();

        service
                .getMechSlots()
                .flatMap(new Func1<MechSlot, Observable<Pair<Integer, Mech>>>() {
                    @Override
                    public Observable<Pair<Integer, Mech>> call(MechSlot slot) {
                        return Observable.zip(
                                Observable.just(slot.index),
                                service.getMech(slot.mech),
                                new Func2<Integer, Mech, Pair<Integer, Mech>>() {
                                    @Override
                                    public Pair<Integer, Mech> call(Integer index, Mech mech) {
                                        return Pair.create(index, mech);
                                    }
                                }
                        );
                    }
                })
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Pair<Integer, Mech>>() {
                    @Override
                    public void onNext(Pair<Integer, Mech> pair) {
                        boxes[pair.first].invalidate(pair.second);
                    }
                });
    }

    void updateMaxSelection() {
        final SectorArena arena = (SectorArena) event.getPayload().second;

        // arena types 0-5 admit a single mech, types 6-7 admit two
        switch (arena.type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                maxSelection = 1;
                break;
            case 6:
            case 7:
                maxSelection = 2;
                break;
        }
    }

    void sendAttack() {
        final SendAttackMessage message = new SendAttackMessage();
        message.colony = home.id;
        message.target = ((SectorObject)event.getPayload().second).id;
        // The fleet takes only boxes that are both selected and hold a mech id.
        message.fleet = new ArrayList<>();

        for(MechBox box : boxes) {
            if(box.selected && (box.mechId != null)) {
                message.fleet.add(box.mechId);
            }
        }

        // These carry the response's mechs and colony use from the flatMap to the subscriber,
        // where the stream itself only carries a Boolean.
        final AtomicReference<SectorColonyUse> colonyUse = new AtomicReference<>();
        final AtomicReference<List<Mech>> mechs = new AtomicReference<>();

        Gos.sf().sectorService()
                .sendAttack(message)
                .flatMap(new Func1<SendAttackResponseMessage, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(SendAttackResponseMessage response) {
                        // Only status 200 counts as success. The mech sync's own result is mapped
                        // to TRUE, so a completed sync always reports success, and any other
                        // status yields FALSE without syncing.
                        if(response.status == 200) {
                            mechs.set(response.mechs);
                            colonyUse.set(response.colonyUse);

                            return Gos.sf().syncService().forceSyncMechs().map(
                                    new Func1<Boolean, Boolean>() {
                                        @Override
                                        public Boolean call(Boolean aBoolean) {
                                            return Boolean.TRUE;
                                        }
                                    }
                            );
                        } else {
                            return Observable.just(Boolean.FALSE);
                        }
                    }
                })
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        // On success, each returned mech is announced as a MechUpdate before the
                        // dispatch and start events are emitted and the dialog closes.
                        if(success) {
                            for(Mech mech : mechs.get()) {
                                ctx().emit(new MechService.MechUpdate(mech));
                            }

                            ctx().emit(new ObjectsContainer.AttackDispatched(colonyUse.get()));
                            ctx().emit(new ObjectsContainer.AttackStarted((SectorColony)event.getPayload().second));

                            hideAlert();
                            cancel();
                        } else {
                            UI.error();

                            alert(R.string.msg_cant_connect, true);
                        }
                    }

                    // Failures of either the attack request or the mech sync end here with the
                    // same message as a non-200 status.
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);

                        UI.error();

                        alert(R.string.msg_cant_connect, true);
                    }
                });
    }

    void enterArena() {
        // Recounted here so the check uses the current selection. For arena type 6 the limit is 2,
        // so three selected boxes give 3 > 2: an error, and proceed is deselected so the player
        // can change the selection.
        final int count = updateCount();

        if(count > maxSelection) {
            UI.error();

            proceed.deselect();

            alert(UI.format(this, R.string.mechs_maxselect, maxSelection), true, noop_cancel_listener);
        } else {
            final SectorArena arena = (SectorArena) event.getPayload().second;
            final List<UUID> fleet = new ArrayList<>();

            for(MechBox box : boxes) {
                if(box.selected && (box.mechId != null)) {
                    fleet.add(box.mechId);
                }
            }

            // Holds the response so onNext can still switch on its status after the stream has
            // been turned into sync Booleans.
            final AtomicReference<EnterArenaResponseMessage> _response = new AtomicReference<EnterArenaResponseMessage>();

            Gos
                .sf().sectorService()
                .enterArena(arena.id, arena.version, fleet)
                .map(response -> {
                    _response.set(response);

                    return response;
                })
                .flatMap(response -> Observable.zip(
                        Gos.sf().syncService().forceSyncResources(),
                        Gos.sf().syncService().forceSyncMechs(),
                        (s1, s2) -> s1 && s2
                ))
                .onErrorResumeNext(Observable.just(true))
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        // The arena is refreshed in every outcome, success or failure.
                        ctx().emit(new ObjectsContainer.RefreshArena());

                        final EnterArenaResponseMessage response = _response.get();

                        if(response != null) {
                            switch (response.status) {
                                case 200:
                                    final BattleReport report = response.getPayload();

                                    // A null report target only shows an info message that the
                                    // arena was entered. Otherwise this dialog closes and the
                                    // battle report opens.
                                    if(report.target == null) {
                                        showInfo(R.string.mechs_arena_entered);
                                    } else {
                                        hideAlert();
                                        cancel();

                                        showReport(report);
                                    }
                                    break;
                                // Status 501 gets its own arena-busy message, and every other
                                // status gets the generic one.
                                case 501:
                                    UI.error();

                                    showAlert(R.string.mechs_arena_busy);
                                    break;
                                default:
                                    UI.error();

                                    showAlert(R.string.msg_cant_connect);
                                    break;
                            }
                        } else {
                            UI.error();

                            showAlert(R.string.msg_cant_connect);
                        }
                    }
                });
        }
    }

    void showReport(BattleReport report) {
        // Checked again inside the lock so that two callers cannot both create a report dialog.
        if(reportDialog == null) {
            synchronized (this) {
                if (reportDialog == null) {
                    reportDialog = new ArenaReportDialog(ctx);
                }
            }
        }

        reportDialog.show(report);
    }

    boolean isForBattle() {
        return event.getPayload().second instanceof SectorColony;
    }

    boolean isForArena() {
        return event.getPayload().second instanceof SectorArena;
    }

    /**
     * Closing this alert also deselects the payload's first element and closes this dialog, unlike
     * alerts that use the no-op cancel listener.
     */
    void showAlert(final int alert) {
        alert(alert, true, new DialogInterface.OnCancelListener[] {
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        event.getPayload().first.deselect();

                        cancel();
                    }
                }
        });
    }

    /**
     * Same closing behaviour as showAlert, but for an info message.
     */
    void showInfo(int info) {
        info(info, new DialogInterface.OnCancelListener[] {
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        event.getPayload().first.deselect();

                        cancel();
                    }
                }
        });
    }

    /**
     * One mech bay with its touch container, mech icon and overlay. It stays disabled until
     * invalidate sees a ready mech, and only enabled boxes can be toggled.
     */
    class MechBox {

        int id;

        SelectableView container;

        ImageView image;

        ImageView overlay;

        UUID mechId;

        volatile boolean disabled = true;

        volatile boolean selected = false;

        public MechBox(int id) {
            this.id = id;

            // View names are built from the bay id, for example id 3 gives map_mech_slot_03,
            // map_mech_slot_03_icon and map_mech_slot_03_overlay.
            container = new SelectableView(UI.find(MechSelectDialog.this, UI.getFieldId(getBoxName(id))));
            image = (ImageView) UI.find(MechSelectDialog.this, UI.getFieldId(getBoxName(id, "_icon")));
            overlay = (ImageView) UI.find(MechSelectDialog.this, UI.getFieldId(getBoxName(id, "_overlay")));
        }

        void reset() {
            selected = false;
            disabled = true;

            UI.image(overlay, R.drawable.bg_box_blocked);
        }

        void invalidate(Mech mech) {
            // Starts disabled so that only a ready mech can enable the box.
            disabled = true;

            if(mech != null) {
                // A mech is ready only when it has no upgrade or attack time left and is not in an
                // arena. Its icon asset is named by type, for example type 2 loads mech2.png.
                if ((mech.upgradeTimeLeft <= 0) && (mech.attackTimeLeft <= 0) && (mech.arena == null)) {
                    mechId = mech.id;

                    Gos.sf().assetService().displayAsset("mech" + mech.type + ".png", image);

                    UI.image(overlay, R.drawable.bg_empty);

                    disabled = false;
                } else {
                    UI.image(overlay, R.drawable.bg_box_blocked);
                    UI.image(image, R.drawable.av_frame);
                }
            } else {
                UI.image(overlay, R.drawable.bg_box_blocked);
                UI.image(image, R.drawable.av_frame);
            }
        }

        String getBoxName(int id) {
            return getBoxName(id, null);
        }

        String getBoxName(int id, String suffix) {
            // %02d pads the id to two digits, so 7 becomes 07, and a null suffix adds nothing.
            return String.format("map_mech_slot_%02d%s", id, suffix != null ? suffix : "");
        }

        void select() {
            if(disabled) {
                UI.error();

                // The bay number shown is one-based, so box 0 reads as bay 01.
                alert("No combat-ready mech available at bay 0" + (id + 1), true, AbstractDialog.noop_cancel_listener);
            } else {
                // XOR with true flips the selection on each touch of an enabled box.
                selected ^= true;

                if(selected) {
                    UI.image(overlay, R.drawable.bg_box_selected);
                } else {
                    UI.image(overlay, R.drawable.bg_empty);
                }
            }
        }

        /**
         * Hit-tests against the container bounds last measured in updateButtonCoordinates.
         */
        boolean isSelected(MotionEvent event) {
            return container.isSelected(event);
        }
    }
}
