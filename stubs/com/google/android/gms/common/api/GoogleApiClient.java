// Stand-in for Google Play services' GoogleApiClient: the connection to Google's services.
// Nothing can be reached here, so the built client stays disconnected and calls no callback.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

/**
 * Builds, through a Builder that discards every argument, a client whose connect and disconnect do
 * nothing, unlike Play services, whose builder passes the added APIs, scopes and callbacks to the
 * client.
 */
public abstract class GoogleApiClient {

	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract void unregisterConnectionCallbacks(ConnectionCallbacks callbacks);

	public abstract void unregisterConnectionFailedListener(OnConnectionFailedListener listener);

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setViewForPopups(View view) {
			return this;
		}

		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		public GoogleApiClient build() {
			return new DisconnectedClient();
		}
	}

	static final class DisconnectedClient extends GoogleApiClient {

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
		}

		@Override
		public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		}
	}
}
