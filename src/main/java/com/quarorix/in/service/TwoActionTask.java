/*
 * Runs one or two chained POST requests off the main thread and reports the outcome to up to three
 * listeners. performRequests sends the first request and sends the second only when the first
 * meta.status is 200; the response kept in the result field is what each listener receives. On the
 * main thread, dispatchResult calls the success or failure listener and then the finish listener,
 * while a cancelled task calls only the finish listener.
 */
package com.quarorix.in.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quarorix.in.util.ActivityUtils;

import java.util.Map;

import org.json.JSONObject;

public class TwoActionTask extends AsyncTask {
	
	public interface OnResultListener {
		public void onResult(JSONObject result);
	}
	
	private Context context;
	private String firstPath;
	private String secondPath;
	private JSONObject result;
	private Map<String, String> firstParams;
	private Map<String, String> secondParams;
	private OnResultListener successListener;
	private OnResultListener failureListener;
	private OnResultListener finishListener;

	public TwoActionTask(Context context, String firstPath, Map<String, String> firstParams,
			String secondPath, Map<String, String> secondParams, OnResultListener successListener,
			OnResultListener failureListener, OnResultListener finishListener) {
		this.context = context;
		this.firstPath = firstPath;
		this.secondPath = secondPath;
		this.firstParams = firstParams;
		this.secondParams = secondParams;
		this.successListener = successListener;
		this.failureListener = failureListener;
		this.finishListener = finishListener;
	}
	
	protected Boolean performRequests(Object... params) {
		String content = ActivityUtils.postDataToServerRefreshToken(context, firstPath, firstParams);
		boolean checked = false;
		try {
			JSONObject result = new JSONObject(content);
			int status = result.getJSONObject("meta").getInt("status");
			if (status == 200) {
				// The second request runs when either the second path or its params is non-null.
				if (secondPath != null || secondParams != null) {
					String s = ActivityUtils.postDataToServerRefreshToken(context, secondPath, secondParams);
					// The second response is stored before its status is checked, so a non-200
					// second step still hands that response to the failure listener; a non-200
					// first step leaves result null.
					this.result = new JSONObject(s);
					int s2 = this.result.getJSONObject("meta").getInt("status");
					if (s2 == 200) {
						checked = true;
					}
				} else {
					this.result = result;
					checked = true;
				}
			}
		} catch (Exception e) {
			Log.e("TwoActionTask", "error: " + e);
		}
		return checked;
	}
	
    protected void dispatchResult(Boolean result) {
    	if (result) {
    		if (successListener != null) {
    			successListener.onResult(this.result);
    		}
    	} else if (failureListener != null) {
    		failureListener.onResult(this.result);
    	}
		// The finish listener runs after success or failure alike, so it is always called last.
		if (finishListener != null) {
			finishListener.onResult(this.result);
		}
		super.onPostExecute(result);
    }

    protected void dispatchCancel(Boolean result) {
    	if (finishListener != null) {
			finishListener.onResult(this.result);
		}
		super.onCancelled(result);
	}
    
	@Override
	protected Object doInBackground(Object... params) {
		// Runs on the worker thread; the Boolean it returns is cast back in onPostExecute.
		return performRequests(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
	    dispatchResult((Boolean) result);
	}

	@Override
	protected void onCancelled(Object result) {
		dispatchCancel((Boolean) result);
	}

}
