// Stand-in for Google Play services' Achievements: the Play Games achievements API.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {

	Intent getAchievementsIntent(GoogleApiClient client);

	PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);

	interface UpdateAchievementResult extends Result {

		String getAchievementId();
	}
}
