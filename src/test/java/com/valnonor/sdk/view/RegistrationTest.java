package com.valnonor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.MResource;
import com.valnonor.standin.StandinServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 手机登录（RegisterPhoneView）、新注册页（Register2View）、老注册页（RegisterView），
 * 都从游戏的 showLogin 打开，到小号选择后游戏收到 loginSuccess 为止
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private Activity game;
	private LoginActivity login;
	private LogincallBack success;

	@Before
	public void setUp() {
		TestSupport.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
		game = TestSupport.initSdk();
		StandinServer.setNotice(null);
		StandinServer.setOneKeySupport(false);
		openLogin("login_t1");
	}

	private void openLogin(String shown) {
		ValnonorSDKManager.getInstance().showLogin(game, new OnLoginListener() {
			public void loginSuccess(LogincallBack cb) { success = cb; }
			public void loginError(LoginErrorMsg err) { }
		});
		login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> v(login, shown).getVisibility() == View.VISIBLE);
	}

	// ---------- 手机登录 ----------

	@Test
	public void phoneWithPasswordSignsInByPassword() {
		StandinServer.addAccount("pp7a", "pass123", "13700000071");
		enterPhone("13700000071", "valnonor_register_phone_b1");
		type(login, "et_v1_password", "pass123");
		click(login, "btn_v1_next");
		assertEquals("pp7a_1", chooseSubAccount());
		assertEquals("pp7a", success.userinfo.username);
	}

	@Test
	public void newPhoneSignsInBySmsCodeThenSetsPassword() {
		String phone = "13700000072";
		enterPhone(phone, "valnonor_register_phone_b2");
		click(login, "btn_v2_code");
		TestSupport.waitFor(() -> StandinServer.smsCode(phone) != null);
		// 倒计时只在页面挂在窗口上时走：压上老注册页时停住，回来后接着走
		TextView code = (TextView) v(login, "btn_v2_code");
		TestSupport.waitFor(() -> code.getText().toString().startsWith("已发送"));
		login.showRegister();
		String stopped = code.getText().toString();
		TestSupport.settle(1500);
		assertEquals(stopped, code.getText().toString());
		login.popViewFromStack();
		TestSupport.waitFor(() -> !stopped.equals(code.getText().toString()));

		type(login, "et_v2_smscode", StandinServer.smsCode(phone));
		click(login, "btn_v2_next");
		TestSupport.waitFor(() -> v(login, "valnonor_register_phone_b3").getVisibility() == View.VISIBLE);
		// 服务器不肯设密码：留在这一步，显示原因
		StandinServer.accountByPhone(phone).password = "other1";
		type(login, "et_v3_password", "newpw1");
		click(login, "btn_v3_next");
		TestSupport.waitFor(() -> "该账号已设置过密码".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(success);
		StandinServer.accountByPhone(phone).password = "";
		click(login, "btn_v3_next");
		assertEquals(phone + "_1", chooseSubAccount());
		assertEquals("newpw1", StandinServer.accountByPhone(phone).password);
	}

	@Test
	public void phoneSignInRefusesShortNumberAndWrongCode() {
		String phone = "13700000073";
		v(v(login, "login_t1"), "btn_login_qucik").performClick();
		type(login, "et_v0_phone", "1370000");
		click(login, "btn_v0_next1");
		assertEquals("请输入完整手机号", ShadowToast.getTextOfLatestToast());
		enterPhone(phone, "valnonor_register_phone_b2");
		click(login, "btn_v2_code");
		TestSupport.waitFor(() -> StandinServer.smsCode(phone) != null);
		type(login, "et_v2_smscode", StandinServer.smsCode(phone).equals("100000") ? "100001" : "100000");
		click(login, "btn_v2_next");
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, v(login, "valnonor_register_phone_b2").getVisibility());
		assertNull(success);
	}

	// ---------- 新注册页 ----------

	@Test
	public void newRegistrationByPhoneAndSmsCode() {
		String phone = "13700000081";
		View t1 = openRegister2();
		type(t1, "et_username", phone);
		click(t1, "btn_get_identifycode");
		TestSupport.waitFor(() -> StandinServer.smsCode(phone) != null);
		type(t1, "et_normal_account", StandinServer.smsCode(phone));
		type(t1, "et_pwd", "regpw81");
		click(t1, "btn_game_in");
		assertEquals(phone + "_1", chooseSubAccount());
		assertEquals("regpw81", StandinServer.account(phone).password);
	}

	@Test
	public void newRegistrationOfAccountBehindGeetest() throws Exception {
		View t2 = openAccountRegister();
		type(t2, "et_username", "acct82");
		type(t2, "et_pwd", "regpw82");
		click(t2, "btn_game_in");
		passGeetest();
		click(t2, "btn_game_in");
		assertEquals("acct82_1", chooseSubAccount());
		assertEquals("regpw82", StandinServer.account("acct82").password);
	}

	@Test
	public void newRegistrationRefusesBadNameAndRegisteredPhone() throws Exception {
		View t2 = openAccountRegister();
		type(t2, "et_username", "ab12");
		type(t2, "et_pwd", "regpw83");
		click(t2, "btn_game_in");
		passGeetest();
		click(t2, "btn_game_in");
		assertEquals("账号只能由6到12位英文或数字组成", ShadowToast.getTextOfLatestToast());
		assertNull(StandinServer.account("ab12"));

		StandinServer.addAccount("pp83", "pass123", "13700000083");
		click(t2, "btnFxOhter");
		View t1 = v(login, "registerT1");
		type(t1, "et_username", "13700000083");
		click(t1, "btn_get_identifycode");
		TestSupport.waitFor(() -> StandinServer.smsCode("13700000083") != null);
		type(t1, "et_normal_account", StandinServer.smsCode("13700000083"));
		type(t1, "et_pwd", "regpw83");
		click(t1, "btn_game_in");
		TestSupport.waitFor(() -> "此手机号已经注册过".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(success);
	}

	// ---------- 老注册页 ----------

	@Test
	public void oldRegisterPageOneKeyThenDialogThenSubAccount() {
		openOldRegister();
		String name = ((TextView) v(login, "et_username")).getText().toString();
		type(login, "edit_password", "onekey9");
		click(login, "yijian_sure");
		Dialog d = registerDialog();
		assertEquals("账号：" + name, ((TextView) v(d, "tv_reg_name")).getText().toString());
		v(d, "btn_cancel").performClick();
		assertEquals(name + "_1", chooseSubAccount());
		assertEquals("onekey9", StandinServer.account(name).password);
	}

	@Test
	public void oldRegisterPageAccountThenDialog() {
		openOldRegister();
		click(login, "yijian_qiehuan");
		type(login, "et_normal_account", "acct92");
		type(login, "et_pwd", "regpw92");
		click(login, "btn_game_in");
		v(registerDialog(), "btn_confirm").performClick();
		assertEquals("acct92_1", chooseSubAccount());
	}

	@Test
	public void oldRegisterPagePhoneGoesToSubAccount() {
		String phone = "13700000093";
		openOldRegister();
		click(login, "yijian_qiehuan");
		click(login, "btn_normalregister");
		type(login, "et_username", phone);
		click(login, "btn_get_identifycode");
		TestSupport.waitFor(() -> StandinServer.smsCode(phone) != null);
		type(login, "et_normal_account", StandinServer.smsCode(phone));
		type(login, "et_pwd", "regpw93");
		click(login, "btn_game_in");
		assertEquals(phone + "_1", chooseSubAccount());
	}

	@Test
	public void oldRegisterPageRefusesBadFormats() {
		openOldRegister();
		type(login, "edit_password", "abc");
		click(login, "yijian_sure");
		assertEquals("密码只能由6到12位英文或数字组成", ShadowToast.getTextOfLatestToast());
		click(login, "yijian_qiehuan");
		type(login, "et_normal_account", "账号abcdef");
		type(login, "et_pwd", "regpw94");
		click(login, "btn_game_in");
		assertEquals("账号只能由6到12位英文或数字组成", ShadowToast.getTextOfLatestToast());
		TestSupport.settle(300);
		assertNull(ShadowDialog.getLatestDialog());
	}

	// ---------- helpers ----------

	private void enterPhone(String phone, String step) {
		v(v(login, "login_t1"), "btn_login_qucik").performClick();
		type(login, "et_v0_phone", phone);
		click(login, "btn_v0_next1");
		TestSupport.waitFor(() -> v(login, step).getVisibility() == View.VISIBLE);
	}

	private View openRegister2() {
		v(v(login, "login_t1"), "btn_register").performClick();
		View t1 = v(login, "registerT1");
		assertTrue(t1.isShown());
		return t1;
	}

	private View openAccountRegister() {
		click(openRegister2(), "btnFxOhter");
		View t2 = v(login, "registerT2");
		assertTrue(t2.isShown());
		return t2;
	}

	/** 极验页的“完成验证”链接，照 WebView 点它时那样交给页面的 WebViewClient */
	private void passGeetest() throws Exception {
		View geet = v(login, "viewGeet");
		assertTrue(geet.isShown());
		WebView web = (WebView) v(geet, "webview");
		String html;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		Matcher m = Pattern.compile("href=\"([^\"]+)\">点击完成验证").matcher(html);
		assertTrue(m.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
		assertEquals(View.GONE, geet.getVisibility());
	}

	/**
	 * 老注册页：支持一键登录时打开 T4，“其他方式”到 T2，T2 的注册按钮把它压到 LoginActivity 的栈上，
	 * 打开时一键注册先取来账号。
	 */
	private void openOldRegister() {
		StandinServer.setOneKeySupport(true);
		openLogin("login_t4");
		v(v(login, "login_t4"), "btn_login_box2").performClick();
		v(v(login, "login_t2"), "btn_register").performClick();
		TestSupport.waitFor(() -> ((TextView) v(login, "et_username")).getText().length() > 0);
	}

	private Dialog registerDialog() {
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static Dialog realNameDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof IdentifyDialog && d.isShowing() ? d : null;
	}

	/** 新账号没有实名：实名框点取消；然后在小号页点第一行，返回游戏收到的小号 */
	private String chooseSubAccount() {
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || realNameDialog() != null);
		if (realNameDialog() != null) {
			v(realNameDialog(), "btn_cancel").performClick();
			TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TrumpetActivity.class.getName(), next.getComponent().getClassName());
		TrumpetActivity tr = Robolectric.buildActivity(TrumpetActivity.class, next).setup().get();
		ListView lv = (ListView) v(tr, "lv_trumpet");
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(0);
		assertNotNull(success);
		assertTrue(tr.isFinishing());
		return success.userinfo.trumpetusername;
	}

	private static void type(Object parent, String name, String text) {
		((TextView) v(parent, name)).setText(text);
	}

	private static void click(Object parent, String name) {
		v(parent, name).performClick();
	}

	private static View v(Object parent, String name) {
		int id = MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
		View found = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		assertNotNull(name, found);
		return found;
	}
}
