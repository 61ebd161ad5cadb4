/*
 * Lists a sector's favourites in two lists, kind 0 for colonies and kind 1 for sites, each filled
 * from a separate sector-service stream. A DisplayFavs event opens the dialog only when it is not
 * already showing. It saves the event, pauses map rendering, then loads both lists from the sector
 * id in the event's payload. Both dismiss and cancel resume map rendering.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.os.Bundle;
import android.widget.ListView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.ExploreActivity;
import com.lantazo.gos.activity.explore.map.dialog.adapter.BaseListViewAdapter;
import com.lantazo.gos.activity.explore.map.dialog.adapter.ColonyListViewAdapter;
import com.lantazo.gos.activity.explore.map.dialog.adapter.SiteListViewAdapter;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.sector.SectorFavourite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavsDialog extends EventAwareDialog<ObjectsContainer.DisplayFavs> {

  /**
   * The list views and adapters are created in onCreate over empty lists and filled only by
   * displayFavourites.
   */
  ListView colonyList;
  ColonyListViewAdapter colonyListAdapter;

  ListView siteList;
  SiteListViewAdapter siteListAdapter;

  public FavsDialog( WeakReference<? extends BaseActivity> ctx ) {
    super( ctx, R.style.dialog, R.layout.main_map_favs_dialog );
  }


  @Override protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    colonyList = (ListView) UI.find( this, R.id.favs_colony_list );
    colonyListAdapter = new ColonyListViewAdapter( this, ctx(), R.layout.main_map_favs_dialog_colony_row, new ArrayList<SectorFavourite>() );
    colonyList.setAdapter( colonyListAdapter );
    colonyList.setOnItemClickListener( new BaseListViewAdapter.ListOnItemClickListener() );

    siteList = (ListView) UI.find( this, R.id.favs_site_list );
    siteListAdapter = new SiteListViewAdapter( this, ctx(), R.layout.main_map_favs_dialog_site_row, new ArrayList<SectorFavourite>() );
    siteList.setAdapter( siteListAdapter );
    siteList.setOnItemClickListener( new BaseListViewAdapter.ListOnItemClickListener() );

    UI.typeface( this, "neo", R.id.favs_colony_header, R.id.favs_site_header );
  }


  @Override public void show() {
    // Without this guard, a second show while visible would run both loads again and add duplicate
    // rows.
    if ( !isShowing() ) {
      super.show();
      displayFavourites();
    }
  }


  @Override public void reset() {
    // Clears both lists and hides both headers, since a header is shown again only when its list
    // comes back empty.
    super.reset();
    colonyListAdapter.clear();
    siteListAdapter.clear();
    UI.hide( this, R.id.favs_colony_header );
    UI.hide( this, R.id.favs_site_header );
  }

  public void onEventMainThread( ObjectsContainer.DisplayFavs event ) {
    if ( !isShowing() ) {
      // The event must be saved before show(), because displayFavourites reads the sector id from
      // the saved event's payload.
      save( event );
      ctx().emit( new ExploreActivity.PauseMapRender() );
      show();
    }
  }


  @Override public void dismiss() {
    // Map rendering paused on open resumes whether the dialog closes by dismiss or by cancel.
    ctx().emit( new ExploreActivity.ResumeMapRender() );
    super.dismiss();
  }


  @Override public void cancel() {
    ctx().emit( new ExploreActivity.ResumeMapRender() );
    super.cancel();
  }


  void displayFavourites() {
    // Disables per-add refreshes, so each list redraws once, in its onCompleted.
    colonyListAdapter.setNotifyOnChange( false );
    siteListAdapter.setNotifyOnChange( false );
    int sectorId = event.getPayload();

    // favourite kind 0: colonies
    Gos.sf().sectorService()
      .getSectorFavourites( sectorId, 0 )
      .observeOn( Gos.main )
      .subscribe( new SimpleSubscriber<SectorFavourite>() {
        @Override public void onNext( SectorFavourite favourite ) {
          colonyListAdapter.add( favourite );
        }

        @Override public void onCompleted() {
          super.onCompleted();
          colonyListAdapter.notifyDataSetChanged();
          // The header appears only when the stream ended with no rows. Zero colony favourites
          // give a count of 0, so the colony header becomes visible.
          if ( colonyListAdapter.getCount() == 0 ) UI.show( FavsDialog.this, R.id.favs_colony_header );
        }
      } );

    // favourite kind 1: sites
    Gos.sf().sectorService()
      .getSectorFavourites( sectorId, 1 )
      .observeOn( Gos.main )
      .subscribe( new SimpleSubscriber<SectorFavourite>() {
        @Override public void onNext( SectorFavourite favourite ) {
          siteListAdapter.add( favourite );
        }

        @Override public void onCompleted() {
          super.onCompleted();
          siteListAdapter.notifyDataSetChanged();
          // The same rule applies to the sites list: its header shows only when no site favourite
          // arrived.
          if ( siteListAdapter.getCount() == 0 ) UI.show( FavsDialog.this, R.id.favs_site_header );
        }
      } );
  }

}
