/*
 * Shows gallery items as a two-column grid of square lomo cards, where each adapter row is a
 * PageGroup holding up to two items. getView inflates one row layout and caches one holder per
 * card. For each column it then picks the image path, the rotation and a bitmap transform, and
 * hands the holder to bindHolder. Tapping a card stores its flat index in the hosting
 * LomoCardListActivity's editPosition and opens LomoCropActivity for a result. refresh sets
 * pendingRefresh, so that on the next full pass the card at editPosition drops its loaded URL.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.http.ImageDownloader;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.activity.LomoCropActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.ProductTypeUtils;

public class LomoCardAdapter2 extends PageGroupAdapter {
	/**
	 * Card side in pixels: the screen width minus fixed paddings, halved for two columns. At 1080
	 * px and 2 px per dp this is (1080 - 28 - 120 - 6) / 2 = 463.
	 */
	private int cardWidth;
	private int productType;
	/**
	 * Set by refresh and cleared once the last row has been bound, so a single redraw pass resets
	 * the edited card.
	 */
	private boolean pendingRefresh;
	
	/**
	 * The context must be a LomoCardListActivity, because it is cast to read productType here and
	 * later editPosition and selectedItems.
	 */
	public LomoCardAdapter2(Context context) {
		super();
		this.context = context;
		this.columns = 2;
		
		imageLoader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
		
		cardWidth = (DeviceUtils.getScreenWidth() - DeviceUtils.dpToPx(7f) * 2 - DeviceUtils.dpToPx(15f) * 4 - DeviceUtils.dpToPx(3f)) / 2;
		
		final int curEditPosition = ((LomoCardListActivity)context).editPosition;
		productType = ((LomoCardListActivity)context).productType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(QuarorixInApplication.getInstance().getApplication()).inflate(LayoutRes.lofterin_lomo_card_list_item, null);
			
			BaseImageAdapter.ImageViewHolder gpVH = new BaseImageAdapter.ImageViewHolder();
			// One sub-holder per column, in column order: index 0 is the left card and index 1 the
			// right card.
			for(int i = 0; i < columns; i++){
				BaseImageAdapter.ImageViewHolder holder = new BaseImageAdapter.ImageViewHolder();
				LomoCardView rootView = null;
				if(i == 0){
					rootView = (LomoCardView)convertView.findViewById(ViewIds.left_card);
				}
				else{
					rootView = (LomoCardView)convertView.findViewById(ViewIds.right_card);
				}
				rootView.setIsEnableShowGrid(false);
				rootView.setZoomable(false);
				holder.imageView = rootView.getLomoImage();
				holder.rootView = rootView;
				holder.position = position;
				gpVH.subHolders.add(holder);
			}
			gpVH.position = position;
			convertView.setTag(gpVH);
		}
		
		final BaseImageAdapter.ImageViewHolder gpVH = (BaseImageAdapter.ImageViewHolder)convertView.getTag();
		gpVH.position = position;
		
		PageGroup gp = (PageGroup)getItem(position);
		for(int i = 0; i < columns; i++){
			final BaseImageAdapter.ImageViewHolder holder = gpVH.subHolders.get(i);
			holder.position = position;
			
			// When the last row holds a single item, the right card is hidden and its listener
			// dropped, but it still keeps its layout space.
			if(i >= gp.items.size()){
				holder.rootView.setVisibility(View.INVISIBLE);
				holder.rootView.setOnClickListener(null);
			}else{
				holder.rootView.setVisibility(View.VISIBLE);
				// Width and height are both taken from cardWidth, so every card is square.
				holder.width = DeviceUtils.pxToDp(cardWidth);
				holder.height = DeviceUtils.pxToDp(cardWidth);
				
				final QuarorixGalleryItem galleryItem = gp.items.get(i);
				
				/**
				 *  获得该图片所处的位置index
				 */
				final int index = position * columns + i;
	
				// The flat gallery index is position * columns + i, so row 3, right column gives 3
				// * 2 + 1 = 7. The image source is the crop file when one exists; otherwise it is
				// the lomo path for http file paths, or the local file path.
				String temp = "";
				if(TextUtils.isEmpty(galleryItem.getCropFilePath())){
					temp = galleryItem.getFilePath().startsWith("http") ? galleryItem.getLomoPath() : galleryItem.getFilePath();
				}else{
					temp = galleryItem.getCropFilePath();
				}
				holder.url = temp;
				// A cropped file is shown as stored, so the item orientation applies only to
				// uncropped images.
				holder.rotation = TextUtils.isEmpty(galleryItem.getCropFilePath()) ? galleryItem.getOrientation() : 0;
				
				// During a refresh pass, the card being edited forgets its loaded URL, so this
				// binding does not treat its old image as current.
				if(pendingRefresh && ((LomoCardListActivity)context).editPosition == index){
					holder.loadedUrl = "";
				}

				// editPosition is stored on the activity before the crop screen starts, and the
				// crop screen is launched with request code 0.
				holder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((LomoCardListActivity)context).editPosition = index;
						//edit photo
						Intent intent = new Intent(context, LomoCropActivity.class);
						intent.putExtra("galleryList", ((LomoCardListActivity)context).selectedItems);
						intent.putExtra("galleryItem", galleryItem);
						intent.putExtra("curIndex", index);
						intent.putExtra("productType", productType);
						((Activity)context).startActivityForResult(intent, 0);
						
						ActivityUtils.trackEvent("EditImgPress", null,ProductTypeUtils.getCurrentLabel(productType));
					}
				});
				
				// Rotates the decoded bitmap by the item orientation, but only for uncropped
				// images with a nonzero rotation. The source bitmap is recycled once the rotated
				// copy exists, so it must not be used afterwards.
				holder.transformer = new BaseImageAdapter.BitmapTransform() {
					@Override
					public Bitmap transform(Bitmap bitmap) {
						
						if (!TextUtils.isEmpty(galleryItem.getCropFilePath())|| holder.rotation == 0) {
							return bitmap;
						}

						Matrix matrix = new Matrix();
						matrix.postRotate(holder.rotation);
						Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						bitmap.recycle();
						return bitmap2;
					}
				};
				
				bindHolder(holder);
			}
		}
		
		// Binding the final row ends the refresh pass.
		if(pendingRefresh && position == getCount() - 1){
			pendingRefresh = false;
		}
		
		return convertView;
	}
	
	@Override
	public void refresh(){
		pendingRefresh = true;
		super.notifyDataSetChanged();
	}
}
