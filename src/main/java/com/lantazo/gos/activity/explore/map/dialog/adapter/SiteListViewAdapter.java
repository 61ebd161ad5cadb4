/*
 * Binds one favourite-site row, setting the fonts, the coordinates, and a header text and image
 * chosen from the favourite's numeric type attribute.
 */
package com.lantazo.gos.activity.explore.map.dialog.adapter;

import android.view.View;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.dialog.FavsDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.sector.SectorFavourite;

import java.util.List;

public class SiteListViewAdapter extends BaseListViewAdapter {

    public SiteListViewAdapter(FavsDialog dialog, BaseActivity ctx, int layoutId, List<SectorFavourite> items) {
        super(dialog, ctx, layoutId, items);
    }

    @Override
    protected View fillView(View view, SectorFavourite item) {
        // setup fonts
        UI.typeface(view, "neo", R.id.fav_site_header, R.id.fav_site_lon, R.id.fav_site_lat, R.id.fav_site_delim1);
        // fill lon/lat
        UI.text(view, R.id.fav_site_lon, String.valueOf(item.lon));
        UI.text(view, R.id.fav_site_lat, String.valueOf(item.lat));
        // setup contents
        int type = Integer.parseInt(item.attributes.get("type"));
        // Types 0 to 4 match the header and image choices in SiteDialog, without the info text.
        // Any other value leaves the header and image as the row view already had them.
        switch (type) {
            case 0:
                updateHeader(view, R.string.map_site, R.drawable.bg_site);
                break;
            case 1:
                updateHeader(view, R.string.map_ship_1, R.drawable.bg_ship_1);
                break;
            case 2:
                updateHeader(view, R.string.map_ship_2, R.drawable.bg_ship_2);
                break;
            case 3:
                updateHeader(view, R.string.map_ship_3, R.drawable.bg_ship_3);
                break;
            case 4:
                updateHeader(view, R.string.map_ship_4, R.drawable.bg_ship_4);
                break;
        }
        return view;
    }

    // updates header text and image of the row
    void updateHeader(View view, int header, int imgId) {
        UI.text(view, R.id.fav_site_header, header);
        UI.image(view, R.id.fav_site_img, imgId);
    }
}
