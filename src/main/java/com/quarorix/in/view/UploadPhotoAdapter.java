/*
 * Adapter for a RecyclerView listing upload progress: a fixed notice at position 0, one progress
 * row for each UploadGalleryGroup, and a fixed spacer at the end. View types 0, 1 and 2 map to
 * HEAD, ONE_PROGRESS and FOOT, and each type maps to an ItemFactory that creates and binds its
 * holder with a back-reference to this adapter. Progress holders store their group index in
 * holder.position, while head and foot store -1, which getItemViewById and refreshProgress use to
 * skip them. updateProgressView turns a group's state and progress into bar value, label and icon
 * visibility. setListener must be called before progress rows bind, because binding reads
 * listener2.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.service.UploadLomoThread;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;

import app.album.ui.UploadPhotoController;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPhotoAdapter extends ImageRecyclerAdapter {
	private UploadPhotoController listener2;
	private Activity activity;
	/**
	 * Empty when the constructor receives null; otherwise the caller's list object itself is held,
	 * so later changes to it show up here.
	 */
	private List<UploadGalleryGroup> groups = new ArrayList();
	/**
	 * Filled once in the constructor with one factory for each ItemType.
	 */
	private Map<ItemType, ItemFactory> viewFactories = new HashMap<>();
	public enum ItemType {
		HEAD,
		ONE_PROGRESS,
		FOOT
	}
	public UploadPhotoAdapter(Activity activity, List<UploadGalleryGroup> groups) {
		this.activity = activity;
		
		if(groups != null)
			this.groups = groups;
		this.viewFactories.put(ItemType.ONE_PROGRESS, new ProgressItemFactory(this));
		this.viewFactories.put(ItemType.HEAD, new HeadItemFactory(this));
		this.viewFactories.put(ItemType.FOOT, new FootItemFactory(this));
	}
	public int getItemCount() {
		// Two extra slots for head and foot; with 3 groups this gives 5 items, where 0 is the
		// head, 1 to 3 are groups and 4 is the foot.
		return groups.size() + 2;
	}
	// Head at the first position, foot at the last, progress items in between
	public int getItemViewType(int position)
	{
		if(position == 0)
		{
			return 0;
		}
		// With no groups the count is 2, so position 1 is the foot and no progress row exists.
		if(position == getItemCount() - 1)
		{
			return 2;
		}
		return 1;
	}
	public void onBindViewHolder(BaseImageAdapter.ImageViewHolder viewHolder, int position) {
		bindItemViewHolder(viewHolder, position);
	}
	public BaseImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
	public void setListener(UploadPhotoController listener) {
		this.listener2 = listener;
	}
	private ItemFactory<BaseImageAdapter.ImageViewHolder> getFactory(ItemType type)
	{
		// Raw cast, because the map mixes factories with different holder types; callers must pass
		// a holder of the matching kind.
		return (ItemFactory)this.viewFactories.get(type);
	}
	public BaseImageAdapter.ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		ItemType thType = getItemType(viewType);
		// Any view type other than 0, 1 or 2 ends here with NullPointerException.
		if (thType == null) {
			throw new NullPointerException("UploadPhotoAdapter: onCreateViewHolder");
		}

		ItemFactory<BaseImageAdapter.ImageViewHolder> factory = getFactory(thType);
		return factory.createViewHolder(parent, thType);
	}
	public void bindItemViewHolder(BaseImageAdapter.ImageViewHolder holder, int position) {
		// The type is recomputed from the position, not read from the holder, so it relies on
		// getItemViewType giving the same answer as at creation.
		ItemType thType = getItemType(getItemViewType(position));
		if (thType == null) {
			throw new NullPointerException("UploadPhotoAdapter: onBindViewHolder");
		}

		ItemFactory<BaseImageAdapter.ImageViewHolder> factory = getFactory(thType);
		factory.bindViewHolder(holder, position);
	}
	private ItemType getItemType(int viewType)
	{
		if(viewType == 0) {
			return ItemType.HEAD;
		}
		if(viewType == 1) {
			return ItemType.ONE_PROGRESS;
		}
		if(viewType == 2) {
			return ItemType.FOOT;
		}
		return null;
	}
	/**
	 * Searches only views currently attached to recyclerView and returns the first holder whose
	 * group's display image id equals id. It returns null when nothing matches, including when the
	 * row is scrolled off screen.
	 */
	public BaseImageAdapter.ImageViewHolder getItemViewById(String id) {
		if (this.recyclerView == null) {
			Log.e("UploadPhotoAdapter", "getItemViewById: list == null");
			return null;
		}

		if (TextUtils.isEmpty(id)) {
			Log.e("UploadPhotoAdapter", "getItemViewById: id == null");
			return null;
		}

		int size = this.recyclerView.getChildCount();
		if (size <= 0) {
			return null;
		}

		for (int i = 0; i < size; i++) {
			View targetView = this.recyclerView.getChildAt(i);
			if (targetView != null) {
				BaseImageAdapter.ImageViewHolder holder = (BaseImageAdapter.ImageViewHolder)this.recyclerView.getChildViewHolder(targetView);
				if (holder != null) {
					int position = holder.position;
					// A negative position marks the head or foot, which have no group and are
					// skipped.
					if ((position >= 0) &&
							(id.equals(this.groups.get(position).getDisplayGalleryItem().getImgId()))) {
						return holder;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Repaints every attached progress row from its group's current state and progress, leaving
	 * rows that are not attached to be updated on their next bind.
	 */
	public void refreshProgress() {
		int size = recyclerView.getChildCount();
		if (size <= 0) {
			return;
		}

		for (int i = 0; i < size; i++) {
			View targetView = recyclerView.getChildAt(i);
			if (targetView != null) {
				BaseImageAdapter.ImageViewHolder holder = (BaseImageAdapter.ImageViewHolder)recyclerView.getChildViewHolder(targetView);
				if (holder != null) {
					int position = holder.position;
					if(position >= 0) {
						UploadGalleryGroup g = groups.get(position);
						updateProgressView(holder, g.getState(), g.getProgress());
					}
				}
			}
		}
	}
	/**
	 * Does nothing for a null holder or when UploadLomoThread.isValidState rejects the pair.
	 * Otherwise it casts to ProgressViewHolder, so it must only be given group rows.
	 */
	public void updateProgressView(BaseImageAdapter.ImageViewHolder holder, int state, int progress) {
		if (holder == null) {
			return;
		}

		if (UploadLomoThread.isValidState(state, progress)) {
			ProgressItemFactory.ProgressViewHolder vh = (ProgressItemFactory.ProgressViewHolder)holder;
			switch (state) {
			// States 0, 3 and 4 reset the bar to 0, state 1 shows the given progress and state 2
			// fills it to 100. Only state 2 shows the success icon, and only 3 and 4 show the
			// retry icon.
			case 0:
				vh.progressBar.setProgress(0);
				vh.hintText.setText("等待上传");
				vh.successIcon.setVisibility(View.GONE);
				vh.retryIcon.setVisibility(View.GONE);
				break;
			case 1:
				vh.progressBar.setProgress(progress);
				vh.hintText.setText("上传中...");
				vh.successIcon.setVisibility(View.GONE);
				vh.retryIcon.setVisibility(View.GONE);
				break;
			case 2:
				vh.progressBar.setProgress(100);
				vh.hintText.setText("完成");
				vh.successIcon.setVisibility(View.VISIBLE);
				vh.retryIcon.setVisibility(View.GONE);
				break;
			case 3:
				vh.progressBar.setProgress(0);
				vh.hintText.setText("上传失败");
				vh.successIcon.setVisibility(View.GONE);
				vh.retryIcon.setVisibility(View.VISIBLE);
				break;
			// Renders exactly like state 3.
			case 4:
				vh.progressBar.setProgress(0);
				vh.hintText.setText("上传失败");
				vh.successIcon.setVisibility(View.GONE);
				vh.retryIcon.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Builds the notice view in code; binding only marks the holder as having no group.
	 */
	static class HeadItemFactory extends ItemFactory<UploadPhotoAdapter.HeadItemFactory.HeadViewHolder> {
		public HeadItemFactory(UploadPhotoAdapter adapter) {
			super(adapter);
		}
		public UploadPhotoAdapter.HeadItemFactory.HeadViewHolder createViewHolder(ViewGroup parent, ItemType thType) {
			return new UploadPhotoAdapter.HeadItemFactory.HeadViewHolder(createPlaceholderView());
		}
		public void bindViewHolder(UploadPhotoAdapter.HeadItemFactory.HeadViewHolder holder, int position) {
			holder.position = -1;
		}
		private View createPlaceholderView() {
			LinearLayout defaultLayout = new LinearLayout(this.adapter.activity);
			defaultLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// 25dp of padding above and below the centred 15dip text, on a light grey background.
			defaultLayout.setPadding(0, DeviceUtils.dpToPx(25.0F), 0, DeviceUtils.dpToPx(25.0F));
			defaultLayout.setOrientation(LinearLayout.VERTICAL);
			defaultLayout.setBackgroundColor(Color.rgb(0xed, 0xed, 0xed));
			
			TextView textView = new TextView(this.adapter.activity);
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText("上传过程中请勿关闭APP，并保持网络连接");
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			defaultLayout.addView(textView);
			return defaultLayout;
		}
		static class HeadViewHolder extends BaseImageAdapter.ImageViewHolder {
			public HeadViewHolder(View v) {
				super(v);
			}
		}
	}
	/**
	 * Supplies a 64dp tall spacer in the item background colour at the end of the list.
	 */
	static class FootItemFactory extends ItemFactory<UploadPhotoAdapter.FootItemFactory.FootViewHolder> {
		public FootItemFactory(UploadPhotoAdapter adapter)
		{
			super(adapter);
		}
		public UploadPhotoAdapter.FootItemFactory.FootViewHolder createViewHolder(ViewGroup parent, ItemType thType) {
			return new UploadPhotoAdapter.FootItemFactory.FootViewHolder(createPlaceholderView());
		}
		public void bindViewHolder(UploadPhotoAdapter.FootItemFactory.FootViewHolder holder, int position)
		{
			holder.position = -1;
		}
		private View createPlaceholderView() {
			View view = new View(this.adapter.activity);
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DeviceUtils.dpToPx(64.0F)));
			view.setBackgroundColor(this.adapter.activity.getResources().getColor(ColorRes.lofterin_item_bg));
			return view;
		}
		static class FootViewHolder extends BaseImageAdapter.ImageViewHolder {
			public FootViewHolder(View v) {
				super(v);
			}
		}
	}
	static class ProgressItemFactory extends ItemFactory<ProgressItemFactory.ProgressViewHolder> {
		public ProgressItemFactory(UploadPhotoAdapter adapter)
		{
			super(adapter);
		}
		public ProgressViewHolder createViewHolder(ViewGroup parent, ItemType thType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflated with a null parent, so the root layout params in the XML are not applied.
			View view = inflater.inflate(LayoutRes.lofterin_progress_item, null);
			return new ProgressViewHolder(view);
		}
		public void bindViewHolder(final ProgressViewHolder holder, int position) {
			// The head occupies position 0, so groups are offset by one
			holder.position = (position - 1);
			// Example: adapter position 1 reads groups.get(0).
			final UploadGalleryGroup group = this.adapter.groups.get(holder.position);
			final QuarorixGalleryItem item = group.getDisplayGalleryItem();
			// Prefers the thumbnail path and falls back to the crop path; rotation applies only
			// when a thumbnail exists.
			holder.url = TextUtils.isEmpty(item.getThumbFilePath()) ? item.getCropFilePath() : item.getThumbFilePath();
			holder.rotation = TextUtils.isEmpty(item.getThumbFilePath()) ? 0 : item.getThumbOrientation();
			// Rotates the decoded bitmap by holder.rotation and recycles the source, so the caller
			// must use only the returned bitmap.
			holder.transformer = new BaseImageAdapter.BitmapTransform() {
				public Bitmap transform(Bitmap srcBitmap) {
					if ((!TextUtils.isEmpty(item.getThumbFilePath())) && (holder.rotation != 0)) {
						Matrix matrix = new Matrix();
						matrix.postRotate(holder.rotation);
						Bitmap rotateBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
						srcBitmap.recycle();
						return rotateBitmap;
					}
					return srcBitmap;
				}
			};
			// url, rotation and transformer are assigned before bindHolder is handed this holder.
			this.adapter.bindHolder(holder);

			this.adapter.updateProgressView(holder, group.getState(), group.getProgress());

			// The listener is replaced on every bind and captures this holder and group. When the
			// network is up, it asks the controller to retry holder.position. It then resets the
			// row showing the group's upload group image id to state 0; if that row is not
			// attached, the lookup yields null and nothing is repainted. When the network is down,
			// it shows a toast.
			holder.retryIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(ActivityUtils.isNetworkAvailable(adapter.activity)){
						adapter.listener2.retryGroup(adapter.activity, holder.position);
						String groupImgId = group.getDisplayGalleryItem().getUploadGroupImgId();
						BaseImageAdapter.ImageViewHolder groupHolder = adapter.getItemViewById(groupImgId);
						adapter.updateProgressView(groupHolder, 0, 0);
					}else{
						ActivityUtils.showToastWithIcon(adapter.activity, "网络已断开", false);
					}
				}
			});
			// Product type 2 gets a 5dp inset around the thumbnail.
			if(this.adapter.listener2.productType == 2){
				int padding = DeviceUtils.dpToPx(5.0F);
				holder.imageView.setPadding(padding, padding, padding, padding);
			}
		}
		/**
		 * Looks up the row's views and sets a 75dp square, centre-cropped, cached image target for
		 * the shared image loading in BaseImageAdapter.
		 */
		static class ProgressViewHolder extends BaseImageAdapter.ImageViewHolder {
			private TextView hintText;
			private ImageView retryIcon;
			private ImageView successIcon;
			public ProgressViewHolder(View v) {
				super(v);
				this.imageView = (ImageView)v.findViewById(ViewIds.thumb_photo);
				this.progressBar = ((ProgressBar)v.findViewById(ViewIds.one_progress));
				this.hintText = ((TextView)v.findViewById(ViewIds.upload_hint_txt));
				this.retryIcon = ((ImageView)v.findViewById(ViewIds.upload_photo_again));
				this.successIcon = ((ImageView)v.findViewById(ViewIds.upload_photo_success));
				this.width = DeviceUtils.dpToPx(75.0F);
				this.height = DeviceUtils.dpToPx(75.0F);
				this.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP;
				this.cacheEnabled = true;
			}

		}
	}
	/**
	 * Base for the three row factories; adapter gives them access to activity, groups, listener2
	 * and the progress painting.
	 */
	static abstract class ItemFactory<T extends BaseImageAdapter.ImageViewHolder> {
		protected UploadPhotoAdapter adapter;

		public ItemFactory(UploadPhotoAdapter adapter) {
			this.adapter = adapter;
		}

		public abstract T createViewHolder(ViewGroup paramViewGroup, UploadPhotoAdapter.ItemType thType);

		public abstract void bindViewHolder(T thViewHolder, int position);
	}
}
