/*
 * Keeps one Slot per slot index and routes bus events and touch input to them. init sets up the
 * menu, event traces, ticker, buttons and cells, and replays stored slots as local MechSlotUpdate
 * events. onEventAsync turns each update into a Slot in vector, using one EventTrace per index to
 * decide whether a local update may still be applied. Taps, double taps and long presses are
 * hit-tested first against the weapon and system cells, then against the buttons, and forwarded to
 * the Slot picked by the menu's active button. When the Play Store connects, owned slot products
 * that have no stored slot are unlocked, saved and announced on the same event path.
 */
package com.lantazo.gos.activity.mechs.slot;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.MechAttachDialog;
import com.lantazo.gos.activity.mechs.dialog.MechBuildDialog;
import com.lantazo.gos.activity.mechs.dialog.MechDetachDialog;
import com.lantazo.gos.activity.mechs.dialog.MechRepairDialog;
import com.lantazo.gos.activity.mechs.dialog.MechUpgradeDialog;
import com.lantazo.gos.activity.mechs.slot.ui.SystemCell;
import com.lantazo.gos.activity.mechs.slot.ui.WeaponCell;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeProgressDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.EventTrace;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.SmallLed;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.AlertDialog;
import com.lantazo.gos.core.ui.gesture.PressAware;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.message.mech.MechSlotUnlockResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;
import com.lantazo.gos.logic.service.google.PlayStoreService;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OnSubscribeTimerPeriodically;

/**
 * Registers on the activity's bus in the constructor and again in onResume, and unregisters in
 * onPause, so the onEventAsync handlers are bound to that window.
 */
public class SlotVector implements TapAware, PressAware, Pausable {

    // ========================================================================
    // Properties
    // ========================================================================

    Map<Integer, Slot> vector = new ConcurrentHashMap<>();
    /**
     * One trace per slot index, created for 0 to 7 by init; onEventAsync looks up the trace by
     * payload index, so an index must be in that range and init must have run.
     */
    Map<Integer, EventTrace> slotUpdateTraces = new ConcurrentHashMap<>();

    Observable<Long> ticker;

    /**
     * The active button's index selects the slot that activeSlot returns; init must set this
     * before any tap or activeSlot call.
     */
    MainMenu menu;
    /**
     * Per-slot actions; each tap on one opens a dialog for the active slot's MechSlot.
     */
    ImageButton upgrade, repairRight, repairLeft, build, attach, detach;
    ImageButton blueprints;
    SelectableView pilot;

    /**
     * Seven weapon and three system cells, filled by initUI and null until then; the sizes match
     * the loops there.
     */
    WeaponCell weaponCells[] = new WeaponCell[7];
    SystemCell systemCells[] = new SystemCell[3];

    /**
     * The alert currently shown by alert, dismissed and replaced on each call.
     */
    AlertDialog pd;

    /**
     * Held weakly so this object does not keep the activity alive; ctx() returns null once it is
     * gone.
     */
    final WeakReference<? extends BaseActivity> ctx;
    /**
     * Captures the trailing digits after an underscore or zero: for slot_03 the greedy .* backs
     * off to slot_, [_0] takes the 0 and the group is 3.
     */
    final static Pattern slot_pattern = Pattern.compile("^.*[_0]([0-9]*)$");

    // ========================================================================
    // Initialization
    // ========================================================================

    public SlotVector(WeakReference<? extends BaseActivity> ctx) {

        this.ctx = ctx;
        // Joins the activity's bus at once; onPause leaves it and onResume joins again.
        this.ctx().subscribe(this);
    }

    public void init(MainMenu menu) {

        this.menu = menu;

        for (MenuButtonDescriptor button : this.menu.getButtons()) {

            // Every menu button above index 0 starts disabled, so only the first slot's button can
            // be chosen at first.
            if (button.index > 0) this.menu.disable(button);
        }

        // The eight traces must exist before initSlots replays stored slots through onEventAsync.
        for (int i = 0; i < 8; i++) this.slotUpdateTraces.put(i, new EventTrace());

        this.initTicker();
        this.initButtons();
        this.initSlots();
        this.initUI();
    }

    void initTicker() {

        // No initial delay and a 200 ms period, timed on the Gos.ticker scheduler; subscription
        // happens on Gos.io and each tick is delivered on Gos.main.
        this.ticker = Observable.create(new OnSubscribeTimerPeriodically(0, 200, TimeUnit.MILLISECONDS, Gos.ticker))
            .subscribeOn(Gos.io)
            .observeOn(Gos.main);
    }

    void initButtons() {

        // Upgrade and both repair buttons use the green backgrounds; all six slot buttons start
        // hidden.
        this.upgrade = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_slot_button_upgrade_img),
            (TextView) UI.find(ctx(), R.id.mechs_slot_button_upgrade_txt),
            "#a0f619",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_green_bg_normal,
                R.drawable.mainmenu_button_green_bg_pressed,
                R.drawable.mainmenu_button_green_bg_disabled
            })
            .hide();

        this.repairRight = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_slot_button_repair_right_img),
            (TextView) UI.find(ctx(), R.id.mechs_slot_button_repair_right_txt),
            "#a0f619",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_green_bg_normal,
                R.drawable.mainmenu_button_green_bg_pressed,
                R.drawable.mainmenu_button_green_bg_disabled
            }).hide();

        this.repairLeft = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_slot_button_repair_left_img),
            (TextView) UI.find(ctx(), R.id.mechs_slot_button_repair_left_txt),
            "#a0f619",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_green_bg_normal,
                R.drawable.mainmenu_button_green_bg_pressed,
                R.drawable.mainmenu_button_green_bg_disabled
            }).hide();

        this.build = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_slot_button_build_img),
            (TextView) UI.find(ctx(), R.id.mechs_slot_button_build_txt),
            "#fddbb4",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_bg_normal,
                R.drawable.mainmenu_button_bg_pressed,
                R.drawable.mainmenu_button_green_bg_disabled
            }).hide();

        this.detach = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_slot_button_detach_img),
            (TextView) UI.find(ctx(), R.id.mechs_slot_button_detach_txt),
            "#fddbb4",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_bg_normal,
                R.drawable.mainmenu_button_bg_pressed,
                R.drawable.mainmenu_button_green_bg_disabled
            }).hide();

        this.attach = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_slot_button_attach_img),
            (TextView) UI.find(ctx(), R.id.mechs_slot_button_attach_txt),
            "#fddbb4",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_bg_normal,
                R.drawable.mainmenu_button_bg_pressed,
                R.drawable.mainmenu_button_green_bg_disabled
            }).hide();

        // Not hidden like the slot buttons, and its tap opens the build dialog with a null slot,
        // so it works before any slot exists.
        this.blueprints = new ImageButton(
            (ImageView) UI.find(ctx(), R.id.mechs_button_blueprints),
            (TextView) UI.find(ctx(), R.id.mechs_button_blueprints_txt),
            "#5171b3",
            "#7e7e7e",
            new int[]{
                R.drawable.mainmenu_button_blue_bg_normal,
                R.drawable.mainmenu_button_blue_bg_pressed,
                R.drawable.mainmenu_button_bg_disabled
            });

        this.pilot = new SelectableView(UI.find(ctx(), R.id.mechs_pilot));

        // Applies the neo typeface to the stat labels, slot header, button texts and progress
        // labels, found by id.
        UI.typeface(ctx(), "neo",
            R.id.mech_damage_label,
            R.id.mech_damage_value,
            R.id.mech_armor_label,
            R.id.mech_armor_value,
            R.id.mech_accuracy_label,
            R.id.mech_accuracy_value,
            R.id.mech_critical_label,
            R.id.mech_critical_value,
            R.id.mechs_slot_name,
            R.id.mechs_slot_level_prefix,
            R.id.mechs_slot_level_value,
            R.id.mechs_slot_frame_prefix,
            R.id.mechs_slot_frame_value,
            R.id.mechs_slot_button_upgrade_txt,
            R.id.mechs_slot_button_repair_left_txt,
            R.id.mechs_slot_button_repair_right_txt,
            R.id.mechs_slot_button_build_txt,
            R.id.mechs_slot_button_detach_txt,
            R.id.mechs_slot_button_attach_txt,
            R.id.mechs_slot_upgrade_progress_label,
            R.id.mechs_slot_time_remaining
        );
    }

    /**
     * Stored slots do not go into vector here: initFromLocalStorage emits each as a local
     * MechSlotUpdate, so they arrive through onEventAsync.
     */
    void initSlots() {

        UI.typeface(ctx(), "neo",
            R.id.mechs_slot_message_empty_txt
        );

        // Initialize from local storage
        this.initFromLocalStorage();
    }

    void initUI() {

        for (int i = 0; i < 7; i++) {

            // Views are found by generated names, e.g. index 2 with suffix _damage gives
            // mech_weapon_02_damage, which UI.getFieldId turns into an id.
            this.weaponCells[i] = new WeaponCell(
                i,
                UI.find(ctx(), UI.getFieldId(getWeaponCellName(i))),
                (TextView) UI.find(ctx(), UI.getFieldId(getWeaponCellName(i, "_label"))),
                (TextView) UI.find(ctx(), UI.getFieldId(getWeaponCellName(i, "_damage"))),
                (TextView) UI.find(ctx(), UI.getFieldId(getWeaponCellName(i, "_damage_label"))),
                (ImageView) UI.find(ctx(), UI.getFieldId(getWeaponCellName(i, "_overlay"))));

            UI.typeface("neo", weaponCells[i].nameLabel, weaponCells[i].damageLabel, weaponCells[i].damageFooter);
        }

        for (int i = 0; i < 3; i++) {

            // Same scheme with sys_ names, e.g. sys_01_led, and each cell gets a SmallLed over
            // four LED drawables.
            this.systemCells[i] = new SystemCell(
                i,
                UI.find(ctx(), UI.getFieldId(getSystemCellName(i))),
                (TextView) UI.find(ctx(), UI.getFieldId(getSystemCellName(i, "_label"))),
                (TextView) UI.find(ctx(), UI.getFieldId(getSystemCellName(i, "_name"))),
                new SmallLed((ImageView) UI.find(ctx(), UI.getFieldId(getSystemCellName(i, "_led"))),
                    R.drawable.led_green, R.drawable.led_yellow, R.drawable.led_orange, R.drawable.led_red));

            UI.typeface("neo", systemCells[i].nameLabel, systemCells[i].damageLabel);
        }
    }

    // ========================================================================
    // Event Handlers
    // ========================================================================

    public synchronized void onEventAsync(MechService.MechSlotUpdate event) {

        // Synchronized so the trace check, the record and the create-if-absent happen as one step
        // per event.
        EventTrace t = this.slotUpdateTraces.get(event.getPayload().index);

        // If the trace reports remote and this payload is local, the event is dropped before it is
        // recorded or applied.
        if (t.isRemote() && event.isPayloadLocal()) {

            return;
        }

        // Recorded only after the check, so a dropped local event leaves the trace unchanged.
        t.record(event);

        final MechSlot slot = event.getPayload();
        final int index = slot.index;
        // The first update for an index creates its Slot; later ones reuse it and pass the new
        // data to invalidate together with the local flag.
        if (!vector.containsKey(index)) {

            Slot s = new Slot(slot, ctx, this);
            vector.put(index, s);
        }

        vector.get(index).invalidate(slot, event.isPayloadLocal());
    }

    /**
     * Stops at the first slot holding a mech with the payload's id; slots with no mech are
     * skipped.
     */
    public void onEventAsync(MechService.MechUpdate event) {

        for (Slot s : vector.values()) {

            if ((s.mech != null) && (s.mech.id.equals(event.getPayload().id))) {

                s.invalidateMech(event.isPayloadLocal());
                break;
            }
        }
    }

    public void onEventAsync(PlayStoreService.PlayStoreConnected event) {

        // A store connection is what triggers matching owned slot products against the stored
        // slots.
        this.syncPurchasedSlots();
    }

    // ========================================================================
    // Public
    // ========================================================================

    public void display(Integer index) {

        // Clears every system and weapon cell before redrawing, so values from the previously
        // shown slot do not remain; the index must already have a Slot in vector.
        for (int i = 0; i < this.systemCells.length; i++) {

            this.systemCells[i].reset();
        }

        for (int i = 0; i < this.weaponCells.length; i++) {

            this.weaponCells[i].reset();
        }

        Slot slot = vector.get(index);
        slot.invalidate();
    }

    public int size() {

        // Counts slot indices for which an update has arrived.
        return vector.keySet().size();
    }

    // ========================================================================
    // Implementation of TapAware
    // ========================================================================

    @Override
    public boolean onDoubleTap(MotionEvent event) {

        // Cells take priority; the hit is handed to the active slot with action code 2, where
        // onTap passes ACTION_UP.
        if (this.weaponCellTapped(event, 2) ||
            this.systemCellTapped(event, 2)) {

            return true;
        }

        // Any double tap off the cells clears the active slot's glView selection.
        if (this.activeSlot() != null) this.activeSlot().glView.resetSelection();

        // The pilot answers double taps as it does single taps, with the not-implemented alert.
        if (this.pilot.isSelected(event )) {

            UI.error();
            UI.alert(ctx(), R.string.msg_not_implemented);
            return true;
        }

        return false;
    }

    @Override
    public boolean onTap(MotionEvent event) {

        // Every button and the pilot get measure(false) before the hit tests below, whether or not
        // they are shown.
        detach.measure(false);
        attach.measure(false);
        upgrade.measure(false);
        repairRight.measure(false);
        repairLeft.measure(false);
        build.measure(false);
        pilot.measure(false);
        blueprints.measure(false);

        // Cells are checked before any button, so a tap over a cell never reaches the buttons.
        if (this.weaponCellTapped(event, MotionEvent.ACTION_UP) ||
            this.systemCellTapped(event, MotionEvent.ACTION_UP)) {

            return true;
        }

        // Before the first slot arrives there is no active slot; the slot buttons are hidden
        // then, while blueprints and pilot still answer.
        if (this.activeSlot() != null) this.activeSlot().glView.resetSelection();

        // A non-null bar takes the tap that the upgrade button would otherwise get, see the
        // upgrade check below.
        ProgressBar progressBar = this.activeSlot() != null ? this.activeSlot().progressBar : null;
        if (progressBar != null) progressBar.measure(false);

        if ( this.detach.isSelected(event )) {

            this.detach.select();
            ctx().emit(new MechDetachDialog.DetachMech(Pair.create(this.activeSlot().slot, this.detach)));
            return true;
        }

        if ( this.attach.isSelected(event )) {

            this.attach.select();
            ctx().emit(new MechAttachDialog.AttachMech(Pair.create(this.activeSlot().slot, this.attach)));
            return true;
        }

        if ( this.build.isSelected(event )) {

            this.build.select();
            ctx().emit(new MechBuildDialog.BuildMech(Pair.create(this.activeSlot().slot, this.build)));
            return true;
        }

        if ((progressBar != null) && progressBar.isSelected(event )) {

            // Shows the upgrade progress dialog with the bar's remaining time and progress, read
            // at the moment of the tap.
            ctx().emit(new ResourceUpgradeProgressDialog.UpgradeResourceProgress(R.string.msg_mech_upgrading,
                Pair.create(progressBar.getTimeLeft(), progressBar.getProgress())));

            return true;
        }

        // Upgrade answers only while the active slot has no progress bar; with one, a tap there
        // goes to the bar check above or falls through.
        if ((progressBar == null) && this.upgrade.isSelected(event )) {

            this.upgrade.select();
            ctx().emit(new MechUpgradeDialog.UpgradeMech(Pair.create(this.activeSlot().slot, this.upgrade)));
            return true;
        }

        // Both repair buttons open the same repair dialog; only the button passed with the slot
        // differs.
        if ( this.repairRight.isSelected(event )) {

            this.repairRight.select();
            ctx().emit(new MechRepairDialog.RepairMech(Pair.create(this.activeSlot().slot, this.repairRight)));
            return true;
        }

        if ( this.repairLeft.isSelected(event )) {

            this.repairLeft.select();
            ctx().emit(new MechRepairDialog.RepairMech(Pair.create(this.activeSlot().slot, this.repairLeft)));
            return true;
        }

        if ( this.blueprints.isSelected(event )) {

            this.blueprints.select();
            // The cast gives the Pair its MechSlot type while carrying no slot.
            ctx().emit(new MechBuildDialog.BuildMech(Pair.create((MechSlot) null, this.blueprints)));
            return true;
        }

        if ( this.pilot.isSelected(event )) {

            UI.error();
            UI.alert(ctx(), R.string.msg_not_implemented);
            return true;
        }

        return false;
    }

    // ========================================================================
    // Implementation of PressAware
    // ========================================================================

    @Override
    public void onLongPress(MotionEvent event) {

        // Same priority as double tap, but there is no pilot handling and nothing is returned.
        if (this.weaponCellTapped(event, 2) ||
            this.systemCellTapped(event, 2)) {

            return;
        }

        if (this.activeSlot() != null) this.activeSlot().glView.resetSelection();
    }

    // ========================================================================
    // Private
    // ========================================================================

    private void syncPurchasedSlots() {

        System.out.println("-- syncing purchased slots");

        // These are the store product ids for the purchasable slots, indices 1 to 7 after
        // extractIndex.
        List<String> shopSlotIds = Arrays.asList(new String[]{
            "slot_01",
            "slot_02",
            "slot_03",
            "slot_04",
            "slot_05",
            "slot_06",
            "slot_07"
        });

        // Each product id emitted by queryInventory is turned into its slot index and paired with
        // the stored slot for that index.
        Gos.sf().storeService(ctx())
            .queryInventory(shopSlotIds)
            .flatMap(new Func1<String, Observable<Pair<Integer, MechSlot>>>() {
                @Override
                public Observable<Pair<Integer, MechSlot>> call(final String productId) {

                    final Integer index = extractIndex(productId);

                    // zip pairs the index with what getMechSlot emits for it; the index is kept
                    // alongside because that slot may be null.
                    return Observable.zip(
                        Observable.just(index),
                        Gos.sf().mechService().getMechSlot(index),
                        new Func2<Integer, MechSlot, Pair<Integer, MechSlot>>() {
                            @Override
                            public Pair<Integer, MechSlot> call(Integer getIndex, MechSlot slot) {

                                return Pair.create(getIndex, slot);
                            }
                        });
                }
            })
            .flatMap(new Func1<Pair<Integer, MechSlot>, Observable<MechSlotUnlockResponseMessage>>() {

                @Override
                public Observable<MechSlotUnlockResponseMessage> call(Pair<Integer, MechSlot> mechSlotPair) {

                    // Only indices with no stored slot are unlocked; an existing slot yields an
                    // empty stream and stops there.
                    return (mechSlotPair.second == null)
                        ? Gos.sf().mechService().unlockMechSlot(mechSlotPair.first)
                        : (Observable.<MechSlotUnlockResponseMessage>empty());
                }
            })
            .flatMap(new Func1<MechSlotUnlockResponseMessage, Observable<?>>() {
                @Override
                public Observable<?> call(MechSlotUnlockResponseMessage message) {

                    // Saves the unlocked slot before announcing it; the update is built with the
                    // one-argument constructor, where initFromLocalStorage passes true.
                    Gos.sf().mechService().saveMechSlot(message.payload);

                    SlotVector.this
                        .ctx()
                        .emit(new MechService.MechSlotUpdate(message.payload));

                    return Observable.empty();
                }
            })
            .subscribe(new SimpleSubscriber<Object>() {
            });
    }

    private void initFromLocalStorage() {

        System.out.println("-- syncing slots from local storage");

        // Each stored slot is emitted with the local flag set, so onEventAsync drops it if the
        // trace for its index already reports remote.
        Gos.sf().mechService()
            .getMechSlots()
            .subscribe(new SimpleSubscriber<MechSlot>() {

                @Override
                public void onNext(MechSlot slot) {

                    SlotVector.this
                        .ctx()
                        .emit(new MechService.MechSlotUpdate(slot, true));
                }
            });
    }

    /**
     * Returns null when the id does not match slot_pattern; e.g. slot_07 gives 7.
     */
    private Integer extractIndex(String productId) {

        Matcher m = slot_pattern.matcher(productId);
        if (m.matches())
            return Integer.parseInt(m.group(1));
        else return null;
    }

    boolean weaponCellTapped(MotionEvent event, int action) {

        // Find the tapped weapon cell, resetting the others
        for (int i = 0; i < this.weaponCells.length; i++) {

            // The loop stops at the first hit, so cells after it are neither measured nor reset.
            this.weaponCells[i].measure(false);

            if (this.weaponCells[i].isSelected(event)) {

                this.handleWeaponCellTap(this.weaponCells[i], action);
                return true;
            }
            else this.weaponCells[i].reset();

        }

        return false;
    }

    boolean systemCellTapped(MotionEvent event, int action) {

        // Find the tapped system cell, resetting the others
        for (int i = 0; i < this.systemCells.length; i++) {

            this.systemCells[i].measure(false);

            // Same as the weapon loop: the first hit wins and earlier misses are reset.
            if (this.systemCells[i].isSelected(event)) {

                this.handleSystemCellTap(this.systemCells[i], action);
                return true;
            }
            else this.systemCells[i].reset();
        }

        return false;
    }

    void handleWeaponCellTap(WeaponCell cell, int action) {

        // Without an active slot the cell hit is still reported as handled, so the tap goes no
        // further.
        if (activeSlot() != null) activeSlot().onWeaponCellTap(cell, action);
    }

    void handleSystemCellTap(SystemCell cell, int action) {

        if (activeSlot() != null) activeSlot().onSystemCellTap(cell, action);
    }

    public void alert(int message) {

        // With no listeners the dialog cannot be cancelled.
        this.alert(message, false);
    }

    public void alert(int message, DialogInterface.OnCancelListener... listeners) {

        // Passing listeners makes the dialog cancelable.
        this.alert( message, true, listeners);
    }

    public void alert(int message, boolean cancelable, DialogInterface.OnCancelListener... listeners) {

        // Dismissing the previous dialog first means only one alert is up at a time.
        if (this.pd != null) pd.dismiss();

        this.pd = new AlertDialog(ctx, UI.getString(ctx(), message));
        this.pd.setCancelable(cancelable);
        // A cancel listener is set only when exactly one is passed; with none or several, none is
        // set.
        if (listeners.length == 1) this.pd.setOnCancelListener(listeners[0]);
        this.pd.show();
    }

    public void hideAlert() {

        // Keeps the reference, so the next alert dismisses this dialog again before replacing it.
        if (this.pd != null) this.pd.dismiss();
    }

    public Slot activeSlot() {

        // Null when no update has arrived for the active button's index; requires init to have set
        // menu.
        return this.vector.get(this.menu.activeButton.index);
    }

    public void pauseLeds() {

        // Needs initUI to have filled systemCells; resumeLeds has the same need.
        for (SystemCell c : this.systemCells) {

            c.led.pause();
        }
    }

    public void resumeLeds() {

        for (SystemCell c : this.systemCells) {

            c.led.resume();
        }
    }

    // ========================================================================
    // Lifecycle events
    // ========================================================================

    @Override
    public void onPause() {

        // Unregisters before pausing the slots; onResume registers again before resuming them.
        ctx().unsubscribe(this);

        for (Slot s : vector.values()) {

            s.onPause();
        }
    }

    @Override
    public void onResume() {

        ctx().subscribe(this);

        for (Slot s : vector.values()) {

            s.onResume();
        }
    }

    public void onDestroy() {

        // Only forwards to each slot; unlike onPause, it does not unregister from the bus.
        for (Slot s : vector.values()) {

            s.onDestroy();
        }
    }

    // ========================================================================
    // Helpers
    // ========================================================================

    BaseActivity ctx() {

        // Null once the activity has been collected.
        return this.ctx.get();
    }

    static String getWeaponCellName(int index) {

        return getWeaponCellName(index, null);
    }

    static String getWeaponCellName(int index, String suffix) {

        // Zero-pads to two digits: index 3 with _label gives mech_weapon_03_label; a null suffix
        // adds nothing.
        return String.format("mech_weapon_%02d%s", index, suffix == null ? "" : suffix);
    }

    static String getSystemCellName(int index) {

        return getSystemCellName(index, null);
    }

    static String getSystemCellName(int index, String suffix) {

        // Same scheme as the weapon cells: index 1 with _led gives sys_01_led.
        return String.format("sys_%02d%s", index, suffix == null ? "" : suffix);
    }
}
