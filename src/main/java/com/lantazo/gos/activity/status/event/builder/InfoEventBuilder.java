/*
 * Fills an info row. Colony creation gets its own message and a blue LED while unseen. Every other
 * type shows the unknown-event message, with the LED left hidden by resetView.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;

public class InfoEventBuilder extends AbstractRowBuilder {

    @Override
    public View fillView(View rowView, Event data) {
        super.resetView(rowView, data);
        UI.show(rowView, R.id.event_info_body);
        UI.bg(rowView, R.drawable.bg_event_info);

        if (data.type == EventType.COLONY_CREATED.type()) {
            UI.text(rowView, R.id.event_info_body, R.string.msg_boot_complete);
            super.ledNotification(rowView, data.id, R.drawable.led_dot_blue);
        } else {
            UI.text(rowView, R.id.event_info_body, R.string.msg_unknown_event);
        }
        return rowView;
    }
}
