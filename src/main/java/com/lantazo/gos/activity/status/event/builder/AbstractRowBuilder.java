/*
 * Gives the event row builders their shared steps: resetView sets fonts, hides the LED and the
 * optional text fields, and writes the elapsed-time label. ledNotification shows an animated LED
 * for events that have no stored metadata. Subclasses call resetView first, then show and fill
 * their own fields, then optionally call ledNotification. The row layout comes from getRowLayoutId
 * unless a subclass overrides it.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.logic.service.metadata.Metadata;

import java.util.UUID;

public abstract class AbstractRowBuilder implements EventRowBuilder {

    protected void resetView(View rowView, Event data) {
        UI.typeface(rowView, "neo",
                R.id.event_ago,
                R.id.event_info_prefix,
                R.id.event_info_body,
                R.id.event_info_suffix,
                R.id.event_info_footer
        );
        UI.hide(rowView, R.id.event_led);

        UI.text(rowView, R.id.event_info_prefix, "");
        UI.hide(rowView, R.id.event_info_prefix);
        UI.hide(rowView, R.id.event_info_body);
        UI.hide(rowView, R.id.event_info_suffix);
        UI.hide(rowView, R.id.event_info_footer);

        // Adds the client time elapsed since the event's serverTime/clientTime pair to serverTime.
        // For example, serverTime 10000, clientTime 4000 and a current time of 7000 give 13000,
        // and a timestamp of 12000 then leaves millisAgo at 1000.
        long clientTime = System.currentTimeMillis();
        long eventTime = data.serverTime + (clientTime - data.clientTime);
        long millisAgo = eventTime - data.timestamp;
        String[] ago = UI.agoString(millisAgo);
        String labelText = String.format("%s %s", ago[0], ago[1]);
        UI.text(rowView, R.id.event_ago, labelText);
    }

    protected void ledNotification(View rowView, UUID eventId, int ledResId) {
        String metadataKey = "event:" + eventId.toString();
        // Blocks the calling thread until the lookup yields its single value.
        Metadata metadata = Gos.sf().metadataService().lookupMetadata(metadataKey, true).toBlocking().single();

        // no stored metadata means the event has not been seen yet
        if (metadata == null) {
            ImageView led = UI.find(rowView, R.id.event_led);
            UI.show(led);
            UI.bg(led, ledResId);

            AnimationDrawable animation = (AnimationDrawable) led.getBackground();
            try {
                if (!animation.isRunning()) {
                    // The animation starts only if it is not already running, so filling the same
                    // row again does not restart it.
                    led.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    animation.start();
                }
            } catch (Exception e) {
            }
        } else {
            UI.hide(rowView, R.id.event_led);
        }
    }

    @Override
    public int getRowLayoutId() {
        return R.layout.main_status_events_row;
    }

}
