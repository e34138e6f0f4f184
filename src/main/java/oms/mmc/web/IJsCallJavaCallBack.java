/*
 * Lists what a web page can ask of the app. Every operation is declared as a pair of overloads,
 * the second taking one more string, mostly a callBack name. The user, device, app, online user
 * lookup, last user info and common parameter operations return a String, and the rest return
 * void. MMCJsCallJava implements it by handing each call on to another instance of this same
 * interface.
 */
package oms.mmc.web;

public interface IJsCallJavaCallBack {
	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public String getUserInfo();

	/**
	 * The callBack string is only carried to the implementation; this contract gives it no
	 * meaning.
	 */
	public String getUserInfo(String callBack);

	/**
	 * 获取手机信息
	 * 
	 * @return
	 */
	public String getDeviceInfo();

	public String getDeviceInfo(String callBack);

	/**
	 * 获取app相关信息
	 * 
	 * @return
	 */
	public String getAppInfo();

	public String getAppInfo(String callBack);

	/**
	 * 打开"灵签登陆"界面
	 */
	public void MMCLogin();

	/**
	 * final on interface parameters binds no implementation, which may declare its own parameter
	 * either way.
	 */
	public void MMCLogin(final String callBack);

	/**
	 * 打开灵签登陆界面->注册界面
	 */
	public void MMCRegist();

	public void MMCRegist(String callBack);

	/**
	 * 打开灵签app 某个界面
	 * 
	 * @param url
	 *            (:目标；该参数是灵签自定义协议)
	 */
	public void MMCGoto(String url);

	public void MMCGoto(final String url,final  String callBack);

	/**
	 * 分享接口[微信，朋友圈，qq好友，qq空间，sina]
	 * 
	 * @param shareParams
	 *            (JSON)
	 */
	public void MMCShare(final String shareParams);

	public void MMCShare(final String shareParams, final String callBack);

	/**
	 * 打开任意窗口[打开微信;淘宝;自身app market;]
	 * 
	 * @param url
	 */
	public void MMCOpenWindow(String url);

	public void MMCOpenWindow(String url, String callBack);

	/**
	 * 关闭窗口[即当前界面]
	 */
	public void MMCCloseWindow();

	public void MMCCloseWindow(String callBack);

	/**
	 * 系统私信接口
	 * 
	 * @param parameters
	 *            (JSON)
	 */
	public void MMCLocalNotification(String parameters);

	public void MMCLocalNotification(String parameters, String callBack);

	/**
	 * 
	 * google 评分接口
	 */
	public void MMCComment();

	public void MMCComment(String callBack);

	/**
	 * 签到接口
	 */
	public void MMCDailySign(String callBack);

	/**
	 * Unlike most pairs, the one-argument form here already takes callBack, and the overload adds
	 * extras.
	 */
	public void MMCDailySign(String callBack, String extras);

	/**
	 * 网关支付(服务器端回调)
	 * 
	 * @param params
	 */
	public void MMCOnlinePay(final  String params);

	public void MMCOnlinePay(final String params, String callBack);

	/**
	 * 查询某个用户的信息
	 * 
	 * @return
	 */
	public String MMCOnlineGetUserInfo(String unionId);

	public String MMCOnlineGetUserInfo(String unionId, String callBack);

	/**
	 * 获取当前用户信息
	 */
	public void MMCOnlineUserInfo(String callBack);

	/**
	 * Follows the same shape as MMCDailySign: callBack first, extras second.
	 */
	public void MMCOnlineUserInfo(String callBack, String extras);

	/**
	 * 获取url中的app信息
	 * 
	 * @return
	 */
	public String getLastUserInfoFromApp();

	/**
	 * This overload takes a url in place of a callBack.
	 */
	public String getLastUserInfoFromApp(String url);

	/**
	 * 获取SDK统计时需要的公共参数
	 * 
	 * @return
	 */
	public String MMCGetCommonParams();

	/**
	 * Takes a data string rather than a callBack.
	 */
	public String MMCGetCommonParams(String data);

	/**
	 * 验证 负责通知h5页面，app是不是MMCWebView类型
	 */
	public void verify(String uri);

	/**
	 * The second argument is params, not a callBack.
	 */
	public void verify(String uri, String params);
}
