package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;

/**
 * Reuses the upgrade row fill, then replaces the background with the mech one. getName ignores the
 * type and returns a fixed label whose trailing space separates it from the body text.
 */
public class MechUpgradedRowBuilder extends BuildingUpgradedRowBuilder {

    final static String mech_name = "Mech ";

    @Override
    public View fillView(View rowView, Event data) {
        super.fillView(rowView, data);
        UI.bg(rowView, R.drawable.bg_event_mech);

        return rowView;
    }

    @Override
    protected String getName(int type, View rowView) {
        return mech_name;
    }
}
