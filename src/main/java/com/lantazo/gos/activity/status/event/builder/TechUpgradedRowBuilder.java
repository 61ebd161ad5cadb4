/*
 * Reuses the upgrade row fill with the tech background, and names the upgraded item from a string
 * resource looked up by name.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.content.Context;
import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.stream.Event;

public class TechUpgradedRowBuilder extends BuildingUpgradedRowBuilder {

    @Override
    public View fillView(View rowView, Event data) {
        super.fillView(rowView, data);
        UI.bg(rowView, R.drawable.bg_event_tech);

        return rowView;
    }

    @Override
    protected String getName(int type, View rowView) {
        final Context context = rowView.getContext();
        // Type 3, for example, looks up the resource named tech_3_name. The appended space
        // separates the name from the body text.
        final String techName = "tech_" + type + "_name";
        final String string = UI.getString(context, UI.getStringId(techName));

        return string + " ";
    }
}
