/*
 * Connects the shared payment flow to the vivo union SDK. An application-start hook reads the vivo
 * app id from a bundled JSON asset and initializes the SDK. onCreate registers the account
 * callbacks and reports setup success. pay creates an order on a background thread, then hands it
 * to the SDK on the main thread. When forced login is on and no login has happened in this
 * process, pay parks the goods name and starts a login one second later; the account callbacks
 * then either rerun pay or fail it. Results go to the static mPayCallbck, with 100 for success and
 * 101 for failure.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fxlib.util.android.FAJson;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logic.Utils;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformVIVO1 extends PlatformAdapter {

	/**
	 * Static so the order thread can read it. It stays null until onCreateOfApplication has run,
	 * and it is sent both in the order request and in VivoPayInfo.
	 */
	private static String vivoAppId;

	public static void onCreateOfApplication(Context applicationContext) {
		vivoAppId = new FAJson(applicationContext, "payment_res/joy_payment_vivo1.txt").optJSONObject("vivo1Config").optString("appId");
		VivoUnionSDK.initSdk(applicationContext, vivoAppId, false);
	}
	public static void attachBaseContextOfApplication(Context base) {
	}
	
	private Handler mMainHandler;
	/**
	 * Static and overwritten by onCreate and by each pay, so SDK pay results and login-driven
	 * failures go to the most recent caller's callback.
	 */
	public static PaymentCallback mPayCallbck;
	private String mOpenId;
	/**
	 * Process-wide flag set only by the account callbacks; pay checks it to decide whether to log
	 * in first.
	 */
	private static boolean isvivologin = false;//开启sdk登录时，是否已经正常登录
	private static boolean isloginsuc = false;//是否已经正常登录成功过
	/**
	 * Non-empty only while a pay waits for login. The account callbacks clear it before resuming
	 * or failing, so one login answer ends at most one waiting pay.
	 */
	private String goodsName;
	private ExecutorService mThreadPool;
	private VivoPayInfo mVivoPayInfo;
	private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(String transNo, boolean success, String code) {
            FALog.i("onVivoPayResult:"+transNo+","+success+","+code);
        	// The SDK's code is passed as the third argument for both outcomes.
        	if(success){
        		mPayCallbck.onCallback(100,"支付成功",code);
        	}else{
        		mPayCallbck.onCallback(101,"支付失败",code);
        	}
        }
    };
	private boolean isforcelogin = false;
	public static  SharedPreferences pre = null;
	private Handler mHandler = null;
	@Override
	public void onCreate(PaymentCallback callback) {
		mPayCallbck = callback;
		mThreadPool = Executors.newCachedThreadPool();
		mMainHandler = new Handler(Looper.getMainLooper());
		// Forced login needs both the local config value and PaymentJoy.loginControl to be "1"; if
		// either is off, pay goes straight to ordering.
		isforcelogin = getDefaultConfig(getActivity(),"forcelogin").equals("1");
		if(isforcelogin){
			isforcelogin = PaymentJoy.loginControl.equals("1");
		}
		FALog.i("isforcelogin="+isforcelogin);
		// Opened once and shared by all instances, since pre is static.
		if(pre==null){
			pre = getActivity().getSharedPreferences("vivo_login", Context.MODE_PRIVATE);
		}
		isloginsuc = (pre.getInt("islogin", 0)==1);
		// Setup success is reported before the account callback is registered, so the caller does
		// not wait on the vivo SDK here.
		callback.onCallback(100, "初始化成功", null);
		VivoUnionSDK.registerAccountCallback(getActivity(), new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String account, String authCode, String authToken) {
                FALog.i("onVivoAccountLogin ="+account+","+authCode);
            	try {
					JSONObject obj = new JSONObject();
					obj.put("openid",authCode);
					obj.put("account", account);
					obj.put("authtoken", authToken);
					// Failures while building or sending the binding JSON are swallowed, so the
					// login state below is still recorded.
					bindThirdLoginAccount(obj.toString(),"vivo");
				} catch (Exception e) {
					
				}
            	isvivologin = true;
            	pre.edit().putInt("islogin", 1).commit();
            	mOpenId = authCode;
            	if(!TextUtils.isEmpty(goodsName)){
            		goodsName = null;
            		// Reruns pay with the stored callback. isvivologin is now true, so this time
            		// pay goes straight to ordering for the charge point currently in
            		// getPaymentMap.
            		pay(mPayCallbck);
            	}
            }

            @Override
            public void onVivoAccountLogout(int logoutResult) {
                FALog.i("onVivoAccountLogout="+logoutResult);
            	isvivologin = false;
                try {
					JSONObject jso = new JSONObject();
					jso.put("resultCode", logoutResult+"");
					jso.put("resultMsg", "VivoAccountLogout");
					bindThirdLoginErrorMsg(jso.toString(),"vivo");
				} catch (Exception e) {
					
				}
            	// A logout while a pay is waiting fails that pay instead of leaving it pending.
            	if(!TextUtils.isEmpty(goodsName)){
            		goodsName = null;
            		mPayCallbck.onCallback(101,"支付前登录取消",null);
            	}
            }

            /**
             * 登录取消回调
             */
            @Override
            public void onVivoAccountLoginCancel() {
                FALog.i("onVivoAccountLoginCancel");
            	isvivologin = false;
            	try {
					JSONObject jso = new JSONObject();
					jso.put("resultMsg", "Vivo Login Cancel");
					bindThirdLoginErrorMsg(jso.toString(),"vivo");
				} catch (Exception e) {
					
				}
            	if(!TextUtils.isEmpty(goodsName)){
            		goodsName = null;
            		mPayCallbck.onCallback(101,"支付前登录取消",null);
            	}
            }
        });
	}
	
	/**
	 * Lazily builds one main-looper handler whose only handled message, what 1, starts the vivo
	 * login UI; pay posts that message with a one-second delay.
	 */
	private Handler getHandler() {
		if(mHandler == null){
			mHandler = new Handler(Looper.getMainLooper()){
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					switch(msg.what){
					case 1:
						FALog.i("vivo start login");
						VivoUnionSDK.login(getActivity());
						break;
					}
				};
			};
		}
		return mHandler;
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		mPayCallbck = callback;

		// CHARGE_POINT selects the config entry; for example, "3" reads charges.chargePoint_3 for
		// the name, description and price.
		String chargeIndex =  getPaymentMap().get("CHARGE_POINT");
		
		JSONObject chargePoint = getPaymentConfig().optJSONObject("charges.chargePoint_"+chargeIndex);
		final String goodsName = chargePoint.optString("goodsName");
		final String goodsDescription = chargePoint.optString("goodsDescription");
		final String goodsPrice = chargePoint.optString("goodsPrice");
		// The network check comes first, so without a connection the pay fails even if a login
		// would otherwise be started.
		if (!FAUtil.isNetworkAvailable(getActivity())) {
			callback.onCallback(101, "网络不可用", null);
		} 
		else if(isforcelogin&&!isvivologin){
			// The pay waits for the login's answer, which clears it and resumes or fails the pay.
			this.goodsName = goodsName;
			getHandler().sendEmptyMessageDelayed(1, 1000L);
		}else {
			// The order request is a network call, so it runs on the cached pool rather than on
			// the caller's thread.
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("vivoAppId", vivoAppId);
						map.put("orderAmount", goodsPrice);
						map.put("orderTitle", goodsName);
						map.put("orderDesc", goodsDescription);
						map.put("notifyUrl", "http://notify.example/single_vivo/notify");
						String resp = getOrderinfo("https://api.example/single_vivo2/order", map);
						FALog.i("resp:"+resp);
						JSONObject respJson = new JSONObject(resp);
						// Only status 1 counts as a created order; any other response body is
						// passed back inside the failure message.
						if(respJson.getInt("status")==1){
							final JSONObject vivodata = respJson.optJSONObject("vivoData");
							final String ltOrderId = vivodata.getString("orderNumber");
							final String vivoSignature= vivodata.getString("accessKey");
							final String productName = goodsName;//VIVO平台的商品名称
							final String productDes = goodsDescription;//VIVO 平台上商品的描述信息
							final String selfPackage = getActivity().getPackageName();//游戏的包名
							// The price is multiplied by 100 and rounded up to an int, so "6"
							// becomes 600, which VivoPayInfo then receives as a string.
							final int price1 = (int)Math.ceil(Double.parseDouble(goodsPrice)*100);
							FALog.i("vivo payinfo:"
									+"productName="+productName
									+",productDes="+productDes 
									+",price1="+price1
									+",vivoAppId="+vivoAppId
									+",ltOrderId="+ltOrderId
									+","
											);
							// Switches back to the main thread for the plugin check and
							// VivoUnionSDK.pay, both of which use the activity.
							mMainHandler.post(new Runnable() {
								
						        @Override
						        public void run() {
						        	boolean isinstall = Utils.isAvailable(getActivity(),"com.vivo.sdkplugin");
						        	if(!isinstall){
						        		callback.onCallback(101, "支付失败,未安装插件", null);
						        		return;
						        	}
						            // mOpenId is the authCode from the last login in this
						            // instance, and it is null if no login has happened.
						            mVivoPayInfo = new VivoPayInfo(productName,productDes,price1 + "",vivoSignature, vivoAppId,ltOrderId,mOpenId);
						            VivoUnionSDK.pay(getActivity(), mVivoPayInfo, mVivoPayCallback);
						        }
						    });
						}else{
							callback.onCallback(101, "下单失败"+resp, null);
						}
					} catch (Exception e) {
						// Any parse or network failure, including a missing status or vivoData
						// field, ends in a single 101 callback.
						callback.onCallback(101, "支付失败 Exception"+e, null);
					}
				}
				
			});
		}
	}
	

	@Override
	public void exitGame(final PaymentCallback callback) {
		// Only a confirmed exit reaches the callback; a cancel returns to the game and sends
		// nothing.
		VivoUnionSDK.exit(getActivity(), new VivoExitCallback() {

	        @Override
	        public void onExitConfirm() {
	            callback.onCallback(100, "", "");
	        }

	        @Override
	        public void onExitCancel() {
	        }

	    });
	}


	@Override
	public void onDestroy() {
	}
}
