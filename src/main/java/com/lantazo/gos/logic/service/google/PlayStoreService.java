/*
 * Wraps the in-app billing helper so that store work happens only after setup succeeds. On a
 * successful setup, onIabSetupFinished sets the connected flag, registers a receiver for purchase
 * updates and posts PlayStoreConnected on the event bus. queryInventory emits owned SKUs on
 * Gos.io. The purchase flow is started from the activity, and its results come back through
 * handleActivityResult. Every store operation silently does nothing while connected is false.
 */
package com.lantazo.gos.logic.service.google;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.store.IabBroadcastReceiver;
import com.lantazo.gos.core.store.IabHelper;
import com.lantazo.gos.core.store.IabResult;
import com.lantazo.gos.logic.service.Service;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PlayStoreService extends Service implements IabHelper.OnIabSetupFinishedListener, IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Volatile because the setup callback writes it while queryInventory reads it on Gos.io.
     */
    volatile boolean connected = false;
    IabHelper client;
    IabBroadcastReceiver receiver;

    private PlayStoreService(WeakReference<Context> ctx, WeakReference<BaseActivity> act) {
        super(ctx, act);
        client = new IabHelper(ctx(), getKey());
        client.enableDebugLogging(true);
    }

    public Observable<String> queryInventory(final List<String> skus) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> sub) {
                if (!connected) {
                    // When not connected, subscribers get an empty completion rather than an
                    // error.
                    sub.onCompleted();
                } else {
                    try {
                        for (String sku : client.queryInventory(false, skus).getAllOwnedSkus()) {
                            sub.onNext(sku);
                        }
                        sub.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The real exception is only printed; subscribers receive the
                        // illegal_state_exception field instead.
                        sub.onError(illegal_state_exception);
                    }
                }
            }
        }).subscribeOn(Gos.io);
    }

    public void initPurchaseFlow(String sku, Integer requestCode, IabHelper.OnIabPurchaseFinishedListener listener) {
        if (connected) {
            // flagEndAsync runs before launching so the helper does not refuse a new flow while an
            // earlier, unfinished one is still marked as running.
            client.flagEndAsync();
            client.launchPurchaseFlow(activity(), sku, requestCode, listener);
        }
    }

    public void finishPurchaseFlow() {
        if (connected) {
            client.flagEndAsync();
        }
    }

    public void connect() {
        if (!connected) {
            // Setup is asynchronous; the result arrives in onIabSetupFinished.
            client.startSetup(this);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            connected = false;
            System.out.println("-- PlayStore: can't connect");
        } else {
            connected = true;
            System.out.println("-- PlayStore: connected");
            // The receiver is created only on success, which is why onDestroy checks it for null
            // before unregistering.
            receiver = new IabBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            ctx().registerReceiver(receiver, filter);
            // Listeners can wait for this event before querying inventory or buying.
            EventBus.getDefault().post(new PlayStoreConnected());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (client != null) {
            client.dispose();
            connected = false;
        }
        if (receiver != null) {
            ctx().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Returns true when the helper consumed the result of its own purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int response, Intent intent) {
        return client.handleActivityResult(requestCode, response, intent);
    }

    public static PlayStoreService getInstance(WeakReference<Context> ctx, WeakReference<BaseActivity> act) {
        return new PlayStoreService(ctx, act);
    }

    /**
     * The helper takes this key in the constructor to check purchase signatures.
     */
    String getKey() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

    @Override
    public void receivedBroadcast() {
    }

    /**
     * A marker event with no data, posted once setup succeeds.
     */
    public static class PlayStoreConnected extends Event {
    }
}
