// Stand-in for Google Play services' Games: entry point of the Play Games APIs.
// No server is reached: an unlock succeeds only on a connected client (never the stand-in one),
// and the result is handed to the callback at once.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	/** Status code of an unlock asked for on a client that is not connected. */
	static final int STATUS_NOT_CONNECTED = 1;

	public static final Api API = new Api();

	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Achievements Achievements = new LocalAchievements();

	public static final Leaderboards Leaderboards = new LocalLeaderboards();

	private Games() {
	}

	static final class LocalAchievements implements Achievements {

		@Override
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent();
		}

		@Override
		public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
			int code = (client != null && client.isConnected()) ? GamesStatusCodes.STATUS_OK : STATUS_NOT_CONNECTED;
			return new Unlock(new Status(code), id);
		}
	}

	static final class Unlock extends PendingResult<Achievements.UpdateAchievementResult> implements Achievements.UpdateAchievementResult {

		private final Status status;
		private final String id;

		Unlock(Status status, String id) {
			this.status = status;
			this.id = id;
		}

		@Override
		public void setResultCallback(ResultCallback<? super Achievements.UpdateAchievementResult> callback) {
			callback.onResult(this);
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public String getAchievementId() {
			return id;
		}
	}

	static final class LocalLeaderboards implements Leaderboards {

		@Override
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent();
		}
	}
}
