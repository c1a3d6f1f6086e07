/*
 * Drives the photobook cover editor, where the user picks one of several cover templates, adjusts
 * the crop of a chosen photo, edits titles and confirms to produce the cover image. A TemplateSet
 * holds the cover item and templates, selectedIndex marks the current template, and viewId is the
 * key each click listener uses to look up the attached view, giving up when none is found. Picker
 * and title-editor results come back through the view's pending result, read in
 * handleActivityResult when the view is refreshed. CoverBitmapTask loads and rotates the cover
 * photo off the main thread before it is shown.
 */
package app.album.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.crop.ImageViewTouch;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.gallery.state.TemplateSet;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.PhbcEditActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.view.BaseImageAdapter;

import java.io.File;

public class PhotobookCoverController extends ViewBinderBase {
	private TemplateSet model = new TemplateSet();
	private int selectedIndex;
	/**
	 * Key of the attached view from getViewKey, reset to 0 on detach; listeners resolve the view
	 * through it on every click rather than holding a reference.
	 */
	private int viewId;

	/**
	 * Reads selectedIndex back from the cover item's extraNum, which the confirm listener writes.
	 * A template matches when its index equals selectedIndex + 1, so extraNum 0 selects the
	 * template with index 1. Only that template gets the saved crop matrix, and every other
	 * template's matrix is cleared. Always returns true.
	 */
	public boolean restoreFromIntent(Intent intent) {
		getModel().loadFromIntent(intent);
		selectedIndex = getModel().getCoverItem().getExtraNum();
		for (PhbcTemplate t : getModel().getTemplates()) {
			if (selectedIndex + 1 == t.getIndex()) {
				t.setLastCropMatrix(getModel().getCoverItem().getLastCropMatrix());
			} else {
				t.setLastCropMatrix(null);
			}
		}
		return true;
	}

	public void refresh() {
		getModel().resetTemplates();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public TemplateSet getModel() {
		return model;
	}

	public PhbcTemplate getCurrentTemplate() {
		return getModel().getTemplate(selectedIndex);
	}

	public View.OnClickListener getReplaceListener() {
		return replaceImageListener;
	}

	public View.OnClickListener getAddTitleListener() {
		return addTitleListener;
	}

	public View.OnClickListener getConfirmListener() {
		return confirmListener;
	}

	public View.OnClickListener getScrollListener() {
		return itemClickListener;
	}

	/**
	 * Sets the current product's pick index to 1, then launches the picker in mode 1 with the
	 * current cover passed as the item to remove. The replacement comes back as
	 * "changeGalleryItem" through handleActivityResult.
	 */
	private View.OnClickListener replaceImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PhotobookCoverView view = (PhotobookCoverView) findViewByCode(viewId);
			if (view == null) return;
			ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_replaceimgclick");
			QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
			Intent intent = new Intent(view.getActivity(), PickerActivity.class);
			intent.putExtra("mode", 1);
			intent.putExtra("removeGalleryItem", getModel().getCoverItem());
			view.getActivity().startActivityForResult(intent, 0);
		}
	};

	/**
	 * Opens the title editor with the current titles and template. It converts the template's
	 * sizes to this view's width as w * size / 690 in integer arithmetic, multiplying first, so a
	 * width of 1035 and a text size of 40 give 60. Request code 77 is what handleActivityResult
	 * checks for title results.
	 */
	private View.OnClickListener addTitleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PhotobookCoverView view = (PhotobookCoverView) findViewByCode(viewId);
			if (view == null) return;
			ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_addtitleclick");
			Intent intent = new Intent(view.getActivity(), PhbcEditActivity.class);
			PhbcTemplate template = getCurrentTemplate();
			intent.putExtra("mainTitle", template.getMainTitle());
			intent.putExtra("subTitle", template.getSubTitle());
			intent.putExtra("template", template);
			int w = view.getViewSize()[0];
			intent.putExtra("maxMainTitleWidth", w * template.getMaxMainTitleWidth() / 690);
			intent.putExtra("maxSubTitleWidth", w * template.getMaxSubTitleWidth() / 690);
			intent.putExtra("mainTitleTextSize", w * template.getMainTitleTextSize() / 690);
			intent.putExtra("subTitleTextSize", w * template.getSubTitleTextSize() / 690);
			view.getActivity().startActivityForResult(intent, 77);
		}
	};

	/**
	 * Saves the current crop into the old template before selectedIndex moves, then carries both
	 * titles over, trimmed to fit the new template's scaled sizes. If a non-empty title got
	 * shorter, the view is told titles were shrunk. When the tapped item sticks out past the right
	 * screen edge the list scrolls to the next position; past the left edge it scrolls to the
	 * previous one, clamped to the list bounds.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseImageAdapter.ImageViewHolder vh = (BaseImageAdapter.ImageViewHolder) v.getTag();
			PhotobookCoverView view = (PhotobookCoverView) findViewByCode(viewId);
			if (view == null) return;
			PhbcTemplate oldTemplate = getCurrentTemplate();
			oldTemplate.setLastCropMatrix(view.getCropMatrix());
			selectedIndex = vh.position;
			PhbcTemplate newTemplate = getCurrentTemplate();
			int w = view.getViewSize()[0];
			newTemplate.setMainTitle(ellipsizeTitle(
					oldTemplate.getMainTitle(),
					w * newTemplate.getMainTitleTextSize() / 690,
					w * newTemplate.getMaxMainTitleWidth() / 690));
			newTemplate.setSubTitle(ellipsizeTitle(
					oldTemplate.getSubTitle(),
					w * newTemplate.getSubTitleTextSize() / 690,
					w * newTemplate.getMaxSubTitleWidth() / 690));
			if ((!TextUtils.isEmpty(newTemplate.getMainTitle()) 
					&& newTemplate.getMainTitle().length() < oldTemplate.getMainTitle().length())
					|| (!TextUtils.isEmpty(newTemplate.getSubTitle()) 
					&& newTemplate.getSubTitle().length() < oldTemplate.getSubTitle().length())) {
				view.notifyTitleShrunk();
			}
			view.refreshCover();
			view.updateTemplate(newTemplate);
			updateTitleButton(view);
			View item = vh.itemView;
			Rect bound = new Rect();
			item.getHitRect(bound);
			if (bound.right > DeviceUtils.getScreenWidth()) {
				int p = vh.position;
				if (p < getModel().getTemplates().size() - 1) p += 1;
				view.getRecyclerView().scrollToPosition(p);
			} else if (bound.left < 0) {
				int p = vh.position;
				if (p > 0) p -= 1;
				view.getRecyclerView().scrollToPosition(p);
			}
		}
	};

	@Override
	protected void onViewAttached(AttachableView viewToAttach) {
		onViewAttached((PhotobookCoverView) viewToAttach);
	}

	@Override
	protected void onViewDetached(AttachableView viewToAttach) {
		onViewDetached((PhotobookCoverView) viewToAttach);
	}

	@Override
	protected void onViewRefreshed(AttachableView viewToAttach) {
		handleActivityResult((PhotobookCoverView) viewToAttach);
	}

	@Override
	protected void onReady() {
		super.onReady();
		new Handler(Looper.getMainLooper());
	}

	/**
	 * Stores the view key and, when the view reports it is not attached, starts loading the cover
	 * item's bitmap.
	 */
	protected void onViewAttached(PhotobookCoverView view) {
		this.viewId = getViewKey(view);
		if (!view.isAttached()) {
			new CoverBitmapTask(this, view).execute(getModel().getCoverItem());
		}
	}

	@Override
	protected Object createViewState(AttachableView viewToAttach) {
		return createState((PhotobookCoverView) viewToAttach);
	}

	protected PhotobookCoverState createState(PhotobookCoverView view) {
		return new PhotobookCoverState() {};
	}

	protected void onViewDetached(PhotobookCoverView view) {
		viewId = 0;
	}

	/**
	 * Takes the view's pending child-activity result; anything other than RESULT_OK is ignored.
	 * Request 77 carries edited titles. Any other OK result with "changeGalleryItem" replaces the
	 * model's cover item and reloads its bitmap, while a present but null item only shows an error
	 * toast and keeps the old cover.
	 */
	protected void handleActivityResult(PhotobookCoverView view) {
		Intent intent = view.takePendingResult();
		if (intent == null) return;
		int request = intent.getIntExtra("requestCode", 0);
		int result = intent.getIntExtra("resultCode", 0);
		if (result == Activity.RESULT_OK) {
			if (request == 77) {
				updateTitles(intent.getStringExtra("mainTitle"),
						intent.getStringExtra("subTitle"));
				updateTitleButton(view);
			} else if (intent.hasExtra("changeGalleryItem")) {
				QuarorixGalleryItem item = (QuarorixGalleryItem) intent.getSerializableExtra("changeGalleryItem");
				if (item == null) {
					ActivityUtils.showToastWithIcon(view.getActivity(), "替换封面图片出错，请重试", false);
					return;
				}
				getModel().setCoverItem(item);
				new CoverBitmapTask(this, view).execute(item);
			}
		}
	}

	/**
	 * Calls the controller makes on the cover screen; getViewSize()[0] is the width used in the
	 * 690-based size scaling.
	 */
	public interface PhotobookCoverView extends AttachableView<PhotobookCoverState> {
		void notifyTitleShrunk();
		void refreshCover();
		int[] getViewSize();
		ImageViewTouch getImageView();
		void updateTemplate(PhbcTemplate template);
		RecyclerView getRecyclerView();
		Intent takePendingResult();
		ProgressDialog2 getProgressDialog();
		void showTemplate(PhbcTemplate template);
		void showCover(Bitmap bitmap, QuarorixGalleryItem item);
		Activity getActivity();
		float[] getCropMatrix();
		void setTitleButtonText(String title);
	}

	public interface PhotobookCoverState {
	}

	/**
	 * Static, so it holds no implicit controller reference; both controller and view are required.
	 * The progress dialog is shown before loading and cancelled when loading finishes, whatever
	 * the result.
	 */
	private static class CoverBitmapTask extends AsyncTask {
		private PhotobookCoverController controller;
		private PhotobookCoverView view;
		public CoverBitmapTask(PhotobookCoverController controller, PhotobookCoverView view) {
			if (controller == null || view == null) throw new IllegalArgumentException("GetImgTask init");
			this.view = view;
			this.controller = controller;
		}

		/**
		 * Remote items (file path starting with "http") are read from their lomo path, and others
		 * from their file path. A null or recycled decode gives null, and a non-zero orientation
		 * yields a rotated copy while the original is recycled.
		 */
		protected Bitmap loadBitmap(Object... params) {
			QuarorixGalleryItem item = (QuarorixGalleryItem) params[0];
			if (item == null) throw new IllegalArgumentException("GetImgTask dIB");
			//这里负责加载图片，获取本地地址
			String path;
			if (item.getFilePath().startsWith("http")) {
				path = item.getLomoPath();
			} else {
				path = item.getFilePath();
			}
			Bitmap param = BitmapFileUtils.decodeFile(path);
			if (param == null || param.isRecycled()) return null;
			if (item.getOrientation() != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(item.getOrientation());
				Bitmap rotatedBitmap = Bitmap.createBitmap(param, 0, 0, param.getWidth(), param.getHeight(), matrix, true);
				param.recycle();
				param = rotatedBitmap;
			}
			return param;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onBitmapLoaded((Bitmap) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			view.getProgressDialog().show();
		}

		/**
		 * Null results get a load-failure toast. Bitmaps under 2000 pixels on either side get a
		 * size toast and are recycled. An accepted bitmap is shown with the model's current cover
		 * item.
		 */
		protected void onBitmapLoaded(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			view.getProgressDialog().cancel();
			if (bitmap == null || bitmap.isRecycled()) {
				ActivityUtils.showToastWithIcon(view.getActivity(), "图片加载失败", false);
				return;
			}
			if (!controller.isValidCover(bitmap)) {
				ActivityUtils.showToastWithIcon(view.getActivity(), "封面图片尺寸不能小于2000x2000", false);
				if (bitmap != null) bitmap.recycle();
				return;
			}
			view.showCover(bitmap, controller.getModel().getCoverItem());
			Log.d("PhbookCoverController", "load bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	/**
	 * Setters chain on the current template, and the view redraws only while one is attached.
	 */
	public void updateTitles(String mainTitle, String subTitle) {
		PhbcTemplate currentTemplate = getCurrentTemplate();
		currentTemplate.setMainTitle(mainTitle).setSubTitle(subTitle);
		PhotobookCoverView view = (PhotobookCoverView) findViewByCode(viewId);
		if (view != null) view.showTemplate(currentTemplate);
	}

	/**
	 * The label reads "add title" when the relevant title is missing and "edit title" otherwise.
	 * When the template shows a subtitle, either title counts; otherwise only the main title does.
	 */
	private void updateTitleButton(PhotobookCoverView view) {
		PhbcTemplate template = getModel().getTemplate(selectedIndex);
		boolean hasSubTitle = template.getIsShowSubTitle();
		if (hasSubTitle) {
			String title = "编辑标题";
			if (!template.hasMainOrSubTitle()) {
				title = "添加标题";
			}
			view.setTitleButtonText(title);
		} else {
			String title = "编辑标题";
			if (!template.hasMainTitle()) {
				title = "添加标题";
			}
			view.setTitleButtonText(title);
		}
	}

	/**
	 * Template index 2 needs both titles; without them a hint popup appears and nothing is saved.
	 * Otherwise the crop is stored on the template and a 2007 by 2058 cover is made from the image
	 * view. An exception or a null or recycled bitmap sets RESULT_CANCELED with a toast and leaves
	 * the screen open.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PhotobookCoverView view = (PhotobookCoverView) findViewByCode(viewId);
			if (view == null) return;
			PhbcTemplate currentTemplate = getCurrentTemplate();
			ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_confirmclick",
					null, currentTemplate.getIndex() + "");
			if (needsTitleHint(currentTemplate)) {
				showTitleHint(view.getActivity());
			} else {
				Bitmap coverBitmap = null;
				currentTemplate.setLastCropMatrix(view.getCropMatrix());
				QuarorixGalleryItem coverItem = getModel().getCoverItem();
				boolean success = true;
				try {
					coverBitmap = currentTemplate.makeCover(2007, 2058, view.getImageView());
				} catch (Exception e) {
					Log.e("PhbookCoverController", "make cover error!");
					success = false;
				}
				Intent intent = new Intent();
				if (coverBitmap == null || coverBitmap.isRecycled() || !success) {
					ActivityUtils.showToastWithIcon(view.getActivity(), "封面生成失败，请重试", false);
					view.getActivity().setResult(Activity.RESULT_CANCELED, intent);
					return;
				}
				// The save counts as successful when the file exists afterwards. selectedIndex
				// then goes into extraNum so restoreFromIntent can reselect this template. The
				// updated item is returned as "coverGalleryItem" with RESULT_OK before the screen
				// closes through onBackPressed.
				String coverPath = coverItem.getLomoPath() + ".phbookcover";
				BitmapFileUtils.saveJpeg(coverBitmap, coverPath);
				File file = new File(coverPath);
				if (file.exists()) {
					coverItem.setExtraNum(selectedIndex);
					coverItem.setCropFilePath(coverPath);
					coverItem.setLastCropMatrix(currentTemplate.getLastCropMatrix());
					coverItem.setMd5(Md5Utils.fileMd5(file));
					intent.putExtra("coverGalleryItem", coverItem);
					view.getActivity().setResult(Activity.RESULT_OK, intent);
					view.getActivity().onBackPressed();
				} else {
					ActivityUtils.showToastWithIcon(view.getActivity(), "封面生成失败，请重试", false);
					view.getActivity().setResult(Activity.RESULT_CANCELED, intent);
				}
			}
		}
	};

	/**
	 * Returns the title unchanged when either size is 0 or the title is empty. A too-wide title
	 * loses one trailing character at a time until its measured width is strictly below maxWidth,
	 * keeping at least the first character, and no ellipsis is added. A title exactly maxWidth
	 * wide is kept whole, since only a width above maxWidth starts trimming.
	 */
	private String ellipsizeTitle(String title, int px, int maxWidth) {
		if (px == 0 || maxWidth == 0) return title;
		if (TextUtils.isEmpty(title)) return title;
		if (PhbcTemplate.measureTextWidth(title, px) > maxWidth) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(title);
			for (int i = ssb.length() - 1; i > 0; i--) {
				ssb.delete(i, i + 1);
				if (PhbcTemplate.measureTextWidth(ssb.toString(), px) < maxWidth) break;
			}
			return ssb.toString();
		}
		return title;
	}

	/**
	 * Both sides must reach 2000, so 2000x2000 passes and 2400x1999 fails.
	 */
	private boolean isValidCover(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled() 
				&& bitmap.getWidth() >= 2000 && bitmap.getHeight() >= 2000;
	}

	/**
	 * Only template index 2 needs the hint, and only when it doesn't have both a main title and a
	 * subtitle.
	 */
	private boolean needsTitleHint(PhbcTemplate template) {
		return template.getIndex() == 2 && !template.hasMainAndSubTitle();
	}

	/**
	 * The popup has a single button that dismisses it and logs a tracking event.
	 */
	private void showTitleHint(Context context) {
		final ConfirmPopup popup = new ConfirmPopup(context, null, "该封面需要添加主标题和副标题", "知道了", null);
		popup.showWithOk(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_confirmclick_addtitleneeded");
			}
		});
	}

	public static boolean editing = false;
}
