/*
 * Static helpers that parse a "WxH" thumbnail size out of image URLs, read BuildConfig fields by
 * reflection, compare dotted version strings, keep the external cache directory in step with a
 * gallery list, and drive a payment reply through to a progress popup. cleanCache and
 * cacheItemImage work through CacheFileUtils. cleanCache lists the cache file names, keeps those
 * that belong to current items and copies remote items' images in with cacheItemImage, then
 * deletes the rest. handlePayResponse hands the reply body to PayManager, broadcasts it and shows
 * a popup held in the static dialog field. The payment callback later retitles that popup, and its
 * dismiss listener clears the field.
 */
package com.quarorix.in.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import app.dialog.ConfirmPopup;
import app.http.ImageDownloader;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.OrderListActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {
	
	/**
	 * Shared by handlePayResponse and its callbacks. It is null when no payment popup is showing,
	 * and the payment callback returns early in that case.
	 */
	private static ConfirmPopup dialog;
	
	public static int getImgHeightFromUrl(String url){
		int height = 0;

		// Example: for "...&thumbnail=640x480&q=1", group(1) is "640x480", the split gives
		// ["640","480"] and index 1 yields 480. The URL needs text before "&thumbnail=" and an "&"
		// after the size, or height stays 0.
		Pattern pp = Pattern.compile("^.+&thumbnail=(\\w*)&.+");
		Matcher mm = pp.matcher(url);
		if(mm.find()){
			String[] strHW = mm.group(1).split("x");
			try {
				height = Integer.parseInt(strHW[1]);
			}catch (NumberFormatException e) {
				Log.e("QuarorixInUtils", "getImgWidthFromUrl: "+e);
			}
		}
		
		return height;
	}
	
	public static ConfirmPopup getDialog(){
		return dialog;
	}
	
	/**
	 * Loads <package name>.BuildConfig by name and reads the static field called key. Any failure,
	 * such as a missing class or field, is printed and yields null, and callers cast the result
	 * themselves.
	 */
	public static Object getBuildConfigField(Context context, String key) {
		Object result = null;
		try {
			Class<?> configClass = Class.forName(context.getPackageName()+".BuildConfig");
			result = configClass.getField(key).get(null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void cleanCache(List<QuarorixGalleryItem> items) {
		CacheFileUtils.ensureCacheDir();
		String cacheDir = CacheFileUtils.getCacheDir();
		File dir = new File(cacheDir);
		// listFiles returns null when the directory can't be read; the list then stays empty and
		// nothing is deleted.
		File[] floders = dir.listFiles();
		List<String> cacheItemNames = new ArrayList<String>();
		
		if(floders != null && floders.length > 0){
			for(int i = 0; i < floders.length; i++){
				cacheItemNames.add(floders[i].getName());
			}
		}
		
		String randomName = null;
		// Any of the three names an item may own (id, id.crop, id.phbookcover) removes all three
		// from the delete list, so only files tied to no item remain.
		for(QuarorixGalleryItem item : items){
			if(cacheItemNames.contains(item.getImgId()) 
					|| cacheItemNames.contains(item.getImgId()+".crop")
					|| cacheItemNames.contains(item.getImgId()+".phbookcover")){
				randomName = item.getImgId();
				cacheItemNames.remove(randomName);

				randomName = randomName + ".crop";
				cacheItemNames.remove(randomName);
				
				randomName = item.getImgId()+".phbookcover";
				cacheItemNames.remove(randomName);
			}
			
			// Items whose path starts with "http" are copied into the cache; cacheItemImage
			// returns at once if the copy already exists.
			if(item.getFilePath().startsWith("http")){
				cacheItemImage(item);
			}
		}
		
		// Example: the cache holds "a", "a.crop" and "b", and the items are [a]; only "b" is left
		// in the list and deleted.
		for (int i = 0; i < cacheItemNames.size(); i++) {
			File cacheItem = new File(dir, cacheItemNames.get(i));
			if(cacheItem.exists()){
				cacheItem.delete();
			}
		}
		
	}
	
	public static boolean isLoggedIn() {
		return QuarorixInApplication.getInstance().isPaySupported();
	}
	
	/**
	 * Copies an item's image to cacheDir/imgId, which is the name cleanCache keeps for that item.
	 */
	public static void cacheItemImage(QuarorixGalleryItem item){
		CacheFileUtils.ensureCacheDir();
		String cacheDir = CacheFileUtils.getCacheDir();

		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try{
			File cacheFile = new File(cacheDir, item.getImgId());
			
			if(cacheFile.exists()) return;
			
			ImageDownloader downloader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
			byte buffer[] = null;
			File imgFile = null;
			
			// Ids ending in "remote" go through ImageDownloader, which downloads the file first if
			// it has no cached copy, and the copy reads from its cache file. Other ids use
			// filePath as a local file.
			if(item.getImgId().endsWith("remote")){
				if(!downloader.isCached(item.getFilePath(), 0, 0)){
					downloader.getDrawable(item.getFilePath(), 0, 0, false, downloader.shouldSaveImage(), false, null);
				}
				imgFile = downloader.getCacheFile(item.getFilePath(), 0, 0);
			}else{
				imgFile = new File(item.getFilePath());
			}
			
			inputStream = new FileInputStream(imgFile);
			fileOutputStream = new FileOutputStream(cacheFile);

			buffer = new byte[8192];
			int len = 0;
			while( (len = inputStream.read(buffer, 0, buffer.length)) != -1 ){
				fileOutputStream.write(buffer, 0, len);
			}

			fileOutputStream.flush();
		}catch (Exception e) {
			e.printStackTrace();
			// A non-null output stream means the cache file was already created, so the partial
			// file is removed; otherwise the exists() check above would skip it on the next call.
			if(fileOutputStream != null){
				new File(cacheDir, item.getImgId()).delete();
			}
		}finally{
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				}catch (IOException e) {
				}
			}
			if(inputStream != null){
				try {
					inputStream.close();
				}catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Empties the gallery model held by the cover controller.
	 */
	public static void refreshSession() {
		QuarorixInApplication.getInstance().getHelper().getCoverController().getGalleryModel().clearAll();
	}
	
	/**
	 * @return 1:v1 is greater than v2; -1:v2 is greater than v1; 0: equal
	 */
	public static int compareVersions(String v1, String v2) {
		// Parts are compared as integers, so "1.10" is greater than "1.9". A non-numeric part
		// throws NumberFormatException to the caller.
		String[] a1 = v1.split("\\.");
		String[] a2 = v2.split("\\.");
		int length = Math.min(a1.length, a2.length);
		int i1, i2;
		for (int i = 0; i < length; i++) {
			i1 = Integer.parseInt(a1[i]);
			i2 = Integer.parseInt(a2[i]);
			if(i1 > i2) return 1;
			if(i1 < i2) return -1;
		}
		
		// When the shared parts are equal the longer string wins, so "1.2.0" against "1.2" returns
		// 1.
		if(a1.length > a2.length) return 1;
		if(a1.length < a2.length) return -1;
		return 0;
	}
	
	public static int getImgWidthFromUrl(String url){
		int width = 0;

		Pattern pp = Pattern.compile("^.+&thumbnail=(\\w*)&.+");
		Matcher mm = pp.matcher(url);
		if(mm.find()){
			String[] strHW = mm.group(1).split("x");
			try {
				// Same parse as the height method but takes the part before "x": "640x480" gives
				// 640.
				width = Integer.parseInt(strHW[0]);
			}catch (NumberFormatException e) {
				Log.e("QuarorixInUtils", "getImgWidthFromUrl: "+e);
			}
		}
		
		return width;
	}

	/**
	 * Expects {"response":{"code","msg","body"?}} and returns the code. It returns -99 if the
	 * reply can't be read before the code is parsed.
	 */
	public static int handlePayResponse(final Activity activity, JSONObject response, int payMode) {
		int code = -99;
		try {
			JSONObject resp = response.getJSONObject("response");
			code = resp.getInt("code");
			final String msg = resp.getString("msg");
			final String body = resp.has("body") ? resp.getString("body") : null;
				
			// Every code other than 1 shows msg as a toast and returns before any payment starts.
			if(code != 1){
				ActivityUtils.showToastWithIcon(activity, msg, false);
				return code;
			}

			// 除了code=1，其余认为是失败
			PayManager.setPayMode(payMode);
			PayManager.dispatchPayment(activity, body, new PayManager.PayCallback() {
				
				@Override
				public void onResult(PayManager.PayStatus status) {
					if(dialog == null){
						return;
					}
					if(status.isSuccess()){
						dialog.setTitle("购买成功");
						dialog.setContent("已完成付款，2s后自动跳转至我的订单页");
						
						// On success, after 2000 ms the popup is dismissed (if still present) and
						// the order list opens; the dismiss listener below also finishes the
						// activity.
						activity.getWindow().getDecorView().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(dialog != null){
									dialog.dismiss();
								}
								
								Intent orderList = new Intent(activity, OrderListActivity.class);
								activity.startActivity(orderList);
							}
						}, 2000);

					}else if(status.isPending()){;
						dialog.setTitle("支付未完成");
						dialog.setContent("订单已生成，可前往我的订单页继续完成支付");
						
					}else if(status.isFailed()){
						dialog.setTitle("支付未完成");
						dialog.setContent("订单已生成，可前往我的订单页继续完成支付");

					}else if(status.isUnknown()){
						dialog.setTitle("支付结果未知");
						dialog.setContent("订单已生成，可前往我的订单页查看");
					}
				}
			});
			
			// The broadcast goes out right after the payment is dispatched, not after its result.
			Intent intent = new Intent("com.quarorix.in.pay");
			intent.putExtra("order", body);
			activity.sendBroadcast(intent);
			
			// The callback reads dialog when it fires, so it updates this popup only if it fires
			// after this assignment.
			dialog = new ConfirmPopup(activity, "支付进行中...", "如支付出现问题，可前往我的订单页稍后支付", "确认", null);
			dialog.showWithOkAndCancel(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityUtils.trackEvent("inpin_orderreview_payingdialogclick");
					Intent orderList = new Intent(activity, OrderListActivity.class);
					activity.startActivity(orderList);
					
					dialog.dismiss();
					
				}
			}, null);
			
			// However the popup closes, the activity finishes with no transition and the shared
			// field is cleared.
			dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					activity.finish();
					activity.overridePendingTransition(0, 0);
					dialog = null;
				}
			});
		}catch (Exception e) {
			Log.e("QuarorixInUtils", "pay error: "+e);
		}
		return code;
		
	}
}
