/*
 * Shows the progress of a running exploration or mech attack, and lets the player cancel it from a
 * button inside the dialog. Progress arrives as ExploreProgress events on the main thread and
 * passes to the base progress dialog, and invalidate then decides whether the cancel button
 * appears. A touch on the button sends the matching cancel request to the sector service. The
 * reply either refreshes the map objects and closes the dialog, or shows a retryable error.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractProgressDialog;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ExploreProgressDialog extends AbstractProgressDialog<ExploreProgressDialog.ExploreProgress> {

  /**
   * Carries what a cancel acts on. The target-only constructor gives type 0 (exploration) with no
   * fleet, and the fleet constructor gives type 1 (attack). The size and pair pass unchanged to
   * Main.ProgressEvent.
   */
  public static class ExploreProgress extends Main.ProgressEvent {
    public int type;
    public UUID target;
    public UUID fleet;

    public ExploreProgress( UUID target, int size, Pair<Long, Integer> pair ) { this( 0, target, null, size, pair ); }
    public ExploreProgress( UUID target, UUID fleet, int size, Pair<Long, Integer> pair ) { this( 1, target, fleet, size, pair ); }

    public ExploreProgress( int type, UUID target, UUID fleet, int size, Pair<Long, Integer> pair ) {
      super( size, pair );
      this.type = type;
      this.target = target;
      this.fleet = fleet;
    }
  }

  /**
   * Built over the dialog's image and text views, and hidden until invalidate finds that the
   * current event can be cancelled.
   */
  protected ImageButton cancel;


  public ExploreProgressDialog( WeakReference<? extends BaseActivity> ctx ) {
    super( ctx, R.layout.dialog_progress_explore );
    cancel = new ImageButton(
      (ImageView) findViewById( R.id.progress_button_cancel_img ),
      (TextView) findViewById( R.id.progress_button_cancel_txt ) );
    // Starts hidden, so the button is not shown before any event has been checked.
    cancel.hide();
  }


  @Override protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    UI.typeface( this, "neo", R.id.progress_button_cancel_txt );
  }


  @Override protected void reset() {
    super.reset();
    // Hides the button again, so a button shown for the previous event does not carry over.
    cancel.hide();
  }


  public void onEventMainThread( ExploreProgress event ) { super.handleEvent( event ); }


  @Override protected void invalidate( Main.ProgressEvent event ) {
    super.invalidate( event );
    // Type 0 always shows the button, while type 1 needs a fleet. For example,
    // ExploreProgress(target, null, size, pair) makes type 1 with a null fleet, so the button
    // stays hidden.
    if ( this.event.type == 0 || this.event.fleet != null ) {
      cancel.show();
    }
  }


  @Override protected void handleScreenTouch( MotionEvent event ) {
    // Re-measures the button on each touch before hit-testing it, and only ACTION_DOWN can trigger
    // a cancel.
    cancel.measure( true );
    if ( getAction( event ) == MotionEvent.ACTION_DOWN ) {
      if ( cancel.isSelected( event ) ) {
        // The event type chooses the endpoint: type 0 cancels the exploration and anything else
        // cancels the attack.
        if ( this.event.type == 0 ) cancelExploration();
        else cancelAttack();
      }
    }
  }


  void cancelExploration() {
    // Marks the button as selected and shows a connecting message while the request runs. One of
    // the two reply listeners deselects the button later.
    cancel.select();
    alert( R.string.msg_connecting );
    Gos.sf().sectorService()
      .cancelExploration( this.event.target )
      .observeOn( Gos.main )
      .subscribe( new SimpleSubscriber<ResponseMessage>() {
        @Override public void onNext( ResponseMessage msg ) {
          // Any status other than 200 is sent through onError, so every failure ends in the same
          // retryable alert.
          if ( msg.status != 200 ) {
            onError( new IllegalStateException() );
          } else {
            ctx().emit( new ObjectsContainer.RefreshSite() );
            showInfo( R.string.msg_exploration_aborted );
          }
        }

        @Override public void onError( Throwable e ) {
          super.onError( e );
          UI.error();
          showAlert( R.string.msg_cant_connect );
        }
      } );
  }


  void cancelAttack() {
    cancel.select();
    alert( R.string.msg_connecting );
    Gos.sf().sectorService()
      .cancelAttack( this.event.target )
      .observeOn( Gos.main )
      .subscribe( new SimpleSubscriber<ResponseMessage>() {
        @Override public void onNext( ResponseMessage msg ) {
          if ( msg.status != 200 ) {
            onError( new IllegalStateException() );
          } else {
            ctx().emit( new ObjectsContainer.RefreshColony() );
            showInfo( R.string.mechs_attack_aborted );
          }
        }

        @Override public void onError( Throwable e ) {
          super.onError( e );
          UI.error();
          showAlert( R.string.msg_cant_connect );
        }
      } );
  }


  /**
   * Dismissing this alert deselects the button and dismisses the dialog given to the listener, but
   * does not cancel this progress dialog, so the player can try again.
   */
  void showAlert( int msgId ) {
    alert( msgId, true, new DialogInterface.OnCancelListener() {
      @Override public void onCancel( DialogInterface dialog ) {
        cancel.deselect();
        dialog.dismiss();
      }
    } );
  }


  /**
   * After a successful cancel, dismissing the info also calls cancel() on this progress dialog,
   * which closes it.
   */
  void showInfo( int msgId ) {
    info( msgId, new DialogInterface.OnCancelListener() {
      @Override public void onCancel( DialogInterface dialog ) {
        cancel.deselect();
        dialog.dismiss();
        cancel();
      }
    } );
  }

}
