// Stand-in for Google Play services' Leaderboards: the Play Games leaderboards API.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {

	Intent getAllLeaderboardsIntent(GoogleApiClient client);
}
