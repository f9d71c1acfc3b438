/*
 * Robolectric tests run the login activity that showLogin starts, fill in or tap its panels, and
 * check what StandinServer, local storage and the game's listener end up with. The panels covered
 * are login_t1 to login_t4, quick login, the saved-account drop-down, the real-name dialog and the
 * notice. Each successful path ends in chooseSubAccount, which builds the TrumpetActivity the
 * login started, taps the first sub-account and returns the one LogincallBack. Failures arrive as
 * LoginErrorMsg in the same results list. setUp turns off the notice and one-key support, so each
 * test switches on only what it needs.
 */
package com.valnonor.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.NoticeBoardFragment;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.sdk.util.AppSDDataShare;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.standin.StandinServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 登录页，从游戏的 showLogin 开始，到游戏的 OnLoginListener 结束 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
	private Activity game;
	/**
	 * Everything the listener receives, in order: LogincallBack on success, LoginErrorMsg on
	 * failure.
	 */
	private final List<Object> results = new ArrayList<>();
	private final OnLoginListener listener = new OnLoginListener() {
		public void loginSuccess(LogincallBack cb) {
			results.add(cb);
		}

		public void loginError(LoginErrorMsg e) {
			results.add(e);
		}
	};

	@Before
	public void setUp() {
		game = TestSupport.initSdk();
		StandinServer.setNotice(null);
		StandinServer.setOneKeySupport(false);
	}

	/**
	 * Marks the account as real-name verified, so login skips the binding dialog; the dialog test
	 * creates its account without this.
	 */
	private StandinServer.Account account(String name, String pass) {
		StandinServer.Account a = StandinServer.addAccount(name, pass, null);
		a.realname = true;
		return a;
	}

	private LoginActivity open() {
		ValnonorSDKManager.getInstance().showLogin(game, listener);
		Intent i = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(View root, String name) {
		return (T) root.findViewById(MResource.getIdByName(root.getContext(), "id", name));
	}

	private static View view(Activity a, String name) {
		return a.findViewById(MResource.getIdByName(a, "id", name));
	}

	private static void type(View root, String name, String text) {
		((TextView) view(root, name)).setText(text);
	}

	/**
	 * Panels appear after asynchronous checks, so this polls isShown, which is true only when
	 * every ancestor is visible too.
	 */
	private static void waitShown(View v) {
		TestSupport.waitFor(() -> v.isShown());
	}

	/** T1 填账号密码并点登录 */
	private static void loginT1(Activity a, String name, String pass) {
		View t1 = view(a, "login_t1");
		waitShown(t1);
		type(t1, "et_username", name);
		type(t1, "et_password", pass);
		view(t1, "btn_login").performClick();
	}

	/** 本地存下账号与会话，像上次登录过一样 */
	private void saved(String name, String pass, String sess) {
		// Stores the login key and session the way an earlier login would; null is passed when
		// only the fields should be prefilled.
		AppDataShared.fx(game).saveUserLoginKey(name, pass);
		AppDataShared.fx(game).saveSessionid(sess);
	}

	private static long loginCalls() {
		// Counts recorded calls that the login URL ends with, holding the list's lock while
		// streaming it.
		synchronized (StandinServer.calls) {
			return StandinServer.calls.stream().filter(c -> UConstants.URL_USER_LOGIN.endsWith(c)).count();
		}
	}

	/** 登录后：等小号页打开，点第一行，返回游戏收到的结果 */
	private LogincallBack chooseSubAccount(Activity from) {
		Intent[] next = new Intent[1];
		// The array slot keeps the intent the lambda took, because getNextStartedActivity removes
		// it from the queue.
		TestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(TrumpetActivity.class.getName(), next[0].getComponent().getClassName());
		TrumpetActivity t = Robolectric.buildActivity(TrumpetActivity.class, next[0]).setup().get();
		ListView lv = (ListView) view(t, "lv_trumpet");
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 0);
		// Nothing reaches the game until a sub-account is chosen.
		assertTrue(results.isEmpty());
		shadowOf(lv).performItemClick(0);
		// Choosing a sub-account starts a service with the login_success extra, closes the page
		// and delivers exactly one result.
		assertEquals("login_success", shadowOf(t).getNextStartedService().getStringExtra("login_success"));
		assertTrue(t.isFinishing());
		assertEquals(1, results.size());
		return (LogincallBack) results.get(0);
	}

	@Test
	public void accountLoginGoesThroughSubAccountToGame() {
		StandinServer.Account acc = account("tb_acc", "pass123");
		acc.ttb = 12.5;
		acc.djq = 3;
		LoginActivity a = open();
		loginT1(a, "tb_acc", "pass123");

		// Among the checks below, the ttb and djq set on the server account end up in the static
		// balances after login.
		LogincallBack cb = chooseSubAccount(a);
		assertTrue(a.isFinishing());
		assertEquals("tb_acc", cb.userinfo.username);
		assertEquals(acc.userid, cb.userinfo.userid);
		assertEquals("tb_acc_1", cb.userinfo.trumpetusername);
		// overLogin 存下账号、会话与余额
		assertEquals("tb_acc", StandinServer.sessions.get(ValnonorSDKAppService.sessionId));
		assertEquals(ValnonorSDKAppService.sessionId, AppDataShared.fx(a).loadSessionid());
		assertEquals("tb_acc", AppDataShared.fx(a).loadLoginInfo().getString("loginname"));
		// 密码不进 SD 卡上各应用都能读的文件，只留在本应用里
		assertFalse(AppSDDataShare.fx().readLoginJson().contains("pass123"));
		assertEquals("pass123", AppDataShared.fx(a).loadLoginInfo().getString("loginpass"));
		assertTrue(UserLoginInfoDao.getInstance(a).findUserLoginInfoByName("tb_acc"));
		assertEquals(12.5, ValnonorSDKAppService.ttb, 0.001);
		assertEquals(3, ValnonorSDKAppService.djq);
		assertEquals("tb_acc", ValnonorSDKManager.userinfo.username);
	}

	@Test
	public void accountLoginRefusesEmptyFieldsAndWrongPassword() {
		account("tb_wrong", "pass123");
		LoginActivity a = open();
		View t1 = view(a, "login_t1");
		waitShown(t1);
		// Baseline login-call count: an empty username or password must be refused before any
		// request, which is checked again after settle.
		long logins = loginCalls();
		view(t1, "btn_login").performClick();
		assertEquals("填用户名呀！！", ShadowToast.getTextOfLatestToast());
		type(t1, "et_username", "tb_wrong");
		view(t1, "btn_login").performClick();
		assertEquals("不填密码你干嘛！？", ShadowToast.getTextOfLatestToast());
		TestSupport.settle(300);
		assertEquals(logins, loginCalls());

		type(t1, "et_password", "nope99");
		view(t1, "btn_login").performClick();
		// A wrong password reaches the listener as an error, while the page stays open and no
		// sub-account page starts.
		TestSupport.waitFor(() -> results.size() == 1);
		assertEquals("密码错误", ((LoginErrorMsg) results.get(0)).msg);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void savedAccountsFillT1AndTheDropDownChoosesAndDeletes() {
		UserLoginInfoDao dao = UserLoginInfoDao.getInstance(game);
		// tb_s2 exists only in the account table, and tb_s1 is the last login key, which prefills
		// T1; the drop-down lists tb_s2 first.
		dao.saveUserLoginInfo("tb_s2", "pw2222");
		saved("tb_s1", "pw1111", null);
		LoginActivity a = open();
		View t1 = view(a, "login_t1");
		TextView name = view(t1, "et_username"), pass = view(t1, "et_password");
		assertTrue(t1.isShown());
		assertEquals("tb_s1", name.getText().toString());
		assertEquals("pw1111", pass.getText().toString());

		view(t1, "btnMoreLogin").performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView lv = view(pop.getContentView(), "lv_pw");
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("tb_s2", ((ValnonorUserInfo) lv.getAdapter().getItem(0)).username);
		shadowOf(lv).performItemClick(0);
		assertFalse(pop.isShowing());
		assertEquals("tb_s2", name.getText().toString());
		assertEquals("pw2222", pass.getText().toString());

		view(t1, "btnMoreLogin").performClick();
		// Builds a row from the adapter to reach its ib_delete button; deleting removes tb_s2 from
		// both the table and the list.
		view(lv.getAdapter().getView(0, null, lv), "ib_delete").performClick();
		assertFalse(dao.findUserLoginInfoByName("tb_s2"));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("tb_s1", ((ValnonorUserInfo) lv.getAdapter().getItem(0)).username);
	}

	@Test
	public void savedSessionLogsInByItself() {
		account("tb_sess", "pass123");
		// Registers the saved session on the server, so the quick-login check accepts it.
		StandinServer.sessions.put("sess-tb-4", "tb_sess");
		saved("tb_sess", "pass123", "sess-tb-4");
		LoginActivity a = open();
		// Quick login shows the saved user and goes on to the sub-account page with no tap.
		assertTrue(view(a, "ll_quick_login").isShown());
		assertFalse(view(a, "view_login").isShown());
		assertEquals("tb_sess", ((TextView) view(a, "tv_quick_login_user")).getText().toString());
		LogincallBack cb = chooseSubAccount(a);
		assertEquals("tb_sess", cb.userinfo.username);
		assertEquals("sess-tb-4", ValnonorSDKAppService.sessionId);
	}

	@Test
	public void switchAccountDropsTheAutoLoginAndShowsT1() {
		account("tb_cut", "pass123");
		StandinServer.sessions.put("sess-tb-cut", "tb_cut");
		saved("tb_cut", "pass123", "sess-tb-cut");
		LoginActivity a = open();
		// Switch account sets the static is_cut_login and shows T1. settle(4000) gives any pending
		// auto login time to run, and none may reach the game.
		view(a, "btn_cut_account").performClick();
		assertTrue(LoginView.is_cut_login);
		assertTrue(view(a, "login_t1").isShown());
		assertFalse(view(a, "ll_quick_login").isShown());
		TestSupport.settle(4000);
		assertTrue(results.isEmpty());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unknownSavedSessionFallsBackToT1() {
		// A session the server does not know: quick login shows first, then gives way to T1, and
		// no page starts.
		saved("tb_gone", "pass123", "no-such-session");
		LoginActivity a = open();
		assertTrue(view(a, "ll_quick_login").isShown());
		waitShown(view(a, "login_t1"));
		assertFalse(view(a, "ll_quick_login").isShown());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void secureLoginT3SetsTheFirstPasswordWithTheSavedSession() {
		// An empty password on the server and in storage leads to T3, which sets the first
		// password using the saved session.
		StandinServer.Account acc = account("tb_t3", "");
		StandinServer.sessions.put("sess-tb-t3", "tb_t3");
		saved("tb_t3", "", "sess-tb-t3");
		LoginActivity a = open();
		View t3 = view(a, "login_t3");
		waitShown(t3);
		assertEquals("tb_t3", ((TextView) view(t3, "tv_quick_login_name")).getText().toString());
		type(t3, "et_quick_login_pass", "123");
		view(t3, "btn_login").performClick();
		// 123 has three characters, below the six-to-twelve range, so only a toast appears.
		assertEquals("密码长度要在6到12位之间", ShadowToast.getTextOfLatestToast());
		type(t3, "et_quick_login_pass", "newpass1");
		view(t3, "btn_login").performClick();
		LogincallBack cb = chooseSubAccount(a);
		assertEquals("newpass1", acc.password);
		assertEquals("tb_t3", cb.userinfo.username);

		// 账号已有密码：设首密被拒，照输入的密码登录，错的报 loginError，对的登录成功
		results.clear();
		// Reuses the session from the first login with an empty stored password, so T3 opens again
		// for an account that now has a password.
		saved("tb_t3", "", ValnonorSDKAppService.sessionId);
		LoginActivity again = open();
		View t3b = view(again, "login_t3");
		waitShown(t3b);
		type(t3b, "et_quick_login_pass", "Other777");
		view(t3b, "btn_login").performClick();
		TestSupport.waitFor(() -> results.size() == 1);
		assertEquals("密码错误", ((LoginErrorMsg) results.get(0)).msg);
		assertEquals("newpass1", acc.password);
		results.clear();
		type(t3b, "et_quick_login_pass", "newpass1");
		view(t3b, "btn_login").performClick();
		assertEquals("tb_t3", chooseSubAccount(again).userinfo.username);
	}

	@Test
	public void oneKeyPhoneLoginThroughT4() {
		StandinServer.addAccount("tb_phone6", "", "13900000606").realname = true;
		StandinServer.setOneKeySupport(true);
		LoginActivity a = open();
		View t4 = view(a, "login_t4");
		waitShown(t4);
		// The line number is set after T4 shows and before the tap, and matches tb_phone6's phone.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000606");
		view(t4, "btn_login").performClick();
		LogincallBack cb = chooseSubAccount(a);
		assertEquals("tb_phone6", cb.userinfo.username);
		assertEquals("tb_phone6", StandinServer.sessions.get(ValnonorSDKAppService.sessionId));
	}

	@Test
	public void accountWithoutRealNameIsAskedToBind() {
		// Created without realname, so after login the IdentifyDialog appears; an empty name is
		// refused by a toast.
		StandinServer.Account acc = StandinServer.addAccount("tb_real", "pass123", null);
		LoginActivity a = open();
		loginT1(a, "tb_real", "pass123");
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		View box = d.getWindow().getDecorView();
		view(box, "btn_in").performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		type(box, "et_username", "张三");
		type(box, "et_identify", "110101199001011234");
		view(box, "btn_in").performClick();
		chooseSubAccount(a);
		// After binding, the dialog is closed and the server account holds the name and ID number
		// that were typed.
		assertFalse(d.isShowing());
		assertTrue(acc.realname);
		assertEquals("张三", acc.realName);
		assertEquals("110101199001011234", acc.idNo);
	}

	@Test
	public void noticeIsShownAndClosingGoesOnToSubAccounts() {
		account("tb_notice", "pass123");
		StandinServer.setNotice("今晚八点停服维护");
		LoginActivity a = open();
		loginT1(a, "tb_notice", "pass123");
		NoticeBoardFragment[] f = new NoticeBoardFragment[1];
		// Finds the notice fragment by its class-name tag, and also waits for its view, since the
		// content lookup needs it.
		TestSupport.waitFor(() -> (f[0] = (NoticeBoardFragment) a.getSupportFragmentManager()
				.findFragmentByTag(NoticeBoardFragment.class.getName())) != null && f[0].getView() != null);
		assertEquals("今晚八点停服维护", ((TextView) view(f[0].getView(), "tv_notice_content")).getText().toString());
		TestSupport.settle(300);
		// While the notice is open no sub-account page starts; closing it continues the login, and
		// the server records the notice as seen for this user.
		assertNull(shadowOf(a).getNextStartedActivity());
		view(f[0].getView(), "btn_notice_close").performClick();
		chooseSubAccount(a);
		assertTrue(StandinServer.noticeSeen.contains("tb_notice#" + StandinServer.noticeId));
	}

	@Test
	public void loginPageLinksComeFromTheServer() {
		LoginActivity a = open();
		TextView title = (TextView) view(a, "bt17_infostitle");
		waitShown(title);
		// The first server link becomes the title and the rest become rows, so the row count is
		// the link count minus one.
		assertEquals(StandinServer.links.get(0)[0], title.getText().toString());
		LinearLayout list = (LinearLayout) view(a, "bt17_infosList");
		assertEquals(StandinServer.links.size() - 1, list.getChildCount());
		assertEquals(StandinServer.links.get(1)[0], ((TextView) list.getChildAt(0)).getText().toString());
		list.getChildAt(0).performClick();
		// Tapping a row starts a chooser whose wrapped intent opens that link with the game query
		// appended.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(StandinServer.links.get(1)[1] + "?game=2001", web.getDataString());
	}

	@Test
	public void otherWaysOnT4ShowT2WhoseRegisterOpensTheOldRegisterPage() {
		StandinServer.setOneKeySupport(true);
		LoginActivity a = open();
		View t4 = view(a, "login_t4");
		waitShown(t4);
		view(t4, "btn_login_box2").performClick();
		View t2 = view(a, "login_t2");
		assertTrue(t2.isShown());
		assertFalse(t4.isShown());
		view(t2, "btn_register").performClick();
		// isTop turns false once register opens another page, and true again after back; then
		// btn_login_box2 on T2 brings up T1.
		assertFalse(a.isTop());
		a.onBackPressed();
		assertTrue(a.isTop());
		view(t2, "btn_login_box2").performClick();
		assertTrue(view(a, "login_t1").isShown());
	}
}
