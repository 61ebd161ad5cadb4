/*
 * Drives the status bar of the Main activity: resource values, avatar, menu buttons, building LEDs
 * and the shield progress bar. The constructor creates the dialogs keyed 0 to 6 and subscribes to
 * activity events. init must run after that to set fonts and build the menu, the LEDs and the
 * avatar. The onEventMainThread handlers apply colony service updates to the views and open
 * dialogs when a ShowStatusDialogEvent arrives. onPause and onResume remove and add the
 * subscription and pass pause or resume on to every dialog.
 */
package com.lantazo.gos.activity.status.statusbar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.status.dialog.ColonyInfoDialog;
import com.lantazo.gos.activity.status.dialog.CrudeOilDialog;
import com.lantazo.gos.activity.status.dialog.EnergyDialog;
import com.lantazo.gos.activity.status.dialog.MetalDialog;
import com.lantazo.gos.activity.status.dialog.ProfileDialog;
import com.lantazo.gos.activity.status.dialog.ShieldDialog;
import com.lantazo.gos.activity.status.dialog.WaterDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.SmallLed;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class StatusBar implements TapAware, Pausable {

    /**
     * Keyed by ShowStatusDialogEvent index: 0 to 5 match the menu buttons, and 6 holds
     * ColonyInfoDialog.
     */
    Map<Integer, AbstractDialog> dialogs = new HashMap<>();

    MainMenu menu;

    /**
     * Keyed by building type: 0 metal, 1 oil, 2 water, 3 power, 5 shield. There is no key 4, so
     * updates for type 4 change no LED.
     */
    Map<Integer, SmallLed> buildingLeds = new HashMap<>();

    /**
     * Last known shield building, set by remote BuildingUpdate or ShieldStateChanged and read by
     * the progress bar methods.
     */
    public volatile Building shield;

    /**
     * Null until the first remote shield update creates it; invalidateProgressBar does nothing
     * while it is null.
     */
    public volatile ProgressBar progressBar;

    WeakReference<Main> ctx;

    public StatusBar(WeakReference<Main> ctx) {
        this.ctx = ctx;
        dialogs.put(0, new ProfileDialog(ctx));
        dialogs.put(1, new MetalDialog(ctx));
        dialogs.put(2, new CrudeOilDialog(ctx));
        dialogs.put(3, new WaterDialog(ctx));
        dialogs.put(4, new EnergyDialog(ctx));
        dialogs.put(5, new ShieldDialog(ctx));
        dialogs.put(6, new ColonyInfoDialog(ctx));
        // Subscribing lets the onEventMainThread handlers receive events. onPause removes this
        // subscription and onResume adds it again.
        ctx().subscribe(this);
    }

    public void init() {
        UI.typeface(ctx(), "neo",
                R.id.status_metal_label,
                R.id.status_metal_value,
                R.id.status_oil_label,
                R.id.status_oil_value,
                R.id.status_water_label,
                R.id.status_water_value,
                R.id.status_energy_label,
                R.id.status_energy_value,
                R.id.status_shield_label
        );
        // onTap dereferences menu, so init must run before the first tap reaches this bar.
        initMenu();
        initLeds();
        updateColony();
    }

    void initMenu() {
        menu = new MainMenu(ctx);
        // Each descriptor's first argument becomes button.index, which MenuButtonListener sends as
        // the dialog index.
        menu.addButtonDescriptor(
                new MenuButtonDescriptor(0, R.id.status_avatar_container, MenuButtonListener.class),
                new MenuButtonDescriptor(1, R.id.status_metal_container, MenuButtonListener.class),
                new MenuButtonDescriptor(2, R.id.status_oil_container, MenuButtonListener.class),
                new MenuButtonDescriptor(3, R.id.status_water_container, MenuButtonListener.class),
                new MenuButtonDescriptor(4, R.id.status_energy_container, MenuButtonListener.class),
                new MenuButtonDescriptor(5, R.id.status_shield_container, MenuButtonListener.class)
        );
        menu.init();
    }

    public void initLeds() {

        // Each LED gets its green, yellow, orange and red drawables in that order.
        buildingLeds.put(
                0,
                new SmallLed((ImageView) UI.find(ctx(), R.id.status_metal_led),
                        R.drawable.led_green,
                        R.drawable.led_yellow,
                        R.drawable.led_orange,
                        R.drawable.led_red
                )
        );

        buildingLeds.put(
                1,
                new SmallLed((ImageView) UI.find(ctx(), R.id.status_oil_led),
                        R.drawable.led_green,
                        R.drawable.led_yellow,
                        R.drawable.led_orange,
                        R.drawable.led_red
                )
        );

        buildingLeds.put(
                2,
                new SmallLed((ImageView) UI.find(ctx(), R.id.status_water_led),
                        R.drawable.led_green,
                        R.drawable.led_yellow,
                        R.drawable.led_orange,
                        R.drawable.led_red
                )
        );

        buildingLeds.put(
                3,
                new SmallLed((ImageView) UI.find(ctx(), R.id.status_power_led),
                        R.drawable.led_green,
                        R.drawable.led_yellow,
                        R.drawable.led_orange,
                        R.drawable.led_red
                )
        );

        buildingLeds.put(
                5,
                new SmallLed((ImageView) UI.find(ctx(), R.id.status_shield_led),
                        R.drawable.led_green,
                        R.drawable.led_yellow,
                        R.drawable.led_orange,
                        R.drawable.led_red
                )
        );

    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent event) {
        // Single taps go to the menu; double taps are not handled and return false.
        return menu.onTap(event);
    }

    void updateColony() {
        Account account = Gos.sf().accountService().getAccount();
        if (account != null) {
            // The avatar drawable is looked up by name, so avatarId 7 gives "av7". With no
            // account, the avatar stays unchanged.
            UI.image(ctx(), R.id.status_avatar, UI.getDrawableId("av" + account.avatarId));
        }
    }

    public void onEventMainThread(ProfileDialog.AccountUpdated event) {
        updateColony();
    }

    public void onEventMainThread(ShowStatusDialogEvent e) {
        // The index must be a key from 0 to 6, otherwise get returns null.
        dialogs.get(e.index).show();
    }

    public void onEventMainThread(ColonyService.ResourceUpdate event) {
        Resource r = event.getPayload();
        if (r != null) {
            // Resource types 0, 1 and 2 update the metal, oil and water texts. Other types and a
            // null payload are ignored.
            switch (r.type) {
                case 0:
                    UI.text(ctx(), R.id.status_metal_value, UI.formatRaw(r.value));
                    break;
                case 1:
                    UI.text(ctx(), R.id.status_oil_value, UI.formatRaw(r.value));
                    break;
                case 2:
                    UI.text(ctx(), R.id.status_water_value, UI.formatRaw(r.value));
                    break;
            }
        }
    }

    public void onEventMainThread(ColonyService.BuildingUpdate event) {
        Building b = event.getPayload();

        // For a type 3 building, the energy text comes from the template output for its type and
        // level, loaded asynchronously, not from b.output.
        if (b.type == 3) {
            Gos.sf().colonyService().getBuildingTemplate(b.type, b.level)
                    .observeOn(Gos.main)
                    .subscribe(new SimpleSubscriber<BuildingTemplate>() {
                        @Override
                        public void onNext(BuildingTemplate t) {
                            if (t != null) {
                                UI.text(StatusBar.this.ctx(), R.id.status_energy_value, UI.formatRaw(t.output));
                            }
                        }
                    });
        }

        // Only updates from the remote side replace the shield and create or check the progress
        // bar.
        if (b.type == 5 && event.isPayloadRemote()) {
            shield = b;
            initProgressBar();
        }

        SmallLed led = buildingLeds.get(b.type);
        if (led != null) {
            // An upgrading building shows orange, except a shield at level 0, which shows red. A
            // building with no upgrade running shows red when its output is below 1 and green
            // otherwise. For example, upgradeTimeLeft 0 with output 0 gives red.
            if (b.upgradeTimeLeft > 0) {
                led.startOrange();
                if (b.type == 5 && b.level == 0) {
                    led.startRed();
                }
            } else if (b.output < 1) {
                led.startRed();
            } else {
                led.startGreen();
            }
        }
    }

    public void onEventMainThread(ColonyService.ShieldStateChanged event) {
        shield = event.getPayload();
        // Only rebuilds a bar that already exists; this handler never creates one.
        invalidateProgressBar();
    }

    public void pauseLeds() {
        for (SmallLed led : buildingLeds.values()) {
            led.pause();
        }
    }

    public void resumeLeds() {
        for (SmallLed led : buildingLeds.values()) {
            led.resume();
        }
    }

    @Override
    public void onPause() {
        // Unsubscribing before pausing the dialogs stops the handlers from updating views while
        // the activity is paused.
        ctx().unsubscribe(this);
        for (AbstractDialog dialog : dialogs.values()) {
            dialog.onPause();
        }
    }

    @Override
    public void onResume() {
        ctx().subscribe(this);
        for (AbstractDialog dialog : dialogs.values()) {
            dialog.onResume();
        }
    }

    void initProgressBar() {
        if (progressBar == null) {
            boolean forward = shield.level == 0;

            // Subtracts the time elapsed since clientTime. With upgradeTimeLeft 60000 and
            // clientTime 10000 ms ago, this gives 50000; negative results are clamped to 0.
            long timeLeft = shield.upgradeTimeLeft
                    - (System.currentTimeMillis() - shield.clientTime);
            timeLeft = timeLeft < 0 ? 0 : timeLeft;
            View parent = UI.find(ctx(), R.id.status_shield);
            ImageView child = (ImageView) UI.find(ctx(), R.id.status_shield_bar);

            progressBar = new ProgressBar(
                    parent,
                    child,
                    shield.upgradeTimeTotal,
                    timeLeft,
                    shield.output,
                    forward,
                    false,
                    shield,
                    null
            );
            progressBar.start();
        } else {
            // An existing bar is rebuilt only when its direction no longer matches the shield
            // level; otherwise it is left running.
            boolean forward = shield.level == 0;
            if (progressBar.isForward() != forward) {
                invalidateProgressBar();
            }
        }
    }

    void invalidateProgressBar() {
        if (progressBar != null) {
            // Forward only for level 0. upgradeTimeLeft is passed as received, without the
            // clientTime adjustment.
            boolean forward = shield.level == 0;
            progressBar.reset(shield.upgradeTimeTotal, shield.upgradeTimeLeft, shield.output, forward);
            progressBar.start();
        }
    }

    BaseActivity ctx() {
        // The activity is held weakly, so this returns null once the activity has been collected.
        return ctx.get();
    }

    public static final class ShowStatusDialogEvent extends Event {
        /**
         * Defaults to 0; MenuButtonListener sets it before each emit.
         */
        int index = 0;

        public void setIndex(int index) {
            this.index = index;
        }
    }

}
