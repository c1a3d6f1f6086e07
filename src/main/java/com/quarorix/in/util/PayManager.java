/*
 * Sends a payment to one of two channels chosen by the static payMode and reports results as
 * PayStatus through PayCallback. Mode 0 uses AlipayUtils and wraps its result. Mode 1 parses
 * orderInfo as JSON and hands it with the callback to the application's startPay2. setPayMode must
 * run before dispatchPayment.
 */
package com.quarorix.in.util;

import android.app.Activity;

import com.quarorix.in.activity.QuarorixInApplication;

import org.json.JSONObject;

public class PayManager {
	
	
	public static int payMode = 0;
	
	public static void setPayMode(int mode){
		payMode = mode;
	}
	
	public static void dispatchPayment(final Activity activity, final String orderInfo, final PayCallback callback){
		// Modes other than 0 and 1 start nothing and never call the callback.
		switch (payMode) {
		case 0:
			AlipayUtils.pay(activity, orderInfo, new AlipayUtils.PayCallback() {
				
				@Override
				public void onResult(AlipayUtils.PayResult result) {
					PayStatus payStatus = new PayStatus(result);
					callback.onResult(payStatus);
				}
			});
			break;

		case 1:
			try {
				JSONObject order = new JSONObject(orderInfo);
				QuarorixInApplication.getInstance().startPay2(order, callback);
			} catch (Exception e) {
				// A JSON parse error or a failure to start reports status -1.
				callback.onResult(new PayStatus(-1, orderInfo));
			}
			break;
		}
		
	}
	
	public interface PayCallback{
		public void onResult(PayStatus status);
	}
	
	public static class PayStatus{
		/**
		 * -3 stays when the Alipay result matches none of the four checks.
		 */
		public int status = -3;
		
		public PayStatus(AlipayUtils.PayResult result){
			String resultStatus = result.getResultStatus();
			if (AlipayUtils.isPaySuccess(resultStatus)) {
				//支付成功
				status = 0;
				
			}else if(AlipayUtils.isPayCanceled(resultStatus)){
				//用户取消
				status = -2;
				
			}else if(AlipayUtils.isPayFailed(resultStatus)){
				//支付失败
				status = -1;
				
			}else if(AlipayUtils.isPayPending(resultStatus)){
				//等待确认
				status = -3;
			}
		}
		
		/**
		 * Stores code directly as the status; the order argument is not kept.
		 */
		public PayStatus(int code, String order) {
			this.status = code;
		}
		
		public int getStatus(){
			return status;
		}
		
		public boolean isSuccess(){
			return this.status == 0;
		}
		
		public boolean isPending(){
			return this.status == -1;
		}
		
		public boolean isFailed(){
			return this.status == -2;
		}
		
		public boolean isUnknown(){
			return this.status == -3;
		}
	}
}
