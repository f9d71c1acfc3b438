package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ssy185.sdk.gamehelper.GameHelper;
import com.valnonor.example.ExampleGameActivity;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.floatwindow.JiasuqiuUtil;
import com.valnonor.sdk.util.AppDataShared;
import com.valnonor.standin.StandinServer;

import android.app.Activity;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 游戏的启动（打开登录界面由 ExampleGameRun 覆盖）、加速球开关、游戏主动退出登录 */
@RunWith(RobolectricTestRunner.class)
public class ValnonorSDKManagerTest {
	private static final String SWITCH = "/sdk/sw/jiasuqiu";

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** 示例游戏 init 填好游戏参数和设备信息（加速球开关的查询见下一个测试） */
	@Test
	public void exampleGameInitFillsGameAndDevice() {
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		assertEquals("1001", ValnonorSDKAppService.appid);
		assertEquals("2001", ValnonorSDKAppService.gameid);
		// Expects agent01, not the 3001 that TestSupport.initSdk passes, so this value must come
		// from the example game's own init.
		assertEquals("agent01", ValnonorSDKAppService.agentid);
		assertFalse(TextUtils.isEmpty(ValnonorSDKAppService.dm.dpi));
		assertFalse(TextUtils.isEmpty(ValnonorSDKAppService.dm.devicename));
	}

	/** 开关关闭时加速球不启动；开启时 init 加速球工具，start 打开它的窗口 */
	@Test
	public void speedUpToolStartsOnlyWhenServerSwitchIsOn() throws Exception {
		for (String f : new String[]{"isoverStart", "isSupport"}) {
			java.lang.reflect.Field field = JiasuqiuUtil.class.getDeclaredField(f);
			field.setAccessible(true);
			// Both static flags are forced to false so the switch-off case below is not masked by
			// state left in JiasuqiuUtil.
			field.set(null, false); // 前面的测试已在同一进程里开启过
		}
		int inits = GameHelper.initCount, shows = GameHelper.showWindowCount;
		try {
			StandinServer.speedUp = 0;
			StandinServer.calls.clear();
			TestSupport.initSdk();
			TestSupport.waitFor(() -> StandinServer.calls.contains(SWITCH));
			// Seeing the switch request is not enough, because its reply is handled afterwards;
			// the extra 500 ms lets a late reply reach the main thread before the counters are
			// compared.
			TestSupport.settle(500);
			JiasuqiuUtil.start();
			assertEquals(inits, GameHelper.initCount);
			assertEquals(shows, GameHelper.showWindowCount);
		} finally {
			// Restored in finally so a failed assertion does not leave the switch off for later
			// tests.
			StandinServer.speedUp = 1;
		}
		TestSupport.initSdk();
		TestSupport.waitFor(() -> GameHelper.initCount == inits + 1);
		JiasuqiuUtil.start();
		assertEquals(shows + 1, GameHelper.showWindowCount);
	}

	/** 游戏调用 logout：服务器上的 session 失效，本地登录信息清空，游戏的退出监听收到通知 */
	@Test
	public void logoutFromGameReachesServerClearsSessionAndTellsListener() {
		Activity game = TestSupport.initSdk();
		StandinServer.Account a = StandinServer.addAccount("mgr_out1", "pw", null);
		StandinServer.sessions.put("sess-mgr-out1", a.name);
		ValnonorUserInfo u = new ValnonorUserInfo();
		u.username = a.name;
		u.userid = a.userid;
		ValnonorSDKAppService.userinfo = u;
		ValnonorSDKManager.userinfo = u;
		ValnonorSDKAppService.sessionId = "sess-mgr-out1";
		AppDataShared.fx(game).saveSessionid("sess-mgr-out1");
		AtomicInteger told = new AtomicInteger();
		ValnonorSDKManager.getInstance().setLogoutListener(told::incrementAndGet);

		ValnonorSDKManager.getInstance().logout();
		assertEquals(1, told.get());
		assertNull(ValnonorSDKManager.userinfo);
		assertNull(ValnonorSDKAppService.userinfo);
		assertNull(ValnonorSDKAppService.sessionId);
		assertTrue(TextUtils.isEmpty(AppDataShared.fx(game).loadSessionid()));
		// Session removal on the server is awaited separately, because that call finishes in the
		// background after local state is already cleared.
		TestSupport.waitFor(() -> !StandinServer.sessions.containsKey("sess-mgr-out1"));
	}
}
