package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.standin.StandinServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 充值页（ChargeActivity / ChargeWebView）上的各种支付，从 showPay 到游戏的支付监听 */
@RunWith(RobolectricTestRunner.class)
public class ChargePageTest {
	private static int n;
	private Activity game;
	private ChargeActivity charge;
	private StandinServer.Account acc;
	private final List<PaymentCallbackInfo> ok = new ArrayList<>();
	private final List<PaymentErrorMsg> err = new ArrayList<>();

	@Before
	public void setUp() {
		game = TestSupport.initSdk();
		// The counter plus a time suffix keeps names distinct across tests in one process.
		acc = StandinServer.addAccount("payer" + (++n) + System.nanoTime() % 100000, "pw1234", null);
		ValnonorUserInfo u = new ValnonorUserInfo();
		u.username = acc.name;
		u.userid = acc.userid;
		u.trumpetusername = acc.subs.get(0);
		ValnonorSDKAppService.userinfo = u;
		ValnonorSDKManager.userinfo = u;
		ValnonorSDKAppService.sessionId = "sess" + acc.userid;
		StandinServer.sessions.put(ValnonorSDKAppService.sessionId, acc.name);
		// Chained assignments make the local and server balances equal at the start.
		ValnonorSDKAppService.ttb = acc.ttb = 100;
		ValnonorSDKAppService.djq = acc.djq = 10;
		ValnonorSDKAppService.gold = acc.gold = 100;
	}

	@After
	public void tearDown() {
		StandinServer.setPaid(false);
		StandinServer.offline = false;
		// Two tests change the default locale, so it is reset here.
		Locale.setDefault(Locale.US);
	}

	/** 游戏调 showPay，打开它启动的充值页，返回页里的 WebView */
	private WebView open() {
		ValnonorSDKManager.getInstance().showPay(game, "role1", 6.0, "s1", "元宝", "60元宝", "http://cb.example/n", "att",
				new OnPaymentListener() {
					public void paymentSuccess(PaymentCallbackInfo i) {
						ok.add(i);
					}

					public void paymentError(PaymentErrorMsg e) {
						err.add(e);
					}
				});
		// showPay starts ChargeActivity through the game, but Robolectric does not run it, so the
		// test builds it from the recorded intent.
		Intent it = shadowOf(game).getNextStartedActivity();
		charge = Robolectric.buildActivity(ChargeActivity.class, it).setup().get();
		return (WebView) charge.findViewById(id("webview"));
	}

	private int id(String name) {
		return MResource.getIdByName(game, "id", name);
	}

	/** 像页面那样发动作链接：http://game.sdkgame.example/sdkaction#Base64({action, data}) */
	private static void act(WebView wv, String action, String data) throws Exception {
		JSONObject o = new JSONObject().put("action", action).put("data", data);
		String url = "http://game.sdkgame.example/sdkaction#"
				+ Base64.encodeToString(o.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
	}

	private static void payEvent(WebView wv, int channel) throws Exception {
		// The data is loose JSON with unquoted keys and single-quoted strings, which the SDK's
		// parser must accept.
		act(wv, "payEvent", "{channelId:" + channel + ",channelMsg:'m',channelDes:'d',channelExt:'',gtinfo:''}");
	}

	@Test
	public void payPageGetsChannelsAndBalancesAndTakesAnAmountFromThePage() throws Exception {
		WebView wv = open();
		String page = shadowOf(wv).getLastLoadedUrl();
		// The page URL starts with a=1 and the role, server and amount from showPay, then carries
		// the account and session.
		assertTrue(page, page.startsWith(UConstants.url_payPage + "?a=1&roleid=role1&serverid=s1&charge_money=6.0"));
		assertTrue(page, page.contains("&name=" + acc.name + "&userid=" + acc.userid + "&sessionId=sess" + acc.userid));

		act(wv, "getPayList", "{}");
		String prefix = "javascript:BT17InSDK.payList('";
		TestSupport.waitFor(() -> shadowOf(wv).getLastLoadedUrl().startsWith(prefix));
		String js = shadowOf(wv).getLastLoadedUrl();
		// The reply reaches the page as a javascript: call whose single argument is Base64 JSON.
		// Cutting the prefix and the trailing two characters leaves that argument.
		JSONObject main = new JSONObject(new String(Base64.decode(js.substring(prefix.length(), js.length() - 2),
				Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals("paylist", main.getString("actionName"));
		assertEquals(7, main.getJSONArray("paylist").length());
		assertEquals(22, main.getJSONArray("paylist").getJSONObject(4).getInt("channelId"));
		assertEquals("{\"ttb\":100,\"djq\":10,\"gold\":100}", main.getJSONObject("payinfo").toString());

		// 页面另给金额：按页面的 3 元走平台币（30 币）
		StandinServer.setPaid(true);
		act(wv, "payEventCus", "{charge_money:3,channelId:1,channelMsg:'m',channelDes:'d',channelExt:'',gtinfo:''}");
		TestSupport.waitFor(() -> ok.size() == 1);
		// payEventCus uses the page's amount: 3 through channel 1 takes 30 coins (100 to 70), and
		// the listener reports 3.0, not 6.0.
		assertEquals(3.0, ok.get(0).money, 0);
		assertEquals(70.0, acc.ttb, 0);
		assertTrue(charge.isFinishing());

		// 金额为 0：页面已付完，直接报成功
		act(open(), "payEventCus", "{charge_money:0}");
		// With charge_money 0, success is reported at once with the showPay amount of 6.0.
		assertEquals(6.0, ok.get(1).money, 0);
		assertTrue(charge.isFinishing());
	}

	/** 余额不足只提示；未开通计费报 paymentError；开通后报 paymentSuccess，并关闭充值页 */
	private void balancePay(int channel, String shortToast, Runnable makeShort, Runnable makeEnough) throws Exception {
		// Runs one balance channel through four cases, each on a new charge page: balance too low,
		// network down, billing off and billing on.
		makeShort.run();
		int orders = StandinServer.orders.size();
		payEvent(open(), channel);
		assertEquals(shortToast, ShadowToast.getTextOfLatestToast());
		TestSupport.settle(200);
		// A low balance is caught on the device: a toast, no new order on the server, and the page
		// stays open.
		assertEquals(orders, StandinServer.orders.size());
		assertFalse(charge.isFinishing());

		makeEnough.run();
		StandinServer.offline = true; // 网络断了：对话框关掉，报 paymentError，关闭充值页
		payEvent(open(), channel);
		TestSupport.waitFor(() -> err.size() == 1);
		// Offline is switched back before the next case so that its order can reach the server.
		StandinServer.offline = false;
		assertEquals("网络异常，请稍后重试", err.get(0).msg);
		assertFalse(DialogUtil.isShowing());
		assertTrue(charge.isFinishing());

		payEvent(open(), channel);
		TestSupport.waitFor(() -> err.size() == 2);
		assertEquals("支付未完成：计费服务未开通", err.get(1).msg);
		assertEquals(6.0, err.get(1).money, 0);
		assertTrue(charge.isFinishing());

		StandinServer.setPaid(true);
		payEvent(open(), channel);
		TestSupport.waitFor(() -> ok.size() == 1);
		assertEquals(6.0, ok.get(0).money, 0);
		assertTrue(charge.isFinishing());
	}

	@Test
	public void platformCoinPay() throws Exception {
		balancePay(1, "平台币余额不足，请前往盒子充值", () -> ValnonorSDKAppService.ttb = 59, () -> ValnonorSDKAppService.ttb = 100);
		// The 6.0 order takes 60 coins, so 59 is short and 100 leaves 40.
		assertEquals(40.0, acc.ttb, 0);
	}

	@Test
	public void voucherPay() throws Exception {
		balancePay(2, "代金券余额不足，请前往盒子获取", () -> ValnonorSDKAppService.djq = 5, () -> ValnonorSDKAppService.djq = 10);
		// For channel 2 the order takes 6, so 5 is short and 10 leaves 4.
		assertEquals(4, acc.djq);
	}

	@Test
	public void goldPay() throws Exception {
		balancePay(6, "金币余额不足，请前往盒子获取", () -> ValnonorSDKAppService.gold = 59, () -> ValnonorSDKAppService.gold = 100);
		// Gold follows the coin numbers: 59 is short and 100 leaves 40.
		assertEquals(40.0, acc.gold, 0);
	}

	@Test
	public void weChatH5PayNeedsWeChatThenReportsThePageResult() throws Exception {
		Locale.setDefault(Locale.GERMANY); // 小数点是逗号的设备
		payEvent(open(), 22);
		// Channel 22 checks for the package com.tencent.mm; when it is missing, only a toast
		// appears and nothing is started.
		assertEquals("请安装微信后再进行付款！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(charge).getNextStartedActivity());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wx);
		payEvent(open(), 22);
		ShadowActivity.IntentForResult started = shadowOf(charge).getNextStartedActivityForResult();
		assertEquals(WXH5PayActivity.class.getName(), started.intent.getComponent().getClassName());
		// The pay page is started for a result with request code 200, and its result is handed
		// back by hand through receiveResult.
		assertEquals(200, started.requestCode);
		WXH5PayActivity page = Robolectric.buildActivity(WXH5PayActivity.class, started.intent).setup().get();
		// With billing off, the pay page finishes by itself, and its result becomes a paymentError
		// for 6.0.
		TestSupport.waitFor(page::isFinishing);
		shadowOf(charge).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertEquals(1, err.size());
		assertEquals("支付未完成：计费服务未开通", err.get(0).msg);
		assertEquals(6.0, err.get(0).money, 0);
		assertTrue(charge.isFinishing());

		// 页面另给金额 1 元：按 1 元下单，报的也是 1 元
		StandinServer.setPaid(true);
		act(open(), "payEventCus", "{charge_money:1,channelId:22,channelMsg:'m',channelDes:'d',channelExt:'',gtinfo:''}");
		ShadowActivity.IntentForResult paying = shadowOf(charge).getNextStartedActivityForResult();
		WXH5PayActivity paid = Robolectric.buildActivity(WXH5PayActivity.class, paying.intent).setup().get();
		WebView payPage = (WebView) paid.findViewById(id("contentWebView"));
		// The pay page loads its URL in the background, so the test waits before pressing close.
		TestSupport.waitFor(() -> shadowOf(payPage).getLastLoadedUrl() != null);
		paid.findViewById(id("btnClose")).performClick();
		shadowOf(charge).receiveResult(paying.intent, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
		// The server recorded a paid order of kind wxh5 for this account, and success reports the
		// page's 1.0.
		assertEquals("wxh5 paid " + acc.name, lastOrder());
		assertEquals(1.0, ok.get(0).money, 0);
	}

	@Test
	public void alipayOrderGoesToTheAlipayStandInWhichAnswersUnpaid() throws Exception {
		Locale.setDefault(Locale.GERMANY); // 小数点是逗号的设备
		payEvent(open(), 3);
		TestSupport.waitFor(() -> err.size() == 1);
		assertEquals(6001, err.get(0).code);
		assertEquals(6.0, err.get(0).money, 0);
		assertTrue(ok.isEmpty());
		assertEquals("zfb unpaid " + acc.name, lastOrder());
		assertTrue(charge.isFinishing());

		// 页面另给金额 12.5 元：报的是这笔订单的 12.5 元
		act(open(), "payEventCus", "{charge_money:12.5,channelId:3,channelMsg:'m',channelDes:'d',channelExt:'',gtinfo:''}");
		TestSupport.waitFor(() -> err.size() == 2);
		assertEquals(12.5, err.get(1).money, 0);

		StandinServer.offline = true; // 下单时网络断了：对话框关掉并提示
		payEvent(open(), 3);
		TestSupport.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DialogUtil.isShowing());
		// A failed order request only shows a toast and closes the dialog; err stays at 2, so no
		// error reaches the game.
		assertEquals(2, err.size());
	}

	/** 服务端最后一笔订单：种类 状态 账号 */
	private static String lastOrder() {
		com.google.gson.JsonObject o = StandinServer.orders.get(StandinServer.orders.size() - 1);
		// Reads kind, status and username from the newest order the server recorded.
		return o.get("kind").getAsString() + " " + o.get("status").getAsString() + " " + o.get("username").getAsString();
	}

	@Test
	public void jzAlipayUnpaidReportsErrorAndJzWeChatPaidOpensItsPayPageThenThePayOverPage() throws Exception {
		payEvent(open(), 11);
		TestSupport.waitFor(() -> err.size() == 1);
		assertEquals("支付未完成：计费服务未开通", err.get(0).msg);
		assertTrue(charge.isFinishing());

		StandinServer.setPaid(true);
		WebView wv = open();
		payEvent(wv, 12);
		// 启动记录里已有游戏打开充值页的那条，等最新一条变成支付页
		TestSupport.waitFor(() -> YYWebPayActivity.class.getName().equals(
				shadowOf(charge).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		ShadowActivity.IntentForResult started = shadowOf(charge).getNextStartedActivityForResult();
		assertEquals(YYWebPayActivity.class.getName(), started.intent.getComponent().getClassName());
		// The pay page opens the server's webpay page for this order.
		assertTrue(started.intent.getStringExtra("url").startsWith(StandinServer.base() + "/page/webpay.html?order="));
		assertEquals("jz paid " + acc.name, lastOrder());

		// 支付页关闭（600）→ 充值页显示支付完成页，其“返回游戏”关闭充值页
		YYWebPayActivity page = Robolectric.buildActivity(YYWebPayActivity.class, started.intent).setup().get();
		assertEquals(started.intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(id("contentWebView"))).getLastLoadedUrl());
		page.findViewById(id("btnClose")).performClick();
		shadowOf(charge).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// Closing the pay page loads the pay-over page into the same WebView with the same leading
		// parameters. The charge page stays open until the page sends payOver.
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith(UConstants.url_payPageOver + "?a=1&roleid=role1"));
		assertFalse(charge.isFinishing());
		act(wv, "payOver", "{}");
		assertTrue(charge.isFinishing());
		// No success is reported on this path, even though the order was paid.
		assertTrue(ok.isEmpty());
	}

	private View shown() {
		// The first child of the content frame is whichever page ChargeActivity is currently
		// showing.
		return ((ViewGroup) charge.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void chargeMenuOpensRecordsServiceAndExplanationAndTheirBackReturns() {
		open();
		View chargePage = shown();
		String[] pages = {UConstants.URL_ORDER_SEARCH, UConstants.URL_KEFU, UConstants.URL_CHARGE_EXPLAIN};
		for (int i = 0; i < 3; i++) {
			charge.findViewById(id("iv_ingame")).performClick();
			PopupWindow popup = shadowOf(charge.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView menu = (ListView) popup.getContentView().findViewById(id("lv_menu"));
			// The menu has three entries; item i opens pages[i] with username and gameid appended.
			assertEquals(3, menu.getAdapter().getCount());
			menu.performItemClick(null, i, i);
			assertFalse(popup.isShowing());
			WebView wv = (WebView) charge.findViewById(id("webview"));
			assertEquals(pages[i] + "?username=" + acc.name + "&gameid=2001", shadowOf(wv).getLastLoadedUrl());
			charge.findViewById(id("tv_back")).performClick();
			// Back restores the same charge page view object, not a rebuilt one, and the activity
			// stays open.
			assertSame(chargePage, shown());
			assertFalse(charge.isFinishing());
		}
	}
}
