/*
 * Shows the home page product list as full-width images on top of BaseRecyclerAdapter, with a
 * header type and an image type. Each image row takes its height from the width and height encoded
 * in its URL, falling back to a 440:750 ratio of the screen width. The size and URL are stored on
 * the holder before bindHolder, and tapping the image opens HomeProductActivity with the product.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarorix.in.activity.HomeProductActivity;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.pull2refresh.item.BaseItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.ProductTypeUtils;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.io.Serializable;
import java.util.List;

/**
 * 首页产品列表的Adapter
 */
public class HomeProductAdapter extends BaseRecyclerAdapter<HomeProductAdapter.HomeProductItem> {
	private Context context;
	private int screenWidth;
	private int imageHeight;


	public HomeProductAdapter(Context context, List products) {
		super(products);
		this.context = context;
		screenWidth = DeviceUtils.getScreenWidth();
		// Integer division: a screen width of 1080 gives 1080 × 440 / 750 = 633 pixels.
		imageHeight = (screenWidth * 440) / 750;
		Log.d("HomeProductListAdapter","default img size: " + screenWidth + "x" + imageHeight);
		// Type 1 is the header and type 2 is a product image. Only type 2 is bound in convert.
		addItemType(1, LayoutRes.lofterin_product_list_header);	//add header type
		addItemType(2, LayoutRes.lofterin_imageview);		//add content type
	}

	/**
	 * Null or empty lists are ignored, so addItems always gets at least one product.
	 */
	public void addProducts(List<HomeProductItem> products) {
		if(products == null || products.size()==0) return;
		addItems(products);
	}

	@Override
	protected void convert(BaseViewHolder holder, final HomeProductItem item) {
		if (holder.getItemViewType() == 2) {
			String url = item.getData().getHomeUrl();
			int width = AppUtils.getImgWidthFromUrl(url);
			int height = AppUtils.getImgHeightFromUrl(url);
			int itemHeight = imageHeight;
			if(width>0 && height>0) {
				// itemHeight is local, so a size set here does not carry over to later items whose
				// URL gives no size. For example, a screen width of 1080 with a 750x500 image
				// gives 720.
				itemHeight = (screenWidth * height) / width;
			}
			holder.imageView = (ImageView) holder.getView(ViewIds.image_view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
			params.width = screenWidth;
			params.height = itemHeight;
			holder.imageView.setLayoutParams(params);
			//设置默认背景色
			int colorDefault = Color.RED;
			holder.imageView.setBackgroundColor(colorDefault);
			holder.url = url;
			// The holder keeps the size in dp, while the layout params above use pixels.
			holder.width = DeviceUtils.pxToDp(screenWidth);
			holder.height = DeviceUtils.pxToDp(itemHeight);
			holder.needLoad = true;
			bindHolder(holder);
			holder.setOnClickListener(ViewIds.image_view, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtils.trackEvent("inpin_homepage_productdetailclick", null,ProductTypeUtils.getCurrentLabel(item.getData().getProductInfo().getProductType()));
					Intent intent = new Intent(context, HomeProductActivity.class);
					// The product travels as a Serializable extra under the key "YinHomeProduct";
					// the cast throws at runtime if the data type is not Serializable.
					intent.putExtra("YinHomeProduct", (Serializable)item.getData());
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Wraps one YinHomeProduct as the data of a list item for BaseRecyclerAdapter.
	 */
	public static class HomeProductItem extends BaseItem<YinHomeProduct> {
		public HomeProductItem() {
			super();
		}

		public HomeProductItem(YinHomeProduct product) {
			super(product);
		}
	}
}
