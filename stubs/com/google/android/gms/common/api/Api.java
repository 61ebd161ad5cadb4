// Stand-in for Google Play services' Api: a token naming a service a client may be built for.
package com.google.android.gms.common.api;

public final class Api {

	public Api() {
	}
}
