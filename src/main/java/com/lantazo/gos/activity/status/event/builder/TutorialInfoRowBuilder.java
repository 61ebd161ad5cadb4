/*
 * Fills the tutorial info rows, which use their own layout and an icon in place of the LED and
 * optional text fields. resetView is overridden to set only the fonts and the elapsed-time label,
 * and fillView picks the background, icon and message by event type.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;

public class TutorialInfoRowBuilder extends AbstractRowBuilder {

    @Override
    protected void resetView(View rowView, Event data) {
        UI.typeface(rowView, "neo",
                R.id.event_ago,
                R.id.event_info_body
        );

        long clientTime = System.currentTimeMillis();
        long eventTime = data.serverTime + (clientTime - data.clientTime);
        long millisAgo = eventTime - data.timestamp;
        String[] ago = UI.agoString(millisAgo);
        String labelText = String.format("%s %s", ago[0], ago[1]);
        UI.text(rowView, R.id.event_ago, labelText);
    }

    @Override
    public View fillView(View rowView, Event data) {
        resetView(rowView, data);

        // A type outside these three leaves the background, icon and body text as they were before
        // this fill.
        if (data.type == EventType.INFO_BUILDING_UPGRADE.type()) {
            UI.bg(rowView, R.drawable.bg_event_info_1);
            UI.image(rowView, R.id.event_icon, R.drawable.icon_warning_orange);
            UI.text(rowView, R.id.event_info_body, R.string.event_system_message);
        } else if (data.type == EventType.INFO_TECH_UPGRADE.type()) {
            UI.bg(rowView, R.drawable.bg_event_info_2);
            UI.image(rowView, R.id.event_icon, R.drawable.icon_warning_magenta);
            UI.text(rowView, R.id.event_info_body, R.string.event_lab_message);
        } else if (data.type == EventType.INFO_EXPLORE.type()) {
            UI.bg(rowView, R.drawable.bg_event_info_3);
            UI.image(rowView, R.id.event_icon, R.drawable.icon_warning_pink);
            UI.text(rowView, R.id.event_info_body, R.string.event_mission_message);
        }

        return rowView;
    }

    @Override
    public int getRowLayoutId() {
        return R.layout.main_status_events_row_info;
    }
}
