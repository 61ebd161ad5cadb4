/*
 * Builds the mech screen. It sets the slot button font, wires a MainMenu whose eight buttons
 * (indices 0-7) all use MechsMenuButtonListener, and passes that menu to a SlotVector that holds
 * the slot content. Pause and resume calls fan out to the SlotVector and to every registered
 * dialog. A GLSurfaceView is paused on deactivate or pause, and resumed on activate, or on resume
 * only while the view is active. Taps go to the menu first and then to the slots. Show and hide
 * events toggle activation and the slot LEDs.
 */
package com.lantazo.gos.activity.mechs;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.mechs.dialog.BuildSlotDialog;
import com.lantazo.gos.activity.mechs.dialog.MechAttachDialog;
import com.lantazo.gos.activity.mechs.dialog.MechBuildDialog;
import com.lantazo.gos.activity.mechs.dialog.MechDetachDialog;
import com.lantazo.gos.activity.mechs.dialog.MechRepairDialog;
import com.lantazo.gos.activity.mechs.dialog.MechSystemDialog;
import com.lantazo.gos.activity.mechs.dialog.MechUpgradeDialog;
import com.lantazo.gos.activity.mechs.dialog.MechWeaponDialog;
import com.lantazo.gos.activity.mechs.dialog.UnlockSlotDialog;
import com.lantazo.gos.activity.mechs.slot.SlotVector;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;
import com.lantazo.gos.core.ui.view.AbstractView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MechsView extends AbstractView<Main> {

    MainMenu menu;
    /**
     * In this class the dialogs are only used to forward onPause and onResume. Each one is built
     * once with the same weak activity reference.
     */
    List<AbstractDialog> dialogs = new ArrayList<>();
    SlotVector slotVector;

    public MechsView(WeakReference<Main> ctx) {
        super(ctx);
        // Must exist before init() runs, because init hands the menu to it. The slot button
        // listeners reach it through getSlotVector.
        slotVector = new SlotVector(ctx);

        dialogs.addAll(Arrays.asList(new EventAwareDialog[]{
                new MechDetachDialog(ctx),
                new MechAttachDialog(ctx),
                new MechRepairDialog(ctx),
                new MechUpgradeDialog(ctx),
                new UnlockSlotDialog(ctx),
                new BuildSlotDialog(ctx),
                new MechWeaponDialog(ctx),
				new MechSystemDialog(ctx),
                new MechBuildDialog(ctx)}));

        // Runs last in the constructor, after the dialogs and the slot vector exist.
        init();
    }

    @Override
    public void init() {
        UI.typeface(ctx(), "neo",
                R.id.mechs_button_slot01_txt,
                R.id.mechs_button_slot02_txt,
                R.id.mechs_button_slot03_txt,
                R.id.mechs_button_slot04_txt,
                R.id.mechs_button_slot05_txt,
                R.id.mechs_button_slot06_txt,
                R.id.mechs_button_slot07_txt,
                R.id.mechs_button_slot08_txt);

        initMenu();

        // Depends on initMenu having just assigned menu; calling it earlier would pass null.
        slotVector.init(menu);
    }

    private void initMenu() {
        menu = new MainMenu(ctx, null, false);
        menu.addButtonDescriptor(
                new MenuButtonDescriptor(0, R.id.mechs_slot01, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(1, R.id.mechs_slot02, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(2, R.id.mechs_slot03, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(3, R.id.mechs_slot04, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(4, R.id.mechs_slot05, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(5, R.id.mechs_slot06, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(6, R.id.mechs_slot07, MechsMenuButtonListener.class),
                new MenuButtonDescriptor(7, R.id.mechs_slot08, MechsMenuButtonListener.class));
        menu.setActiveButtonResource(R.drawable.mainmenu_button_bg_pressed);
        menu.setNormalButtonResource(R.drawable.mainmenu_button_bg_normal);
        menu.setDisabledButtonResource(R.drawable.mainmenu_button_bg_disabled);
        menu.setEnabledTextColor("#fddbb4");
        menu.setDisabledTextColor("#7e7e7e");
        // Set so that MechsMenuButtonListener, which casts the menu's context view to MechsView,
        // can reach the slot vector.
        menu.setContextView(this);
        menu.init();
	}

    public SlotVector getSlotVector() {
        return slotVector;
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();

        // Stops GL rendering whenever the view stops being the active one.
        pauseGLThread();
    }

    @Override
    protected void onActivate() {
        super.onActivate();

        // Shows the menu before GL rendering restarts for the slot view.
        menu.showView();
        resumeGLThread();
    }

	@Override
	public void onPause() {
		super.onPause();

        slotVector.onPause();
        // Every dialog is paused even when it is not showing.
        for (AbstractDialog dialog : dialogs) {
            dialog.onPause();
        }

        pauseGLThread();
    }

	@Override
	public void onResume() {
		super.onResume();

        slotVector.onResume();
        for (AbstractDialog dialog : dialogs) {
            dialog.onResume();
        }

        // GL thread is only resumed while this view is active
        if (isActive()) {
            resumeGLThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        slotVector.onDestroy();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return slotVector.onDoubleTap(e);
    }

    @Override
    public boolean onTap(MotionEvent e) {
        // Short-circuits: the slot vector sees the tap only when the menu returns false for it.
        return menu.onTap(e) || slotVector.onTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        slotVector.onLongPress(e);
    }

    /**
     * MenuButtonListener emits ShowMechsView on click, so activation arrives here through the
     * event bus, and the slot LEDs resume along with it.
     */
    public void onEventMainThread(ShowMechsView event) {
        onActivate();
        slotVector.resumeLeds();
    }

    /**
     * Mirrors the show handler: it deactivates the view, which pauses the GL thread, and then
     * pauses the LEDs.
     */
    public void onEventMainThread(HideMechsView event) {
        onDeactivate();
        slotVector.pauseLeds();
    }

    @Override
    public void onSwipeUp() {
        menu.onSwipeUp();
    }

	@Override
    public void onSwipeDown() {
        menu.onSwipeDown();
    }

	void pauseGLThread() {
        // Looked up on every call rather than cached. If the view is not found, the method does
        // nothing.
        GLSurfaceView glSurfaceView = (GLSurfaceView) UI.find(ctx(), R.id.mechs_slot_glview);
        if (glSurfaceView != null) {
            try {
                glSurfaceView.onPause();

            } catch (Exception e) {
                // already paused - no need to handle it
            }
        }
    }

    public void resumeGLThread() {
        GLSurfaceView glSurfaceView = (GLSurfaceView) UI.find(ctx(), R.id.mechs_slot_glview);
        if (glSurfaceView != null) {
            try {
                glSurfaceView.onResume();

            } catch (Exception e) {
                // already resumed - no need to handle it
            }
        }
    }

	/**
	 * Empty events; their type alone picks which onEventMainThread overload handles them.
	 */
	public static class ShowMechsView extends Event {
    }

    public static class HideMechsView extends Event {
    }
}
