/*
 * Pages through image URLs in a ViewPager, creating one ImageView per page at the fixed size given
 * to the constructor. Each page's URL goes to a shared ImageDownloader. A loaded bitmap is shown,
 * and the progress callback paints a background colour and the failure drawable. The page's
 * ImageView is its own key object, so destroyItem removes it directly and isViewFromObject
 * compares by identity.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.pull2refresh.BaseViewHolder;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.http.ImageDownloader;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
	private Context context;

	private ImageDownloader imageLoader;

	private List<String> imageUrls;
	private int imageWidth;
	private int imageHeight;

	public ImagePagerAdapter(Context context, List<String> imageUrls, int imageWidth, int imageHeight) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// The loader is obtained with the application instance, not the context passed in.
		imageLoader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Reads imageUrls directly, so the list must be non-null here even though instantiateItem
		// checks for null.
		return imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager viewPager = (ViewPager) container;
		ImageView imageView = new ImageView(context);
		// Every page gets the same fixed width and height, whatever the image's own size.
		viewPager.addView(imageView, new ViewGroup.LayoutParams(imageWidth,
				imageHeight));

		final BaseViewHolder holder = new BaseViewHolder(imageView);
		holder.needLoad = true;
		holder.imageView = imageView;
		holder.showFailureImage = true;
		// Falls back to an empty URL when the list is null or empty.
		if (imageUrls != null && imageUrls.size() > 0) {
			holder.url = imageUrls.get(position);
		} else {
			holder.url = "";
		}
		imageLoader.displayImage(holder.url, new ImageDownloader.ImageCallback() {
			@Override
			public void onProgress(int errorCode, String url) {
				holder.imageView.setBackgroundColor(QuarorixInApplication.getInstance().getApplication().getResources()
						.getColor(ColorRes.lofterin_post_photo_bg));
				// showFailureImage is always true here, so any onProgress call replaces the page
				// content with the failure drawable, centred inside.
				if (holder.showFailureImage) {
					holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					Drawable drawable = QuarorixInApplication.getInstance().getApplication().getResources()
							.getDrawable(DrawableRes.lofterin_photo_loading_failure);
					holder.imageView.setImageDrawable(drawable);
				}
			}

			@Override
			public void onImageLoaded(Object result, String url) {
				Bitmap bitmap = (Bitmap) result;
				// Recycled or missing bitmaps are skipped, leaving whatever the page showed
				// before.
				if (bitmap != null && !bitmap.isRecycled()) {
					holder.imageView.setImageBitmap(bitmap);
				}
			}

			@Override
			public boolean isCancelled() {
				// Never reports cancellation, so callbacks still update the ImageView after its
				// page has been destroyed.
				return false;
			}
		}, 0, 0);

		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
