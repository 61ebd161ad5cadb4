/*
 * Binds one favourite-colony row: it sets the fonts, an avatar drawable looked up by name from the
 * avatar attribute, the colony name and its coordinates.
 */
package com.lantazo.gos.activity.explore.map.dialog.adapter;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.dialog.FavsDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.sector.SectorFavourite;

import java.util.List;

public class ColonyListViewAdapter extends BaseListViewAdapter {

    public ColonyListViewAdapter(FavsDialog dialog, BaseActivity ctx, int layoutId, List<SectorFavourite> items) {
        super(dialog, ctx, layoutId, items);
    }

    @Override
    protected View fillView(View view, SectorFavourite item) {
        UI.typeface(view, "neo", R.id.fav_colony_name, R.id.fav_colony_lat, R.id.fav_colony_lon, R.id.fav_colony_delim1);
        // The drawable name is "av" followed by the attribute value, so an avatar value of 7 looks
        // up av7.
        UI.image(view, R.id.fav_colony_avatar, UI.getDrawableId("av" + item.attributes.get("avatar")));
        UI.text(view, R.id.fav_colony_name, item.attributes.get("name"));
        UI.text(view, R.id.fav_colony_lat, String.valueOf(item.lat));
        UI.text(view, R.id.fav_colony_lon, String.valueOf(item.lon));
        return view;
    }
}
