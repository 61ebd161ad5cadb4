/*
 * Shared base for the favourites list adapters. It holds weak references to the favourites dialog
 * and the activity, and its click listener centres the map on the tapped favourite and then closes
 * the dialog.
 */
package com.lantazo.gos.activity.explore.map.dialog.adapter;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.lantazo.gos.activity.explore.map.dialog.FavsDialog;
import com.lantazo.gos.activity.explore.map.gl.MarsMapView;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.view.DialogAwareArrayAdapter;
import com.lantazo.gos.game.domain.sector.SectorFavourite;

import java.util.List;

public abstract class BaseListViewAdapter extends DialogAwareArrayAdapter<SectorFavourite, FavsDialog> {

    public BaseListViewAdapter(FavsDialog dialog, BaseActivity ctx, int rowLayoutId, List<SectorFavourite> items) {
        super(Ref.weak(dialog), Ref.weak(ctx), rowLayoutId, items);
    }

    /**
     * The listener casts parent.getAdapter() to this class, so it only fits lists backed by a
     * BaseListViewAdapter subclass. notifyDataSetChanged redraws the rows after the selection
     * changes, and a null selection leaves the map and the dialog alone.
     */
    public static class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UI.click();
            BaseListViewAdapter adapter = (BaseListViewAdapter) parent.getAdapter();
            adapter.select(position);
            adapter.notifyDataSetChanged();
            // jump to selected location
            SectorFavourite clocation = adapter.getSelected();
            if (clocation != null) {
                adapter.ctx().emit(new MarsMapView.JumpToLocation(Pair.create(clocation.lon, clocation.lat)));
                // ... and close the favourites dialog
                adapter.dialog().cancel();
            }
        }
    }
}
