/*
 * Fetches images (named assets and map tiles) from the tile server base URL, with no service
 * segment, through the global Universal Image Loader. The first getInstance call builds the
 * connector, and its constructor configures that loader, so displayAsset and loadTile both depend
 * on this setup. url only builds the tile address and loads nothing. All three resolve their
 * templates through the inherited URL cache.
 */
package com.lantazo.gos.logic.connector;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.lantazo.gos.R;
import com.lantazo.gos.core.util.UriTemplate;

import java.net.URI;

public class AssetResourceConnector extends AbstractResourceConnector {

	private static AssetResourceConnector instance;
	/**
	 * Four placeholders, which UriTemplate.expand fills in the order sector, zoom, x, y.
	 */
	final String getTileUrl = "/map/{sector}/{zoom}/{x}/{y}";
	final String getAssetUrl = "/static/{assetid}";

	private AssetResourceConnector(Context context, Resources resources) {
		super(resources.getString(R.string.tile_server_base_url));
		initImageLoader(context);
	}

	/**
	 * Initialises the process-wide ImageLoader singleton: images are kept on disk only, not in
	 * memory, and decoded unscaled as ARGB_8888.
	 */
	void initImageLoader(Context context){


		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.NONE)
				.resetViewBeforeLoading(false)
				.build();



		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(6)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024) //100mb
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(options)
				.build();


		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	public void displayAsset(String assetId, ImageView imageView){
		// The asset id fills {assetid}, and displayImage loads the image into the wrapped view
		// asynchronously.
		URI uri = new UriTemplate(getUrl(getAssetUrl)).expand(assetId);
		ImageLoader.getInstance().displayImage(uri.toString(), new ImageViewAware(imageView));
	}

	/**
	 * One target size shared by every tile load.
	 */
	static ImageSize _256_256 = new ImageSize(256, 256);

	public Bitmap loadTile(int sector, int zoom, int x, int y){
		// Negative coordinates return null without making a request; for example x = -1, y = 3
		// yields null.
		if (x < 0 || y < 0 ) return null;
		URI uri = new UriTemplate(getUrl(getTileUrl)).expand(sector, zoom, x, y);
		// loadImageSync is synchronous, so the calling thread blocks until the bitmap is loaded or
		// the load fails.
		return ImageLoader.getInstance().loadImageSync(uri.toString(), _256_256, null);
	}

	/**
	 * Builds the same tile URL as loadTile but loads nothing, and unlike loadTile it does not
	 * reject negative coordinates.
	 */
	public String url(int sector, int zoom, int x, int y){
		URI uri = new UriTemplate(getUrl(getTileUrl)).expand(sector, zoom, x, y);
		return uri.toString();
	}

	/**
	 * Only the first Context is used: it configures the loader and supplies the resources.
	 */
	public static AssetResourceConnector getInstance(Context context) {

		if(instance==null){
			instance = new AssetResourceConnector(context, context.getResources());
		}
		return instance;
	}

}
