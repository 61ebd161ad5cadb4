/*
 * Handles clicks on the status bar menu buttons. After the base click handling runs, it looks up a
 * prebuilt ShowStatusDialogEvent for the button's index and emits it through the activity.
 * StatusBar handles that event by showing the dialog stored under the same index.
 */
package com.lantazo.gos.activity.status.statusbar;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

import java.util.HashMap;
import java.util.Map;

public class MenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener{

    /**
     * One shared event instance for each button index from 0 to 5; a click on any other index
     * emits nothing.
     */
    static final Map<Integer, StatusBar.ShowStatusDialogEvent> events = new HashMap<>();

    static {
        events.put(0, new StatusBar.ShowStatusDialogEvent());
        events.put(1, new StatusBar.ShowStatusDialogEvent());
        events.put(2, new StatusBar.ShowStatusDialogEvent());
        events.put(3, new StatusBar.ShowStatusDialogEvent());
        events.put(4, new StatusBar.ShowStatusDialogEvent());
        events.put(5, new StatusBar.ShowStatusDialogEvent());
    }

    public MenuButtonListener(ViewFlipper flipper, MainMenu menu, MenuButtonDescriptor button) {
        super(flipper, menu, button);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        StatusBar.ShowStatusDialogEvent e = events.get(button.index);
        if(e!=null){
            // The instances start with index 0, so the index is set before each emit to the one
            // the handler will look up.
            e.setIndex(button.index);
            ctx().emit(e);
        }
    }

    @Override
    protected BaseActivity ctx() {
        return super.ctx();
    }

}
