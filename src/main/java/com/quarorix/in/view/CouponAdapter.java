/*
 * Feeds a RecyclerView with coupons in two modes: a plain list, and a select mode where one coupon
 * can be picked. Adapter positions are laid out as the header at 0 and coupons at 1..n. In select
 * mode a spacer footer follows at n+1. When the list is empty, position 1 shows the no-data view
 * taken from headView. setCoupons fills the list, while selectCoupon and item clicks set
 * selectedPosition, which getSelectedCoupon maps back to a list index. The header's redeem button
 * opens a dialog and posts the code on a background task; on success the new coupon is inserted at
 * the top on the UI thread and the selection shifts by one.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.activity.CouponSelectActivity;
import com.quarorix.in.entity.CouponInfo;
import com.quarorix.in.entity.YinCoupon;
import com.quarorix.in.entity.YinCouponCode;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.TaskExecutor;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.CouponDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券界面和优惠券选择界面中显示优惠券列表的RecyclerView的Adapter
 */
public class CouponAdapter extends RecyclerView.Adapter {
	/**
	 * Used as the log tag for request and parse errors in exchangeCoupon.
	 */
	public static final String TAG = "k";

	/**
	 * 优惠券列表
	 */
	List<CouponInfo> coupons = new ArrayList<CouponInfo>();
	//context used for Activity`s method :runOnUiThread() to refresh view
	Context context;
	//是否是选择优惠券模式
	private boolean selectMode = false;
	//选中的优惠券在Adapter中的位置，未选中时值为-1
	private int selectedPosition = -1;
	//表头序号
	private static final int TYPE_HEADVIEW = 0;
	//可使用优惠券序号
	private static final int TYPE_COUPON_ENABLE = 1;
	//footview序号
	private static final int TYPE_FOOTVIEW = 2;
	//不能使用的优惠券
	private static final int TYPE_COUPON_UNABLE = 3;
	//没有数据时显示的页面
	private static final int TYPE_NODATA = 4;
	//表头view
	View headView;

	/**
	 * selectMode stays fixed for the adapter's life and picks layouts, the footer and click
	 * handling. The redeem success path casts context to Activity, and in select mode to
	 * CouponSelectActivity, so context must be one of those.
	 */
	public CouponAdapter(Context context, boolean selectMode) {
		this.context = context;
		this.selectMode = selectMode;
	}

	/**
	 * Worked counts: select mode with 3 coupons gives 3 + 2 = 5 (header, 3 coupons, footer); plain
	 * mode with 3 gives 4. An empty list gives 1 (header only), or 2 when headView is set, adding
	 * the no-data row.
	 */
	@Override
	public int getItemCount() {
		//选择模式下有数据时底部多出一个footview
		int itemCount = (selectMode && coupons.size() != 0) ? coupons.size() + 2 : coupons.size() + 1;
		return (coupons.size() == 0 && headView != null) ? itemCount + 1 : itemCount;
	}

	/**
	 * The checks run in this order so that the footer position n+1 is never used to index the
	 * list. Example: in select mode with 3 coupons, position 4 is the footer and position 2 reads
	 * coupons.get(1).
	 */
	@Override
	public int getItemViewType(int position) {
		//header
		if (position == 0) return TYPE_HEADVIEW;
		//no data
		if (position == 1 && coupons.size() == 0) return TYPE_NODATA;
		//foot view
		if (selectMode && position == coupons.size() + 1) return TYPE_FOOTVIEW;
		if (!coupons.get(position - 1).isEnable()) { //判断是否是不满足购买要求的优惠券
			return TYPE_COUPON_UNABLE;
		}
		return TYPE_COUPON_ENABLE;
	}

	/**
	 * Every holder comes from createItemViewHolder, so it is always a CouponViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemView((CouponViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * 设置优惠券列表
	 *
	 * @param coupons 优惠券列表
	 */
	public void setCoupons(List<YinCouponCode> coupons) {
		// A null list leaves the current coupons untouched and triggers no refresh.
		if (coupons == null) {
			return;
		}
		this.coupons.clear();
		int couponsSize = coupons.size();
		for (int i = 0; i < couponsSize; i++) {
			YinCouponCode couponCode = coupons.get(i);
			// Each code is wrapped as a CouponInfo holding its coupon and the code's own id.
			CouponInfo couponInfo = new CouponInfo(couponCode.getCoupon(), couponCode.getId());
			this.coupons.add(couponInfo);
		}
		notifyDataSetChanged();
	}

	/**
	 * 默认选中与传入优惠券相同的优惠券
	 */
	public void selectCoupon(YinCouponCode code) {
		// A null code clears the selection without a refresh call.
		if (code == null) {
			selectedPosition = -1;
			return;
		}
		int couponsSize = coupons.size();
		for (int i = 0; i < couponsSize; i++) {
			// Matches on the coupon id and stops at the first match. With no match,
			// selectedPosition keeps its previous value and no refresh happens.
			if (code.getCoupon().getId() == coupons.get(i).getYinCoupon().getId()) {
				//点击事件中使用ItemView的Holder的getAdapterPosition返回的是包含Header的位置所以要多1
				selectedPosition = 1 + i;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 创建view
	 *
	 * @param parent   父view
	 * @param viewType item布局类型：HEADVIEW/FOOTVIEW/NODATA/UNABLE COUPON/ENABLE COUPON
	 * @return CouponViewHolder
	 */
	public CouponViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
		View view;
		// Usable and unusable coupons inflate the same layout; bindItemView applies the
		// difference.
		if (viewType == TYPE_COUPON_ENABLE || viewType == TYPE_COUPON_UNABLE) {
			int resId = selectMode ? LayoutRes.lofterin_coupon_item_select_mode : LayoutRes.lofterin_coupon_item_nomal_mode;
			view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
			return new CouponViewHolder(view, viewType);
		} else if (viewType == TYPE_FOOTVIEW) {
			// The footer is a bare view, screen-wide and 75dp high, that adds empty space below
			// the last coupon in select mode.
			view = new View(parent.getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DeviceUtils.getScreenWidth(), DeviceUtils.dpToPx(75));
			view.setLayoutParams(layoutParams);
			return new CouponViewHolder(view, TYPE_FOOTVIEW);
		} else if (viewType == TYPE_NODATA) {
			// The no-data page is the view passed to setHeadView, not an inflated layout.
			view = headView;
			return new CouponViewHolder(view, TYPE_NODATA);
		} else {
			// header
			view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.lofterin_coupon_item_headview, parent, false);
			return new CouponViewHolder(view, TYPE_HEADVIEW);
		}
	}

	/**
	 * 填充数据
	 *
	 * @param holder   不同布局对应不同的ViewHolder，这里需要对其类型
	 * @param position Adapter中的位置序列
	 */
	public void bindItemView(final CouponViewHolder holder, int position) {

		// Branches on the holder's type rather than the position, because the same position can be
		// a coupon, the footer or the no-data page depending on list size and mode.
		int viewType = holder.getItemViewType();
		if (viewType == TYPE_HEADVIEW) {
			List<CouponInfo> list = coupons;
			//暂无优惠券时不显示优惠券图标
			if (list == null || list.size() == 0) {
				holder.countLayout.setVisibility(View.GONE);
			} else {
				holder.countLayout.setVisibility(View.VISIBLE);
			}
			// The count covers only the coupons that can be used.
			int usableCount = 0;
			for (CouponInfo info : coupons) {
				if (info.isEnable()) usableCount++;
			}
			holder.countView.setText(usableCount + "张优惠券可用");
			// A fresh listener is set on each header bind, replacing the previous one.
			holder.convertButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtils.trackEvent("inpin_coupon_redeemclick", null, CouponSelectActivity.trackingPage(selectMode));
					final CouponDialog dialog = new CouponDialog(holder.itemView.getContext());
					dialog.setCanceledOnTouchOutside(true);
					dialog.setCancelable(true);
					dialog.setListener(new CouponDialog.CouponSubmitListener() {
						@Override
						public void onSubmit(String content) {
							// exchangeCoupon runs the request on a worker thread, so the success
							// path switches back with runOnUiThread before it touches the list or
							// views.
							exchangeCoupon(content, new CouponExchangeCallback() {
								@Override
								public void onExchangeSuccess(final CouponInfo info) {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ActivityUtils.trackEvent("inpin_coupon_redeemsucceed", null, CouponSelectActivity.trackingPage(selectMode));
											// Inserting at index 0 puts the new coupon at adapter
											// position 1 and moves every existing coupon down one.
											// The increment below keeps the same coupon selected;
											// for example, a selection at 3 becomes 4.
											coupons.add(0, info);
											dialog.dismiss();
											if (selectedPosition != -1) selectedPosition++; //保证选中的不变
											notifyDataSetChanged();
											// In select mode, only a usable redeemed coupon
											// triggers markConfirmed on the host activity.
											if (selectMode && info.isEnable()) {
												((CouponSelectActivity) context).markConfirmed();
											}
										}
									});
								}

								@Override
								public void onExchangeFailed(final String msg) {
									// Only the success path dismisses the dialog; on failure it
									// stays open and the server message appears as a toast.
									ActivityUtils.trackEvent("inpin_coupon_redeemfailed", null, CouponSelectActivity.trackingPage(selectMode));
									ActivityUtils.showToast(context, msg);
								}
							});
						}
					});
					dialog.show();
				}
			});
			return;
		}
		//footview或无数据页面，直接返回不填充数据
		if (viewType == TYPE_FOOTVIEW || viewType == TYPE_NODATA) {
			return;
		}
		//真实数据开始，减除表头占的1位
		YinCoupon coupon = coupons.get(position - 1).getYinCoupon();
		holder.titleView.setText(coupon.getCouponName());
		holder.infoView.setText(coupon.getCouponDetail());
		holder.expiryView.setText(formatValidity(coupon));
		HashMap couponContent = (HashMap) coupon.getCouponContentObject();
		// The amount is read as a string from the coupon content map under "derate" and split at
		// its decimal point below.
		final String money = (String) couponContent.get("derate"); //获取金额字符串
		//选择优惠券页面
		if (selectMode) {
			//隐藏不可使用标识
			holder.unableView.setVisibility(View.INVISIBLE);
			//显示选择图标
			holder.selectIcon.setVisibility(View.VISIBLE);
			// selectedPosition holds an adapter position, so it is compared with position directly
			// and not with the list index.
			if (selectedPosition != position) {
				updateSelectState(holder, false);
			} else {
				updateSelectState(holder, true);
			}
			// The tag carries the holder, so the click handler reads the holder's current adapter
			// position at click time rather than the position captured at bind.
			holder.itemView.setTag(holder);
			//设置可点击
			holder.itemView.setClickable(true);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelect((CouponViewHolder) v.getTag());
				}
			});
		}
		// For unusable coupons this overrides the select-mode setup above. It runs after
		// setOnClickListener, which makes the view clickable again, so setClickable(false) must
		// come last.
		if (holder.getItemViewType() == TYPE_COUPON_UNABLE) {
			holder.unableView.setVisibility(View.VISIBLE);
			if (selectMode) holder.selectIcon.setVisibility(View.INVISIBLE);
			//设置不可点击
			holder.itemView.setClickable(false);
		}
		// Splits at the first dot. For example, "12.5" gives value "12", decimal ".5" and moneyLen
		// 2, while "8" gives "8", an empty decimal and moneyLen 1.
		int pointIndex = money.indexOf(".");
		int moneyLen = pointIndex == -1 ? money.length() : pointIndex;
		if (pointIndex == -1) {
			holder.valueView.setText(money);
			holder.decimalView.setText("");
		} else {
			holder.valueView.setText(money.subSequence(0, pointIndex));
			holder.decimalView.setText(money.substring(pointIndex));
		}
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.valueView.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.signView.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) holder.decimalView.getLayoutParams();

		try {
			int textSize = 0;
			int marginTop1 = 0;
			int marginTop2 = 0;

			// Fewer integer digits mean larger text and adjusted margins. Example: in plain mode
			// "12.5" has moneyLen 2, giving 45dp text, a 30dp top margin for the value and 54dp
			// for the sign and decimal. Three or more digits, or zero as in ".5", fall to the
			// default case.
			if (selectMode) {
				switch (moneyLen) {
					default:
						//其他位数
					{
						marginTop1 = 35;
						textSize = 27;
						marginTop2 = 44;
					}
					break;
					case 2:
						marginTop1 = 26;
						textSize = 38;
						marginTop2 = 46;
						break;
					case 1:
						marginTop1 = 19;
						textSize = 50;
						marginTop2 = 52;
						break;
				}

			} else {
				switch (moneyLen) {
					default:
						//其他位数
					{
						marginTop1 = 42;
						textSize = 30;
						marginTop2 = 50;
					}
					break;
					case 2:
						textSize = 45;
						marginTop2 = 54;
						marginTop1 = 30;
						break;
					case 1:
						textSize = 55;
						marginTop2 = 57;
						marginTop1 = 22;
						break;
				}

			}
			holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			// Margins are given in dp and converted to pixels. The sign and decimal share
			// marginTop2 so they line up, and the decimal also gets a 1px left margin.
			layoutParams1.setMargins(0, DeviceUtils.dpToPx(marginTop1), 0, 0);
			holder.valueView.setLayoutParams(layoutParams1);
			layoutParams2.setMargins(0, DeviceUtils.dpToPx(marginTop2), 0, 0);
			holder.signView.setLayoutParams(layoutParams2);
			layoutParams3.setMargins(1, DeviceUtils.dpToPx(marginTop2), 0, 0);
			holder.decimalView.setLayoutParams(layoutParams3);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 格式化优惠券使用期限，格式形如"有效期:2015.01.01-2015.02.01"
	 *
	 * @param coupon 优惠券信息
	 * @return 优惠券有效期字符串
	 */
	private String formatValidity(YinCoupon coupon) {
		// Both times are millisecond timestamps, formatted in the device's default time zone.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		cal.setTimeInMillis(coupon.getStartTime());
		//起始时间
		String start = sdf.format(cal.getTime());
		//截止时间
		cal.setTimeInMillis(coupon.getEndTime());
		String end = sdf.format(cal.getTime());
		return "有效期:" + start + "-" + end;
	}

	/**
	 * 更新优惠券选择状态
	 *
	 * @param holder   优惠券item的ViewHolder
	 * @param selected 是否选中
	 */
	private void updateSelectState(CouponViewHolder holder, boolean selected) {
		// Only select-mode holders look up selectIcon and cardView, so this is called only in
		// select mode.
		if (selected) {
			holder.selectIcon.setImageResource(DrawableRes.lofterin_coupon_btn_selected);
			holder.cardView.setBackgroundResource(DrawableRes.lofterin_coupon_card_bg_selected);
		} else {
			holder.selectIcon.setImageResource(DrawableRes.lofterin_coupon_btn_unselected);
			holder.cardView.setBackgroundResource(DrawableRes.lofterin_coupon_card_bg_unselect);
		}
	}

	/**
	 * 优惠券选择状态切换
	 *
	 * @param holder 被点击的优惠券item的ViewHolder
	 */
	private void toggleSelect(CouponViewHolder holder) {
		//点击后选中变为未选中
		if (selectedPosition == holder.getAdapterPosition()) {
			ActivityUtils.trackEvent("inpin_coupon_deselectclick");
			selectedPosition = -1;
		} else {
			selectedPosition = holder.getAdapterPosition();
		}
		notifyDataSetChanged();
	}

	/**
	 * 兑换优惠券
	 *
	 * @param content  兑换口令或兑换码
	 * @param callback 兑换回调，成功或失败
	 */
	private void exchangeCoupon(final String content, final CouponExchangeCallback callback) {
		// TaskExecutor runs the request off the UI thread, and both callbacks are invoked from
		// that worker thread.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "exchangeCoupon");
				params.put("code", content);
				// Sends 1 in select mode and 0 otherwise.
				params.put("checkProduct", String.valueOf(selectMode ? 1 : 0));
				String response = ActivityUtils.postDataToServerRefreshToken(context, "update.api?", params);
				try {
					JSONObject json = new JSONObject(response);
					JSONObject meta = json.getJSONObject("meta");
					int status = meta.getInt("status");
					// A status other than 200 ends the task with no callback, so the dialog stays
					// open.
					if (status == 200) {
						JSONObject res = json.getJSONObject("response");
						Gson gson = new Gson();
						int sign = res.getInt("sign");
						// A negative sign is a failure carrying a message. Otherwise the code is
						// parsed into a coupon, with sign == 1 passed as CouponInfo's third
						// argument, which decides usability.
						if (sign < 0) {
							//兑换失败
							String msg = res.getString("msg");
							callback.onExchangeFailed(msg);
						} else {
							//兑换成功
							JSONObject couponCode = res.getJSONObject("couponCode");
							YinCouponCode yinCouponCode = gson.fromJson(couponCode.toString(), new TypeToken<YinCouponCode>() {
							}.getType());
							CouponInfo couponInfo = new CouponInfo(yinCouponCode.getCoupon(), yinCouponCode.getId(), sign == 1);
							callback.onExchangeSuccess(couponInfo);
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged and no callback fires.
					Log.e(TAG, "error:" + e);
				} catch (Exception e) {
					Log.e(TAG, "error:" + e);
				}
			}
		});
	}


	/**
	 * Looks up only the child views that exist for its view type; the fields for other types stay
	 * null.
	 */
	class CouponViewHolder extends RecyclerView.ViewHolder {
		//可领取优惠券 标题
		TextView titleView;
		//可领取优惠券 说明信息
		TextView infoView;
		//可领取优惠券 有效期
		TextView expiryView;
		//绑定优惠券面值
		TextView valueView;
		//优惠券金额的小数点
		TextView decimalView;
		//表头 可领取优惠券数目
		TextView countView;
		//可使用优惠券选中标志
		ImageView selectIcon;

		//优惠券图标显示和按钮显示
		LinearLayout countLayout;

		//优惠券可选时候布局背景 用来动态更新 选中和非选中状态
		View cardView;

		//标识不可使用
		View unableView;
		//金额符号
		View signView;
		//兑换按钮
		Button convertButton;

		public CouponViewHolder(View itemView, int viewType) {
			super(itemView);
			bindViews(viewType);
		}

		/**
		 * 初始化view
		 *
		 * @param viewType item类型：HEADVIEW/FOOTVIEW/NODATA/UNABLE COUPON/ENABLE COUPON
		 */
		private void bindViews(int viewType) {
			//0为headview
			if (viewType == TYPE_HEADVIEW) {
				countView = (TextView) itemView.findViewById(ViewIds.tv_count_of_coupon);
				convertButton = (Button) itemView.findViewById(ViewIds.btn_convert);
				countLayout = (LinearLayout) itemView.findViewById(ViewIds.ll_coupon_count);
			} else if (viewType == TYPE_COUPON_ENABLE || viewType == TYPE_COUPON_UNABLE) {//1为可使用，3为不可使用
				titleView = (TextView) itemView.findViewById(ViewIds.tv_coupon_title);
				infoView = (TextView) itemView.findViewById(ViewIds.tv_coupon_info);
				expiryView = (TextView) itemView.findViewById(ViewIds.tv_coupon_expiry_date);
				valueView = (TextView) itemView.findViewById(ViewIds.tv_coupon_value);
				unableView = itemView.findViewById(ViewIds.tv_unable);
				signView = itemView.findViewById(ViewIds.tv_sign_value);
				decimalView = (TextView) itemView.findViewById(ViewIds.tv_coupon_value_decimal);
				// The selection icon and card background are looked up only in select mode,
				// matching the select-mode layout.
				if (selectMode) {
					selectIcon = (ImageView) itemView.findViewById(ViewIds.iv_select);
					cardView = itemView.findViewById(ViewIds.ll_coupon_card);
				}
			}
		}
	}

	/**
	 * 提交兑换码后的回调，成功与失败
	 */
	interface CouponExchangeCallback {
		/**
		 * 兑换成功
		 *
		 * @param info CouponInfo 兑换的优惠券信息
		 */
		void onExchangeSuccess(CouponInfo info);

		/**
		 * 兑换失败
		 *
		 * @param msg 失败的提示消息
		 */
		void onExchangeFailed(String msg);
	}

	/**
	 * 给headView添加属性值
	 *
	 * @param headView 需要添加的view
	 */
	public void setHeadView(View headView) {
		// Needed before an empty list is shown: getItemCount adds the no-data row only when
		// headView is non-null, and createItemViewHolder uses it for that row.
		this.headView = headView;
	}

	/**
	 * 获取选择的优惠券
	 *
	 * @return 选中的优惠券信息, 未选中返回null
	 */
	public CouponInfo getSelectedCoupon() {
		if (selectedPosition == -1) {
			return null;
		}
		// Example: selectedPosition 3 returns coupons.get(2).
		return coupons.get(selectedPosition - 1); //这里要-1的原因是实际的Adapter position要包含header
	}

	/**
	 * 设置headerview的显示状态
	 *
	 * @param visible 是否显示
	 */
	public void setHeadVisible(boolean visible) {
		// Dereferences headView, so setHeadView must have been called first.
		headView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
