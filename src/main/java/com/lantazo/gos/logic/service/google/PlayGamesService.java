/*
 * Connects to Google Play Games, opens its achievements and leaderboards screens, and unlocks
 * achievements through a queue drained by one background worker. unlockAchievement only queues
 * string resource IDs. QueueProcessor loops on exe while live is set, but drains only while
 * processing is true: onConnected sets it, while disconnect and connection suspension clear it.
 * Each ID is turned into an achievement key and skipped if the metadata store already holds that
 * key; the key is saved after a STATUS_OK result. A failed sign-in with a resolution uses request
 * code 9001, which handleActivityResult turns back into connect().
 */
package com.lantazo.gos.logic.service.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.metadata.MetadataDao;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class PlayGamesService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * This single thread runs the QueueProcessor loop for the whole life of the service.
     */
    ExecutorService exe = Executors.newSingleThreadExecutor();
    /**
     * Holds string resource IDs, not achievement keys; with no set capacity, IDs queued while
     * disconnected wait until processing resumes.
     */
    BlockingQueue<Integer> achievementQueue = new LinkedBlockingDeque<>();
    GoogleApiClient client;
    QueueProcessor processor;
    MetadataDao metadataDao;

    private PlayGamesService(WeakReference<Context> ctx, WeakReference<BaseActivity> act) {
        super(ctx, act);
        metadataDao = new MetadataDao(ctx());
        // activity() must be set at construction, since the popup view is taken from its content
        // view.
        client = new GoogleApiClient.Builder(ctx())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .setViewForPopups(activity().findViewById(android.R.id.content))
                .setGravityForPopups(Gravity.CENTER)
                .build();
        processor = new QueueProcessor();
        // The worker starts at once but idles until onConnected sets processing.
        exe.submit(processor);
    }

    public void unlockAchievement(int achievement) {
        // Never blocks the caller; the ID is turned into a key and sent later by the worker.
        achievementQueue.add(achievement);
    }

    /**
     * Uses request code 0, which handleActivityResult does not handle.
     */
    public void displayAchievements(FragmentActivity act) {
        if (client.isConnected()) {
            act.startActivityForResult(Games.Achievements.getAchievementsIntent(client), 0);
        } else {
            UI.alert(activity(), R.string.msg_play_games_error);
        }
    }

    public void displayRankings(FragmentActivity act) {
        if (client.isConnected()) {
            act.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), 0);
        } else {
            UI.alert(activity(), R.string.msg_play_games_error);
        }
    }

    /**
     * client.connect() is called on Gos.io; the outcome arrives later via onConnected or
     * onConnectionFailed.
     */
    public void connect() {
        if (!client.isConnected()) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    client.connect();
                }
            }).subscribeOn(Gos.io).subscribe(new SimpleSubscriber<Object>() {
            });
        }
    }

    public void disconnect() {
        if (client.isConnected()) {
            client.disconnect();
        }
        // Only pauses draining; the worker thread stays alive so a later connection resumes it.
        stopProcessor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnect pauses the queue, terminateProcessor ends the worker, and then the callbacks
        // are removed and the client is dropped.
        disconnect();
        terminateProcessor();
        if (client != null) {
            client.unregisterConnectionCallbacks(this);
            client.unregisterConnectionFailedListener(this);
            client = null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        System.out.println("-- PlayGames: connected");
        startProcessor();
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.out.println("-- PlayGames: reconnecting");
        // Draining pauses while the client reconnects; onConnected resumes it.
        stopProcessor();
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("-- PlayGames: failed, " + connectionResult.getErrorMessage());
        if (connectionResult.hasResolution()) {
            try {
                // 9001 is the request code of the sign-in resolution
                connectionResult.startResolutionForResult(activity(), 9001);
            } catch (Exception e) {
                // If the resolution screen cannot be started, it falls back to a plain connect
                // attempt.
                connect();
            }
        } else {
            UI.alert(activity(), R.string.msg_play_games_error);
        }
    }

    public boolean handleActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case 9001:
                // Only request 9001 with RESULT_OK reconnects; a cancelled sign-in or another
                // request code returns false, so the caller can route the result elsewhere.
                if (responseCode == activity().RESULT_OK) {
                    connect();
                    return true;
                }
        }
        return false;
    }

    public static PlayGamesService getInstance(WeakReference<Context> ctx, WeakReference<BaseActivity> act) {
        return new PlayGamesService(ctx, act);
    }

    void stopProcessor() {
        processor.processing = false;
    }

    void startProcessor() {
        processor.processing = true;
    }

    void terminateProcessor() {
        processor.processing = false;
        processor.live = false;
        // shutdownNow interrupts the worker, cutting short a poll or sleep, and live=false then
        // ends its loop.
        exe.shutdownNow();
    }

    private class QueueProcessor implements Runnable, ResultCallback<Achievements.UpdateAchievementResult> {
        /**
         * Volatile because other threads write these flags while the worker thread reads them.
         */
        volatile boolean live = true;
        volatile boolean processing = false;

        @Override
        public void run() {
            while (live) {
                try {
                    if (processing) {
                        // Waits up to 1000 ms for an ID, and the finally block always sleeps
                        // another 1000 ms. Each pass therefore takes at least a second, so at most
                        // about one achievement is sent per second.
                        Integer achievement = achievementQueue.poll(1000, TimeUnit.MILLISECONDS);
                        if (achievement != null) {
                            String key = UI.getString(ctx(), achievement);
                            // achievements already unlocked are remembered in the metadata store
                            if (metadataDao.lookup(key) == null) {
                                System.out.println("-- PlayGames: processing achievement " + key);
                                // The result comes back asynchronously to onResult, which records
                                // the key only on success.
                                Games.Achievements.unlockImmediate(client, key).setResultCallback(this);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pause(1000);
                }
            }
        }

        @Override
        public void onResult(Achievements.UpdateAchievementResult result) {
            int status = result.getStatus().getStatusCode();
            String key = result.getAchievementId();
            // Only STATUS_OK stores the key with the value "true"; a failure leaves it unrecorded,
            // so queuing the same achievement again retries it.
            if (status == GamesStatusCodes.STATUS_OK) {
                try {
                    metadataDao.save(key, Boolean.TRUE.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Swallows interruption; the loop then rechecks live to decide whether to stop.
         */
        void pause(long pause) {
            try {
                Thread.sleep(pause);
            } catch (Exception e) {
            }
        }
    }
}
