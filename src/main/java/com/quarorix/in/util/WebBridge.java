/*
 * Registers itself on a WebView as the script object "ViewControllerPush". Page script can then
 * start an Alipay payment, read cropped gallery images as base64 data URIs, open the photo picker
 * for a product, and open URLs in a new browser activity. isOrderPage checks the browser
 * activity's current URL and decides whether a payment closes the activity. The gallery list comes
 * from setGalleryItems. hideOverlay switches to the UI thread because bridge calls from script
 * arrive on a WebView background thread.
 */
package com.quarorix.in.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.album.ui.AlbumPresenter;
import app.res.pick.PickConfig;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.QuarorixInBrowserActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class WebBridge {
	
	private Activity activity;
	private WebView webView;
	private View overlayView;
	private ArrayList<QuarorixGalleryItem> galleryItems;
	
	public WebBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		
		if(webView != null){
			// Only methods marked @JavascriptInterface are reachable from page script.
			webView.addJavascriptInterface(this, "ViewControllerPush");
		}
	}
	
	public WebBridge(Activity activity, WebView webView, View overlayView){
		this(activity, webView);
		
		this.overlayView = overlayView;
		
	}
	
	/**
	 * 通过js调用客户端下单付款
	 */
	@JavascriptInterface
	public void submitOrder(String order){
		if(TextUtils.isEmpty(order)){
			return;
		}
		// Outside the order page, the browser activity's order receiver is unregistered before
		// paying.
		if(!isOrderPage() && activity instanceof QuarorixInBrowserActivity){
			//非订单页面
			((QuarorixInBrowserActivity)activity).unregisterOrderReceiver();
		}
		
		Log.d("QuarorixInWebViewUtils", "order: " + order);
		AlipayUtils.pay(activity, order, new AlipayUtils.PayCallback() {
			
			@Override
			public void onResult(AlipayUtils.PayResult result) {
				
				// After any result, a non-order page closes with no transition; the order page
				// stays open.
				if(!isOrderPage()){
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			}
		});

		Intent intent = new Intent("com.quarorix.in.pay");
		intent.putExtra("order", order);
		activity.sendBroadcast(intent);
	}
	
	/**
	 * 获取裁剪过的图片
	 */
	@JavascriptInterface
	public String getCropImageBase64(int index){
		String base64 = "";
		// An index at or past the list size, or a missing list, returns an empty string.
		if(galleryItems != null && galleryItems.size() > index){
			QuarorixGalleryItem item = galleryItems.get(index);
			base64 = toBase64DataUri(item.getCropFilePath());
		}
		return base64;
	}
	
	@JavascriptInterface
	public int getMaxSelectCount(){
		return 24;
	}
	
	/**
	 * 发送产品信息到客户端
	 */
	@JavascriptInterface
	public void sendProductInfo(String productInfoJson){
		// If parsing fails, both values stay 0 and the picker still opens for product type 0.
		int productType = 0;
		int productId = 0;
		try {
			JSONObject productInfo = new JSONObject(productInfoJson);
			productType = productInfo.getInt("productType");
			productId = productInfo.getInt("productId");
			
		} catch (Exception e) {
			Log.e("QuarorixInWebViewUtils", "sendProductInfo: "+e+", json="+productInfoJson);
		}
		
		// productId is passed to setTimeLimit on the config chosen for the product type.
		PickConfig config = QuarorixInApplication.getInstance().switchProductType(productType);
		config.setTimeLimit((long) productId);
		config.initLibrary(activity);
		
		AlbumPresenter presenter = QuarorixInApplication.getInstance().getHelper().getPhotobookState();
		config.setPickIndex(0);
		// The pick index and selection are reset before the picker starts.
		presenter.resetSelection();
		
		Intent pickIntent = new Intent(activity, config.getPickerActivity());
		pickIntent.putExtra("mode", 0);
		pickIntent.putExtra("productType", productType);
		pickIntent.putExtra("productId", productId);
		pickIntent.putExtra("productName", config.getTag());
		activity.startActivity(pickIntent);
	}
	
	/**
	 * 打开新的webview页面
	 */
	@JavascriptInterface
	public void openUrl(String url){
		// Launch errors are swallowed, so script gets no signal.
		try {
			Intent intent = new Intent(activity, QuarorixInBrowserActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}catch (Exception e) {
		}
	}
	
	private String toBase64DataUri(String path){
		String base64 = null;
		FileInputStream fileInputStream = null;
		String base64Format = "data:image/png;base64,";
		try{
			if(!TextUtils.isEmpty(path)){
				fileInputStream = new FileInputStream(path);
				int len = fileInputStream.available();
				byte fileBytes[] = new byte[len];
				fileInputStream.read(fileBytes);
				base64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An empty path or a read error leaves base64 null, and concatenation then yields the
		// prefix followed by "null".
		return base64Format + base64;
	}
	
	public boolean isOrderPage(){
		// True only for the browser activity while its URL contains "myorder?".
		return activity instanceof QuarorixInBrowserActivity 
				&& ((QuarorixInBrowserActivity)activity).getCurrentUrl().contains("myorder?");
	}
	
	
	public void hideOverlay(){
		if(overlayView == null) return;
		
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				overlayView.setVisibility(View.GONE);
			}
		});

	}

	public void setGalleryItems(ArrayList<QuarorixGalleryItem> galleryItems) {
		this.galleryItems = galleryItems;
	}
	
	
}
