/*
 * Fills a row for a returned fleet with a fixed message on the mech background. It never calls
 * ledNotification, so the LED stays hidden by resetView.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;

public class FleetReturnedRowBuilder extends AbstractRowBuilder {

    @Override
    public View fillView(View rowView, Event data) {
        super.resetView(rowView, data);
        UI.show(rowView, R.id.event_info_body);
        UI.bg(rowView, R.drawable.bg_event_mech);
        UI.text(rowView, R.id.event_info_body, R.string.msg_fleet_returned);

        return rowView;
    }
}
