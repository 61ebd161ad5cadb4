/*
 * Adapts beacon messages for a ListView, drawing each row with the sender name and message and
 * remembering the row the user picked. Beacons are accepted only in increasing timestamp order,
 * which keeps the list sorted so the spam check and per-colony lookup can read the newest items
 * from the tail. The nested click listener stores the selection and posts a display request on the
 * default event bus.
 */
package com.lantazo.gos.activity.status.beacons;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.Beacon;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BeaconListViewAdapter extends ArrayAdapter<Beacon>
{
  static final UUID admin_id = UUID.fromString( "cf45fd98-172b-4683-b794-2f0c2045119d" );

  int rowLayoutId;
  int selectedItem = -1;

  public BeaconListViewAdapter( WeakReference<Main> contextRef, int rowLayoutId, List<Beacon> beaconList )
  {
    super( contextRef.get(), rowLayoutId, beaconList );
    this.rowLayoutId = rowLayoutId;
  }

  @Override
  public View getView( int position, View view, ViewGroup parent )
  {
    if( view == null )
    {
      view = UI.inflate( getContext(), rowLayoutId );
    }

    Beacon beacon = getItem( position );
    return fillView( view, beacon );
  }

  View fillView( View view, Beacon beacon )
  {
    UI.typeface( view, "neo", R.id.beacon_username, R.id.beacon_prompt, R.id.beacon_value );

    // Names from the colony equal to admin_id get a different color from all other senders.
    if( beacon.colonyId.equals( admin_id ) )
    {
      UI.text( view, R.id.beacon_username, beacon.username, R.color.lightpink );
    }
    else
    {
      UI.text( view, R.id.beacon_username, beacon.username, R.color.lightmagenta );
    }
    UI.text( view, R.id.beacon_value, beacon.message );

    return view;
  }

  public void select( int position )
  {
    selectedItem = position;
  }

  public Beacon getSelected()
  {
    return getItem( selectedItem );
  }

  /**
   * Rejects any beacon that is not strictly newer than the last one, so repeated or late
   * deliveries are dropped. For example, with a last timestamp of 100, an incoming 100 is ignored
   * and 101 is appended. It is synchronized so concurrent adds compare against a consistent tail.
   */
  public synchronized void add( Beacon beacon )
  {
    Beacon lastItem = null;
    if( getCount() > 0 )
    {
      lastItem = getItem( getCount() - 1 );
    }
    if( lastItem == null || lastItem.timestamp < beacon.timestamp )
    {
      super.add( beacon );
    }
  }

  public LinkedList<Beacon> getColonyBeacons( UUID colonyId )
  {
    LinkedList<Beacon> beacons = new LinkedList<Beacon>();
    for( int k = 0; k < getCount(); k++ )
    {
      Beacon beacon = getItem( k );
      if( beacon.colonyId.equals( colonyId ) )
      {
        beacons.add( beacon );
      }
      // Trimming from the front inside the loop keeps at most the ten latest matching beacons.
      while( beacons.size() > 10 )
      {
        beacons.removeFirst();
      }
    }
    return beacons;
  }

  public boolean isSpamming( UUID colonyId )
  {
    // True only when the last five beacons all come from the given colony, and always false with
    // fewer than five items. With a count of 7, positions 2 through 6 are checked.
    if( getCount() >= 5 )
    {
      int spam = 5;
      boolean result = true;
      while( spam > 0 )
      {
        Beacon beacon = getItem( getCount() - spam );
        result = result & beacon.colonyId.equals( colonyId );
        spam--;
      }
      return result;
    }
    return false;
  }

  public static class BeaconListOnItemClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
      UI.click();
      BeaconListViewAdapter adapter = ( (BeaconListViewAdapter)parent.getAdapter() );
      adapter.select( position );
      adapter.notifyDataSetChanged();
      Beacon beacon = adapter.getSelected();
      if( beacon != null )
      {
        EventBus.getDefault().post( new SectorBeacons.DisplayBeacon( beacon ) );
      }
    }
  }
}
