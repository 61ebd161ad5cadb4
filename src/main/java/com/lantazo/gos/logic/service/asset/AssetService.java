/*
 * Wraps the asset connector: loadTile turns a blocking tile load into an RxJava Observable
 * subscribed on Gos.io, and displayAsset forwards straight to the connector.
 */
package com.lantazo.gos.logic.service.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.logic.connector.AssetResourceConnector;
import com.lantazo.gos.logic.service.Service;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class AssetService extends Service {

    AssetResourceConnector connector;

    private AssetService(WeakReference<Context> ctx) {
        super(ctx);
        this.connector = AssetResourceConnector.getInstance(ctx());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Emits at most one TileBitmap, with the given id and the URL for the same coordinates, then
     * completes; a null bitmap means completion without an item.
     */
    public Observable<TileBitmap> loadTile(long id, int sector, int zoom, int x, int y) {
        return Observable.create(new Observable.OnSubscribe<TileBitmap>() {
            @Override
            public void call(Subscriber<? super TileBitmap> subscriber) {
                Bitmap bm = connector.loadTile(sector, zoom, x, y);
                if (bm != null) {
                    subscriber.onNext(new TileBitmap(id, bm, connector.url(sector, zoom, x, y)));
                }
                subscriber.onCompleted();
            }
        }).onBackpressureDrop(new Action1<TileBitmap>() {
            @Override
            public void call(TileBitmap item) {
                // Runs for each item dropped under backpressure; recycling releases the bitmap's
                // pixel memory and the null marks the item as spent.
                item.bitmap.recycle();
                item.bitmap = null;
            }
        }).subscribeOn(Gos.io);
    }

    public void displayAsset(String resourceName, ImageView imageView) {
        connector.displayAsset(resourceName, imageView);
    }

    /**
     * Builds a new instance on every call rather than sharing one.
     */
    public static AssetService getInstance(WeakReference<Context> ctx) {
        return new AssetService(ctx);
    }
}
