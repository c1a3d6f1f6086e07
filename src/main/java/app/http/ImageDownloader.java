/*
 * Loads images for views and callbacks from a memory cache, a file cache or the network, and turns
 * a source url plus target size into the url actually fetched. Public entry points wrap their
 * arguments in a RequestInfo. submitRequest derives the request's key with buildImageUrl, then
 * either starts an ImageLoadTask on a fixed pool of 15 threads or queues the request behind the
 * load already running for that key. The load and thumbnail tasks hand results to callbacks only
 * through a Handler, as message codes 2 (result), 1 (progress or failure) and 3 (decoded). The
 * static key, waiter and url maps exist only once getInstance has run, and every change to them
 * happens while holding the loadingKeys lock.
 */
package app.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import app.image.cache.BitmapMemoryCache;
import app.image.cache.ImageFileCache;
import app.image.cache.ImageHostList;
import media.store.BlogPrefs;

import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileDecoder;
import com.quarorix.in.util.TaskExecutor;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ResultListener itself, so decode notices from the view loader are forwarded to the
 * handler thread as message code 3.
 */
public class ImageDownloader implements ResultListener {
	/**
	 * Used as the height in buildImageUrl whenever cropToFit is set; because it is public and not
	 * final, a change affects every key built afterwards.
	 */
	public static int defaultMaxSize = 1280;
	/**
	 * Holds keys and source urls whose last load produced nothing, at most 1000 each with least
	 * recently used eviction. A later successful load removes the entry.
	 */
	private static LruCache<String, String> failedKeys = new LruCache<String, String>(1000);
	private static LruCache<String, String> failedUrls = new LruCache<String, String>(1000);
	private static ImageDownloader instance;
	/**
	 * Holds requests that arrived while their key was already loading. It is a plain HashMap, so
	 * it is only read or changed under the loadingKeys lock.
	 */
	private static Map<String, List<RequestInfo>> waitingRequests;

	/**
	 * Maps a source url to the key of its running load; the entry is removed when that load
	 * finishes.
	 */
	private static Map<String, String> keyByUrl;

	private Pattern resourcePattern;

	private BlogPrefs settings;

	/**
	 * Holds the keys with an ImageLoadTask in flight. This list is also the monitor that guards
	 * all three shared maps.
	 */
	private static List<String> loadingKeys;

	private BitmapMemoryCache memoryCache;

	private ImageFileCache diskCache;

	private ViewDrawableLoader viewLoader;
	private Handler handler;
	private ExecutorService threadPool;

	private Executor workExecutor;

	/**
	 * buildImageUrl multiplies requested sizes by this display density, so the sizes callers pass
	 * are scaled to pixels before being put into the url.
	 */
	private float density;

	private ImageDownloader(Context context) {
		resourcePattern = Pattern.compile("^resource://(\\w*)");

		settings = new BlogPrefs(context);
		threadPool = Executors.newFixedThreadPool(15);
		workExecutor = TaskExecutor.executor;
		memoryCache = BitmapMemoryCache.getInstance(context);
		diskCache = ImageFileCache.getInstance(context);
		viewLoader = ViewDrawableLoader.getInstance(context);

		// The handler is bound to the creating thread's looper if that thread has one, otherwise
		// to the main looper, so callbacks run on that looper's thread.
		if (Looper.myLooper() == null) {
			handler = new MainThreadHandler(Looper.getMainLooper());
		} else {
			handler = new MainThreadHandler(Looper.myLooper());
		}

		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The .gif suffix and the current save setting select which cached file is returned; no
	 * download happens here.
	 */
	public File getCacheFile(String url, int w, int h) {
		boolean isGif = url.endsWith(".gif");
		boolean savePhoto = shouldSaveImage();
		return this.diskCache.getCacheFile(url, w, h, savePhoto, isGif);
	}

	/**
	 * A zero width or height collapses both to 0, the size under which unsized entries are cached.
	 * Only http urls consult the save setting, as in getBitmapInternal, so both look up the same
	 * entry. A recycled bitmap is evicted and reported as null.
	 */
	public Bitmap getMemoryBitmap(String url, int w, int h) {
		if ((w == 0) || (h == 0)) {
			w = 0;
			h = 0;
		}

		if (url != null) {
			url = url.trim();
		}

		boolean savePhoto = false;
		if (url.startsWith("http://")) {
			savePhoto = shouldSaveImage();
		}

		Drawable image = this.memoryCache.getBitmap(url, w, h, savePhoto);

		Log.v("ImageDownloader", "from memroy:" + image);

		if ((image != null) && ((image instanceof BitmapDrawable))) {
			Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
			if (!bitmap.isRecycled()) {
				return bitmap;
			}
			this.memoryCache.removeBitmap(url, w, h, savePhoto);
		}

		return null;
	}

	/**
	 * The shared collections are created together with the first instance. The context of the
	 * first call is the one kept, and later contexts are ignored.
	 */
	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader(context);
			loadingKeys = new CopyOnWriteArrayList<String>();
			waitingRequests = new HashMap<String, List<RequestInfo>>();
			keyByUrl = new ConcurrentHashMap<String, String>();
		}
		return instance;
	}

	/**
	 * Asks the disk cache whether a file exists for this url and size under the current save
	 * setting.
	 */
	public boolean isCached(String url, int w, int h) {
		boolean savePhoto = shouldSaveImage();
		return diskCache.touchCachedFile(url, w, h, savePhoto);
	}

	/**
	 * Returns the callback only when it is an ImageCallbackAdapter, the only callback kind that
	 * can be disabled and told about decoding.
	 */
	private ImageCallbackAdapter getDecodeCallback(RequestInfo req) {
		if (((req.callback instanceof ImageCallbackAdapter))) {
			ImageCallbackAdapter callback = (ImageCallbackAdapter) req.callback;

			return callback;
		}

		return null;
	}

	/**
	 * True only when the current network type equals the mobile type and the "saving" preference
	 * is exactly "checked".
	 */
	public boolean shouldSaveImage() {
		return (HttpUtils.networkTypeName.equals(HttpUtils.mobileType)) && ("checked".equals(settings.getStringValue("saving")));
	}

	/**
	 * Makes a plain load with no enlarging or cropping. textLength -1 makes watermark sizing fall
	 * back to the scaled width.
	 */
	public void displayImage(String url, ImageCallback callback, int maxWidth, int maxHeight) {
		if (callback.isCancelled()) {
			return;
		}
		RequestInfo req = new RequestInfo();
		req.width = maxWidth;
		req.height = maxHeight;
		req.callback = callback;
		req.url = url;

		req.saveToDisk = shouldSaveImage();

		submitRequest(req, false, false, -1, true);
	}

	/**
	 * Attaches a target view and a text length for watermark sizing. A request with a target view
	 * is dropped if its key is already loading, rather than queued.
	 */
	public void displayImageInto(String url, ImageCallback callback, int maxWidth, int maxHeight, boolean scrolling, TextView view, int textLength) {
		if (callback.isCancelled()) {
			return;
		}
		RequestInfo req = new RequestInfo();
		req.width = maxWidth;
		req.height = maxHeight;
		req.callback = callback;
		req.url = url;

		req.saveToDisk = shouldSaveImage();
		req.scrolling = scrolling;
		req.targetView = view;

		submitRequest(req, false, false, textLength, true);
	}

	/**
	 * Thumbnails run on the shared work executor without key deduplication. The position goes into
	 * width and the size into height. If the executor rejects the task, it is dropped and the
	 * callback is never called.
	 */
	public void loadThumbnail(Context context, String url, int size, int position, ImageCallback callback, boolean isVideo, int thumbType) {
		if (callback.isCancelled()) {
			return;
		}
		RequestInfo request = new RequestInfo();

		request.callback = callback;
		request.url = url;
		request.width = position;
		request.height = size;
		request.isVideo = isVideo;
		request.thumbType = thumbType;

		ThumbnailTask task = new ThumbnailTask(request, context);
		try {
			workExecutor.execute(task);
		} catch (RejectedExecutionException ignored) {
		}
	}

	public void displayImageWithFlags(String imageUrl, ImageCallback callback, int maxWidth, int maxHeight, boolean enlarge, boolean cropToFit) {
		displayImageInternal(imageUrl, callback, maxWidth, maxHeight, enlarge, cropToFit, true);
	}

	/**
	 * Adapters continue even when cancelled, because cancellation is checked again before any
	 * result is posted.
	 */
	public void displayImageInternal(String imageUrl, ImageCallback callback, int maxWidth, int maxHeight, boolean enlarge, boolean cropToFit, boolean useCache) {
		if ((!(callback instanceof ImageCallbackAdapter)) && (callback.isCancelled())) {
			return;
		}

		if (imageUrl != null) {
			imageUrl = imageUrl.trim();
		}
		RequestInfo request = new RequestInfo();
		request.width = maxWidth;
		request.height = maxHeight;
		request.callback = callback;
		request.url = imageUrl;

		request.saveToDisk = shouldSaveImage();

		submitRequest(request, enlarge, cropToFit, -1, useCache);
	}

	/**
	 * The first request for a key records it, maps its url to the key, and starts a load. Later
	 * requests for the same key without a target view wait in waitingRequests for that load's
	 * result. Requests with a target view are neither queued nor started.
	 */
	private void submitRequest(RequestInfo request, boolean enlarge,
			boolean cropToFit, int textLength, boolean useCache) {
		request.key = buildImageUrl(request.url, request.width, request.height, enlarge, request.saveToDisk, cropToFit, textLength);

		synchronized (loadingKeys) {
			if (!loadingKeys.contains(request.key)) {
				loadingKeys.add(request.key);
				keyByUrl.put(request.url, request.key);
				ImageLoadTask task = new ImageLoadTask(request, enlarge, cropToFit, useCache);

				this.threadPool.execute(task);
			} else if (request.targetView == null) {
				// Same key already loading: queue this request to be notified with its result
				List<RequestInfo> list = waitingRequests.get(request.key);
				if (list == null) {
					list = new CopyOnWriteArrayList<RequestInfo>();
					waitingRequests.put(request.key, list);
				}
				list.add(request);
			}
		}
	}

	public Bitmap getBitmap(String url, int width, int height) {
		return getBitmapWithOptions(url, width, height, false, false);
	}

	/**
	 * Passes increase as getBitmapInternal's scrolling flag and remote as its fromDisk flag.
	 */
	public Bitmap getBitmapWithOptions(String url, int width, int height, boolean increase, boolean remote) {
		return getBitmapInternal(url, width, height, increase, remote, true);
	}

	/**
	 * fromDisk, or a zero size, reads the disk cache directly and bypasses the memory cache.
	 * Otherwise memory is tried first. On a miss outside scrolling, the image is loaded from a
	 * resource or from disk and then stored in memory.
	 */
	public Bitmap getBitmapInternal(String url, int w, int h, boolean scrolling, boolean fromDisk, boolean useCache) {
		Drawable draw = null;
		boolean clear = false;

		if (fromDisk) {
			clear = true;
		} else if ((w == 0) || (h == 0)) {
			clear = true;
			w = 0;
			h = 0;
		}

		boolean savePhoto = false;
		if (url.startsWith("http://")) {
			savePhoto = shouldSaveImage();
		}

		if (clear) {
			draw = diskCache.loadDrawable(url, w, h, savePhoto, useCache);
		} else {
			draw = this.memoryCache.getBitmap(url, w, h, savePhoto);

			Log.v("ImageDownloader", "from memroy:" + draw + ",scrolling:" + scrolling);

			// While scrolling, a memory miss returns null instead of doing slower loading.
			if ((draw == null) && (!scrolling)) {
				Matcher matcher = resourcePattern.matcher(url);
				if (matcher.find()) {
					int resId = Integer.parseInt(matcher.group(1));
					draw = diskCache.loadResourceDrawable(resId, w, h);
				} else {
					draw = diskCache.loadDrawable(url, w, h, savePhoto, useCache);
				}

				if (draw != null) {
					this.memoryCache.putBitmap(url, draw, w, h, savePhoto);
				}
			}
			Log.v("ImageDownloader", "draw:" + draw + ",scrolling:" + scrolling);
		}

		if ((draw != null) && ((draw instanceof BitmapDrawable))) {
			Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();

			if (!bitmap.isRecycled()) {
				return bitmap;
			}
			// A recycled bitmap is evicted so the next lookup reloads it instead of returning it
			// again.
			this.memoryCache.removeBitmap(url, w, h, savePhoto);
		}

		return null;
	}

	/**
	 * Only adapters get this downloader as listener, so only they receive decode notices through
	 * onResult.
	 */
	private ResultListener getLoaderForRequest(RequestInfo req) {
		ImageCallback cb = req.callback;

		if (((cb instanceof ImageCallbackAdapter))) {
			return this;
		}

		return null;
	}

	/**
	 * The what argument is ignored and message code 1 is always sent. A failed load is reported
	 * through this method as progress 0.
	 */
	public void postProgress(int what, int progress, Object obj) {
		Message msg = this.handler.obtainMessage(1, new Object[] { Integer.valueOf(progress), obj });
		msg.sendToTarget();
	}

	/**
	 * Always sends message code 2 with the RequestInfo, whose result field the handler delivers.
	 */
	public void postResult(int what, Object obj) {
		Message msg = this.handler.obtainMessage(2, obj);
		msg.sendToTarget();
	}

	@Override
	public void onResult(int what, long time, String url, ImageCallbackAdapter adapter) {
		Message msg = this.handler.obtainMessage(3, new Object[] { Long.valueOf(time), url, adapter });
		msg.sendToTarget();
	}

	private Drawable resolveDrawable(String key, String url, int width, int height, boolean increase, boolean remote, boolean border, TextView view, ResultListener listener, ImageCallbackAdapter callback) {
		return resolveDrawableInternal(key, url, width, height, increase, remote, border, true, view, listener, callback);
	}

	/**
	 * Zero sizes are normalised like the other lookups. A missing key is rebuilt with textLength
	 * -1 before the view loader fetches the image.
	 */
	private Drawable resolveDrawableInternal(String key, String url, int width, int height, boolean increase, boolean remote, boolean border, boolean scrolling, TextView view, ResultListener listener,
			ImageCallbackAdapter callback) {
		if ((width == 0) || (height == 0)) {
			width = 0;
			height = 0;
		}
		if (key == null) {
			key = buildImageUrl(url, width, height, increase, remote, border, -1);
		}
		return this.viewLoader.loadDrawable(key, url, width, height, remote, scrolling, view, listener, callback);
	}

	public Drawable getDrawable(String url, int width, int height, boolean increase, boolean remote, boolean cropToFit, TextView view) {
		return resolveDrawable(null, url, width, height, increase, remote, cropToFit, view, null, null);
	}

	public String buildImageUrl(String url, int width, int height, boolean increase, boolean remote, boolean cropToFit, int textLength) {
		// Resource urls are their own key and get no size or quality parameters.
		if (url.matches("^resource://\\w*")) {
			return url;
		}

		if ((width == 0) || (height == 0)) {
			width = 0;
			height = 0;
		}

		// For example, width 100 and height 50 at density 2 give w 200 and h 100.
		int w = (int) (width * this.density);
		int h = (int) (height * this.density);

		// A url already in the resize service's form is reduced to its source url, so building a
		// key from it again does not wrap it twice.
		Matcher matcher = Pattern.compile("^http://imgsize.ph.imagehost.example/\\?imgurl=(.*)_((?:[\\d]+x){3})([\\d]+)\\.").matcher(url);

		if (matcher.find()) {
			url = matcher.group(1);
		}

		boolean isMusic = false;
		// The source counts as a listed host if its path follows any host name from ImageHostList.
		for (String musicItem : ImageHostList.getInstance().getHosts()) {
			if (url.matches("^http://(.*)" + musicItem + "/.+")) {
				isMusic = true;
				break;
			}
		}

		// Quality is 40 for saveToDisk requests and 80 otherwise. An unsized request raises these
		// to 80 and 95.
		int quality = remote ? 40 : 80;

		// For an unsized request, the width becomes 4000 and the height becomes -1, except on
		// listed hosts, where the height stays 0.
		if ((w == 0) || (h == 0)) {
			w = 4000;
			if (!isMusic) {
				h = -1;
			}
			quality = remote ? 80 : 95;
		}

		// Cropping pins the height to defaultMaxSize and forces enlarging, whatever the caller
		// passed.
		if (cropToFit) {
			h = defaultMaxSize;
			increase = true;
		}

		// Such hosts only get a size suffix, e.g. "?param=200x300&quality=40", or "&param=..." if
		// a query is already present.
		if (url.matches("^https?://\\w+\\.music\\.imagehost\\.example/.*$")) {
			StringBuilder url_builder = new StringBuilder(url);

			if (url.contains("?"))
				url_builder.append("&param=");
			else {
				url_builder.append("?param=");
			}

			url_builder.append(w).append("x").append(h).append("&quality=").append(quality);
			return url_builder.toString();
		}

		// Listed hosts keep their own query operations, joined with an encoded pipe. The url is
		// rebuilt as an optional leading vframe operation, an imageView operation with the new
		// size and quality, then the original watermark and imageView operations, each adjusted.
		if (isMusic == true) {
			int index = url.indexOf("?");
			String args = null;
			// URLEncoder gives the same %7C for a pipe, so this default only matters if encoding
			// fails.
			String encoded = "%7C";
			if (index > -1) {
				args = url.substring(index + 1);
				url = url.substring(0, index);
			}
			StringBuilder url_builder = new StringBuilder(url);

			if (TextUtils.isEmpty(args)) {
				args = "";
			}

			try {
				encoded = URLEncoder.encode("|", "UTF-8");
				args = URLDecoder.decode(args, "UTF-8");
			} catch (UnsupportedEncodingException ignored) {
			}

			String[] operations = args.split("\\|");
			int len = operations.length;

			// A leading vframe operation stays first, directly after the question mark.
			if ((len > 0) && (operations[0].startsWith("vframe"))) {
				url_builder.append("?").append(operations[0]);
			}

			// Whether a question mark is already present decides between the encoded pipe
			// separator and starting the query.
			url_builder.append(url_builder.indexOf("?") > -1 ? encoded : "?");
			url_builder.append("imageView");

			// The output format is webp from API 14 on and jpg before that. png sources switch to
			// png on API levels below 17 and on one named device model.
			String type = Build.VERSION.SDK_INT < 14 ? "jpg" : "webp";

			String format = "png";

			if (("MI 2SC".equalsIgnoreCase(Build.MODEL)) && (url.endsWith(".png"))) {
				type = format;
			}

			if ((Build.VERSION.SDK_INT < 17) && (url.endsWith(".png"))) {
				type = format;
			}

			url_builder.append("&stripmeta=0").append("&quality=").append(quality);

			// For example, w 200, h 100 and no enlarge give
			// "&type=webp&thumbnail=200x100&enlarge=1". Enlarging uses y in place of x, and
			// cropToFit adds "&axis=0_0".
			if ((h != 0) || (!url.endsWith(".gif"))) {
				url_builder.append("&type=" + type + "&thumbnail=").append(String.valueOf(w)).append(increase ? "y" : "x").append(String.valueOf(h)).append(h == 0 ? "" : "&enlarge=1").append(cropToFit ? "&axis=0_0" : "");
			}

			for (int i = 0; i < len; i++) {
				// Skips only the leading vframe operation, which was already appended.
				if ((i != 0) || (!operations[i].startsWith("vframe"))) {
					if (operations[i].startsWith("watermark")) {
						// Without a caller-supplied text length, the scaled width chooses the
						// watermark tier.
						if (textLength == -1)
							textLength = w;
						// Below 300, the watermark is dropped entirely. Otherwise its fontsize, dx
						// and dy are replaced by one of three fixed sets: 1680 and above, above
						// 500, and 300 to 500 inclusive.
						if (textLength >= 300) {
							String wm = operations[i].replaceAll("&fontsize=[\\d]+", "").replaceAll("&dx=[\\d]+", "").replaceAll("&dy=[\\d]+", "");
							StringBuilder sb = new StringBuilder(wm);
							if (textLength >= 1680) {
								sb.append("&fontsize=").append(680).append("&dx=").append(32).append("&dy=").append(36);
							} else if (textLength > 500) {
								sb.append("&fontsize=").append(340).append("&dx=").append(16).append("&dy=").append(20);
							} else if (textLength >= 300) {
								sb.append("&fontsize=").append(240).append("&dx=").append(8).append("&dy=").append(10);
							}

							url_builder.append(url_builder.indexOf("?") > -1 ? encoded : "?").append(sb.toString());
						}
					} else if (operations[i].startsWith("imageView")) {
						// Only the rotate, interlace and stripmeta settings of an original
						// imageView operation are carried over; its size settings are replaced by
						// the one appended above.
						String[] imageConfig = operations[i].split("&");

						StringBuilder imageSb = new StringBuilder();
						for (String item : imageConfig) {
							if ((item.startsWith("rotate=")) || (item.startsWith("interlace=")) || (item.startsWith("stripmeta="))) {
								imageSb.append("&").append(item);
							}
						}
						if (imageSb.length() > 0) {
							url_builder.append(url_builder.indexOf("?") > -1 ? encoded : "?").append("imageView").append(imageSb.toString());
						}
					}
				}
			}

			return url_builder.toString();
		} else {
			// Other hosts go through the resize service. For example, source a.png with w 200, h
			// 100, no enlarge and quality 80 gives "imgurl=a.png_200x100x0x80.jpg" after the
			// service prefix.
			StringBuilder temp_url_builder = new StringBuilder("http://imgsize.ph.imagehost.example/?");

			temp_url_builder.append(increase ? "enlarge=true&" : "").append(cropToFit ? "croptype=1&" : "").append("imgurl=").append(url).append("_").append(String.valueOf(w)).append("x").append(String.valueOf(h)).append(increase ? "x1" : "x0").append("x").append(quality)
					.append(".jpg");

			return temp_url_builder.toString();
		}
	}

	/**
	 * Resolves one key, first from local caches, then for http urls from the network. It then
	 * delivers the outcome to the first request and to every request that queued behind it.
	 */
	private class ImageLoadTask implements Runnable {
		private ImageDownloader.RequestInfo info;
		boolean enlarge;
		boolean cropToFit;
		boolean useCache;

		/**
		 * The second argument is stored as the enlarge flag passed on to the remote loader.
		 */
		public ImageLoadTask(ImageDownloader.RequestInfo requestInfo, boolean scrolling, boolean cropToFit) {
			this.info = requestInfo;
			this.enlarge = scrolling;
			this.cropToFit = cropToFit;
		}

		public ImageLoadTask(ImageDownloader.RequestInfo requestInfo, boolean scrolling, boolean cropToFit, boolean useCache) {
			this(requestInfo, scrolling, cropToFit);
			this.useCache = useCache;
		}

		@Override
		public void run() {
			// Records whether the shared maps were already cleared, so the finally block clears
			// them only after an exception.
			boolean cleared = false;
			try {
				Object cached = null;

				ImageCallbackAdapter cb = ImageDownloader.this.getDecodeCallback(this.info);
				// A disabled adapter skips the local lookup entirely.
				if ((cb == null) || (!cb.isDisabled())) {
					// An unsized gif is returned as its cached File rather than a decoded bitmap,
					// so the callback receives the file.
					if ((this.info.url.endsWith(".gif")) && (this.info.width == 0)) {
						if (ImageDownloader.this.diskCache.touchCachedFile(this.info.url, this.info.width, this.info.height, false)) {
							cached = ImageDownloader.this.diskCache.getCacheFile(this.info.url, this.info.width, this.info.height, false, true);
						}
					} else {
						cached = ImageDownloader.this.getBitmapInternal(this.info.url, this.info.width, this.info.height, false, this.info.scrolling, useCache);
					}

				}

				boolean isExternal = this.info.url.startsWith("http://");

				if ((cached == null) && (isExternal)) {
					// An adapter callback gets this downloader as listener, so its decode notice
					// arrives as message code 3.
					cached = ImageDownloader.this.resolveDrawableInternal(this.info.key, this.info.url, this.info.width, this.info.height, this.enlarge, this.info.saveToDisk, this.cropToFit, this.useCache, this.info.targetView, ImageDownloader.this
							.getLoaderForRequest(this.info), ImageDownloader.this
							.getDecodeCallback(this.info));
					if ((this.info.url.endsWith(".gif")) && (this.info.width == 0)) {
						cached = ImageDownloader.this.diskCache.getCacheFile(this.info.url, this.info.width, this.info.height, false, true);
					}

				}

				this.info.result = cached;

				// The key and its waiters are taken together under the submitRequest lock, so no
				// later request joins this result. Waiters are notified even if the first request
				// was cancelled.
				List<ImageDownloader.RequestInfo> waitings;
				synchronized (ImageDownloader.loadingKeys) {
					waitings = (List<ImageDownloader.RequestInfo>) ImageDownloader.waitingRequests.remove(this.info.key);
					ImageDownloader.loadingKeys.remove(this.info.key);
					ImageDownloader.keyByUrl.remove(this.info.url);
					cleared = true;
				}
				// Nothing is posted only when the first request is cancelled and nobody is
				// waiting.
				if (!this.info.callback.isCancelled() || (waitings != null)) {

					if (cached != null) {
						ImageDownloader.failedKeys.remove(this.info.key);
						ImageDownloader.failedUrls.remove(this.info.url);
						if (!this.info.callback.isCancelled()) {
							ImageDownloader.this.postResult(2, this.info);
						}
						if (waitings != null) {
							for (ImageDownloader.RequestInfo req : waitings) {
								req.result = cached;
								ImageDownloader.this.postResult(2, req);
							}
						}
					} else {
						// A failure is recorded in both LRU maps and reported as progress 0 to
						// each request still interested in it.
						ImageDownloader.failedKeys.put(this.info.key, "");
						ImageDownloader.failedUrls.put(this.info.url, "");
						if (!this.info.callback.isCancelled()) {
							ImageDownloader.this.postProgress(1, 0, this.info);
						}

						if (waitings != null) {
							for (ImageDownloader.RequestInfo req : waitings) {
								req.result = cached;
								ImageDownloader.this.postProgress(1, 0, req);
							}
						}
					}
				}
			}

			finally {
				// Unless already cleared above, clears the key, its waiters and its url mapping under the same lock as
				// submitRequest, so the next request for this key starts a fresh load instead of
				// waiting.
				synchronized (ImageDownloader.loadingKeys) {
					if (!cleared && ImageDownloader.loadingKeys.contains(this.info.key)) {
						ImageDownloader.loadingKeys.remove(this.info.key);
						ImageDownloader.waitingRequests.remove(this.info.key);
						ImageDownloader.keyByUrl.remove(this.info.url);
					}
				}
			}
		}
	}

	/**
	 * Decodes a local video frame or image file and crops it to the requested size, then caches it
	 * in memory under size 0 by 0 and posts it.
	 */
	private class ThumbnailTask implements Runnable {
		private ImageDownloader.RequestInfo info;

		public ThumbnailTask(ImageDownloader.RequestInfo requestInfo, Context context) {
			this.info = requestInfo;
		}

		@Override
		public void run() {
			new BitmapFactory.Options();

			Bitmap bitmap = null;
			try {
				// Videos use a frame thumbnail. thumbType 1 and 2 pass 2 to the file decoder, and
				// thumbType 0 passes 1. Any other type leaves the bitmap null.
				if (this.info.isVideo) {
					bitmap = ThumbnailUtils.createVideoThumbnail(this.info.url, 1);
				} else if ((this.info.thumbType == 1) || (this.info.thumbType == 2)) {
					bitmap = BitmapFileDecoder.decodeFile(this.info.url, 2);
				} else if (this.info.thumbType == 0) {
					bitmap = BitmapFileDecoder.decodeFile(this.info.url, 1);
				}

				// thumbType 2 keeps the decoded size and is not cropped.
				if ((bitmap != null) && (this.info.thumbType != 2))
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, this.info.width, this.info.height);
			} catch (OutOfMemoryError oom) {
				System.gc();
				try {
					ActivityUtils.trackEvent("inpin_big_image_oom", null, "");
				} catch (Exception e) {
				}
			} catch (IllegalArgumentException ignored) {
			}

			if (bitmap == null) {
				return;
			}
			BitmapDrawable drawable = new BitmapDrawable(bitmap);

			this.info.result = drawable;

			// A cancelled request is neither cached nor posted, although the bitmap has already
			// been decoded.
			if (!this.info.callback.isCancelled()) {
				ImageDownloader.this.memoryCache.putBitmap(this.info.url, drawable, 0, 0, false);
				ImageDownloader.this.postResult(2, this.info);
			}
		}
	}

	private class MainThreadHandler extends Handler {
		public MainThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries progress and the request, code 2 the request with its result, and
			// code 3 the decode time, url and adapter.
			switch (msg.what) {
			case 1:
				Object[] progressArgs = (Object[]) msg.obj;
				int i = ((Integer) progressArgs[0]).intValue();

				ImageDownloader.RequestInfo requestInfo = (ImageDownloader.RequestInfo) progressArgs[1];

				ImageDownloader.ImageCallback callback = requestInfo.callback;
				if (callback != null) {
					callback.onProgress(i, requestInfo.url);
				}

				break;
			case 2:
				ImageDownloader.RequestInfo req = (ImageDownloader.RequestInfo) msg.obj;
				ImageDownloader.ImageCallback callback2 = req.callback;
				if (callback2 != null) {
					Object result = req.result;
					// BitmapDrawable results are unwrapped to their Bitmap. Other results, such as
					// a gif's File, are passed on as they are.
					if ((result instanceof BitmapDrawable)) {
						callback2.onImageLoaded(((BitmapDrawable) result).getBitmap(), req.url);

					} else {
						callback2.onImageLoaded(result, req.url);
					}
				}
				break;
			case 3:
				Object[] decodeArgs = (Object[]) msg.obj;
				long time = ((Long) decodeArgs[0]).longValue();
				String url = (String) decodeArgs[1];
				ImageDownloader.ImageCallbackAdapter callback3 = (ImageDownloader.ImageCallbackAdapter) decodeArgs[2];
				callback3.onDecoded(time, url);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Adds decode notices and a disabled flag. While disabled, ImageLoadTask skips local caches.
	 * Adapters are also not stopped early by cancellation in displayImageInternal.
	 */
	public abstract static class ImageCallbackAdapter implements ImageDownloader.ImageCallback {
		public abstract void onDecoded(long time, String url);

		public boolean isDisabled() {
			return false;
		}
	}

	/**
	 * onImageLoaded receives either a Bitmap or a File from this class. A failed load arrives as
	 * onProgress with progress 0.
	 */
	public static abstract interface ImageCallback {
		public abstract void onProgress(int progress, String url);

		public abstract void onImageLoaded(Object obj, String url);

		public abstract boolean isCancelled();
	}

	/**
	 * Carries one load from submission to delivery. For thumbnails, width holds the position
	 * argument and height the size, and thumbType selects how the file is decoded.
	 */
	class RequestInfo {
		public int width;
		public int height;
		public String url = "";
		public String key;
		public ImageDownloader.ImageCallback callback = null;

		public Object result = null;
		public boolean saveToDisk;
		public boolean scrolling;
		public TextView targetView;
		public int thumbType = 0;
		public boolean isVideo;

		RequestInfo() {
		}
	}
}
