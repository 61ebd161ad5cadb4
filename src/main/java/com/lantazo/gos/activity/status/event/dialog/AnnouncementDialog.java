/*
 * Shows a server-provided announcement in a dialog: show opens the dialog, then
 * displayAnnouncement fetches the body by id through the colony service, moves to the main thread
 * and writes the Base64-decoded text into the body view.
 */
package com.lantazo.gos.activity.status.event.dialog;

import android.util.Base64;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class AnnouncementDialog extends AbstractDialog {
	
	public AnnouncementDialog(WeakReference<? extends BaseActivity> ctx ) {
		super( ctx, R.style.dialog, R.layout.main_status_events_announcement_dialog );
		
		init();
	}
	
	/**
	 * Sets fonts on the header and body views; it is called from the constructor once the layout
	 * is in place.
	 */
	void init() {
		UI.typeface( this, "mono", R.id.announcement_header );
		UI.typeface( this, "neo", R.id.announcement_body );
	}
	
	/**
	 * Calls made while the dialog is visible are ignored, so a second id does not replace the one
	 * already loading.
	 */
	public void show( final UUID announcementId ) {
		// only show if not already visible
		if( !this.isShowing() ) {
			super.show();
			
			displayAnnouncement( announcementId );
		}
	}
	
	void displayAnnouncement( final UUID announcementId ) {
		Gos.sf()
				.colonyService()
				.getAnnouncement( announcementId )
				.observeOn( Gos.main )
				.subscribe( new SimpleSubscriber<String>() {
					@Override
					public void onNext( String body ) {
						// body is encoded in Base64; decode it first
						byte[] decoded = Base64.decode( body, Base64.DEFAULT );
						body = new String( decoded );
						// display the result
						UI.text( AnnouncementDialog.this, R.id.announcement_body, body );
					}
				} );
	}

} // class
