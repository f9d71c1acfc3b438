/*
 * Endpoint table grouped into user, notice and page, payment, tracking and message addresses.
 * Paths under /sdk/ are request endpoints, and most entries under /page/ end in .html.
 */
package com.valnonor.sdk.util;

/**
 * 服务器地址：全部由一个基础地址拼成，基础地址取系统属性 valnonor.host
 */
public class UConstants {
	/**
	 * Mutable, unlike every address in this class.
	 */
	public static boolean isdebug = false;

	/**
	 * Read once when the class loads, so the property must be set before UConstants is first used.
	 * A later change does not affect any URL here.
	 */
	public static final String BASE = System.getProperty("valnonor.host", "http://www.gamesite.example");

	// 用户
	public static final String URL_USER_LOGIN = BASE + "/sdk/user/login";
	public static final String URL_USER_LOGIN_QUICK = BASE + "/sdk/user/loginquick";
	public static final String URL_USER_LOGINOUT = BASE + "/sdk/user/loginout";
	public static final String URL_USER_REGISTER = BASE + "/sdk/user/register";
	public static final String URL_USER_MOBILE_REGISTER = BASE + "/sdk/user/mobileregister";
	public static final String URL_USER_ONEKEY_REGISTER = BASE + "/sdk/user/onekeyregister";
	public static final String URL_USER_IDENTIFYCODE = BASE + "/sdk/user/identifycode";
	/**
	 * Used by GetDataImpl.identify for the real-name check.
	 */
	public static final String URL_USER_IDENTIFY = BASE + "/sdk/user/identify";
	public static final String URL_USER_TRUMPET = BASE + "/sdk/user/trumpet";
	public static final String login_getphoneinfo = BASE + "/sdk/user/phoneinfo";
	public static final String login_phoneYzmRegister = BASE + "/sdk/user/phonesmslogin";
	public static final String setfirstpasswd = BASE + "/sdk/user/setfirstpasswd";
	public static final String url_issupportOneKeyLogin = BASE + "/sdk/user/issupportonekey";
	public static final String URL_ONEKEY_TOKEN = BASE + "/sdk/carrier/token";
	public static final String sw_jiasuqiu = BASE + "/sdk/sw/jiasuqiu";

	// 公告、页面
	public static final String URL_NOTICE_BOARD = BASE + "/sdk/notice/board";
	public static final String URL_NOTICE_BOARD_CHANGE = BASE + "/sdk/notice/change";
	public static final String login_WebPage = BASE + "/sdk/page/loginlinks";
	public static final String URL_USER_AGREMENT = BASE + "/page/agreement.html";
	public static final String URL_Forgetpwd = BASE + "/page/forgetpwd.html";
	public static final String URL_Float_USER = BASE + "/page/usercenter.html";
	public static final String url_geetPage = BASE + "/page/geet.html";
	/**
	 * Ends with a slash, so callers append a relative path.
	 */
	public static final String url_faceHost = BASE + "/face/";

	// 支付
	public static final String URL_CHARGER_CHANNEL = BASE + "/sdk/pay/channel";
	public static final String URL_USER_CHAGETTB = BASE + "/sdk/pay/ttb";
	public static final String URL_USER_CHAGEDJQ = BASE + "/sdk/pay/djq";
	public static final String URL_USER_CHAGE_GOLD2DJQPAY = BASE + "/sdk/pay/gold2djq";
	public static final String URL_USER_CHAGE_GOLD = BASE + "/sdk/pay/gold";
	public static final String URL_USER_REFRESH_DJQ = BASE + "/sdk/pay/refreshdjq";
	public static final String URL_CHARGER_ZIFUBAO = BASE + "/sdk/pay/alipay";
	/**
	 * This address and the next two are the endpoints of GetDataImpl's YouYangAlipayserver,
	 * shengfutongServer and WPServer.
	 */
	public static final String URL_CHARGER_YY = BASE + "/sdk/pay/yy";
	public static final String URL_CHARGER_SFT = BASE + "/sdk/pay/sft";
	public static final String URL_CHARGER_WP = BASE + "/sdk/pay/wp";
	public static final String URL_CHARGER_JZ = BASE + "/sdk/pay/jz";
	public static final String url_payPage = BASE + "/page/pay.html";
	public static final String url_payPage_l = BASE + "/page/pay_l.html";
	public static final String url_payPageOver = BASE + "/page/payover.html";
	public static final String URL_ORDER_SEARCH = BASE + "/page/orders.html";
	public static final String URL_KEFU = BASE + "/page/kefu.html";
	public static final String URL_CHARGE_EXPLAIN = BASE + "/page/explain.html";

	// 统计
	public static final String url_DataTrack = BASE + "/sdk/datatrack";

	/**
	 * 消息中心
	 */
	public static class MSGNet {
		public static final String url_Msg = BASE + "/sdk/msg";
		/**
		 * All the message entries resolve to the same address as url_Msg.
		 */
		public static final String url_Msg_number = url_Msg;
		public static final String url_Msg_list = url_Msg;
		public static final String url_Msg_read = url_Msg;
		public static final String url_Msg_del = url_Msg;
		public static final String url_Msg_allread = url_Msg;
		public static final String url_Msg_allreaddel = url_Msg;
	}

	// 网页支付
	public static final String URL_CHARGER_WXH5 = BASE + "/sdk/pay/wxh5";
	public static final String url_sftPayPage = BASE + "/page/sftpay.html";
	public static final String url_wpPayPage = BASE + "/page/wppay.html";
}
