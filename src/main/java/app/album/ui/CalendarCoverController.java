/*
 * Turns gallery items into calendar month pages and writes their image files on a background task,
 * then opens the upload screen. updateItems asks the CalendarBuilder to build months from the
 * items and shows them. startLoad then runs CalendarCoverTask. The task first crops each month's
 * cover photo to a 2092 by 1225 JPEG, then renders every month page, reporting percent progress
 * through the view's selection count. On success it pairs covers with rendered pages and starts
 * UploadLomoActivity; on failure it shows an error toast. The attached view is kept in a field
 * that onViewDetached clears.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.util.Log;

import app.gallery.state.CalendarBuilder;

import com.quarorix.in.activity.UploadLomoActivity;
import com.quarorix.in.entity.CalendarBitmapRender;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarCoverController extends AlbumListPresenter {
	/**
	 * Takes the leading run of word characters of a cache file name as the image id, so
	 * "abc12.jpg" yields "abc12".
	 */
	private static final Pattern COVER_NAME_PATTERN = Pattern.compile("^(\\w+)");
	/**
	 * Matches cache files that already hold a cropped calendar cover, which buildCalendarCover
	 * names as the image id plus ".calendarcover".
	 */
	private static final Pattern CALENDAR_COVER_PATTERN = Pattern.compile("^(\\w+)\\.calendarcover$");
	private AlbumView view;
	private CalendarBuilder model;
	private Context context;

	/**
	 * Creates an empty CalendarBuilder and marks the presenter ready at once rather than waiting
	 * for a view.
	 */
	public CalendarCoverController(Context context) {
		this.context = context;
		this.model = new CalendarBuilder();
		markReady();
	}

	@Override
	protected void onViewAttached(AlbumView viewToAttach) {
		attachView(viewToAttach);
	}

	/**
	 * When a view is attached, its selection count is reset to 0 before the work starts. The task
	 * keeps the view present now, so a later detach doesn't clear the task's copy; the task checks
	 * isAttached at each step instead.
	 */
	public void startLoad() {
		if (!isTaskDone()) view.onSelectionChanged(0);
		TaskExecutor.executeTask(new CalendarCoverTask(view));
	}

	/**
	 * True when no view is stored or the stored view reports it is no longer attached.
	 */
	public boolean isTaskDone() {
		return view == null || !view.isAttached();
	}

	/**
	 * Runs all file work in doInBackground and reports progress as a single Integer percent; it
	 * reads the outer model and context directly.
	 */
	private class CalendarCoverTask extends AsyncTask {
		private AlbumView view;
		/**
		 * Percent per step, set by collectCovers to 100 divided by the number of months plus
		 * covers to build, truncated. renderCovers reuses it, so collectCovers has to run first.
		 */
		private int progressStep;

		public CalendarCoverTask(AlbumView view) {
			this.view = view;
		}

		/**
		 * Walks months and items in parallel by index, so items needs at least as many entries as
		 * months. The first float of each item's last crop matrix stores the month's
		 * identification, and a page is re-rendered only when its crop file is missing or that
		 * stamp differs. A failed save stops the loop and returns false. Example with 12 months
		 * and step 6: index 0 reports 100 - 12 * 6 = 28, index 10 reports 88, and the last index
		 * reports 100.
		 */
		private boolean renderCovers() {
			boolean result = true;
			int count = model.getMonths().size();
			for (int index = 0; index < count; index++) {
				CalendarMonth month = model.getMonths().get(index);
				QuarorixGalleryItem item = model.getItems().get(index);
				float[] matrix = item.getLastCropMatrix();
				File coverFile = new File(item.getCropFilePath());
				if (!coverFile.exists() || matrix[0] != month.getIdentification()) {
					matrix[0] = month.getIdentification();
					item.setLastCropMatrix(matrix);
					CalendarBitmapRender render = new CalendarBitmapRender(context, month);
					render.renderBitmap();
					if (BitmapFileUtils.saveJpegToDir(render.getBitmap(), CacheFileUtils.getCacheDir(), item.getImgId()) <= 0L) {
						result = false;
						break;
					}
				}
				// Checked after every month, so cancellation or detach ends the task with false
				// even when all files were written.
				if (isCancelled() || isViewGone()) return false;
				if (index == count - 1) {
					publishProgress(new Integer[]{100});
				} else {
					publishProgress(new Integer[]{100 - (count - index) * progressStep});
				}
			}
			return result;
		}

		/**
		 * Decides which month covers still need a cropped ".calendarcover" file and builds them.
		 * itemIds maps an id to 1 when a source image is known (a local cover or any cache file)
		 * and to 2 when its cropped cover already exists in the cache. Remote covers enter only
		 * through a cached file. Ids still at 1 that match a month cover go into newIds. With
		 * nothing to build the result is true, and HashMap order means covers are built in no set
		 * month order.
		 */
		private boolean collectCovers() {
			File[] files = CacheFileUtils.listFilesIn(CacheFileUtils.getCacheDir());
			Map<String, Integer> itemIds = new HashMap<>();
			Map<String, Integer> newIds = new HashMap<>();
			for (CalendarMonth month : model.getMonths()) {
				QuarorixGalleryItem item = month.getCoverImage();
				if (!item.getFilePath().startsWith("http")) itemIds.put(item.getImgId(), 1);
			}
			for (int i = 0; i < files.length; i++) {
				Matcher coverNameMatcher = COVER_NAME_PATTERN.matcher(files[i].getName());
				Matcher matcher = CALENDAR_COVER_PATTERN.matcher(files[i].getName());
				String id = "";
				boolean isCalendarCover = matcher.find();
				if (isCalendarCover) {
					id = matcher.group(1);
				} else {
					id = coverNameMatcher.find() ? coverNameMatcher.group(1) : id;
				}
				if (isCalendarCover) {
					// A finished cover wins even if the same id was put at 1 earlier.
					itemIds.put(id, 2);
				} else if (!itemIds.containsKey(id)) {
					itemIds.put(id, 1);
				}
			}
			for (Iterator<Map.Entry<String, Integer>> iterator = itemIds.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry<String, Integer> entry = iterator.next();
				String id = entry.getKey();
				// findCoverItem compares ignoring case, so only ids belonging to a current month
				// cover are kept.
				if (itemIds.get(id) < 2 && findCoverItem(id) != null) {
					newIds.put(id, 1);
				}
			}
			boolean result = newIds.size() == 0 ? true : false;
			// Example: 12 months and 3 covers to build give 100 / 15 = 6.67, stored as 6, so
			// building reports 6, 12 and 18.
			progressStep = (int) (100f / (model.getMonths().size() + newIds.size()));
			int i = 0;
			for (Iterator<Map.Entry<String, Integer>> iterator = newIds.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry<String, Integer> entry = iterator.next();
				String id = entry.getKey();
				QuarorixGalleryItem item = findCoverItem(id);
				if (isCancelled() || isViewGone()) return false;
				// Guards against the month list changing between the selection loop above and this
				// build loop.
				if (item == null) {
					Log.e("CalendarListController", "item may be removed after return from upload page");
					continue;
				}
				result = buildCalendarCover(item);
				if (!result) {
					break;
				}
				publishProgress(new Integer[]{progressStep * ++i});
			}
			// Only when every needed cover was built does each month's cover point its crop path
			// at its lomo path plus ".calendarcover".
			if (result) {
				for (int index = 0; index < model.getMonths().size(); index++) {
					QuarorixGalleryItem item = model.getMonths().get(index).getCoverImage();
					item.setCropFilePath(item.getLomoPath() + ".calendarcover");
				}
			}
			return result;
		}

		public boolean isViewGone() {
			return view == null || !view.isAttached();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doWork(params);
		}

		/**
		 * Uses & rather than && so renderCovers runs even when collectCovers returns false; the
		 * result is true only if both are. Any Exception or Error, including running out of memory
		 * while decoding, becomes false.
		 */
		protected Boolean doWork(Object... params) {
			try {
				return collectCovers() & renderCovers();
			} catch (Exception | Error error) {
				return false;
			}
		}

		/**
		 * Rotates the item's image by its orientation, centre-crops it onto a white 2092 by 1225
		 * canvas and saves it in the cache dir as the image id plus ".calendarcover". Remote items
		 * are read from their cached copy.
		 */
		private boolean buildCalendarCover(QuarorixGalleryItem item) {
			if (isCancelled()) return false;
			if (isViewGone()) return false;
			String filePath = item.getFilePath();
			if (filePath.startsWith("http")) {
				filePath = CacheFileUtils.getCachePath(item.getImgId());
			}
			int orientation = item == null ? 0 : item.getOrientation();
			Bitmap bitmap = BitmapFileUtils.decodeFile(filePath);
			if (orientation != 0) {
				Matrix rotation = new Matrix();
				rotation.postRotate(orientation);
				Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
				bitmap.recycle();
				bitmap = result;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scale;
			float dx = 0;
			float dy = 0;
			// Uses the larger of the two scale factors so the image covers the whole canvas, then
			// shifts the overflowing axis back by half the overflow. Example 4000x3000: 0.523
			// beats 0.408, the scaled height is 1569, and dy = -(1569 - 1225) / 2 = -172.
			if (2092 * 1.0f / width > 1225 * 1.0f / height) {
				scale = 2092 * 1.0f / width;
				dy = -(int) (height * scale - 1225) / 2;
			} else {
				scale = 1225 * 1.0f / height;
				dx = -(int) (width * scale - 2092) / 2;
			}
			Bitmap result = Bitmap.createBitmap(2092, 1225, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
			canvas.drawColor(Color.WHITE);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(dx, dy);
			canvas.drawBitmap(bitmap, matrix, null);
			bitmap.recycle();
			return BitmapFileUtils.saveJpegToDir(result, CacheFileUtils.getCacheDir(), item.getImgId() + ".calendarcover") > 0L;
		}

		@Override
		protected void onPreExecute() {
			// Resets the progress shown through the selection count to 0 before the background
			// work begins.
			if (!isViewGone()) view.setSelectionCount(0);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] params) {
			onProgress((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((Boolean) result);
		}

		/**
		 * Only single-value updates are shown, as the percent.
		 */
		protected void onProgress(Integer... params) {
			super.onProgressUpdate(params);
			if (params.length == 1 && !isViewGone()) {
				view.setSelectionCount(params[0]);
			}
		}

		/**
		 * Shows nothing if the task was cancelled or the view detached. On success the list holds
		 * the cover, then the rendered page, for each of the first 12 months, both tagged with the
		 * cover's image id as upload group and a wash count of 1. When month and item counts
		 * differ the list stays empty, but the upload screen still opens. Extras from the hosting
		 * activity's intent are copied onto the new intent.
		 */
		protected void showResult(Boolean result) {
			if (!isCancelled() && !isViewGone()) {
				view.onRefresh();
				if ((Boolean) result) {
					Intent intent = new Intent(context, UploadLomoActivity.class);
					ArrayList<QuarorixGalleryItem> itemList = new ArrayList<>();
					if (model.getMonths().size() == model.getItems().size()) {
						for (int month = 0; month < 12; month++) {
							QuarorixGalleryItem cover = model.getMonths().get(month).getCoverImage();
							QuarorixGalleryItem item = model.getItems().get(month);
							String uploadGroupImgId = cover.getImgId();
							cover.setUploadGroupImgId(uploadGroupImgId);
							item.setUploadGroupImgId(uploadGroupImgId);
							cover.setWashNum(1);
							item.setWashNum(1);
							itemList.add(cover);
							itemList.add(item);
						}
					}
					if (context instanceof Activity) {
						intent.putExtras(((Activity) context).getIntent());
					}
					intent.putExtra("selGalleryItems", itemList);
					context.startActivity(intent);
				} else {
					ActivityUtils.showToastWithIcon(context, "日历合成出错，请手动编辑", false);
				}
				super.onPostExecute(result);
			}
		}
	}

	protected void attachView(AlbumView viewToAttach) {
		super.onViewAttached(viewToAttach);
		this.view = viewToAttach;
	}

	/**
	 * Without a view the items are dropped and the builder is not called.
	 */
	public void updateItems(ArrayList<QuarorixGalleryItem> items) {
		if (view != null) view.showItems(this.model.buildCalendar(items));
	}

	/**
	 * Linear search over month covers comparing image ids ignoring case; returns null when none
	 * matches.
	 */
	private QuarorixGalleryItem findCoverItem(String id) {
		for (CalendarMonth month : model.getMonths()) {
			QuarorixGalleryItem cover = month.getCoverImage();
			if (cover.getImgId().equalsIgnoreCase(id)) {
				return cover;
			}
		}
		return null;
	}

	@Override
	protected AlbumModel createViewState(AlbumView viewToAttach) {
		return createResult(viewToAttach);
	}

	/**
	 * Returns null, so no view state object is created.
	 */
	protected AlbumModel createResult(AlbumView view) {
		return null;
	}

	/**
	 * Clearing the field makes isTaskDone true and stops updateItems from showing anything, while
	 * a running task keeps its own reference.
	 */
	@Override
	protected void onViewDetached(AlbumView view) {
		super.onViewDetached(view);
		this.view = null;
	}

}
