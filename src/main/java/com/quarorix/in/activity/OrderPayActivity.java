/*
 * Shows an order confirmation screen: it loads the pending order from the server, renders product,
 * price, coupon and receiver address, lets the user change the quantity and pick a payment method,
 * and then submits the order for payment. Loading goes through OrderLoader on loader id 0. Its
 * result reaches handleOrderLoaded, which destroys the loader so that each later initLoader call
 * fetches again, and stores the result both in orderResult and as the tag of the add, minus and
 * pay buttons. Quantity changes post updateProductNum and then reload, and a RESULT_OK return from
 * the address or coupon screen reloads too. A one-permit semaphore lets only one quantity update
 * or submission start at a time, and OrderSubmitTask sends submitOrder in the background and
 * routes the reply to toasts, dialogs, a coupon reset or AppUtils.handlePayResponse.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinOrder;
import com.quarorix.in.entity.YinOrderProduct;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.service.TwoActionTask;
import com.quarorix.in.service.TwoActionTask.OnResultListener;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.ProductTypeUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own loader callback, so every initLoader(0, ...) call delivers the fetched order to
 * onLoadFinished and from there to handleOrderLoaded.
 */
public class OrderPayActivity extends BaseTrackedActivity implements LoaderManager.LoaderCallbacks<OrderPayActivity.OrderLoadResult>
{

	private static final int thumbSize = DeviceUtils.dpToPx(91.0F); // 商品缩略图大小

	private static final int maxInfoHeight = DeviceUtils.dpToPx(111.0F) - 1; // 商品信息行最大值，用于属性超过一行时

	private View backIcon;
	private ImageView addButton;
	private ImageView minusButton;
	private TextView numberText;
	private View navBar;
	private TextView navTitle;
	private ImageView thumbImage;
	private EmptyView emptyView;
	private TextView nameText;
	private TextView attrsText;
	private TextView originPriceText;
	private TextView expressPriceText;
	private TextView couponCutoffText;
	private TextView finalPriceText;
	private TextView payButton;
	
	private View alipayLayout;
	private View alipaySelected;
	private View wechatLayout;
	/**
	 * Single permit shared by the add, minus and pay handlers. Each handler uses tryAcquire, so a
	 * tap made while the permit is held is dropped, not queued. The add and minus tasks return the
	 * permit in their third listener, and OrderSubmitTask returns it in onPostExecute.
	 */
	private Semaphore submitLock = new Semaphore(1);

	private View wechatSelected;
	private View infoLayout;
	private View numLayout;
	private View loadingView;

	private View rightDashLine;
	private View couponLine;
	private View restrictHintLayout;
	private TextView addressNameText;
	private TextView addressPhoneText;
	private TextView addressDetailText;
	private View addressLayout;
	private View priceLayout;
	private View leftSolidLine;

	/**
	 * Latest loaded result. OrderSubmitTask reads its order when the task is constructed.
	 */
	private OrderLoadResult orderResult;

	/**
	 * Set from the first product on each valid load and read by renderOrder, which is why
	 * handleOrderLoaded assigns it before rendering.
	 */
	private int productType;

	/**
	 * Holds the most recent quantity-update task and is replaced on every add or minus tap.
	 */
	private AsyncTask< ? , ? , ? > submitTask;
	
	/**
	 * Ensures the page-view event is tracked only once per activity instance.
	 */
	boolean uvTracked = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads. The address and coupon screens both use 0, and
		// null args make the loader send needUpdateConsign = 1.
		if (resultCode == Activity.RESULT_OK)
		{
			getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.lofterin_order_pay_layout);
		initViews();
		// Null args mean needUpdateConsign is true for the first fetch.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<OrderLoadResult> onCreateLoader(int id, Bundle args)
	{
		// Only null args ask for the consign update; the quantity handlers pass an empty Bundle
		// and so send 0.
		return new OrderLoader(this, args == null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(Loader<OrderLoadResult> loader)
	{}

	@Override
	public void onLoadFinished(Loader<OrderLoadResult> loader, OrderLoadResult result)
	{
		handleOrderLoaded(loader, result);
	}

	private void initViews()
	{
		loadingView = findViewById(ViewIds.loading_view);
		// Shown until the first load finishes; handleOrderLoaded hides it whether or not the order
		// is valid.
		loadingView.setVisibility(View.VISIBLE);

		backIcon = findViewById(ViewIds.back_icon);

		emptyView = (EmptyView)findViewById(ViewIds.empty_layer);

		navBar = findViewById(ViewIds.order_nav_bar);
		navBar.setBackgroundColor(getResources().getColor(ColorRes.lofterin_white_opacity));
		navTitle = (TextView)findViewById(ViewIds.nav_bar_title);
		navTitle.setText("确认订单");
		ScrollView scrollView = (ScrollView)findViewById(ViewIds.order_scrollview);

		addressLayout = findViewById(ViewIds.current_address_layout);
		thumbImage = (ImageView)findViewById(ViewIds.order_thumb);
		infoLayout = findViewById(ViewIds.order_info_layout);
		nameText = (TextView)findViewById(ViewIds.order_name);
		attrsText = (TextView)findViewById(ViewIds.order_attrs);
		priceLayout = findViewById(ViewIds.order_price_layout);
		originPriceText = (TextView)findViewById(ViewIds.order_price_origin);
		expressPriceText = (TextView)findViewById(ViewIds.order_price_express);
		couponLine = findViewById(ViewIds.order_coupon_line);
		couponCutoffText = (TextView)findViewById(ViewIds.order_coupon_cutoff);
		finalPriceText = (TextView)findViewById(ViewIds.order_price_final);
		payButton = (TextView)findViewById(ViewIds.order_price_pay);
		numLayout = findViewById(ViewIds.product_num_layout);
		minusButton = (ImageView)findViewById(ViewIds.product_number_minus);
		addButton = (ImageView)findViewById(ViewIds.product_number_add);
		numberText = (TextView)findViewById(ViewIds.product_number_result);

		addressNameText = (TextView)findViewById(ViewIds.tv_address_name);
		addressPhoneText = (TextView)findViewById(ViewIds.tv_address_phone);
		addressDetailText = (TextView)findViewById(ViewIds.tv_address_detail);

		leftSolidLine = findViewById(ViewIds.left_bottom_solid_line);
		rightDashLine = findViewById(ViewIds.right_bottom_dash_line);
		alipayLayout = findViewById(ViewIds.zhifubao_layout);
		wechatLayout = findViewById(ViewIds.weixin_layout);
		alipaySelected = findViewById(ViewIds.zhifubao_sel);
		wechatSelected = findViewById(ViewIds.wexin_sel);

		// Alipay is the default. The visibility of these two marks is the only record of the
		// chosen method: the pay handler and OrderSubmitTask read it, and a visible Alipay mark
		// gives payType 0, otherwise 1.
		alipaySelected.setVisibility(View.VISIBLE);
		wechatSelected.setVisibility(View.GONE);

		alipayLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alipaySelected.setVisibility(View.VISIBLE);
				wechatSelected.setVisibility(View.GONE);
			}
		});
		wechatLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alipaySelected.setVisibility(View.GONE);
				wechatSelected.setVisibility(View.VISIBLE);
			}
		});

		// When the application reports pay as unsupported, the WeChat row is hidden and Alipay
		// remains the only choice.
		boolean paySupport = QuarorixInApplication.getInstance().isPaySupported();

		if (!paySupport)
		{
			wechatLayout.setVisibility(View.GONE);
		}
		else
		{
			wechatLayout.setVisibility(View.VISIBLE);
		}

		restrictHintLayout = findViewById(ViewIds.restrict_hint_layout);
		backIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		addressLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityUtils.trackEvent("inpin_orderreview_addressclick");
				Intent localIntent = new Intent(OrderPayActivity.this, AddressManageActivity.class);
				// Request code 0 is shared with coupon selection; onActivityResult does not tell
				// them apart and reloads either way.
				startActivityForResult(localIntent, 0);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The tag is the result last set by handleOrderLoaded; before any valid load it is
				// null and the tap does nothing.
				final OrderLoadResult result = (OrderLoadResult)view.getTag();
				if (result == null)
				{
					return;
				}
				final YinOrderProduct firstProduct = result.getOrder().getFirstProduct();
				if (firstProduct == null)
				{
					return;
				}
				// Taken after the null guards, so the permit is only held when a request will
				// really be sent.
				if (!submitLock.tryAcquire())
				{
					return;
				}
				Map<String, String> props = new HashMap<String, String>();
				props.put("method", "updateProductNum");
				props.put("productId", "" + firstProduct.getProductId());
				// Sends the target count, not a delta: a current count of 2 sends productNum 3.
				props.put("productNum", String.valueOf(firstProduct.getNum() + 1));
				submitTask = new TwoActionTask(OrderPayActivity.this, "update.api?", props, null, null,
						new OnResultListener()
						{

							@Override
							public void onResult(JSONObject info)
							{
								// The local count changes only on server success. The order is
								// then reloaded with an empty Bundle (needUpdateConsign 0) to
								// refresh the prices.
								firstProduct.setNum(firstProduct.getNum() + 1);

								// Restores the active minus icon, since the count is now at least
								// 2.
								minusButton.setImageResource(DrawableRes.lofterin_tshirt_btn_cut);
								numberText.setText("" + firstProduct.getNum());
								getSupportLoaderManager().initLoader(0, new Bundle(), OrderPayActivity.this);
							}
						}, new OnResultListener()
						{

							@Override
							public void onResult(JSONObject errRes)
							{
								ActivityUtils.showToastWithIcon(OrderPayActivity.this, "增加商品套数出错", false);
							}
						}, new OnResultListener()
						{

							@Override
							public void onResult(JSONObject errRes)
							{
								// Returning the permit here lets the next add, minus or pay tap
								// proceed.
								submitLock.release();
							}
						});
				submitTask.execute();
			}
		});

		minusButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				final OrderLoadResult result = (OrderLoadResult)view.getTag();
				if (result == null)
				{
					return;
				}
				final YinOrderProduct firstProduct = result.getOrder().getFirstProduct();
				if (firstProduct == null)
				{
					return;
				}
				// This button never takes the count below 1; at 1 the tap is ignored without
				// touching the permit.
				if (firstProduct.getNum() == 1)
				{
					return;
				}
				if (!submitLock.tryAcquire())
				{
					return;
				}

				Map<String, String> props = new HashMap<String, String>();
				props.put("method", "updateProductNum");
				props.put("productId", "" + firstProduct.getProductId());
				props.put("productNum", String.valueOf(firstProduct.getNum() - 1));
				submitTask = new TwoActionTask(OrderPayActivity.this, "update.api?", props, null, null,
						new OnResultListener()
						{

							@Override
							public void onResult(JSONObject info)
							{
								firstProduct.setNum(firstProduct.getNum() - 1);

								numberText.setText("" + firstProduct.getNum());
								// Reaching 1 switches to the gray icon to mark the lower limit;
								// the add handler switches it back.
								if (firstProduct.getNum() == 1)
								{
									minusButton.setImageResource(DrawableRes.lofterin_order_minus_gray);
								}
								getSupportLoaderManager().initLoader(0, new Bundle(), OrderPayActivity.this);
							}
						}, new OnResultListener()
						{

							@Override
							public void onResult(JSONObject errRes)
							{
								ActivityUtils.showToastWithIcon(OrderPayActivity.this, "减少商品套数出错", false);
							}
						}, new OnResultListener()
						{

							@Override
							public void onResult(JSONObject errRes)
							{
								submitLock.release();
							}
						});
				submitTask.execute();
			}
		});
		payButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityUtils.trackEvent("inpin_orderreview_payclick");
				OrderLoadResult result = (OrderLoadResult)v.getTag();
				if (result == null)
				{
					return;
				}
				YinOrderProduct firstProduct = result.getOrder().getFirstProduct();
				if (firstProduct == null)
				{
					return;
				}
				// The permit is taken before the WeChat check, so each early exit below must
				// release it.
				if (!submitLock.tryAcquire())
				{
					return;
				}
				// With WeChat selected and AppUtils.isLoggedIn() false, submission is refused with
				// a toast.
				if(wechatSelected.getVisibility()==View.VISIBLE && !AppUtils.isLoggedIn()){
					ActivityUtils.showToastWithIcon(OrderPayActivity.this, "请安装最新版微信", false);
					submitLock.release();
					return;
				}
				// Submission starts only when AppUtils.getDialog() is null; otherwise the permit
				// is handed back and the tap has no effect.
				if(AppUtils.getDialog() == null){
					new OrderSubmitTask().execute();
				}
				else
				{
					submitLock.release();
				}
			}
		});

		couponLine.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ActivityUtils.trackEvent("inpin_orderreview_couponclick");
				Intent localIntent = new Intent(OrderPayActivity.this, CouponSelectActivity.class);
				// The selection result also comes back with request code 0 and triggers the same
				// reload.
				localIntent.putExtra("Mode", 1);
				startActivityForResult(localIntent, 0);
			}
		});
	}

	public void handleOrderLoaded(Loader<OrderLoadResult> loader, OrderLoadResult result)
	{
		// Destroying loader 0 makes the next initLoader create a new OrderLoader and fetch again.
		// If the finished loader stayed, initLoader would deliver its old result instead.
		getSupportLoaderManager().destroyLoader(0);
		loadingView.setVisibility(View.GONE);
		orderResult = result;
		// loadOrder never returns null, but it leaves order null on any network or parse failure,
		// so this check sends such results to the empty view.
		if (!OrderLoadResult.hasValidProduct(result))
		{
			renderOrder(null, false);
			return;
		}
		productType =  result.getOrder().getFirstProduct().getProduct().getProductType();
		
		// The click handlers read the current result back from these tags.
		addButton.setTag(orderResult);
		minusButton.setTag(orderResult);
		payButton.setTag(orderResult);

		renderOrder(result, true);
		
		// Fires on the first valid load only, labelled by product type; reloads after quantity or
		// coupon changes don't repeat it.
		if(!uvTracked){
			ActivityUtils.trackEvent("inpin_orderreview_uv", null,ProductTypeUtils.getCurrentLabel(productType));
			uvTracked = true;
		}
	}

	/**
	 * Parses the coupon's content string as JSON and returns its derate field as text, e.g.
	 * content {"derate":10} gives "10". A JSONException is logged and leaves the result empty, so
	 * the label then reads 减元.
	 */
	private String getCouponDerate(OrderLoadResult result)
	{
		String res = "";
		try
		{
			String content = result.getOrder().getCouponCode().getCoupon().getCouponContent();
			JSONObject contentJson = new JSONObject(content);
			res = contentJson.get("derate").toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return res;
	}

	private void renderOrder(OrderLoadResult result, boolean isValid)
	{
		// An invalid result only shows the empty layer; every other view keeps what it last
		// displayed.
		if (!isValid)
		{
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		YinOrder order = result.getOrder();
		// For couponStatus below 1, the label shows the available count (3 gives 3张可用) or stays
		// blank at 0. For 1 and above, it shows the selected coupon's derate amount.
		if (result.couponStatus < 1)
		{
			couponCutoffText.setText(result.couponCount > 0 ? result.couponCount + "张可用" : "");
		}
		else
		{
			couponCutoffText.setText("减" + getCouponDerate(result) + "元");
		}

		YinOrderProduct firstProduct = order.getFirstProduct();
		// These guards repeat hasValidProduct; the coupon label above is already set if they
		// return.
		if (firstProduct == null)
		{
			return;
		}
		ProductInfo pi = firstProduct.getProduct();
		if (pi == null)
		{
			return;
		}
		nameText.setText(order.getOrderName());
		originPriceText.setText("" + order.getOrderMiddlePrice());
		finalPriceText.setText("¥" + order.getAmount());
		// When getIsPayDelivery is true, the fee is shown, e.g. 10 gives (含10元快递费); otherwise the
		// text is (包邮).
		expressPriceText.setText(order.getIsPayDelivery() ? "(含" + order.getDeliveryPrice() + "元快递费)" : "(包邮)");
		// isTypeTwo products hide the quantity stepper and use the solid line. Other types show
		// the dash line and the current count.
		if (ProductTypeUtils.isTypeTwo(productType))
		{
			attrsText.setText(order.getOrderAttrsDesc());
			leftSolidLine.setVisibility(View.VISIBLE);
			rightDashLine.setVisibility(View.GONE);

			numLayout.setVisibility(View.GONE);
		}
		else
		{
			attrsText.setText(order.getOrderAttrsDesc());
			leftSolidLine.setVisibility(View.GONE);
			rightDashLine.setVisibility(View.VISIBLE);
			numberText.setText("" + firstProduct.getNum());
		}
		addressNameText.setText(order.getReceiverName());
		addressPhoneText.setText(order.getReceiverPhone());
		addressDetailText.setText(buildAddress(order));

		// The thumbnail is loaded uncached and fit-centred into a square. thumbSize is kept in px,
		// so it is converted back with pxToDp for the holder.
		BaseImageAdapter.ImageViewHolder holder = new BaseImageAdapter.ImageViewHolder();
		holder.cacheEnabled = false;
		holder.scaleType = ImageView.ScaleType.FIT_CENTER;
		holder.height = holder.width = DeviceUtils.pxToDp(thumbSize);
		holder.imageView = thumbImage;
		try
		{
			String thumb = order.getFirstProduct().getYinProductContent().getThumbnail();
			// Falls back to the first listed image when the thumbnail is empty. Any exception on
			// the way, such as null content or an empty list, is swallowed and leaves url unset.
			holder.url = TextUtils.isEmpty(thumb) ? (String)order.getFirstProduct().getYinProductContent().getImages()
					.get(0) : thumb;
		}
		catch (Exception e)
		{}

		ImageLoader loader = new ImageLoader();
		loader.loadImage(holder);
		
		// Measures the info block once after layout, because the listener removes itself on its
		// first call.
		infoLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{

			@Override
			public boolean onPreDraw()
			{
				infoLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				int height = infoLayout.getHeight();
				int h1 = nameText.getHeight();
				int h2 = priceLayout.getHeight();

				// Only a block shorter than maxInfoHeight gets a fixed attribute-text height that
				// fills the remaining space. With maxInfoHeight 221 px, name 40 px, price row 50
				// px and 23 dp at 46 px, targetHeight is 85 and the text gets 84 px.
				if (height < maxInfoHeight)
				{
					// 至多占一行
					int targetHeight = maxInfoHeight - h1 - h2 - DeviceUtils.dpToPx(23.0F);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)attrsText.getLayoutParams();
					layoutParams.height = targetHeight - 1;
					attrsText.setLayoutParams(layoutParams);
				}
				// Returning false cancels this drawing pass; setLayoutParams above has already
				// requested a new layout with the adjusted height.
				return false;
			}
		});
		infoLayout.invalidate();

		// The restriction hint is shown only for products whose getIsSpike is true.
		restrictHintLayout.setVisibility(pi.getIsSpike() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Joins province, city, area and street with no separators. The province is dropped when the
	 * city already starts with it, and the area is dropped when it is 其他: province 广东, city 广东深圳,
	 * area 其他 and street X give 广东深圳X. Province, city and area must be non-null, since methods are
	 * called with or on them.
	 */
	private String buildAddress(YinOrder order)
	{
		StringBuilder sb = new StringBuilder();
		String province = order.getReceiverPro();
		String city = order.getReceiverCity();
		String area = order.getReceiverReg();
		if (!city.startsWith(province))
		{
			sb.append(province);
		}
		sb.append(city);
		if (!area.equals("其他"))
		{
			sb.append(area);
		}
		sb.append(order.getReceiverAddress());
		return sb.toString();
	}

	/**
	 * 订单提交任务，提交订单并发起客户端支付
	 */
	class OrderSubmitTask extends AsyncTask<Object, Object, Object>
	{

		private Map<String, String> params = new HashMap<>();

		private String response = null;

		private int status = 0;

		private JSONObject responseJson = null;

		/**
		 * Field initializers run when the pay handler constructs the task on the UI thread, so
		 * order, product and payType are fixed at tap time. This needs orderResult to hold an
		 * order whose first product has product info.
		 */
		private YinOrder order = orderResult.getOrder();

		private YinOrderProduct firstProduct = order.getFirstProduct();

		private ProductInfo product = firstProduct.getProduct();

		/**
		 * 0 when the Alipay mark is visible, 1 otherwise. It is sent as payType and later passed
		 * to handlePayResponse.
		 */
		private int payType = OrderPayActivity.this.alipaySelected.getVisibility() == View.VISIBLE ? 0 : 1;

		@Override
		protected Object doInBackground(Object... params)
		{
			// Runs on a worker thread; the dialog, loader and pay-response work inside submitOrder
			// is posted back with runOnUiThread.
			submitOrder();
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Returns the permit taken by the pay handler once doInBackground has returned.
			submitLock.release();
			super.onPostExecute(result);
		}

		public void showErrorDialog(final String title, final String rightActionText, final String leftActionText)
		{
			// Called from the worker thread, so the dialog is built and shown on the UI thread.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// rightActionText drives the OK listener and leftActionText the cancel
					// listener; codes -5 and -6 pass null for the left label.
					final ConfirmPopup dialog = new ConfirmPopup(OrderPayActivity.this, null, title, rightActionText,
							leftActionText);

					View.OnClickListener clickListener = new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
							if (isExitAction(rightActionText))
							{
								onBackPressed();
								Intent intent = new Intent("com.quarorix.in.pay");
								sendBroadcast(intent);
							}
						}
					};
					View.OnClickListener leftClickListener = new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							dialog.dismiss();
							if (isExitAction(leftActionText))
							{
								onBackPressed();
								Intent intent = new Intent("com.quarorix.in.pay");
								sendBroadcast(intent);
							}
						}
					};
					dialog.showWithOkAndCancel(clickListener, leftClickListener);
				}
			});
		}

		final boolean isExitAction(String actionText)
		{
			// Only these two labels leave the page and send the "com.quarorix.in.pay" broadcast. Any
			// other button only closes the dialog.
			return "离开".equals(actionText) || "放弃定制".equals(actionText);
		}

		/**
		 * 处理提交订单返回的错误信息
		 */
		private boolean handleSubmitError(int code, String msg)
		{
			// Codes -4 to -7 are handled here and end submitOrder. -4 offers waiting or giving up,
			// -5 only leaving, -6 only acknowledging, and -7 shows a toast. Any other code returns
			// false and falls through to the general handling.
			switch (code)
			{
			case -4:
				showErrorDialog(msg, "等等再试", "放弃定制");
				return true;
			case -5:
				showErrorDialog(msg, "离开", null);
				return true;
			case -6:
				showErrorDialog(msg, "知道了", null);
				return true;
			case -7:
				ActivityUtils.showToastWithIcon(OrderPayActivity.this, "该商品未开始售卖", false);
				return true;
			default:
				return false;
			}
		}

		/**
		 * 提交订单，并发起支付
		 */
		private void submitOrder()
		{
			// The request carries just the method and payType.
			params.put("method", "submitOrder");

			params.put("payType", payType + "");
			response = ActivityUtils.postDataToServerRefreshToken(OrderPayActivity.this, "update.api?", params);

			try
			{
				// A meta.status other than 200 gives the network-error toast; with 200, the
				// response's code and msg are read.
				final JSONObject secondary = new JSONObject(response);
				status = secondary.getJSONObject("meta").getInt("status");
				if (status == 200)
				{
					responseJson = secondary.getJSONObject("response");
					int code = responseJson.getInt("code");
					String msg = responseJson.getString("msg");
					// Spike products try the special codes first; a handled code ends here without
					// starting payment.
					if (product.getIsSpike())
					{
						// isSpike 商品的错误码单独处理
						boolean handled = handleSubmitError(code, msg);
						if (handled)
						{
							return;
						}
					}

					// Code -1 shows the coupon-not-applicable toast, then posts selectCoupon with
					// codeId -1, and on status 200 reloads the order with null args on the UI
					// thread.
					if (code == -1)
					{
						ActivityUtils.showToastWithIcon(OrderPayActivity.this, "您选择的优惠券不适用于当前订单，请重新选择", false);
						// Cleared so that the submitOrder method and payType are not sent along
						// with selectCoupon.
						params.clear();
						params.put("method", "selectCoupon");
						params.put("codeId", "-1");
						response = ActivityUtils.postDataToServerRefreshToken(OrderPayActivity.this, "update.api?",
								params);
						try
						{
							JSONObject ret = new JSONObject(response);
							status = ret.getJSONObject("meta").getInt("status");
						}
						catch (Exception e)
						{
							Log.e("OrderPayActivity", "error clear coupon: " + e);
						}
						if (status == 200)
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									getSupportLoaderManager().initLoader(0, null, OrderPayActivity.this);
								}
							});
						}
					}
					else
					{
						// Every other code, including -4 to -7 for non-spike products, passes the
						// whole response and payType to AppUtils.handlePayResponse on the UI
						// thread.
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								AppUtils.handlePayResponse(getOuter(), secondary, payType);
							}
						});
					}
				}
				else
				{
					ActivityUtils.showToastWithIcon(getOuter(), "网络错误", false);
				}
			}
			catch (Exception e)
			{
				Log.e("OrderPayActivity", "error submit order: " + e);
			}
		}

		/**
		 * Returns the enclosing activity for calls that need it as the context.
		 */
		final OrderPayActivity getOuter()
		{
			return OrderPayActivity.this;
		}

	}

	/**
	 * Plain holder filled directly by OrderLoader. Its order stays null and its counts stay 0 when
	 * a load fails.
	 */
	public static class OrderLoadResult
	{
		private YinOrder order;
		private int couponCount;
		private int couponStatus;

		public static boolean hasValidProduct(OrderLoadResult result)
		{
			// Expects a non-null result. Returns true only when the order, its first product and
			// that product's info all exist.
			return result.order != null && result.order.getFirstProduct() != null
					&& result.order.getFirstProduct().getProduct() != null;
		}

		public YinOrder getOrder()
		{
			return order;
		}
	}

	private static class OrderLoader extends AsyncTaskLoader<OrderLoadResult>
	{
		/**
		 * True only when the loader was created with null args. It is sent as needUpdateConsign 1,
		 * otherwise 0.
		 */
		private boolean needUpdateConsign;
		private OrderPayActivity activity;

		public OrderLoader(OrderPayActivity activity, boolean needUpdateConsign)
		{
			super(activity);
			this.activity = activity;
			this.needUpdateConsign = needUpdateConsign;
		}

		public OrderLoadResult loadOrder()
		{
			OrderLoadResult result = new OrderLoadResult();
			Map<String, String> params = new HashMap<String, String>();
			params.put("method", "order");
			params.put("needUpdateConsign", needUpdateConsign ? "1" : "0");
			// Synchronous post, run on the loader's background thread through loadInBackground.
			String json = ActivityUtils.postDataToServerRefreshToken(activity, "show.api?", params);
			try
			{
				JSONObject jsonResult = new JSONObject(json);
				// Any meta.status other than 200 returns the empty result.
				if (jsonResult.getJSONObject("meta").getInt("status") == 200)
				{
					jsonResult = jsonResult.getJSONObject("response");
					Gson gson = new Gson();
					// An inner failure after a good order parse keeps the order. For example, a
					// missing couponCodeNum leaves both coupon fields at 0, so the screen still
					// renders.
					try
					{
						result.order = gson.fromJson(jsonResult.getJSONObject("order").toString(),
								new TypeToken<YinOrder>()
								{}.getType());
						result.couponCount = jsonResult.getInt("couponCodeNum");
						result.couponStatus = jsonResult.getJSONObject("couponCodeValid").getInt("code");
					}
					catch (Exception e)
					{
						Log.e("OrderPayActivity", "error: " + e);
					}
				}
			}
			catch (Exception e)
			{
				Log.e("OrderPayActivity", "error: " + e);
			}
			return result;
		}

		@Override
		public OrderLoadResult loadInBackground()
		{
			return loadOrder();
		}

		/**
		 * 废弃回调结果
		 */
		@Override
		public void onCanceled(OrderLoadResult result)
		{
			cancelResult(result);
		}

		/**
		 * 开始Loader
		 */
		@Override
		protected void onStartLoading()
		{
			// Always fetches fresh on start. No result is cached, and handleOrderLoaded destroys
			// the loader after each delivery.
			forceLoad();
		}

		/**
		 * 停止Loader
		 */
		@Override
		protected void onStopLoading()
		{
			// Stopping cancels any load still in flight.
			cancelLoad();
		}

		/**
		 * 废弃未完成的回调结果
		 */
		public void cancelResult(OrderLoadResult result)
		{
			super.onCanceled(result);
		}
	}
}
