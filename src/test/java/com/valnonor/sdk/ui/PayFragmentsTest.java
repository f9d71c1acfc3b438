/*
 * Robolectric tests place each payment fragment inside the ChargeActivity that showPay starts, tap
 * its pay button and check where that leads: a web pay page with the expected URL, or an error
 * reaching the game's OnPaymentListener. setUp logs in a new StandinServer account as its first
 * sub-account and zeroes the static voucher and gold balances. tearDown turns the server's paid
 * switch back off, because some tests turn it on. host must run before click, started and opens,
 * since they read the host activity it sets; started takes launched intents in the order the host
 * started them.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.standin.StandinServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 宿主（充值页）里嵌入的各支付 Fragment：按钮 → 服务端 → 支付页或支付监听 */
@RunWith(RobolectricTestRunner.class)
public class PayFragmentsTest {
	/**
	 * A static counter mixed into account names next to the nanoTime suffix, so each setUp in a
	 * run makes a distinct name.
	 */
	private static int n;
	private Activity game;
	private ChargeActivity host;
	private ActivityController<ChargeActivity> hostController;
	private StandinServer.Account acc;
	/**
	 * Errors the payment listener receives, in arrival order; tests wait on its size.
	 */
	private final List<PaymentErrorMsg> err = new ArrayList<>();

	@Before
	public void setUp() {
		game = TestSupport.initSdk();
		acc = StandinServer.addAccount("fpayer" + (++n) + System.nanoTime() % 100000, "pw1234", null);
		ValnonorUserInfo u = new ValnonorUserInfo();
		u.username = acc.name;
		u.userid = acc.userid;
		u.trumpetusername = acc.subs.get(0);
		ValnonorSDKAppService.userinfo = ValnonorSDKManager.userinfo = u;
		// The session id is built from the userid and set directly, because no login runs in these
		// tests.
		ValnonorSDKAppService.sessionId = "sess" + acc.userid;
		ValnonorSDKAppService.djq = 0;
		ValnonorSDKAppService.gold = 0;
	}

	@After
	public void tearDown() {
		StandinServer.setPaid(false);
	}

	/** 把 Fragment 放进 showPay 打开的充值页（订单 6 元） */
	private <T extends Fragment> T host(T f) {
		// Opens a 6.0 order. Only paymentError records anything, so err is what the failing paths
		// are checked against.
		ValnonorSDKManager.getInstance().showPay(game, "role1", 6.0, "s1", "元宝", "60元宝", "http://cb.example/n", "att",
				new OnPaymentListener() {
					public void paymentSuccess(PaymentCallbackInfo i) {
					}

					public void paymentError(PaymentErrorMsg e) {
						err.add(e);
					}
				});
		// showPay only records an intent on the game activity; building ChargeActivity from that
		// intent creates the host. The controller is kept so recreate can rebuild it later.
		hostController = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		host = hostController.get();
		// executePendingTransactions applies the commit now, so the fragment's view exists before
		// click looks for buttons in it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	private void click(Fragment f, String name) {
		f.getView().findViewById(MResource.getIdByName(game, "id", name)).performClick();
	}

	/**
	 * Registers a package with the shadow package manager, so checks for an installed client pass.
	 */
	private static void install(Activity a, String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(a.getPackageManager()).installPackage(p);
	}

	/** 宿主启动的支付页（检查页面类） */
	private Intent started(Class<? extends Activity> page) {
		// The page starts only after the server replies, so this polls with peek, which leaves the
		// intent queued, and then takes it.
		TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(page.getName(), it.getComponent().getClassName());
		return it;
	}

	/** 打开支付页，返回它加载的地址 */
	private String opens(Intent it) throws Exception {
		// Builds whatever activity class the intent names, through reflection, then reads the URL
		// its contentWebView last loaded.
		Activity a = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		return shadowOf((WebView) a.findViewById(MResource.getIdByName(game, "id", "contentWebView"))).getLastLoadedUrl();
	}

	@Test
	public void payGoldFragmentRefreshesVouchersThenPaysWithVouchersAndWithGold() {
		// The server-side voucher count, which a refresh copies into the static djq.
		acc.djq = 25;
		PayGoldFragment f = host(new PayGoldFragment());
		click(f, "tv_refresh");
		TestSupport.waitFor(() -> ValnonorSDKAppService.djq == 25);
		assertEquals("ok", ShadowToast.getTextOfLatestToast());
		click(f, "tv_refresh");
		// A second refresh straight after the first is throttled: it only shows a toast.
		assertEquals("您点击频率太快，请休息几秒钟", ShadowToast.getTextOfLatestToast());

		// With vouchers but the paid switch off, the pay ends in paymentError carrying the 6.0
		// order amount. The host starts a service with the login_success extra and finishes.
		click(f, "tv_pay");
		TestSupport.waitFor(() -> err.size() == 1);
		assertEquals("充值失败", err.get(0).msg);
		assertEquals(6.0, err.get(0).money, 0);
		assertEquals("login_success", shadowOf(host).getNextStartedService().getStringExtra("login_success"));
		assertTrue(host.isFinishing());

		// A new host is needed because the previous one is finishing.
		PayGoldFragment g = host(new PayGoldFragment());
		g.pay();
		// With gold at 0 the pay is refused locally by a toast, with no listener call. At 60 the
		// request goes out and fails as the second error.
		assertEquals("金币余额不足，请前往盒子获取", ShadowToast.getTextOfLatestToast());
		ValnonorSDKAppService.gold = 60;
		g.pay();
		TestSupport.waitFor(() -> err.size() == 2);
		assertEquals("支付未完成：计费服务未开通", err.get(1).msg);
		assertTrue(host.isFinishing());
	}

	@Test
	public void youYangAlipayAndWeChatOpenTheirPayPageWhichClosesTheHostOn600() throws Exception {
		// The paid switch is on for the tests that expect a pay page; with it off, the gold test
		// above gets errors instead.
		StandinServer.setPaid(true);
		for (Fragment f : new Fragment[]{new YYAlipayFragment(), new YYWeChatFragment()}) {
			host(f);
			click(f, "tv_pay");
			Intent page = started(YYWebPayActivity.class);
			String url = opens(page);
			assertTrue(url, url.startsWith(StandinServer.base() + "/page/webpay.html?order="));
			// Only the first fragment's URL is checked for the paytype suffix.
			if (f instanceof YYAlipayFragment) assertTrue(url, url.endsWith("&paytype=zfb")); // 回复里的支付链接
			assertFalse(host.isFinishing());
			// Result code 600 from the pay page is what finishes the host; before it, the host
			// stays open.
			shadowOf(host).receiveResult(page, 600, null);
			assertTrue(host.isFinishing());
		}

		// 下单途中 Fragment 离开了宿主：回复到了也不开页面
		YYWeChatFragment gone = host(new YYWeChatFragment());
		// Counts the orders before the tap, so the wait below knows when the new order has reached
		// the server.
		int orders = StandinServer.orders.size();
		click(gone, "tv_pay");
		host.getSupportFragmentManager().beginTransaction().remove(gone).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		TestSupport.waitFor(() -> StandinServer.orders.size() > orders);
		// Gives the reply time to be handled after the order lands; no page may start, because the
		// fragment has already been removed.
		TestSupport.settle(300);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void shengFuTongWeChatH5NeedsWeChatThenOpensItsSignedPayPage() throws Exception {
		StandinServer.setPaid(true);
		XQTWeChatH5Fragment f = host(new XQTWeChatH5Fragment());
		// Without the required package installed, the first tap only shows a toast; after install
		// the second tap opens the pay page.
		click(f, "tv_pay");
		assertEquals("请安装微信后再进行付款！", ShadowToast.getTextOfLatestToast());
		install(host, "com.tencent.mm");
		click(f, "tv_pay");
		String url = opens(started(XQTWebPayActivity.class));
		assertTrue(url, url.startsWith(UConstants.url_sftPayPage + "?customerid=standin&orderno="));
		// The amount is the 6.0 order, and the product name given to showPay appears
		// percent-encoded.
		assertTrue(url, url.contains("&amount=6.0&productname=%E5%85%83%E5%AE%9D&noticeurl="));
	}

	@Test
	public void wPayAlipayNeedsAlipayThenOpensItsPayPage() throws Exception {
		StandinServer.setPaid(true);
		WPayAlipayWapFragment f = host(new WPayAlipayWapFragment("zfb"));
		click(f, "tv_pay");
		assertEquals("请安装支付宝客户端", ShadowToast.getTextOfLatestToast());
		install(host, "com.eg.android.AlipayGphone");
		click(f, "tv_pay");
		String url = opens(started(WPayAliWebActivity.class));
		assertTrue(url, url.startsWith(UConstants.url_wpPayPage + "?orderno="));
		assertTrue(url, url.endsWith("&type=ali"));
		assertFalse(host.isFinishing());

		// 系统重建宿主（如旋转屏幕）：Fragment 重建后仍是支付宝
		hostController.recreate();
		// host must be reassigned, because recreate produces a new activity instance and started
		// reads host. The restored fragment must still open the ali page.
		host = hostController.get();
		click(host.getSupportFragmentManager().findFragmentById(android.R.id.content), "tv_pay");
		assertTrue(opens(started(WPayAliWebActivity.class)).endsWith("&type=ali"));
	}
}
