/*
 * One Robolectric test checks that a tracking event sent while logged in reaches StandinServer
 * with the user id, the saved device id and both stat codes. setUp clears recorded tracks so the
 * event sits at index 0, and tearDown clears the static user for later tests.
 */
package com.valnonor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.standin.StandinServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LTDataTrackTest {
	@Before
	public void setUp() {
		TestSupport.initSdk();
		StandinServer.tracks.clear();
	}

	@After
	public void tearDown() {
		ValnonorSDKManager.userinfo = null;
	}

	/** 已登录时，事件带着用户 id、设备号和两个代码到达服务器 */
	@Test
	public void closeEventReachesServerWithUserDeviceAndBothCodes() {
		ValnonorUserInfo user = new ValnonorUserInfo();
		user.userid = "77001";
		ValnonorSDKManager.userinfo = user;
		// Keeps the device id that initSdk set, so the id sent can be compared against it.
		String id = LTImeiUtil.imei;
		LTImeiUtil.imei = ""; // 新的一次启动：内存里还没有，只有存下的设备号

		LTDataTrack.P27Z2("关闭");
		TestSupport.waitFor(() -> StandinServer.tracks.size() == 1);
		Map<String, String> m = StandinServer.tracks.get(0);
		assertEquals("add", m.get("cmd"));
		assertEquals("77001", m.get("uid"));
		assertFalse(id.isEmpty());
		assertEquals(id, m.get("imei"));
		// One call sends both codes together as a JSON array string.
		assertEquals("[\"27_2_0\",\"27_9_0\"]", m.get("statstr"));
	}
}
