/*
 * Fills a row for an upgrade event as prefix, body and suffix: a name from getName, a fixed
 * upgraded-to message, and the new level. Subclasses reuse this fill and replace getName and the
 * background.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.util.EventHelper;
import com.lantazo.gos.game.domain.stream.Event;

import java.util.HashMap;
import java.util.Map;

public class BuildingUpgradedRowBuilder extends AbstractRowBuilder {

    /**
     * Maps building type indexes 0 to 4 to name string resources.
     */
    final static Map<Integer, Integer> names;

    static {
        names = new HashMap<>();
        names.put(0, R.string.event_metal_mine);
        names.put(1, R.string.event_oil_extractor);
        names.put(2, R.string.event_water_plant);
        names.put(3, R.string.event_power_plant);
        names.put(4, R.string.event_tech_lab);
    }

    @Override
    public View fillView(View rowView, Event data) {
        super.resetView(rowView, data);
        UI.show(rowView, R.id.event_info_prefix);
        UI.show(rowView, R.id.event_info_body);
        UI.show(rowView, R.id.event_info_suffix);
        UI.bg(rowView, R.drawable.bg_event_building);

        // Index 0 holds the type passed to getName and index 1 holds the level. For example, {2,
        // 5} shows the water plant name, then the message, then 5.
        int[] properties = EventHelper.getBuildingUpgradedEventProperties(data);
        UI.text(rowView, R.id.event_info_prefix, getName(properties[0], rowView));
        UI.text(rowView, R.id.event_info_body, R.string.msg_upgraded_to);
        UI.text(rowView, R.id.event_info_suffix, String.valueOf(properties[1]));

        return rowView;
    }

    protected String getName(int type, View rowView) {
        return UI.getString(rowView.getContext(), names.get(type));
    }
}
