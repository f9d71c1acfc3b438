package com.valnonor.sdk.floatwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ssy185.sdk.gamehelper.GameHelper;
import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.SaveUserInfoManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.standin.StandinServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float window and its panel web actions after a login on the stand-in server */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
	private Activity game;
	private StandinServer.Account acc;
	private SaveUserInfoManager sp;

	@Before
	public void setUp() throws Exception {
		game = TestSupport.initSdk();
		// The time-based suffix keeps account names distinct across tests that share one server.
		acc = StandinServer.addAccount("fw" + System.nanoTime() % 100000000, "pw123456", null);
		ValnonorUserInfo u = new ValnonorUserInfo();
		u.username = acc.name;
		u.password = acc.password;
		u.userid = acc.userid;
		ValnonorSDKAppService.userinfo = ValnonorSDKManager.userinfo = u;
		// The session id is also registered on the server, so requests carrying it count as logged
		// in.
		ValnonorSDKAppService.sessionId = "s" + acc.userid;
		StandinServer.sessions.put(ValnonorSDKAppService.sessionId, acc.name);
		sp = SaveUserInfoManager.getInstance(game);
		// Clearing these two saved values stops an opt-out or a prompt count from one test leaking
		// into the next.
		sp.save("showApplyPermisssion", "");
		sp.saveString("fuchuangCheckNum", "");
		freshManager();
	}

	@After
	public void tearDown() {
		Float2ViewImpl.clearFloat();
	}

	/** the manager is one per process; a new one stands for a new game start */
	private static FloatWindowManager freshManager() throws Exception {
		Field f = FloatWindowManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Nulling the private static instance makes getInstance build a new manager, which resets
		// per-start state such as having already asked for permission.
		f.set(null, null);
		return FloatWindowManager.getInstance();
	}

	private static <T extends View> T find(View root, String name) {
		return (T) root.findViewById(MResource.getIdByName(root.getContext(), "id", name));
	}

	/** the float's RelativeLayout on the WindowManager, or null */
	private View floatRoot() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		// The float is found by searching every view added to the WindowManager for one that holds
		// float_icon.
		for (View v : wm.getViews()) if (find(v, "float_icon") != null) return v;
		return null;
	}

	private static final String[] FACES = {"valnonor_fload", "valnonor_fload_left", "valnonor_fload_right"};

	private void deleteFaces() {
		// File names include faceIconVer, so deleting these forces the built-in face until new
		// downloads land.
		for (String n : FACES) new File(game.getFilesDir(), n + ValnonorSDKManager.faceIconVer + ".png").delete();
	}

	private static int facePixel(ImageView icon) {
		// Samples one fixed pixel of the icon bitmap, which the tests compare with the value
		// expected for each face.
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(6, 32);
	}

	private static void drag(View icon, float rawX, float rawY) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up reach the icon in that order with rising times, and the move and up
		// carry the target position. The settle lets whatever the up posts to the main thread run
		// before the caller checks the layout.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, rawX, rawY, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, rawX, rawY, 0));
		TestSupport.settle(50);
	}

	/** an action link as the pages build it: http://game.sdkgame.example/sdkaction#Base64({action, data}) */
	private static String action(String name, JSONObject data) throws Exception {
		String json = new JSONObject().put("action", name).put("data", data.toString()).toString();
		// The data goes in as a JSON string rather than a nested object. java.util.Base64's basic
		// encoder adds no line breaks.
		return "http://game.sdkgame.example/sdkaction#" + Base64.getEncoder().encodeToString(json.getBytes("UTF-8"));
	}

	private WebView openPanel() {
		ShadowSettings.setCanDrawOverlays(true);
		FloatWindowManager.getInstance().applyOrShowFloatWindow(game);
		// the face downloads started with the float are in (a tap redraws the face from the files)
		TestSupport.waitFor(() -> facePixel(find(floatRoot(), "float_icon")) == 0xffff7800);
		((View) find(floatRoot(), "float_icon")).performClick();
		return find(floatRoot(), "float_webview");
	}

	@Test
	public void permissionDialogOpensSettingsOrOptsOut() throws Exception {
		// Without overlay permission, the manager shows a dialog instead of the float.
		ShadowSettings.setCanDrawOverlays(false);
		FloatWindowManager fm = FloatWindowManager.getInstance();
		fm.applyOrShowFloatWindow(game);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((View) find(shadowOf(d).getView(), "dialog_determine")).performClick();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals("package:com.valnonor.sdk", settings.getDataString());
		assertFalse(d.isShowing());
		fm.applyOrShowFloatWindow(game); // asks once per start
		// A second call on the same manager shows no new dialog; only a new manager, standing for
		// a new start, asks again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		freshManager().applyOrShowFloatWindow(game);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((View) find(shadowOf(d).getView(), "dialog_cancel")).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
		// Cancel closes the dialog without opening settings and without saving any opt-out.
		assertEquals("", sp.get("showApplyPermisssion"));

		freshManager().applyOrShowFloatWindow(game);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((View) find(shadowOf(d).getView(), "dialog_remind")).performClick();
		// After the remind button saves nono, a new manager shows no dialog from either
		// applyOrShowFloatWindow or openFuchuan. openFuchuan returns 0, and no float is added.
		assertEquals("nono", sp.get("showApplyPermisssion"));
		freshManager().applyOrShowFloatWindow(game);
		assertEquals(0, freshManager().openFuchuan(game));
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertNull(floatRoot());
	}

	@Test
	public void openFuchuanAsksAtMostFuchuangCheckNumTimes() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		// fuchuangCheckNum is static; with 2, the count saved in preferences stops the asks after
		// the second start.
		ValnonorSDKManager.fuchuangCheckNum = 2;
		// openFuchuan returns 1 while it still has to ask for permission, and 2 once the float is
		// shown.
		assertEquals(1, FloatWindowManager.getInstance().openFuchuan(game));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 开启
		TestSupport.settle(50);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
		assertTrue(d.isShowing()); // comes back until the permission is there
		assertEquals(1, freshManager().openFuchuan(game));
		// The second start raises the saved count to the limit of 2. The third start therefore
		// returns 1 but shows no dialog, and the count stays at 2.
		assertEquals("2", sp.getString("fuchuangCheckNum"));
		int shown = ShadowDialog.getShownDialogs().size();
		assertEquals(1, freshManager().openFuchuan(game));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals("2", sp.getString("fuchuangCheckNum"));

		ShadowSettings.setCanDrawOverlays(true);
		assertEquals(2, freshManager().openFuchuan(game));
		assertTrue(Float2ViewImpl.getInstance(game).isShowWindows());
	}

	@Test
	public void loginServiceShowsFloatThatDragsSnapsAndOpensPanel() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		StandinServer.addMessage(acc.userid, "活动", StandinServer.base() + "/page/news.html");
		Intent start = new Intent(game, ValnonorSDKAppService.class).putExtra("login_success", "login_success");
		deleteFaces();
		// Starting the service with the login_success extra is the path that shows the float after
		// a login. The faces were deleted first so their downloads can be seen arriving.
		Robolectric.buildService(ValnonorSDKAppService.class, start).create().startCommand(0, 1);
		View root = floatRoot();
		ImageView icon = find(root, "float_icon");
		File dir = game.getFilesDir();
		for (String n : FACES) {
			TestSupport.waitFor(() -> new File(dir, n + ValnonorSDKManager.faceIconVer + ".png").exists());
			// Each face file must exist locally, and its download must appear in the server's call
			// log under /face/ with the same versioned name.
			assertTrue(StandinServer.calls.contains("/face/" + n + ValnonorSDKManager.faceIconVer + ".png"));
		}
		TestSupport.waitFor(() -> facePixel(icon) == 0xffff7800); // the server's face

		int w = game.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		drag(icon, w - 30, 200);
		// Dropping near the right edge, at w - 30, snaps x to the full screen width and switches
		// to the right-hand face.
		assertEquals(w, lp.x);
		assertEquals(0xff1565c0, facePixel(icon)); // downloaded valnonor_fload_right
		drag(icon, 20, 250);
		// Dropping near the left edge snaps x to -25. y becomes the touch y minus half the icon
		// height minus 25; for a 50 px icon, 250 - 25 - 25 = 200.
		assertEquals(-25, lp.x);
		assertEquals(250 - icon.getMeasuredHeight() / 2 - 25, lp.y);
		assertEquals(0xff2e7d32, facePixel(icon)); // downloaded valnonor_fload_left

		icon.performClick();
		View panel = find(root, "float_panel");
		assertEquals(View.VISIBLE, panel.getVisibility());
		String page = shadowOf((WebView) find(root, "float_webview")).getLastLoadedUrl();
		// The panel loads the user page with the game id and account name as its first query
		// parameters, followed by more parameters.
		assertTrue(page, page.startsWith(UConstants.URL_Float_USER + "?gameid=2001&username=" + acc.name + "&"));
		TextView msg = find(root, "float_msg");
		// The label is filled from a later server reply, so it is awaited rather than asserted at
		// once.
		TestSupport.waitFor(() -> "消息(2)".equals(msg.getText().toString()));

		((View) find(root, "float_close")).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Closing shrinks the window back to WRAP_CONTENT and keeps the snapped x.
		assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, lp.width);
		assertEquals(-25, lp.x);
	}

	@Test
	public void iconShowsBuiltInFaceUntilDownloadIsIn() {
		deleteFaces();
		ShadowSettings.setCanDrawOverlays(true);
		FloatWindowManager.getInstance().applyOrShowFloatWindow(game);
		// With no downloaded files, the icon shows the face bundled in resources.
		assertEquals(0xff3f7fe0, facePixel(find(floatRoot(), "float_icon"))); // res/drawable/valnonor_fload
	}

	@Test
	public void panelActionsOpenPagesAndApps() throws Exception {
		WebView web = openPanel();
		WebViewClient client = shadowOf(web).getWebViewClient();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		String base = StandinServer.base();
		JSONObject page = new JSONObject().put("title", "礼包").put("url", base + "/page/gift.html");

		// shouldOverrideUrlLoading returns true for action links, so the WebView does not load
		// them itself.
		assertTrue(client.shouldOverrideUrlLoading(web, action("openWeb", page)));
		Intent i = app.getNextStartedActivity();
		assertEquals(FloatWebActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("url").startsWith(base + "/page/gift.html?gameid=2001&username=" + acc.name));
		// 外站的页面不带账号和签名
		client.shouldOverrideUrlLoading(web, action("openWeb", new JSONObject().put("title", "外站").put("url", "http://other.example/a.html")));
		assertEquals("http://other.example/a.html", app.getNextStartedActivity().getStringExtra("url"));
		client.shouldOverrideUrlLoading(web, action("openWebIn", page));
		i = app.getNextStartedActivity();
		// openWebIn passes the URL unchanged; the FloatWebActivity built from that intent shows
		// the title in tv_title and loads the URL.
		assertEquals(base + "/page/gift.html", i.getStringExtra("url"));
		Activity shown = Robolectric.buildActivity(FloatWebActivity.class, i).setup().get();
		assertEquals("礼包", ((TextView) find(shown.getWindow().getDecorView(), "tv_title")).getText().toString());
		assertEquals(base + "/page/gift.html", shadowOf((WebView) find(shown.getWindow().getDecorView(), "contentWebView")).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, action("openWebOut", page));
		i = app.getNextStartedActivity();
		// openWebOut hands the plain URL to an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(base + "/page/gift.html", i.getDataString());

		JSONObject other = new JSONObject().put("packageName", "com.other.game").put("noinstallurl", base + "/page/app.html");
		client.shouldOverrideUrlLoading(web, action("openApp", other));
		// When the package is not installed, openApp opens its noinstallurl; when noinstallurl is
		// empty, nothing is started.
		assertEquals(base + "/page/app.html", app.getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, action("openApp", new JSONObject().put("packageName", "com.none").put("noinstallurl", "")));
		assertNull(app.getNextStartedActivity()); // 没装又没有下载地址：什么也不开
		client.shouldOverrideUrlLoading(web, action("openAppSuper", other.put("infos", new JSONObject().put("k", "v"))));
		// openAppSuper adds the agent id 3001 from initSdk to the fallback URL as ag.
		assertEquals(base + "/page/app.html?ag=3001", app.getNextStartedActivity().getDataString());

		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.other.game";
		shadowOf(game.getPackageManager()).installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.other.game";
		ri.activityInfo.name = "com.other.game.Main";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), ri);
		client.shouldOverrideUrlLoading(web, action("openAppSuper", other));
		i = app.getNextStartedActivity();
		assertEquals("com.other.game", i.getComponent().getPackageName());
		// Once the package is installed and has a launcher activity, openAppSuper launches it and
		// carries infos entries such as k=v as intent extras.
		assertEquals("v", i.getStringExtra("k"));

		client.shouldOverrideUrlLoading(web, action("noSuchAction", new JSONObject()));
		assertEquals("您的游戏不支持这个功能", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userCentreSpeedUpAndLogout() throws Exception {
		WebView web = openPanel();
		View panel = find(floatRoot(), "float_panel");
		// the links of the user-centre page the panel loaded
		String html = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
		List<String> links = new ArrayList<>();
		Matcher m = Pattern.compile("href=\"([^\"]*sdkaction#[^\"]*)\"").matcher(html);
		while (m.find()) links.add(m.group(1));
		// The links are picked by position, so reordering the links on that page breaks this test.
		String speedUp = links.get(2), logout = links.get(3); // 加速球, 退出登录
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The speed-up tool is set up from the switch reply fetched during init, which arrives in
		// the background, so the test waits for it before counting windows.
		TestSupport.waitFor(() -> GameHelper.initCount > 0); // the switch fetched at init
		int shown = GameHelper.showWindowCount;
		assertTrue(client.shouldOverrideUrlLoading(web, speedUp));
		assertEquals(shown + 1, GameHelper.showWindowCount);
		// The speed-up action opens the tool window once and hides the panel.
		assertEquals(View.GONE, panel.getVisibility());

		boolean[] out = {false};
		ValnonorSDKManager.getInstance().setLogoutListener(() -> out[0] = true);
		client.shouldOverrideUrlLoading(web, logout);
		assertTrue(out[0]);
		assertNull(ValnonorSDKAppService.userinfo);
		assertNull(floatRoot());
		// Logout clears the local user and removes the float at once; the server session ends
		// later.
		TestSupport.waitFor(() -> !StandinServer.sessions.containsValue(acc.name));
	}
}
