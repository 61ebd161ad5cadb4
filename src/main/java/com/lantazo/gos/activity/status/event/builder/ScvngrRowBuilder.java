/*
 * Fills a row for a finished exploration: a fixed body message on its own background, with a
 * yellow LED while the event has no stored metadata.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;

public class ScvngrRowBuilder extends AbstractRowBuilder {

    @Override
    public View fillView(View rowView, Event data) {
        super.resetView(rowView, data);
        UI.show(rowView, R.id.event_info_body);
        UI.bg(rowView, R.drawable.bg_event_scvngr);
        UI.text(rowView, R.id.event_info_body, R.string.msg_exploration_complete);
        super.ledNotification(rowView, data.id, R.drawable.led_dot_yellow);

        return rowView;
    }
}
