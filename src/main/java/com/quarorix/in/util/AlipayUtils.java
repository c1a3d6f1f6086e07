/*
 * Runs an Alipay payment through the SDK's PayTask on a new background thread and hands the raw
 * result back on the main thread. The worker posts a what=1 message to a PayHandler bound to the
 * main looper, which parses it into a PayResult and calls the PayCallback. Static predicates
 * classify the resultStatus string.
 */
package com.quarorix.in.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class AlipayUtils
{
	public  interface PayCallback
	{
		void onResult(PayResult result);
	}
	
	/**
	 * 支付宝支付
	 */
	public static void pay(final Activity activity, final String orderInfo,PayCallback callback) {
		// Created on the caller's thread but tied to the main looper, so the callback runs on the
		// main thread wherever pay is called from.
		final PayHandler handler = new PayHandler(activity);
		handler.setCallback(callback);
		
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// PayTask.pay blocks until the SDK returns a result, which is why it runs on its own
		// thread rather than the caller's.
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Exact string match against the status text "9000".
	 */
	public static boolean isPaySuccess(String resultStatus)
	{
		return resultStatus.equals(String.valueOf(9000));
	}
	
	public static boolean isPayPending(String resultStatus)
	{
		return resultStatus.equals(String.valueOf(8000)) || resultStatus.equals(String.valueOf(6004));
	}
	
	/**
	 * Failed means neither success nor pending, so "6001" and any unrecognised status also count
	 * as failed.
	 */
	public static boolean isPayFailed(String resultStatus)
	{
		return !isPaySuccess(resultStatus) && !isPayPending(resultStatus);
	}
	
	public static boolean isPayCanceled(String resultStatus)
	{
		return resultStatus.equals(String.valueOf(6001));
	}
	
	public static class PayHandler extends Handler {
		
		private Context context;
		public PayHandler(Context context)
		{
			super(Looper.getMainLooper());
			this.context = context;
		}
		
		private PayCallback callback;
		public void setCallback(PayCallback cb)
		{
			callback = cb;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult result = new PayResult((String) msg.obj);

				if (callback != null)
				{
					callback.onResult(result);
				}
				break;
			case 2:
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	}
	
	public static class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * Parses a semicolon-separated string of key={value} segments. Fields missing from the
		 * string stay null, and empty input leaves all three null.
		 */
		public PayResult(String rawResult) {

			if (TextUtils.isEmpty(rawResult))
				return;

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractField(resultParam,"resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = extractField(resultParam,"result");
				}
				if (resultParam.startsWith("memo")) {
					memo = extractField(resultParam,"memo");
				}
			}
		}

		/**
		 * Returns the text between field={ and the segment's last closing brace, e.g. memo={ok}
		 * gives ok.
		 */
		private String extractField(String resultParam,String field)
		{
			String start = field + "={";
			int startIndex = resultParam.indexOf(start);
			String value = resultParam.substring(startIndex + start.length(),
					resultParam.lastIndexOf("}"));
			return value;
			
		}
		
		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}
	}
}
