/*
 * Shows one filter team's detail page and lets the user like it, download it, or reach its author.
 * onCreate reads the team id from the launching intent and restores that id's download and like
 * flags from default shared preferences. It binds the views, then runs FilterTeamDetailLoader,
 * which fetches and parses the team JSON on a background thread and fills the pager, counts,
 * author block and contact icons back on the UI thread. A download runs a FilterDownloader on a
 * worker thread while a 200 ms Timer polls its progress and posts messages to the main-thread
 * handler, which updates the button and progress bar. Both flags are written back to preferences
 * in onPause.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.ViewPagerAdapter;
import app.camera.AnalyticsInit;
import app.camera.ExifUtils;
import app.camera.HttpUtils;
import app.camera.NetworkUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ezxr.loftercam.R;
import com.netease.loftercam.entity.filters.FilterConfig;
import com.netease.loftercam.entity.filters.FilterContact;
import com.netease.loftercam.entity.filters.FilterDownloader;
import com.netease.loftercam.entity.filters.FilterItem;
import com.netease.loftercam.entity.filters.FilterSettings;
import com.netease.loftercam.widget.LoadingDialog;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterTeamDetailActivity extends Activity {
	
	/**
	 * Codes for handler: the progress timer in startDownload posts UPDATE_LOADING and
	 * UPDATE_SUCCEED, fetchDetailJson posts REQUEST_FAILED, and the same handler is also given to
	 * FilterDownloader.
	 */
	private static final int UPDATE_SUCCEED = 0x1233;
	private static final int UPDATE_FAILED = 0x1232;
	private static final int UPDATE_LOADING = 0x1231;
	private static final int REQUEST_FAILED = 0x1234;
	
	private ImageView likeIcon;
	private ImageView authorHeadView;
	private ImageView quarorixIcon;
	private ImageView wechatIcon;
	private ImageView weiboIcon;
	
	private ViewPager viewPager;
	
	/**
	 * One dot per filter page, sized in createPageIndicators; the dot for currentPage is kept
	 * disabled and every other dot enabled.
	 */
	private ImageView[] pointViews;
	
	private Button downloadButton;
	
	private TextView modelNameView;
	private TextView filterNameView;
	private TextView filterDesView;
	private TextView downloadCountView;
	private TextView likeCountView;
	private TextView authorNameView;
	private TextView authorDesView;
	
	/**
	 * Index of the page whose dot is disabled; selectPageIndicator reads it to re-enable the old
	 * dot before moving on.
	 */
	private int currentPage = 0;
	
	/**
	 * Taken from the "aft_id" extra (0 if absent) and used in the preference keys, the analytics
	 * event names and every server query.
	 */
	private int filterId;
	private boolean liked = false;
	private int likeCount = 0;
	/**
	 * Highest download percentage seen so far (0..100); the timer only ever raises it, so a lower
	 * reading from getProgress never moves the bar back. Written on the timer thread, read by
	 * handler on the main thread.
	 */
	private int progress = 0;
	/**
	 * Persisted under downloadKey; once true, the download button finishes the page with a result
	 * instead of downloading again.
	 */
	private boolean downloaded = false;
	/**
	 * True from startDownload until success or failure; while it is set, both back paths ask for
	 * confirmation before finishing.
	 */
	private boolean downloading = false;
	
	private FilterDownloader downloader;
	private Timer timer;
	
	private List<FilterItem> filters;
	private List<FilterContact> contacts;
	private FilterSettings filterTeam;
	private FilterConfig author;
	/**
	 * Keyed by the flag openContact takes: 0 holds Weibo as "account$accountId", 1 the WeChat
	 * account, 2 the Quarorix address. Null until onPostExecute builds it.
	 */
	private SparseArray<String> contactValues;
	private LoadingDialog loadingDialog;
	/**
	 * Preference keys "<filterId>_download" and "<filterId>_like"; for id 42 they are
	 * "42_download" and "42_like".
	 */
	private StringBuilder downloadKey;
	private StringBuilder likeKey;
	private SharedPreferences.Editor prefsEditor;
	
	private ProgressBar progressBar;
	
	/**
	 * Created on the main thread, so handleMessage runs there; this is how progress from the timer
	 * thread reaches the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Copies the latest polled percentage into the bar on the UI thread.
			case UPDATE_LOADING:
				progressBar.setProgress(progress);
				downloadButton.setText("下载中...");
				break;
			// Stops the polling timer, resets the bar and re-enables the button so the user can
			// try again.
			case UPDATE_FAILED:
				downloadButton.setText("下载失败, 重新下载");
				if (timer != null) {
					timer.cancel();
				}
				progressBar.setProgress(0);
				downloading = false;
				downloadButton.setClickable(true);
				break;
			case UPDATE_SUCCEED:
				// Setting downloaded makes the next click of the same button take the setResult
				// branch of onDownloadClicked.
				downloaded = true;
				downloading = false;
				downloadButton.setText("使用");
				downloadButton.setClickable(true);
				
				DATracker.getInstance().trackEvent("滤镜下载次数"
						+ filterId);
				
				break;
			case REQUEST_FAILED:
				Toast.makeText(FilterTeamDetailActivity.this, "获取服务器信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	
	/**
	 * Shared by the download button, like area, back button and three contact icons, dispatching
	 * on the clicked view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.filter_team_detail_download:
				onDownloadClicked();
				break;
			case R.id.filter_team_detail_like_layout:
				toggleLike();
				break;
			case R.id.filter_team_detail_back_btn:
				// Same confirmation dialog as onBackPressed: cancel keeps the page open, confirm
				// finishes it, and onDestroy then cancels the progress timer.
				if (downloading) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(FilterTeamDetailActivity.this, R.style.dialog);
					View downloadView = LayoutInflater.from(FilterTeamDetailActivity.this).inflate(R.layout.alert_dialog_filter_teams_details_back, null);
					
					final AlertDialog alertDialog = dialog.create();
					alertDialog.setView(downloadView, 0, 0, 0, 0);
					alertDialog.show();
					
					final TextView confirm = (TextView) downloadView.findViewById(R.id.tvDownloadConfirm);
					final TextView cancel = (TextView) downloadView.findViewById(R.id.tvDownloadCancel);
					
					final TextView warning = (TextView) downloadView.findViewById(R.id.tvDownloadWarning);
					
					ExifUtils.applyAssetTypeface(FilterTeamDetailActivity.this, "fonts/tiny0ypK6U.ttf", warning);
					ExifUtils.applyAssetTypeface(FilterTeamDetailActivity.this, "fonts/tiny0ypK6U.ttf", confirm);
					ExifUtils.applyAssetTypeface(FilterTeamDetailActivity.this, "fonts/tiny0ypK6U.ttf", cancel);
					
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					
					confirm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							finish();
						}
					});

				} else {
					finish();
				}
				break;
			// The flags 0, 1 and 2 match the keys onPostExecute stores in contactValues.
			case R.id.ivAuthorWeibo:
				openContact(0);
				break;
			case R.id.ivAuthorWechat:
				openContact(1);
				break;
			case R.id.ivAuthorQuarorix:
				openContact(2);
				break;
			default:
				break;
			}
		}

	};
	
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		// Moves the dot and shows the selected filter's name, which parseDetailJson stored in
		// thumbUrl from "fi_name".
		@Override
		public void onPageSelected(int arg0) {
			selectPageIndicator(arg0);
			if (filters != null && filters.get(arg0) != null) {
				modelNameView.setText(filters.get(arg0).getThumbUrl());
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		if (downloading) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(FilterTeamDetailActivity.this, R.style.dialog);
			View downloadView = LayoutInflater.from(FilterTeamDetailActivity.this).inflate(R.layout.alert_dialog_filter_teams_details_back, null);
			
			final AlertDialog alertDialog = dialog.create();
			alertDialog.setView(downloadView, 0, 0, 0, 0);
			alertDialog.show();
			
			final TextView confirm = (TextView) downloadView.findViewById(R.id.tvDownloadConfirm);
			final TextView cancel = (TextView) downloadView.findViewById(R.id.tvDownloadCancel);
			
			final TextView warning = (TextView) downloadView.findViewById(R.id.tvDownloadWarning);
			
			ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", warning);
			ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", confirm);
			ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", cancel);
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			
			confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					finish();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_team_detail_layout);
		AnalyticsInit.initTracker(this);
		
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefsEditor = prefs.edit();
		}
		
		Intent intent = getIntent();
		filterId = intent.getIntExtra("aft_id", 0);
		
		downloadKey = new StringBuilder();
		downloadKey.append(filterId).append("_download");
		
		downloaded = prefs.getBoolean(downloadKey.toString(), false);
		
		likeKey = new StringBuilder();
		likeKey.append(filterId).append("_like");
		liked = prefs.getBoolean(likeKey.toString(), false);		
		
		initViews();

		// filterTeam is created only here and before the loader starts, because parseDetailJson
		// writes straight into it; without a network it stays null and nothing is fetched.
		if (NetworkUtils.isNetworkConnected(this)) {
			filterTeam = new FilterSettings();
			new FilterTeamDetailLoader().execute(filterId);
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		
		DATracker.getInstance().trackEvent("滤镜详情页浏览次数"
				+ filterId);
		
	}

	@Override
	protected void onPause() {
		
		if (prefsEditor != null) {
			prefsEditor.putBoolean(downloadKey.toString(), downloaded);
			prefsEditor.putBoolean(likeKey.toString(), liked);
			prefsEditor.commit();
		}
		
		DATracker.getInstance().close();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		DATracker.getInstance().resume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Flips the flag, icon and visible count locally, then reports +1 or -1 on a separate thread;
	 * a liked count of 7 shows 6 and sends add=-1.
	 */
	private void toggleLike() {
		if (liked) {
			liked = false;
			likeIcon.setBackgroundResource(R.drawable.filter_team_detail_like_normal);
			likeCountView.setText(String.valueOf(--likeCount));
			new HotUpdateThread(filterId, -1).start();
		} else {
			liked = true;
			likeIcon.setBackgroundResource(R.drawable.filter_team_detail_like_pressed);
			likeCountView.setText(String.valueOf(++likeCount));
			new HotUpdateThread(filterId, 1).start();
		}
	}
	
	/**
	 * If not yet downloaded, a network is required: on Wi-Fi the download starts at once,
	 * otherwise a dialog asks first and its confirm starts it. If already downloaded, returns
	 * result code 1 to the caller and closes.
	 */
	private void onDownloadClicked() {
		if (!downloaded) {
			DATracker.getInstance().trackEvent("滤镜下载次数");
			
			if (NetworkUtils.isNetworkConnected(this)) {
				if (NetworkUtils.isWifiAvailable(FilterTeamDetailActivity.this)) {
					startDownload();
				} else {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.dialog);
					View downloadView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_filter_teams_details_internet, null);
					
					final AlertDialog alertDialog = dialog.create();
					alertDialog.setView(downloadView, 0, 0, 0, 0);
					alertDialog.show();
					
					final TextView confirm = (TextView) downloadView.findViewById(R.id.tvInternetConfirm);
					final TextView cancel = (TextView) downloadView.findViewById(R.id.tvInternetCancel);
					
					final TextView warning = (TextView) downloadView.findViewById(R.id.tvInternetWarning);
					final TextView warning2 = (TextView) downloadView.findViewById(R.id.tvInternetWarning_s);
					
					ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", warning);
					ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", warning2);
					
					ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", confirm);
					ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", cancel);
					
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					
					confirm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							
							startDownload();
						}
					});
					
				}
			} else {
				Toast.makeText(this, "请确保网络连接已连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			setResult(1);
			finish();
		}
	}
	
	/**
	 * The button is disabled on the main thread before the worker starts, so repeat clicks cannot
	 * start a second downloader.
	 */
	private void startDownload() {
		downloading = true;
		downloadButton.setText("开始下载");
		downloadButton.setClickable(false);
		downloader = new FilterDownloader(this, filters, handler);
		new Thread() {
			@Override
			public void run() {
				// startDownloads runs before the timer is created, so polling starts only after
				// this call returns.
				downloader.startDownloads();
				
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// getProgress is scaled to a percentage and truncated, e.g. 0.734 becomes
						// 73.
						int curProg = (int) (downloader.getProgress() * 100);
						if (curProg > progress) {
							progress = curProg;
						}
						handler.sendEmptyMessage(UPDATE_LOADING);
						// At 100 the timer cancels itself, then success is posted and the
						// completion report is sent from this timer thread, keeping that network
						// call off the main thread.
						if (progress >= 100) {
							timer.cancel();
							handler.sendEmptyMessage(UPDATE_SUCCEED);
							reportDownloadOver(filterId);
						}
					}
				}, 0, 200);
			}
		}.start();
	}
	
	private void openWeiboProfile() {
		// the Weibo contact is stored as "account$accountId"
		final StringBuilder url = new StringBuilder();
		// split takes a regex, so "$" is escaped; limit -1 keeps a trailing empty field, so index
		// 1 exists even when accountId is empty. "nick$12345" yields "12345".
		url.append("http://weibo.com/").append(contactValues.get(0).split("\\$", -1)[1]).append("?from=myfollow_all");
		Intent intent = new Intent(this, PopularizedWebActivity.class);
		intent.putExtra("source_activity", 3);
		intent.putExtra("author_weibo_url", url.toString());
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	private void openContact(int flag) {
		if (contactValues == null) {
			return ;
		}
		
		switch (flag) {
		case 0:
			openWeiboProfile();
			break;
		case 1:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("摄影师微信帐号", contactValues.get(flag));
			clipboard.setPrimaryClip(clip);
			Toast.makeText(this, "微信帐号已复制到粘贴板", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Intent intent = new Intent(FilterTeamDetailActivity.this, PopularizedWebActivity.class);
			intent.putExtra("source_activity", 3);
			StringBuilder quarorix_web = new StringBuilder();
			quarorix_web.append("http://").append(contactValues.get(flag));
			intent.putExtra("author_weibo_url", quarorix_web.toString());
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Looks up the views, applies the asset fonts, reflects the restored flags, disables the three
	 * contact icons until data arrives, and wires clickListener.
	 */
	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.filter_team_detail_back_btn);
		viewPager = (ViewPager) findViewById(R.id.filter_team_detail_viewpager);
		modelNameView = (TextView) findViewById(R.id.filter_team_detail_model_name);
		
		filterNameView = (TextView) findViewById(R.id.filter_team_detail_filter_name);
		filterDesView = (TextView) findViewById(R.id.filter_team_detail_filter_des);
	
		RelativeLayout likeButton = (RelativeLayout) findViewById(R.id.filter_team_detail_like_layout);
		likeIcon = (ImageView) findViewById(R.id.filter_team_detail_like);
		likeCountView = (TextView) findViewById(R.id.filter_team_detail_like_num);
		
		authorHeadView = (ImageView) findViewById(R.id.filter_team_detail_author_head);
		authorNameView = (TextView) findViewById(R.id.filter_team_detail_author_name);
		authorDesView = (TextView) findViewById(R.id.filter_team_detail_author_des);
		
		downloadButton = (Button) findViewById(R.id.filter_team_detail_download);
		
		progressBar = (ProgressBar) findViewById(R.id.filter_team_detail_progressBar);
		
		downloadCountView = (TextView) findViewById(R.id.tvDownloadData);
		
		quarorixIcon = (ImageView) findViewById(R.id.ivAuthorQuarorix);
		wechatIcon = (ImageView) findViewById(R.id.ivAuthorWechat);
		weiboIcon = (ImageView) findViewById(R.id.ivAuthorWeibo);
		
		TextView ContactTextView = (TextView) findViewById(R.id.tvContactWay);
		TextView WechatTextView = (TextView) findViewById(R.id.tvWechat);
		TextView WeiboTextView = (TextView) findViewById(R.id.tvWeibo);
		TextView QuarorixTextView = (TextView) findViewById(R.id.tvQuarorix);
		
		ExifUtils.applyAssetTypeface(this, "fonts/largeSize.ttf", filterNameView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", filterDesView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", authorNameView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", authorDesView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", downloadCountView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", ContactTextView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", WechatTextView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", WeiboTextView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", QuarorixTextView);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", downloadButton);
		ExifUtils.applyAssetTypeface(this, "fonts/tiny0ypK6U.ttf", modelNameView);
		
		if (downloaded) {
			downloadButton.setText("使用");
			progressBar.setBackgroundResource(R.drawable.filter_team_detail_progress_loading);
		}
		
		if (liked) {
			likeIcon.setBackgroundResource(R.drawable.filter_team_detail_like_pressed);
		} else {
			likeIcon.setBackgroundResource(R.drawable.filter_team_detail_like_normal);
		}
		
		quarorixIcon.setEnabled(false);
		wechatIcon.setEnabled(false);
		weiboIcon.setEnabled(false);
		
		downloadButton.setOnClickListener(clickListener);
		likeButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		
		wechatIcon.setOnClickListener(clickListener);
		weiboIcon.setOnClickListener(clickListener);
		quarorixIcon.setOnClickListener(clickListener);
	}
	
	/**
	 * The array is allocated even for one page, but no dots are added then; with one page
	 * selectPageIndicator never indexes it, because currentPage and pageIndex are both 0.
	 */
	private void createPageIndicators(int size) {
		LinearLayout viewPagerCollect = (LinearLayout) findViewById(R.id.filter_team_detail_point_layout);
	
		pointViews = new ImageView[size];
		
		if (size <= 1) {
			return;
		}
		
		for (int i = 0; i < size; i++) {
			pointViews[i] = new ImageView(this);
			viewPagerCollect.addView(pointViews[i], i);
			pointViews[i].setEnabled(true);
			pointViews[i].setBackgroundResource(R.drawable.guide_point);
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins are 20 px on the left and bottom of each dot.
			lp.setMargins(20, 0, 0, 20);
			pointViews[i].setLayoutParams(lp);
			
			pointViews[i].setTag(i);
		}
		currentPage = 0;
		pointViews[currentPage].setEnabled(false);
	}
	
	/**
	 * Ignores indexes outside filters; moving from page 0 to 2 disables dot 2, enables dot 0 and
	 * sets currentPage to 2.
	 */
	private void selectPageIndicator(int pageIndex) {
		if (pageIndex < 0 || pageIndex > filters.size() - 1) {
			return;
		}
		
		if (currentPage != pageIndex) {
			pointViews[pageIndex].setEnabled(false);
			pointViews[currentPage].setEnabled(true);
			
			currentPage = pageIndex;
		}
	}
	
	/**
	 * A Uri.Builder with no scheme or path yields only the encoded query, e.g. "aft_id=42"; it is
	 * used for both the detail fetch and the completion report.
	 */
	private String buildDownloadQuery(int filterId) {
		Uri.Builder builder = new Uri.Builder();
		
		builder.appendQueryParameter("aft_id", String.valueOf(filterId));
		
		return builder.build().getEncodedQuery();
	}
	
	/**
	 * Builds "aft_id=42&add_hot=1&h_imei=<device id>&h_sys=0" with each value URL-encoded; add is
	 * +1 or -1 from toggleLike.
	 */
	private String buildHotQuery(int filterId, int add) {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = tm.getDeviceId();
		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("aft_id", String.valueOf(filterId));
		builder.appendQueryParameter("add_hot", String.valueOf(add));
		builder.appendQueryParameter("h_imei", imei);
		builder.appendQueryParameter("h_sys", "0");
		return builder.build().getEncodedQuery();
	}
	
	/**
	 * A blocking POST, run on a HotUpdateThread. Exceptions are printed and dropped, so a failed
	 * report leaves the locally changed count as it is.
	 */
	public void reportHot(int filterId, int add) {
		final String url = "http://api.filterapp.example/Server/AddHot";
		
		try {
			HttpUtils.httpPost(url, buildHotQuery(filterId, add));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the timer thread once progress reaches 100; failures are only printed.
	 */
	public void reportDownloadOver(int filterId) {
		final String url = "http://api.filterapp.example/Server/FilterTeamDownOver";
		
		try {
			HttpUtils.httpPost(url, buildDownloadQuery(filterId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Carries the id and delta so reportHot runs off the main thread.
	 */
	private class HotUpdateThread extends Thread {
		
		private int filterId;
		private int add;
		
		public HotUpdateThread(int filterId, int add) {
			this.filterId = filterId;
			this.add = add;
		}
		
		@Override
		public void run() {
			reportHot(filterId, add);
		}
		
	}
	
	/**
	 * onPreExecute shows a cancelable loading dialog; doInBackground fetches and parses, writing
	 * filterTeam, author, contacts and filters; onPostExecute reads those fields on the UI thread.
	 */
	private class FilterTeamDetailLoader extends AsyncTask<Integer, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loadingDialog = new LoadingDialog(FilterTeamDetailActivity.this, R.style.dialog);
			loadingDialog.setMessage("加载中...");
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			final String result = fetchDetailJson(params[0]);
			parseDetailJson(result);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			
			if (filterTeam != null) {
				filterNameView.setText(filterTeam.getPath());
				filterDesView.setText(filterTeam.getName());
				
				// The like counter starts from "aft_hot", read back through getMode; toggleLike
				// counts from here.
				likeCount = filterTeam.getMode();
				
				downloadCountView.setText(String.valueOf(filterTeam.getLevel()) + "人已下载");
				
				// Counts of 100000 or more show as "100000+" (123456 gives "100000+", 99999 shows
				// as is); a later like toggle writes the exact number.
				if (likeCount < 100000) {
					likeCountView.setText(String.valueOf(likeCount));
				} else {
					likeCountView.setText("100000+");
				}
				
			}
			
			if (filters != null) {
				// The download button is made clickable only once filters exist, because
				// FilterDownloader is built from this list.
				downloadButton.setClickable(true);
				ArrayList<View> views = new ArrayList<View>();
				int count = filters.size();
				for (int i = 0; i < count; i++) {
					ImageView imageView = new ImageView(FilterTeamDetailActivity.this);
				
					FilterItem item = filters.get(i);
					// Each page is an ImageView loaded by Glide from getLocalPath (parsed from
					// "fi_picture") with a stub placeholder.
					RequestBuilder<Drawable> interBuilder = Glide.with(
							FilterTeamDetailActivity.this).load(item.getLocalPath());
					interBuilder.apply(new RequestOptions()
							.placeholder(R.drawable.filter_team_detail_stub));
					interBuilder.into(imageView);
					
					imageView.setScaleType(ScaleType.CENTER_CROP);
					views.add(imageView);
					
					// Set by hand for the first page because onPageSelected does not fire for the
					// initial page.
					if (i == 0) {
						modelNameView.setText(item.getThumbUrl());
					}
				}
				
				ViewPagerAdapter vpAdapter = new ViewPagerAdapter(views);
				viewPager.setAdapter(vpAdapter);
								
				viewPager.setOnPageChangeListener(pageChangeListener);
				
				// Dots are created after the adapter, one per filter.
				createPageIndicators(count);
			}
			
			if (author != null) {
				RequestBuilder<Drawable> authBuilder = Glide.with(
						FilterTeamDetailActivity.this).load(author.getUrl());
				authBuilder.apply(new RequestOptions()
						.placeholder(R.drawable.more_author_stub));
				authBuilder.into(authorHeadView);
				
				authorNameView.setText(author.getCover());
				authorDesView.setText(author.getName());
			}
			
			// Created even when there are no contacts, so openContact's null check passes once
			// loading has finished.
			contactValues = new SparseArray<String>();
			
			if (contacts != null) {
				for (int i = 0, size = contacts.size(); i < size; i++) {
					FilterContact contact = contacts.get(i);
					
					// Contacts are matched on their "contact_way" label and stored under the key
					// for that icon; other ways are skipped, and a later entry with the same way
					// overwrites the earlier one.
					if (contact.getWay().equals("微信")) {
						contactValues.put(1, contact.getAccount());
						wechatIcon.setEnabled(true);
					} else if (contact.getWay().equals("微博")) {
						StringBuilder sb = new StringBuilder();
						sb.append(contact.getAccount()).append("$").append(contact.getAccountId());
						contactValues.put(0, sb.toString());
						weiboIcon.setEnabled(true);
					} else if (contact.getWay().equals("QUARORIX")) {
						contactValues.put(2, contact.getAccount());
						quarorixIcon.setEnabled(true);
					} else {
						continue;
					}
				}
			}		
		}
		
		/**
		 * On any exception it posts REQUEST_FAILED, so the toast appears on the main thread, and
		 * returns null, which parseDetailJson treats as no data.
		 */
		public String fetchDetailJson(int filterId) {
			try {
				return HttpUtils.httpPost("http://api.filterapp.example/Server/FilterTeamDetail", buildDownloadQuery(filterId));
			} catch (Exception e) {	
				handler.sendEmptyMessage(REQUEST_FAILED);
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Continues only when "code" is 200. The JSON getters throw on a missing key, which the
		 * catch swallows, so parsing stops at the first absent field and keeps everything set
		 * before it.
		 */
		public void parseDetailJson(String json) {
			if (json == null) {
				return;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(json);
				final int code = jsonObject.getInt("code");
				if (200 != code) {
					return;
				}
				
				JSONObject result = jsonObject.getJSONObject("result");
				if (result == null) {
					return;
				}
				
				// Fields go into setters with unrelated names, e.g. "aft_down" to level, "aft_hot"
				// to mode, "aft_name" to path, "aft_instruction" to name; onPostExecute reads them
				// back through the matching getters.
				filterTeam.setLevel(result.getInt("aft_down"));
				filterTeam.setMode(result.getInt("aft_hot"));
				filterTeam.setCount(result.getInt("aft_id"));
				filterTeam.setName(result.getString("aft_instruction"));
				filterTeam.setPath(result.getString("aft_name")); 
				filterTeam.setTag(result.getString("aft_simple_instruction"));
				filterTeam.setTimestamp(result.getLong("aft_version"));
				
				// author is the FilterConfig held by filterTeam: "au_head_big" becomes its url,
				// "au_nick_name" its cover and "au_instruction" its name.
				author = filterTeam.getConfig();
				
				JSONObject authorObj = result.getJSONObject("author");
				if (authorObj != null) {
					author.setUrl(authorObj.getString("au_head_big"));
					author.setTimestamp(authorObj.getLong("au_creat_time"));
					author.setCover(authorObj.getString("au_nick_name"));
					author.setName(authorObj.getString("au_instruction"));
					author.setRevision(authorObj.getLong("au_version"));
				}
				
				// Contacts are appended to the author's own item list, which the contacts field
				// then refers to.
				contacts = author.getItems();
				JSONArray contactArrays = null;
				if (authorObj != null) {
					contactArrays = authorObj.getJSONArray("au_contact");
				}
				int length = contactArrays == null ? 0 : contactArrays.length();
				for (int i = 0; i < length; i++) {
					JSONObject contactObject = (JSONObject) contactArrays.get(i);
					FilterContact c = new FilterContact();
					
					c.setAccount(contactObject.getString("contact_account"));
					c.setWay(contactObject.getString("contact_way"));
					c.setAccountId(contactObject.getString("contact_account_id"));
					contacts.add(c);
				}
				
				// Filters are appended to filterTeam's item list: "fi_name" goes into thumbUrl
				// (the shown name), "fi_picture" into localPath (the page image), "fi_file" into
				// url and "fi_id" into sortOrder.
				filters = filterTeam.getItems();
				JSONArray filterArrays = result.getJSONArray("filters");
				length = filterArrays == null ? 0 : filterArrays.length();
				for (int i = 0; i < length; i++) {
					JSONObject filterObject = (JSONObject) filterArrays.get(i);
					if (filterObject == null) {
						continue;
					}
					
					FilterItem item = new FilterItem();
					item.setName(filterObject.getString("fi_color"));
					item.setSortOrder(filterObject.getInt("fi_id"));
					item.setUrl(filterObject.getString("fi_file"));
					item.setLocalPath(filterObject.getString("fi_picture"));
					item.setThumbUrl(filterObject.getString("fi_name"));					
					
					filters.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
