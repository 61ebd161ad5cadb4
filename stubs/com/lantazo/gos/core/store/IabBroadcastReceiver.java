// Stand-in for the in-app billing helper's IabBroadcastReceiver: passes the store's
// "purchases updated" broadcast on to a listener.
package com.lantazo.gos.core.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.receivedBroadcast();
		}
	}

	public interface IabBroadcastListener {

		void receivedBroadcast();
	}
}
