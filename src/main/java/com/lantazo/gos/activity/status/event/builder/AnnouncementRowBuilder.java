/*
 * Fills a row for announcement events, choosing the body message by event type and marking unseen
 * announcements with a blue LED.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;

public class AnnouncementRowBuilder extends AbstractRowBuilder {

    @Override
    public View fillView(View rowView, Event data) {
        super.resetView(rowView, data);
        UI.show(rowView, R.id.event_info_body);
        UI.bg(rowView, R.drawable.bg_event_info);

        // A type matching none of the three announcement types still shows the body but never sets
        // its text. resetView clears only the prefix text, so the body keeps whatever text the
        // view held before.
        if (data.type == EventType.ANNOUNCEMENT_GENERAL_INFO.type()) {
            UI.text(rowView, R.id.event_info_body, R.string.msg_announcement_broadcast);
        } else if (data.type == EventType.ANNOUNCEMENT_SYSTEM_UPDATE.type()) {
            UI.text(rowView, R.id.event_info_body, R.string.msg_announcement_update);
        } else if (data.type == EventType.ANNOUNCEMENT_MAINTENANCE.type()) {
            UI.text(rowView, R.id.event_info_body, R.string.msg_announcement_maintenance);
        }

        super.ledNotification(rowView, data.id, R.drawable.led_dot_blue);

        return rowView;
    }
}
