/*
 * Fills a row for an attack warning: a fixed body message on the warning background, and a red LED
 * until metadata for the event exists.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;

public class AttackWarningRowBuilder extends AbstractRowBuilder {

    @Override
    public View fillView(View rowView, Event data) {
        super.resetView(rowView, data);
        UI.show(rowView, R.id.event_info_body);
        UI.bg(rowView, R.drawable.bg_event_warning);
        UI.text(rowView, R.id.event_info_body, R.string.msg_attack_warning);
        super.ledNotification(rowView, data.id, R.drawable.led_dot_red);

        return rowView;
    }
}
