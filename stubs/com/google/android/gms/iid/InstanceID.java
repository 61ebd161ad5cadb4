// Stand-in for Google Play services' InstanceID: hands out registration tokens.
// The real token comes from Google's servers; this one is derived, with no network, from the
// context's package name, the sender id and the scope, so it is stable for one app and sender.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID {

	private final Context context;

	private InstanceID(Context context) {
		this.context = context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty()) {
			throw new IOException("no sender id");
		}
		String seed = context.getPackageName() + "/" + authorizedEntity + "/" + scope;
		return "local-" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}
}
