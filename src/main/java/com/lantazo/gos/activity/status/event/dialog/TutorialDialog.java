/*
 * Shows a tutorial text for one stream event. show stores the event first and then fills the
 * dialog. To do that, handleDisplayTutorial asks EventHelper for an int array and builds a string
 * resource name from the event type and the array's entries. It formats that text with the second
 * entry and shows the third entry as a "+" bonus. Any event type other than building upgrade, tech
 * upgrade or explore dismisses the dialog at once.
 */
package com.lantazo.gos.activity.status.event.dialog;

import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.util.EventHelper;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;

import java.lang.ref.WeakReference;

public class TutorialDialog extends AbstractDialog {

    /**
     * Read by handleDisplayTutorial, so it must be set before that runs; reset clears it.
     */
    volatile Event event;

    public TutorialDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_status_events_tutorial_dialog);
        init();
    }

    void init() {
        UI.typeface(this, "neo",
                R.id.tutorial_source,
                R.id.tutorial_source_prefix,
                R.id.tutorial_channel,
                R.id.tutorial_channel_prefix,
                R.id.tutorial_priority,
                R.id.tutorial_priority_prefix,
                R.id.tutorial_separator,
                R.id.tutorial_body,
                R.id.tutorial_bonus,
                R.id.tutorial_bonus_value
        );
    }

    @Override
    protected void reset() {
        event = null;
    }

    public void show(Event e) {
        if (!isShowing()) {
            // Assigned before super.show() so that handleDisplayTutorial reads this event and not
            // an earlier one.
            event = e;
            super.show();
            handleDisplayTutorial();
        }
    }

    void handleDisplayTutorial() {
        // Each matched branch reads indices 0 to 2, so for those types the array needs at least
        // three entries.
        int[] tutorialEventProperties = EventHelper.getTutorialEventProperties(event);
        if (event.type == EventType.INFO_BUILDING_UPGRADE.type()) {
            // With properties {2, 3, 50}, this looks up "tutorial_building_2_3", formats it with 3
            // and shows "+50" as the bonus.
            UI.text(this, R.id.tutorial_body, UI.format(this, UI.getStringId("tutorial_building_" + tutorialEventProperties[0] + "_" + tutorialEventProperties[1]), tutorialEventProperties[1]));
            UI.text(this, R.id.tutorial_bonus_value, "+" + tutorialEventProperties[2]);
        } else if (event.type == EventType.INFO_TECH_UPGRADE.type()) {
            UI.text(this, R.id.tutorial_body, UI.format(this, UI.getStringId("tutorial_tech_" + tutorialEventProperties[0] + "_" + tutorialEventProperties[1]), tutorialEventProperties[1]));
            UI.text(this, R.id.tutorial_bonus_value, "+" + tutorialEventProperties[2]);
        }else if(event.type==EventType.INFO_EXPLORE.type()){
            // The explore key uses only index 0, for example "tutorial_explore_2", while index 1
            // is still the format argument.
            UI.text(this, R.id.tutorial_body, UI.format(this, UI.getStringId("tutorial_explore_"+tutorialEventProperties[0]), tutorialEventProperties[1]));
            UI.text(this, R.id.tutorial_bonus_value, "+" + tutorialEventProperties[2]);
        } else {
            // Other event types close the dialog right after it was shown.
            dismiss();
        }
    }

}
