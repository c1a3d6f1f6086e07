/*
 * Binds orders into recycler rows and runs the per-order actions shown on them: pay, contact,
 * tracking, receipt confirmation, delete and rebuy. convert fills a row's text and thumbnail, and
 * bindStatusButtons picks the icon, buttons and listeners from the order's status name, leaving an
 * OrderTag with the order and row position on each button. The click listeners read that tag back
 * and send requests through TwoActionTask, keeping the latest one in request. The one-permit
 * requestLock is taken by the rebuy, delete and receive flows and by CheckStatusTask, so only one
 * of them holds it at a time.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.dialog.PayChoicePopup;

import com.quarorix.in.activity.QuarorixInBrowserActivity;
import com.quarorix.in.activity.OrderListActivity;
import com.quarorix.in.activity.OrderPayActivity;
import com.quarorix.in.entity.YinOrder;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter2;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.service.TwoActionTask;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.PayManager;
import com.quarorix.in.util.ProductTypeUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OrderListAdapter extends BaseRecyclerAdapter2<YinOrder> {

	/**
	 * Has one permit: rebuy, delete and receive taps call tryAcquire and are dropped while another
	 * of these flows holds it; each flow releases it in its done callback or on cancel.
	 */
	final Semaphore requestLock = new Semaphore(1);
	/**
	 * The most recently started TwoActionTask; each new request replaces it, and
	 * FinishOrderClickListener writes it as well.
	 */
	TwoActionTask request;

	OrderListActivity activity;
	/**
	 * The path handed to every TwoActionTask built here; CheckStatusTask posts to the same literal
	 * instead of reading this field.
	 */
	String apiPath = "update.api?";

	/**
	 * 100dp in pixels, computed once when the class loads; convert takes it back to dp for the
	 * thumbnail size.
	 */
	private static final int thumbSizePx = DeviceUtils.dpToPx(100.0F);

	public OrderListAdapter(OrderListActivity activity, int layoutResId,
			List datas) {
		super(layoutResId, datas);
		this.activity = activity;

	}

	/**
	 * Pay button: opens a choice popup whose first option pays with payType 0 and whose second
	 * pays with payType 1; each option starts payOrder before dismissing the popup.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ActivityUtils.trackEvent("inpin_myorder_payclick");
			
			final PayChoicePopup popup = new PayChoicePopup(activity);
			final OrderTag tag = (OrderTag) v.getTag();
			popup.showWithPayListeners(

			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payOrder(tag, 0);
					popup.dismiss();
				}
			},

			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second option goes ahead only when AppUtils.isLoggedIn() is true;
					// otherwise a toast is shown and the popup stays open.
					if (AppUtils.isLoggedIn()) {
						payOrder(tag, 1);
						popup.dismiss();
					} else {
						ActivityUtils.showToastWithIcon(activity,
								"请安装最新版微信", false);
					}
				}
			});
		}
	};

	/**
	 * Contact button: opens the in-app browser on a contact page whose query carries the tagged
	 * order's id; no request and no lock are involved.
	 */
	private View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ActivityUtils.trackEvent("inpin_myorder_contactclick");
			
			OrderTag tag = (OrderTag) v.getTag();
			Intent intent = new Intent(activity, QuarorixInBrowserActivity.class);
			intent.putExtra("url",
					"http://www.shop.example/yin/photo/contact?orderId="
							+ tag.order.getId());
			activity.startActivity(intent);
		}
	};

	private View.OnClickListener receiveClickListener = new ReceiveClickListener(
			this);

	/**
	 * Tracking button: opens the in-app browser on a parcel lookup page, with the order's delivery
	 * number appended to its query.
	 */
	private View.OnClickListener trackingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ActivityUtils.trackEvent("inpin_myorder_trackingclick");
			
			OrderTag tag = (OrderTag) v.getTag();
			Intent intent = new Intent(activity, QuarorixInBrowserActivity.class);
			intent.putExtra("url", "http://m.kuaidi100.com/result.jsp?nu="
					+ tag.order.getDeliveryNum());
			activity.startActivity(intent);
		}
	};

	private View.OnClickListener rebuyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			ActivityUtils.trackEvent("inpin_myorder_rebuyclick");

			// A tap while requestLock is held is dropped; otherwise the lock stays held until the
			// done callback of the copyOrder request.
			if (!requestLock.tryAcquire()) {
				return;
			}

			OrderTag tag = (OrderTag) v.getTag();

			Map<String, String> query = new HashMap<String, String>();
			query.put("method", "copyOrder");
			query.put("orderId", "" + tag.order.getId());

			// On success the pay screen opens with no extras; on error the server's meta.msg is
			// toasted, and a reply without it is only logged.
			request = new TwoActionTask(activity, apiPath, query, null, null,
					new TwoActionTask.OnResultListener() {
						@Override
						public void onResult(JSONObject result) {
							Intent intent = new Intent(activity,
									OrderPayActivity.class);
							activity.startActivity(intent);
						}
					},

					new TwoActionTask.OnResultListener() {
						@Override
						public void onResult(JSONObject result) {
							try {
								String msg = result.getJSONObject("meta")
										.getString("msg");
								ActivityUtils.showToastWithIcon(activity, msg,
										false);
							} catch (Exception e) {
								Log.e("OrderListAdapter", "rebuy error: " + e);
							}
						}
					},
					new TwoActionTask.OnResultListener() {
						@Override
						public void onResult(JSONObject result) {
							requestLock.release();
						}
					});

			request.execute();

		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ActivityUtils.trackEvent("inpin_myorder_delclick");
			
			// The lock is taken before the confirm popup appears and is held while it is open, so
			// rebuy and receive taps are dropped in the meantime.
			if (!requestLock.tryAcquire()) {
				return;
			}

			final OrderTag tag = (OrderTag) v.getTag();

			final ConfirmPopup popup = new ConfirmPopup(activity, null,
					"确认删除订单吗?", "确认", "取消");

			// OK sends deleteOrder and dismisses the popup; the order leaves the list only in the
			// success callback, and the lock is released in the done callback.
			popup.showWithOkAndCancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, String> query = new HashMap<String, String>();
					query.put("method", "deleteOrder");
					query.put("orderId", "" + tag.order.getId());

					request = new TwoActionTask(activity, apiPath, query, null,
							null, new TwoActionTask.OnResultListener() {
								@Override
								public void onResult(JSONObject result) {
									// Removes by object rather than by position, so the tag's
									// stored position need not match the current list; the whole
									// list is redrawn because the later positions shift.
									items.remove(tag.order);
									notifyDataSetChanged();
								}
							},

							null, // on error

							new TwoActionTask.OnResultListener() {
								@Override
								public void onResult(JSONObject result) {
									requestLock.release();
								}
							});

					request.execute();
					popup.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel frees the lock that was taken before the popup opened.
					popup.dismiss();
					requestLock.release();
				}
			});

		}
	};

	@Override
	protected void convert(final BaseViewHolder h, YinOrder o) {

		// Kept on the holder so the detail listener below can reach infoView when it is clicked
		// later.
		h.imageView = (ImageView) h.getView(ViewIds.order_thumb_photo);
		h.infoView = h.getView(ViewIds.order_info_table);

		// orderStatus
		h.setText(ViewIds.order_state_name, o.getStatusName());

		// orderDetail
		TextView detailTv = (TextView) h.getView(ViewIds.order_detail);
		// The label text is the only record of a row's expanded state: the detail listener writes
		// it, and here the table's visibility is set to match it when the view is bound again. Any
		// other text leaves the visibility as it was.
		String triCompat = detailTv.getText().toString();
		if (triCompat.equals("展开详情"))
			h.infoView.setVisibility(View.GONE);
		else if (triCompat.equals("收起详情"))
			h.infoView.setVisibility(View.VISIBLE);

		// These texts are written first so that any field not set later keeps them; order_name
		// keeps its text when the order has no first product, and the button texts stay for
		// statuses whose branch does not set them.
		h.setText(ViewIds.order_name, "订单名称");
		h.setText(ViewIds.order_sum_price, "订单总价");
		h.setText(ViewIds.order_remain_time, "订单剩余时间");
		h.setText(ViewIds.btn1, "按钮1");
		h.setText(ViewIds.btn2, "按钮2");
		h.setText(ViewIds.btn3, "按钮3");

		h.setText(ViewIds.order_id, "" + o.getId());
		h.setText(ViewIds.order_createtime, formatTime(o.getCreateTime()));
		h.setText(ViewIds.order_customer, o.getReceiverName());
		h.setText(ViewIds.order_phone, o.getReceiverPhone());

		// Province, city, region and street address are joined with no separator between them.
		String address = "";
		address += o.getReceiverPro();
		address += o.getReceiverCity();
		address += o.getReceiverReg();
		address += o.getReceiverAddress();
		h.setText(ViewIds.order_address, address);

		h.setText(ViewIds.order_size_num, o.getOrderAttrsDesc());

		// Status UI is bound before the early return below, so rows without a first product still
		// get their icon, buttons and tags.
		bindStatusButtons(h, o);

		h.setText(ViewIds.order_sum_price, "" + o.getAmount());

		// Everything after this needs a first product: the name with count, the attributes, the
		// detail toggle and the thumbnail are all skipped when it is null.
		if (o.getFirstProduct() == null) {
			return;
		}

		h.setText(ViewIds.order_name, o.getOrderNameWidthNum());

    	// Attribute text is shown only for type-three products; bindStatusButtons separately shows
    	// the size layout only for type-two products.
    	if (ProductTypeUtils.isTypeThree(o.getFirstProduct().getProduct().getProductType())) {
			h.getView(ViewIds.order_attrs).setVisibility(View.VISIBLE);
			h.setText(ViewIds.order_attrs,o.getOrderAttrsDesc());
    	}else{
			h.getView(ViewIds.order_attrs).setVisibility(View.GONE);
    	}

		// A new listener is set on each bind and captures this holder and this order, so the
		// toggle acts on the row currently shown.
		h.setOnClickListener(ViewIds.order_detail, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TextView detailTv = (TextView) h.getView(ViewIds.order_detail);

				// Collapses when the table is visible and expands otherwise; the label text and
				// arrow switch with it so that convert can restore the state on a later bind.
				if (h.infoView.getVisibility() == View.VISIBLE) {
					h.infoView.setVisibility(View.GONE);
					detailTv.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							activity.getResources().getDrawable(
									DrawableRes.lofterin_myorder_arrow_down),
							null);
					detailTv.setText("展开详情");

				} else {

					h.infoView.setVisibility(View.VISIBLE);
					detailTv = (TextView) h.getView(ViewIds.order_detail);
					detailTv.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							activity.getResources().getDrawable(
									DrawableRes.lofterin_myorder_arrow_up),
							null);
					detailTv.setText("收起详情");
					
					// Only expanding is tracked, sent with the order's status as mapped by
					// statusToText.
					ActivityUtils.trackEvent("inpin_myorder_expanddetailsclick",null,
							statusToText(o.getStatus()));
				}
			}
		});

		h.uiBound = false;
		h.scaleType = ImageView.ScaleType.FIT_CENTER;
		// Width and height are both the 100dp thumb size, taken back from pixels to dp.
		h.height = h.width = DeviceUtils.pxToDp(thumbSizePx);
		// First try: the thumbnail from the parsed product content, or its first image if the
		// thumbnail is empty; any exception, such as a missing content object or an empty image
		// list, falls through to the raw JSON path.
		try {
			String thumbUrl = o.getFirstProduct()
					.getYinProductContent().getThumbnail();
			// fall back to the first image when there is no thumbnail
			h.url = TextUtils.isEmpty(thumbUrl) ? (String) o.getFirstProduct()
					.getYinProductContent().getImages().get(0) : thumbUrl;
		} catch (Exception ex) {
			Log.e("OrderListAdapter", "no productContentObj: " + ex);
			// Second try: parse the raw productContent string and take images[0]; a failure here
			// is only logged.
			try {
				h.url = new JSONObject(o.getFirstProduct().getProductContent())
						.getJSONArray("images").getString(0);
			} catch (Exception e) {
				Log.e("OrderListAdapter", "error productContent: " + e);
			}
		} finally {
			// Runs in finally, so the holder is bound even when both lookups fail; in that case
			// h.url is not assigned here and keeps its earlier value.
			bindHolder(h);
		}

	}

	private void bindStatusButtons(BaseViewHolder h, YinOrder o) {

		// Branches match the exact status name string; a name that matches none of them leaves the
		// icon, buttons and listeners as the recycled view last had them, though the tags at the
		// end are still refreshed.
		String status = o.getStatusName();

		// The size layout shows only when there is a first product and that product is of type
		// two.
		h.getView(ViewIds.order_size_num_layout).setVisibility(
				o.getFirstProduct() != null && ProductTypeUtils.isTypeTwo(o.getFirstProduct().getProduct()
						.getProductType()) ? View.VISIBLE : View.GONE);

		// Unpaid: shows the remaining-time line and the separate pay button, and hides the bottom
		// button bar.
		if (status.equals("待支付")) {
			TextView tv = (TextView) h.getView(ViewIds.order_state_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(DrawableRes.lofterin_myorder_no_pay), null,
					null, null);
			h.getView(ViewIds.order_remain_time_layout).setVisibility(View.VISIBLE);

			// unpaid orders expire one day after creation, spike orders after ten minutes
			if (o.getFirstProduct() == null || !o.getFirstProduct().getProduct().getIsSpike()) {
				// Normal orders expire one day after creation. Example: an order created 2 hours
				// ago has 79,200,000 ms left, which gives 79,200 s, 1,320 min, 22 hours and 0
				// minutes on screen.
				long orderExpiresAt = o.getCreateTime() + DateUtils.DAY_IN_MILLIS;
				long timeRemained = orderExpiresAt - System.currentTimeMillis();
				// Once past expiry, the text is fixed at zero rather than going negative.
				if (timeRemained < 0){
					h.setText(ViewIds.order_remain_time, "剩余付款时间0小时0分");
				} else {
					int timeRemainedSecs = (int) timeRemained / 1000;
					int timeRemainedMins = timeRemainedSecs / 60;
					// Hours are not reduced modulo 24 because at most one day remains; the minutes
					// are the remainder within the hour.
					int timeRemainedHours = timeRemainedMins / 60;
					int minuteRemained = timeRemainedMins % 60;
					int hourRemained = timeRemainedHours;
					h.setText(ViewIds.order_remain_time, "剩余付款时间" + hourRemained + "小时"
							+ minuteRemained + "分钟");
				}
				
			} else {
				// Spike orders get a ten-minute window shown in minutes and seconds. Example: an
				// order created 3 min 30 s ago has 390,000 ms left, which gives 390 s, shown as 6
				// minutes 30 seconds.
				long orderExpiresAt = o.getCreateTime() + (10 * 60 * 1000);
				long timeRemained = orderExpiresAt - System.currentTimeMillis();
				if (timeRemained < 0){
					h.setText(ViewIds.order_remain_time, "剩余付款时间0分0秒");
				} else {
					int timeRemainedSecs = (int) timeRemained / 1000;
					int timeRemainedMins = timeRemainedSecs / 60;
					int secondsRemained = timeRemainedSecs % 60;
					int minuteRemained = timeRemainedMins;
					h.setText(ViewIds.order_remain_time, "剩余付款时间" + minuteRemained + "分钟"
							+ secondsRemained + "秒");
				}
			}
			h.getView(ViewIds.order_bottom_layout).setVisibility(View.GONE);
			h.setText(ViewIds.order_pay_btn, "支付订单");
			h.setOnClickListener(ViewIds.order_pay_btn, payClickListener);
			// The pay button gets its tag here because the setOrderTag calls at the end cover only
			// btn1 to btn3.
			setOrderTag(h.getView(ViewIds.order_pay_btn), o, h.position);
		} else if (status.equals("已支付")) {
			TextView tv = (TextView) h.getView(ViewIds.order_state_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(DrawableRes.lofterin_myorder_paid), null,
					null, null);
			h.getView(ViewIds.order_remain_time_layout).setVisibility(View.GONE);
			h.getView(ViewIds.order_bottom_layout).setVisibility(View.VISIBLE);
			// INVISIBLE hides btn1 and btn2 while they still take layout space; only btn3 is
			// active, styled transparent as a contact button.
			h.getView(ViewIds.btn1).setVisibility(View.INVISIBLE);
			h.getView(ViewIds.btn2).setVisibility(View.INVISIBLE);
			h.getView(ViewIds.btn3).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn3).setBackgroundResource(
					DrawableRes.lofterin_myorder_trans_btn_bg);
			TextView tv1 = (TextView) h.getView(ViewIds.btn3);
			tv1.setTextColor(activity.getResources().getColor(
					ColorRes.lofterin_item_music_bg));
			h.setText(ViewIds.btn3, "联系客服");
			h.setOnClickListener(ViewIds.btn3, contactClickListener);
		} else if (status.equals("制作中")) {
			TextView tv = (TextView) h.getView(ViewIds.order_state_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(DrawableRes.lofterin_myorder_making), null,
					null, null);
			h.getView(ViewIds.order_remain_time_layout).setVisibility(View.GONE);
			h.getView(ViewIds.order_bottom_layout).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn1).setVisibility(View.INVISIBLE);
			h.getView(ViewIds.btn2).setVisibility(View.INVISIBLE);
			h.getView(ViewIds.btn3).setVisibility(View.VISIBLE);
			h.setText(ViewIds.btn3, "联系客服");
			h.getView(ViewIds.btn3).setBackgroundResource(
					DrawableRes.lofterin_myorder_trans_btn_bg);
			TextView tv1 = (TextView) h.getView(ViewIds.btn3);
			tv1.setTextColor(activity.getResources().getColor(
					ColorRes.lofterin_item_music_bg));
			h.setOnClickListener(ViewIds.btn3, contactClickListener);
		} else if (status.equals("已发货")) {
			TextView tv = (TextView) h.getView(ViewIds.order_state_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(DrawableRes.lofterin_myorder_delivered), null,
					null, null);
			h.getView(ViewIds.order_remain_time_layout).setVisibility(View.GONE);
			h.getView(ViewIds.order_bottom_layout).setVisibility(View.VISIBLE);
			// Shipped: all three buttons are shown, namely contact, tracking and the green
			// receipt-confirm button bound to the shared ReceiveClickListener.
			h.getView(ViewIds.btn1).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn2).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn3).setVisibility(View.VISIBLE);
			h.setText(ViewIds.btn1, "联系客服");
			h.setText(ViewIds.btn2, "查看物流");
			h.setText(ViewIds.btn3, "确认收货");
			h.getView(ViewIds.btn3).setBackgroundResource(
					DrawableRes.lofterin_myorder_green_btn_bg);
			TextView tv1 = (TextView) h.getView(ViewIds.btn3);
			tv1.setTextColor(activity.getResources().getColor(
					ColorRes.lofterin_white_opacity));
			h.setOnClickListener(ViewIds.btn1, contactClickListener);
			h.setOnClickListener(ViewIds.btn2, trackingClickListener);
			h.setOnClickListener(ViewIds.btn3, receiveClickListener);
		} else if (status.equals("交易成功")) {
			TextView tv = (TextView) h.getView(ViewIds.order_state_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(DrawableRes.lofterin_myorder_success), null,
					null, null);
			h.getView(ViewIds.order_remain_time_layout).setVisibility(View.GONE);
			h.getView(ViewIds.order_bottom_layout).setVisibility(View.VISIBLE);
			// Successful orders get delete, contact and a green rebuy button; the cancelled branch
			// below binds the same three.
			h.getView(ViewIds.btn1).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn2).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn3).setVisibility(View.VISIBLE);
			h.setText(ViewIds.btn1, "删除订单");
			h.setText(ViewIds.btn2, "联系客服");
			h.setText(ViewIds.btn3, "再次购买");
			h.getView(ViewIds.btn3).setBackgroundResource(
					DrawableRes.lofterin_myorder_green_btn_bg);
			TextView tv1 = (TextView) h.getView(ViewIds.btn3);
			tv1.setTextColor(activity.getResources().getColor(
					ColorRes.lofterin_white_opacity));

			h.setOnClickListener(ViewIds.btn1, deleteClickListener);
			h.setOnClickListener(ViewIds.btn2, contactClickListener);
			h.setOnClickListener(ViewIds.btn3, rebuyClickListener);
		} else if (status.equals("交易取消")) {
			TextView tv = (TextView) h.getView(ViewIds.order_state_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(DrawableRes.lofterin_myorder_cancel), null,
					null, null);
			h.getView(ViewIds.order_remain_time_layout).setVisibility(View.GONE);
			h.getView(ViewIds.order_bottom_layout).setVisibility(View.VISIBLE);
			h.setText(ViewIds.btn1, "删除订单");
			h.setText(ViewIds.btn2, "联系客服");
			h.setText(ViewIds.btn3, "再次购买");
			h.getView(ViewIds.btn1).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn2).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn3).setVisibility(View.VISIBLE);
			h.getView(ViewIds.btn3).setBackgroundResource(
					DrawableRes.lofterin_myorder_green_btn_bg);
			TextView tv1 = (TextView) h.getView(ViewIds.btn3);
			tv1.setTextColor(activity.getResources().getColor(
					ColorRes.lofterin_white_opacity));
			h.setOnClickListener(ViewIds.btn1, deleteClickListener);
			h.setOnClickListener(ViewIds.btn2, contactClickListener);
			h.setOnClickListener(ViewIds.btn3, rebuyClickListener);
		}
		// Every status refreshes the tags on all three buttons, hidden ones included, so any
		// listener still attached reads this order.
		setOrderTag(h.getView(ViewIds.btn1), o, h.position);
		setOrderTag(h.getView(ViewIds.btn2), o, h.position);
		setOrderTag(h.getView(ViewIds.btn3), o, h.position);
	}

	/**
	 * Queries the server for the order's status after a payment attempt and maps the pair of
	 * payment status and remote status to a small code, which handleResult turns into UI on the
	 * main thread.
	 */
	private class CheckStatusTask extends AsyncTask {

		private Context context;
		private OrderTag tag;
		private int payType;
		private int remoteStatus;
		/**
		 * True only when the 800 ms tryAcquire succeeded; handleResult releases the lock only in
		 * that case.
		 */
		private boolean acquired;

		public CheckStatusTask(Context context, OrderTag tag, int payType) {
			this.context = context;
			this.tag = tag;
			this.payType = payType;
		}

		@Override
		protected Object doInBackground(final Object[] params) {

			Log.d("OrderListAdapter", "call CheckStatusTask");

			try {
				// Waits up to 800 ms for the lock and then continues either way; if interrupted it
				// returns -1 with acquired still false.
				acquired = requestLock.tryAcquire(800, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				Log.e("OrderListAdapter", "semaphore acquire error: " + ex);
				return -1;
			}

			try {
				// A fixed 2-second pause before the query; an interrupt only cuts the pause short,
				// and the query still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("OrderListAdapter", "thread sleep error: " + e);
			}

			Map<String, String> query = new HashMap<String, String>();
			query.put("method", "getOrderStatus");
			query.put("orderId", "" + tag.order.getId());

			// A blocking post on this background thread; an unparsable reply ends in the catch
			// below and yields code 0.
			String str = ActivityUtils.postDataToServerRefreshToken(context,
					"update.api?", query);

			boolean success = false;
			try {
				JSONObject json = new JSONObject(str);
				if (json.getJSONObject("meta").getInt("status") == 200) {
					success = true;
					remoteStatus = json.getJSONObject("response").getInt(
							"status");
				}
			} catch (Exception ex) {
				Log.e("OrderListAdapter", "check status error: " + ex);
			}

			// Codes: 0 when the query failed or the pair is unknown; payType 0 gives 1 (remote 0)
			// or 2 (remote 1); -1 gives 3 or 4; -3 gives 5 or 6.
			if (!success) {
				return 0;
			} else if (payType == 0 && remoteStatus == 0) { // timeout
				return 1;
			} else if (payType == 0 && remoteStatus == 1) { // success
				return 2;
			} else if (payType == -1 && remoteStatus == 0) { // failed
				return 3;
			} else if (payType == -1 && remoteStatus == 1) { // server error
				return 4;
			} else if (payType == -3 && remoteStatus == 0) { // timeout
				return 5;
			} else if (payType == -3 && remoteStatus == 1) { // success
				return 6;
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(Integer status) {

			// Released before any dialog or toast is shown, only if it was taken.
			if (acquired) {
				requestLock.release();
			}

			// Codes 0, 1 and 5 show the timeout dialog, 3 and 4 toast an error, and 2 and 6 toast
			// success; -1 returns at once and skips super.onPostExecute.
			switch (status) {

			case -1:
				return;

			case 0: // 接口请求失败
				showTimeoutDialog(); // 支付结果获取失败
				break;

			case 1: // 超时
				showTimeoutDialog();
				break;

			case 2: // 支付成功
				// Only code 2 updates the order locally, to status 1 (paid in statusToText), and
				// redraws its row by the tag's position; code 6 toasts without touching the row.
				tag.order.setStatus(1);
				notifyItemChanged(tag.position);
				ActivityUtils.showToastWithIcon(context, "购买成功", false, 1);
				break;

			case 3: // 支付失败
				ActivityUtils.showToastWithIcon(context, "支付失败", false, 1);
				break;

			case 4: // 服务器错误
				ActivityUtils.showToastWithIcon(context, "服务器开小差了", false, 1);
				break;

			case 5:
				showTimeoutDialog();
				break;

			case 6:
				ActivityUtils.showToastWithIcon(context, "购买成功", false, 1);
				break;

			}

			super.onPostExecute(status);
		}

		/**
		 * A single-button popup whose OK only dismisses it.
		 */
		private void showTimeoutDialog() {
			final ConfirmPopup popup = new ConfirmPopup(context, null,
					"支付结果获取超时，如已完成支付，可稍后刷新我的订单页，更新支付状态", "知道了", null);
			popup.showWithOk(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		}
	}

	/**
	 * Requests payment parameters for the order with the chosen payType, and the success callback
	 * hands the response to handlePayResponse. This flow neither takes nor releases requestLock,
	 * and its done callback does nothing.
	 */
	private void payOrder(final OrderTag tag, final int payType) {

		Map<String, String> query = new HashMap<String, String>();
		query.put("method", "payOrder");
		query.put("orderId", "" + tag.order.getId());
		query.put("payType", "" + payType);

		request = new TwoActionTask(activity, apiPath, query, null, null,
				new TwoActionTask.OnResultListener() {
					@Override
					public void onResult(JSONObject response) {
						handlePayResponse(activity, response, tag, payType);

					}
				},

				new TwoActionTask.OnResultListener() {
					@Override
					public void onResult(JSONObject result) {
						ActivityUtils.showToastWithIcon(activity, "获取支付参数出错",
								false);
					}
				},

				new TwoActionTask.OnResultListener() {
					@Override
					public void onResult(JSONObject result) {
					}
				});

		request.execute();
	}

	/**
	 * Returns the response code, or -99 when reading stops before the code is parsed; only code 1
	 * starts a payment, and any other code toasts the server's message.
	 */
	public int handlePayResponse(final Activity activity, JSONObject json,
			final OrderTag tag, final int payType) {

		Log.d("OrderListAdapter", "callPayMyOrder");
		int code = -99;

		try {
			JSONObject response = json.getJSONObject("response");
			// msg is read before code, so a reply without msg ends in the catch and returns -99
			// even if a code is present.
			String msg = response.getString("msg");

			String payParam = null;
			code = response.getInt("code");
			// body is optional; without it payParam stays null when passed to PayManager.
			if (response.has("body")) {
				payParam = response.getString("body");
			}

			if (code == 1) {

				// The pay mode is set before dispatching, using the payType the user picked.
				PayManager.setPayMode(payType);

				PayManager.dispatchPayment(activity, payParam,
						new PayManager.PayCallback() {
							@Override
							public void onResult(PayManager.PayStatus payStatus) {
								// A failed payment toasts and stops; any other status toasts a
								// processing message and starts CheckStatusTask with
								// payStatus.getStatus() as its payType, which that task matches
								// against 0, -1 and -3.
								if (payStatus.isFailed()) {
									ActivityUtils.showToastWithIcon(activity,
											"支付失败", false, 1);
								} else {
									ActivityUtils.showToastWithIcon(activity,
											"订单处理中...", false, 1);
									new CheckStatusTask(OrderListAdapter.this.activity,
											tag, payStatus.getStatus()).execute();
								}
							}
						});
			} else {
				ActivityUtils.showToastWithIcon(activity, msg, false);
			}

		} catch (Exception e) {
			Log.e("OrderListAdapter", "callPayOrder error: " + e);
		}

		return code;

	}

	/**
	 * Stored as a view tag. setOrderTag sets a new one on each bind.
	 */
	static class OrderTag {

		public OrderTag(int position, YinOrder order) {
			this.position = position;
			this.order = order;
		}

		/**
		 * The row position at bind time; it is used with notifyItemChanged after a finished order
		 * or a confirmed payment.
		 */
		public YinOrder order;
		public int position;

	}

	private String formatTime(long ts) {
		// A new formatter on each call, in the default locale and time zone; format takes the long
		// value as epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(ts);
	}

	/**
	 * Sets a new tag on each bind, so a listener or task holding an earlier tag keeps its own
	 * order.
	 */
	private void setOrderTag(View view, YinOrder order, int position) {
		view.setTag(new OrderTag(position, order));
	}
	
	/**
	 * Maps a numeric status to the label sent with the expand-details event; -100 and 5 both give
	 * cancelled, and any other value gives an empty string.
	 */
	private String statusToText(int status) {
		String s = "";
		switch (status) {
		case 0:
			s = "waitforpay";
			break;
		case 1:
			s = "paid";
			break;
		case 2:
			s = "producing";
			break;
		case 3:
			s = "shipping";
			break;
		case 4:
			s = "delivered";
			break;
		case -100:
		case 5:
			s = "cancelled";
		}
		return s;
	}

}
