/*
 * Uploads an image file to NOS storage through the WanAccelerator library and turns the server's
 * callback reply into a URL. The constructor installs a chunk, retry and timeout configuration on
 * WanAccelerator. If any upload parameter is missing, upload() first fetches a token, bucket and
 * object name from the app's genToken API. It then starts putFileByHttp with a callback that
 * mirrors every event to the caller's listener, and blocks on a shared lock until a terminal
 * callback clears the executor field and notifies it. The waiting thread, the callbacks and the
 * single 403 retry all share the instance fields.
 */
package com.quarorix.in.service;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import app.http.HttpUtils;
import app.http.Preconditions;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.util.ActivityUtils;
import app.camera.ExifUtils;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NosUploader {
	/**
	 * Describes the target object and is replaced on each upload call.
	 */
	private WanNOSObject nosObject;
	/**
	 * Non-null while an upload runs; each terminal callback sets it back to null, and upload()
	 * waits on lock only while it is still set.
	 */
	private UploadTaskExecutor uploadExecutor;
	/**
	 * Monitor shared by upload() and the callbacks; every callback notifies it so a waiting
	 * upload() wakes.
	 */
	private Object lock = new Object();
	/**
	 * As an instance field, it limits the 403 retry to one per NosUploader across all of its
	 * uploads.
	 */
	private boolean retried;

	private NosUploader() {
		AcceleratorConf conf = new AcceleratorConf();
		try {
			// Chunks are 8 * 1024 = 8192 bytes on a slow network and 32 KiB otherwise; if
			// setChunkSize rejects the value, the exception is dropped and the other settings
			// still apply.
			if (Preconditions.isSlowNetwork(QuarorixInApplication.getInstance().getApplication())) {
				conf.setChunkSize(8 * 1024);
			} else {
				conf.setChunkSize(32 * 1024);
			}
		} catch (InvalidChunkSizeException e1) {
		}
		// Each chunk is retried up to 2 times, and connection and read timeouts are 30 s each.
		conf.setChunkRetryCount(2);
		conf.setConnectionTimeout(30 * 1000);
		conf.setSoTimeout(30 * 1000);
		// 1000 * 60 * 120 ms is 2 hours; the monitor interval below is 2 minutes.
		conf.setRefreshInterval(1000 * 60 * 120);
		conf.setMonitorInterval(1000 * 60 * 2);
		// setConf is a static call, so each create() reapplies this configuration to the library
		// as a whole.
		WanAccelerator.setConf(conf);
	}

	public static NosUploader create() {
		return new NosUploader();
	}

	/**
	 * Blocks the calling thread until a terminal callback fires. Returns the "url" from the
	 * callback message only when meta.status is 200, otherwise null. The first 403 restarts once
	 * with all three parameters null, so a fresh token is requested.
	 */
	public String upload(File file, String uploadToken, String nosBucketName, String nosObjectName,
			final Callback listener, boolean isPng) throws InvalidParameterException, JSONException {
		// request a fresh upload token when any of the upload parameters is missing
		final boolean tokenRequested = TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(nosBucketName)
				|| TextUtils.isEmpty(nosObjectName);
		if (tokenRequested) {
			Map<String, String> tokenParam = new HashMap<String, String>();
			tokenParam.put("fileExt", isPng ? "png" : "jpg");
			tokenParam.put("logic", "1");
			String content = ActivityUtils.postDataToServer(QuarorixInApplication.getInstance().getApplication(),
					HttpUtils.apiBaseUrl, "img/upload/genToken.api?product=quarorix-api", tokenParam);
			// An empty reply or a meta.status other than 200 leaves the parameters as passed in,
			// and the upload goes ahead with them.
			if (!TextUtils.isEmpty(content)) {
				JSONObject result = new JSONObject(content);
				int status = result.getJSONObject("meta").getInt("status");
				if (status == 200) {
					JSONObject response = result.getJSONObject("response");
					// A key missing from the response keeps the caller's value for that field.
					uploadToken = response.has("uploadToken") ? response.getString("uploadToken") : uploadToken;
					nosBucketName = response.has("bucketName") ? response.getString("bucketName") : nosBucketName;
					nosObjectName = response.has("objectName") ? response.getString("objectName") : nosObjectName;
				}
			}
		}
		nosObject = new WanNOSObject();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image bounds are read into options; no pixel data is decoded.
		options.inJustDecodeBounds = true;
		options.inInputShareable = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		// Folds the orientation to 0 or 1: 90 gives 1, 180 gives 2 % 2 = 0, and 270 gives 3 % 2 =
		// 1.
		int rotation = (ExifUtils.getExifOrientation(file.getPath()) / 90) % 2;
		Log.d("NosUpload",
				"token is set: " + !TextUtils.isEmpty(uploadToken) + ",nosBucketName:" + nosBucketName + ",nosObjectName:" + nosObjectName);
		nosObject.setNosBucketName(nosBucketName);
		nosObject.setUploadToken(uploadToken);
		nosObject.setNosObjectName(nosObjectName);
		nosObject.setContentType("image/jpeg");
		final Context context = QuarorixInApplication.getInstance().getApplication();
		// The executor is stored before get() is called, so the wait below can tell whether a
		// callback has already cleared it; the CallRet checked afterwards is the one get()
		// returns.
		CallRet ret = (uploadExecutor = WanAccelerator
				.putFileByHttp(context, file, file.getAbsolutePath(), null, nosObject, new Callback() {

					@Override
					public void onUploadContextCreate(Object obj, String oldUploadContext, String uploadContext) {
						Log.d("NosUpload", "context create: " + obj + ",oldUploadContext:" + oldUploadContext
								+ ", newUploadContext: " + uploadContext);
						// Saves the new upload context through Util.setData, keyed by
						// obj.toString(), before the listener sees it.
						Util.setData(context, obj.toString(), uploadContext);
						if (listener != null) {
							listener.onUploadContextCreate(obj, oldUploadContext, uploadContext);
						}
					}

					@Override
					public void onSuccess(CallRet ret) {
						Log.d("NosUpload", "on success: " + ret.getHttpCode() + ", msg:" + ret.getResponse()
								+ ", context:" + ret.getUploadContext() + ", param:" + ret.getFileParam()
								+ ", callbackMsg: " + ret.getCallbackRetMsg());
						// upload() is released before the listener runs, so the listener may
						// overlap with upload() returning.
						uploadExecutor = null;
						synchronized (lock) {
							lock.notify();
						}
						if (listener != null) {
							listener.onSuccess(ret);
						}
					}

					@Override
					public void onProcess(Object obj, long current, long total) {
						if (listener != null) {
							listener.onProcess(obj, current, total);
						}
					}

					@Override
					public void onFailure(CallRet ret) {
						int code = ret.getHttpCode();
						Log.d("NosUpload", "onFailure code: " + code + ", msg:" + ret.getResponse());
						// For codes 403, 799 and 520 the saved context is kept; any other failure
						// code overwrites the entry under the file's absolute path with an empty
						// value.
						if (code != 403 && code != 799 && code != 520) {
							Util.setData(context, file.getAbsolutePath(), "");
						}
						uploadExecutor = null;
						synchronized (lock) {
							lock.notify();
						}
						if (listener != null) {
							listener.onFailure(ret);
						}
					}

					@Override
					public void onCanceled(CallRet ret) {
						Log.d("NosUpload", "on calceled code: " + ret.getHttpCode() + ", msg:" + ret.getResponse());
						uploadExecutor = null;
						synchronized (lock) {
							lock.notify();
						}
						if (listener != null) {
							listener.onCanceled(ret);
						}
					}
				})).get();
		// wait until one of the callbacks has released the executor
		synchronized (lock) {
			// This check covers a callback that fired before this block; otherwise wait() would
			// have no notify left to wake it.
			if (uploadExecutor != null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		Log.e("NosUpload", "http get code: " + ret.getHttpCode() + ", https get method result: " + ret.getResponse());
		// A missing meta, response or url key throws JSONException to the caller; a status other
		// than 200 falls through to null.
		if (ret.isOK() && !TextUtils.isEmpty(ret.getCallbackRetMsg())) {
			JSONObject result = new JSONObject(ret.getCallbackRetMsg());
			int status = result.getJSONObject("meta").getInt("status");
			if (status == 200) {
				JSONObject response = result.getJSONObject("response");
				String url = response.getString("url");
				return url;
			}
		} else if (ret.getHttpCode() == 403 && !retried) {
			retried = true;
			return upload(file, null, null, null, listener, isPng);
		}
		return null;
	}

}
