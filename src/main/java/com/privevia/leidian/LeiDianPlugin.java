/*
 * Connects a LeiDian account and payment SDK to the host channel framework's plugin protocol,
 * forwarding each SDK outcome to ChannelSdkManager or ChannelListenerContainer as numeric codes.
 * initActivity must run first: it stores the activity, asks the SDK for user consent, and only
 * then initializes the SDK with the channel app key, setting isInit. login proceeds only once
 * isInit is set; a successful login fills uid, token and timeStamp, which getLoginData returns and
 * uploadRole sends with role data. onExit stores the game's exit listener, which the login view's
 * exitGame callback also uses.
 */
package com.privevia.leidian;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VipInfoCallback;
import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.callback.OnChannelCallBack;
import com.shjuhe.sdk.callback.OnSplashFinishListener;
import com.shjuhe.sdk.callback.RealNameCallBack;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeiDianPlugin implements PluginProtocol {
	
    //_________________________________________________________________
	//==========================variable field==============================
	private boolean isInit;
	/**
	 * Set only in initActivity; every SDK view and call below passes it, so it is null until
	 * initActivity has run.
	 */
	private Activity activity;
	/**
	 * Filled, together with token and timeStamp, by loginSuccess; until then getLoginData omits
	 * these keys, because org.json's put removes a key whose value is null.
	 */
	private String uid;
	private String token;
	private String timeStamp;
	/**
	 * Cached by each uploadRole call, including select_server calls, and parsed to an int there.
	 */
	private String vip = "0";
	/**
	 * Stored by onExit and also read by the login view's exitGame callback.
	 */
	private ExitListener exitListener;



	//========================= interface below =============================

	@Override
	public void initApplication(Context context) {

	}

	@Override
	public void splashAction(Context context) {

	}

	@Override
	public void splashAction(Context context, OnSplashFinishListener listener) {

	}

	@Override
	public void initActivity(Context context) {
		this.activity = (Activity) context;

		// Stays empty if reading the config throws; only a successful read that yields an empty
		// string or the text "null" becomes a null URL for checkUserEmpower.
		String url = "";
		try {
			url = Configurationer.getChannelConf().getValue("third_url").toString();
			if (TextUtils.isEmpty(url) || url.equals("null")) {
				url = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LdSdkManger.getInstance().checkUserEmpower(activity, url, new UserEmpowerCallback() {
			@Override
			public void callback(boolean isEmpower) {
				showLog("isEmpower = "+isEmpower);
				if (isEmpower){
					// On consent, SDK initialization is posted to the activity's UI thread instead
					// of running inside the callback.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initSDK();
						}
					});
				}else {
					// Refused consent is reported as login failure code 2; isInit stays false, so
					// every later login call fails the same way.
					ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
				}
			}
		});
	}

	private void initSDK(){
		LdSdkManger.getInstance().init(activity, Configurationer.getChannelConf().getAppkey(), new InitCallBack() {
			@Override
			public void onSuccess() {
				// This flag is the only gate checked by login(Context).
				isInit = true;
				ChannelSdkManager.getInstance().onChannelInit(true);
				showLog("init success");
			}

			@Override
			public void onFail(String s) {
				isInit = false;
				ChannelSdkManager.getInstance().onChannelInit(false);
				showLog("init failed = "+s);
			}
		});
	}

	@Override
	public void login(Context context) {
		// Without a successful init, login fails at once with code 2 and no view is shown.
		if(isInit) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Delegates to the two-argument overload on the UI thread; that overload
					// ignores its int argument.
					login(context, 0);
				}
			});
		}else {
			ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
		}
	}

	@Override
	public void login(Context context, int i) {
		LdSdkManger.getInstance().showLoginView(activity, new LoginCallBack() {
			@Override
			public void loginSuccess(String ld_uid, String ld_timestamp, String ld_sign) {
				// The SDK signature is kept as the token; uid, token and timestamp together form
				// the JSON returned by getLoginData.
				uid = ld_uid;
				token = ld_sign;
				timeStamp = ld_timestamp;

				ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
			}

			@Override
			public void loginFail(String s) {

				showLog("login failed = "+s);
				ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
			}

			@Override
			public void loginLogout() {
				// An SDK-side logout is forwarded as code 7, the same code logout() sends.
				ChannelListenerContainer.getInstance().onResult(7, "logout", null);
			}

			@Override
			public void accountCancellation() {

			}

			@Override
			public void exitGame() {
				// Before onExit has stored the game's listener, the activity is closed directly.
				if (exitListener != null) {
					exitListener.onConfirm();
				} else {
					activity.finish();
				}
			}
		});
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public void accountSwitch(Context context) {

	}

	@Override
	public void pay(JSONObject jsonObject) throws JSONException {
		LdPayInfo ldPayInfo=new LdPayInfo();
	
		//*****************商品所需参数*********************
		//订单号
		ldPayInfo.orderId=String.valueOf(jsonObject.get("order"));
		//商品最小单位为分（即0.01元）
		String amount=jsonObject.getString("amount");
		// Converts yuan to fen and rounds with %.0f: "6" becomes 600.0 and then "600", and "0.1"
		// becomes "10" even if the float product is slightly off. A non-numeric amount throws
		// NumberFormatException, not JSONException.
		float money=Float.parseFloat(amount)*100.00f;
		ldPayInfo.amount=String.format("%.0f",money);
		//商品id
		ldPayInfo.productId="12";
		//商品描述
		ldPayInfo.productDesc=String.valueOf(jsonObject.get("product_name"));
		//商品名称*
		ldPayInfo.productName=String.valueOf(jsonObject.get("product_name"));
		//角色id
		ldPayInfo.roleId=String.valueOf(jsonObject.get("role_id"));
		//角色名称
		ldPayInfo.roleName=String.valueOf(jsonObject.get("role_name"));
		//***************************************************
		
		//******************服务器参数*************************
		//服务器编号
		ldPayInfo.serverId=String.valueOf(jsonObject.get("server_id"));
		//服务器名称
		ldPayInfo.serverName=String.valueOf(jsonObject.get("server_name"));
		//****************************************************

		LdSdkManger.getInstance().showChargeView(activity, ldPayInfo, new PayCallback() {
			@Override
			public void paySuccess(String s, String s1, String s2) {
				// Pay outcomes map to codes 1 for success, 2 for failure and 3 for cancel.
				ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
			}

			@Override
			public void payFail(String s) {
				showLog("pay failed = "+s);
				ChannelSdkManager.getInstance().onChannelPay(2, "pay failed", null);
			}

			@Override
			public void payCancel() {
				ChannelSdkManager.getInstance().onChannelPay(3, "pay cancel", null);
			}
		});
	}

	@Override
	public void uploadRole(Map map) {
		vip = safelyGet(map, "vip", "0");
		String dataType = safelyGet(map, "type","unknown");
		// A select_server report only updates vip; every other type is sent to the SDK through
		// enterGame.
		if (!dataType.equals("select_server")) {
			String power = safelyGet(map, "power", "0");

			LdGameInfo gameInfo = new LdGameInfo();
			// Null if uploadRole runs before a successful login.
			gameInfo.uid = uid;//登录渠道的唯一ID
			gameInfo.serverId = safelyGet(map, "server_id", "0");//服务器id
			gameInfo.serverName = safelyGet(map, "server_name", "无");//服务器名称
			gameInfo.roleId = safelyGet(map, "role_id", "0");//游戏内角色id
			gameInfo.roleName = safelyGet(map, "role_name", "0");//游戏内角色名称
			gameInfo.roleType = safelyGet(map, "profession", "0");//职业id
			gameInfo.level = safelyGet(map, "level", "0");//角色等级
			gameInfo.money = safelyGet(map, "balancenum", "0");//玩家金币值
			gameInfo.partyName = safelyGet(map, "partyname", "0");//公会名称
			// parseInt gets "0" for a missing or empty value, but a non-numeric value such as "V3"
			// throws NumberFormatException out of uploadRole.
			gameInfo.vipLevel = Integer.parseInt(vip);//VIP等级
			gameInfo.powerNum = Integer.parseInt(power);//战力大小

			LdSdkManger.getInstance().enterGame(activity, gameInfo, new EntryCallback() {
				@Override
				public void callback(int i, String s) {
				}
			});
		}
	}

	@Override
	public void onDestory(Context context) {

	}

	@Override
	public void onExit(ExitListener exitListener) {
		// Saved before the exit view opens so that the login view's exitGame callback can confirm
		// through the same listener.
		this.exitListener = exitListener;

		LdSdkManger.getInstance().showExitView(activity, new ExitCallBack() {
			@Override
			public void onFinish(int ret, String msg) {
				// Only a result of 0 releases the SDK and then confirms the exit; any other result
				// leaves the game running.
				if (ret == 0) {
					LdSdkManger.getInstance().DoRelease(activity);
					exitListener.onConfirm();
				}
			}
		});
	}

	@Override
	public HashMap<String, Object> getLoginExt() {
		HashMap<String, Object> extInfo = new HashMap<String, Object>();

		try {
			// The same single entry is also built by getPayExt; a JSONException leaves the map
			// empty.
			extInfo.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return extInfo;
	}

	@Override
	public HashMap<String, Object> getPayExt() {
		HashMap<String, Object> extInfo = new HashMap<String, Object>();

		try {
			extInfo.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extInfo;
	}

	@Override
	public JSONObject getLoginData() {
		// Returns an empty object when no login has succeeded.
		JSONObject data=new JSONObject();

		try {
			data.put("uid", uid);
			data.put("token",token);
			data.put("timestamp",timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	@Override
	public JSONObject getPayData() {
		return null;
	}



	@Override
	public HashMap<String, Object> getLoginResult() {
		return null;
	}

	@Override
	public HashMap<String, Object> geyPayResult() {
		return null;
	}

	@Override
	public void passPayInfo(Map map) {

	}

	@Override
	public void logout() {
		// Sends logout code 7 with a null message, unlike the "logout" message sent from the login
		// view.
		ChannelListenerContainer.getInstance().onResult(7, null, null);
	}
	
	@Override
	public void ownLogined(JSONObject jsonObject) {
	
	}

	@Override
	public Map<String, Object> getIdentityInfo() {
		return null;
	}

	@Override
	public boolean isSupportLogout() {
		return false;
	}

	@Override
	public boolean isSupportLogoutCallback() {
		return false;
	}

	//_________________________________________实名认证_________________________真实认证_______________________________________________
	@Override
	public void verifyRealName(RealNameCallBack callBack) {

	}

	@Override
	public void loginDataCallback(JSONObject jsonObject) {

	}

	@Override
	public void jumpLeisureSubject() {

	}

	@Override
	public boolean isNeedJump() {
		return false;
	}

	@Override
	public void startCustomService() {

	}

	public void channelCallback(OnChannelCallBack onChannelCallBack) {
		LdSdkManger.getInstance().quickVipInfo(new VipInfoCallback() {
			@Override
			public void callback(String s) {
				// Empty replies and "{}" produce no callback. For example, {"membershipLevel":2}
				// becomes {"level":2,"channel":<sdk channel>}, which is passed on with the channel
				// as its key.
				if (!s.equals("")&&!s.equals("{}")){
					try {
						JSONObject data = new JSONObject(s);
						JSONObject myJson = new JSONObject();
						myJson.put("level", data.getInt("membershipLevel"));
						myJson.put("channel", Configurationer.getInstance().getSdkchannel());
						onChannelCallBack.onResult(Configurationer.getInstance().getSdkchannel(), myJson);
						Log.d("sdkiiiii", "json2 = " + myJson.toString());
					} catch (JSONException e) {
						// A missing membershipLevel or malformed JSON is skipped like an empty reply.
						e.printStackTrace();
					}
				}
			}
		});
	}

	//==========================assistant method field==============================

	private String safelyGet(Map info, String name, String defaultValue) {

		try {
			// A missing key makes valueOf return "null", so it falls back to the default, as does
			// an empty string; for example, a map without "level" yields "0".
			String ret = String.valueOf(info.get(name));
			if (ret.equals("") || ret.equals("null"))
				ret = defaultValue;

			return ret;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private void showLog(String msg) {
		Log.e("sdkiiiii", msg);
	}

}
