/*
 * Adapts chat channels for a ListView. Each row shows the channel's avatar, name and time since
 * its last activity, plus a blinking green LED while it has unread content. Unread state is read
 * from a metadata entry keyed by the channel id that holds a last-read timestamp. Clicking a row
 * stores the selection and posts a channel change on the default event bus.
 */
package com.lantazo.gos.activity.status.beacons;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.Channel;
import com.lantazo.gos.logic.service.metadata.Metadata;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChannelListViewAdapter extends ArrayAdapter<Channel>
{
  int rowLayoutId;
  int selectedItem = -1;

  public ChannelListViewAdapter( WeakReference<Main> contextRef, int rowLayoutId, List<Channel> channels )
  {
    super( contextRef.get(), rowLayoutId, channels );
    this.rowLayoutId = rowLayoutId;
  }

  @Override
  public View getView( int position, View view, ViewGroup parent )
  {
    if( view == null )
    {
      view = UI.inflate( getContext(), rowLayoutId );
    }
    Channel channel = getItem( position );
    return fillView( view, channel );
  }

  View fillView( View view, Channel channel )
  {
    UI.typeface( view, "neo", R.id.channel_username, R.id.channel_prompt, R.id.channel_ago );
    UI.image( view, 
              R.id.channel_avatar, 
              UI.getDrawableId( "av" + channel.avatarId ) );
    UI.text( view, R.id.channel_username, channel.name, R.color.lightmagenta );
    // Estimates the present server time as the server time at sync plus the client time elapsed
    // since then, then subtracts the channel timestamp. For example, serverTime 1000, clientTime
    // 500, now 800 and timestamp 900 give 1000 + 300 − 900 = 400 ms ago.
    String[] ago = UI.agoString( channel.serverTime
                                 + ( System.currentTimeMillis() - channel.clientTime )
                                 - channel.timestamp );
    UI.text( view, R.id.channel_ago, ago[ 0 ] + " " + ago[ 1 ] );

    ledNotification( view, channel );

    return view;
  }

  protected void ledNotification( View view, Channel channel )
  {
    // The lookup is waited on synchronously for its single result, so drawing each row blocks
    // until the metadata arrives.
    Metadata metadata = Gos.sf().metadataService().lookupMetadata( "channel:"+channel.id.toString(), true ).toBlocking().single();

    if( metadata == null )
    {
      animate( view );
    }
    else
    {
      // A missing or unparsable value leaves lastRead at 0, so any positive channel timestamp
      // counts as unread.
      long lastRead = 0;
      try
      {
        lastRead = Long.parseLong( metadata.getValue() );
      }
      catch( Exception ignored )
      {
      }

      if( lastRead < channel.timestamp )
      {
        animate( view );
      }
      else
      {
        UI.hide( view, R.id.channel_led );
      }
    }
  }

  void animate( View view )
  {
    ImageView led = (ImageView)UI.find( view, R.id.channel_led );
    UI.show( led );
    UI.bg( led, R.drawable.led_dot_green );
    AnimationDrawable frameAnimation = (AnimationDrawable)led.getBackground();
    try
    {
      // The animation starts only when it is not already running, so rebinding a recycled row does
      // not restart it. Any exception here is swallowed, leaving the LED visible but possibly
      // still.
      if( !frameAnimation.isRunning() )
      {
        led.setLayerType( View.LAYER_TYPE_HARDWARE, null );
        frameAnimation.start();
      }
    }
    catch( Exception err )
    {
    }
  }

  public void select( int position )
  {
    selectedItem = position;
  }

  public Channel getSelected()
  {
    return getItem( selectedItem );
  }

  public static class ChannelListOnItemClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
      UI.blip();
      ChannelListViewAdapter adapter = ( (ChannelListViewAdapter)parent.getAdapter() );
      adapter.select( position );
      adapter.notifyDataSetChanged();
      Channel channel = adapter.getSelected();

      if( channel != null )
      {
        EventBus.getDefault().post( new SectorBeacons.ChangeChannel( channel ) );
      }
    }
  }
}
