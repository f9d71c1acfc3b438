package com.valnonor.sdk.util;

import static org.junit.Assert.assertEquals;

import com.valnonor.sdk.TestSupport;
import com.valnonor.standin.StandinServer;

import java.util.Map;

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

	@Test
	public void closeEventSendsBothCodes() {
		LTDataTrack.P27Z2("关闭");
		TestSupport.waitFor(() -> StandinServer.tracks.size() == 1);
		Map<String, String> m = StandinServer.tracks.get(0);
		assertEquals("add", m.get("cmd"));
		assertEquals("[\"27_2_0\",\"27_9_0\"]", m.get("statstr"));
	}
}
