/*
 * Robolectric tests drive MessageActivity for a logged-in StandinServer account. setUp creates the
 * account, puts a ValnonorUserInfo for it in both static userinfo fields, adds a second message
 * and waits until the list shows two rows. rows() lays the list out at a fixed size and reads each
 * row's title and read label. The server's message list is then polled to confirm that clicks,
 * long presses, refresh and the manage buttons reached the server.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.MResource;
import com.valnonor.standin.StandinServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message centre against the stand-in server, logged in */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	private StandinServer.Account acc;
	/**
	 * The account's messages as StandinServer holds them; the tests poll its read flags and its
	 * size after each UI action.
	 */
	private List<JsonObject> server;
	private MessageActivity act;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.initSdk();
		// The nanoTime suffix keeps account names apart between tests; the new account starts with
		// a welcome message, which is the second row setUp waits for.
		acc = StandinServer.addAccount("mc" + System.nanoTime() % 100000000, "pw123456", null); // with a welcome message
		ValnonorUserInfo u = new ValnonorUserInfo();
		u.username = acc.name;
		u.password = acc.password;
		u.userid = acc.userid;
		// Both static userinfo fields get the same object, so the service side and the manager
		// side see the same logged-in account.
		ValnonorSDKAppService.userinfo = ValnonorSDKManager.userinfo = u;
		server = StandinServer.msgs(acc.userid);
		StandinServer.addMessage(acc.userid, "活动一", StandinServer.base() + "/page/news.html");
		act = Robolectric.buildActivity(MessageActivity.class).setup().get();
		list = view(act.getWindow().getDecorView(), "lists");
		// The list fills after setup returns, so this polls until it holds the welcome message
		// plus the message added above.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/**
	 * Finds a view by its resource name through MResource and casts it to the type the caller
	 * assigns; a wrong type fails with ClassCastException at the call site.
	 */
	private static <T extends View> T view(View root, String name) {
		return (T) root.findViewById(MResource.getIdByName(root.getContext(), "id", name));
	}

	private View find(String name) {
		return view(act.getWindow().getDecorView(), name);
	}

	/** the rows as shown: "title|read state;" */
	private String rows() {
		// A ListView only creates child rows after measure and layout, so this fixes it at 320 by
		// 470. getChildCount then counts the rows actually laid out, not the adapter's items.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			b.append(((TextView) view(r, "tv_msg_title")).getText()).append('|').append(((TextView) view(r, "tv_msg_read")).getText()).append(';');
		}
		return b.toString();
	}

	@Test
	public void listOpenMarksReadLongPressDeletes() {
		// The message added in setUp shows above the welcome message, and both start unread.
		assertEquals("活动一|未读;欢迎 " + acc.name + "|未读;", rows());
		assertEquals(View.GONE, find("rl_nodata").getVisibility());

		// Robolectric records the started activity instead of launching it, so the test builds
		// BaseWebActivity itself from the captured intent to see the URL it loads.
		list.getChildAt(0).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		WebView page = view(Robolectric.buildActivity(BaseWebActivity.class, web).setup().get().getWindow().getDecorView(), "contentWebView");
		assertEquals(StandinServer.base() + "/page/news.html", shadowOf(page).getLastLoadedUrl());
		// The clicked row changes to read at once, while the server flag is polled. The message
		// shown first sits at index 1 of the server list.
		assertTrue(rows().startsWith("活动一|已读;"));
		TestSupport.waitFor(() -> server.get(1).get("isRead").getAsInt() == 1);

		// Long-pressing the welcome row removes it from the list at once; the server drops it
		// later, leaving only the added message.
		list.getChildAt(1).performLongClick();
		assertEquals("活动一|已读;", rows());
		TestSupport.waitFor(() -> server.size() == 1);
		assertEquals("活动一", server.get(0).get("title").getAsString());
	}

	@Test
	public void refreshAllReadAndDeleteAll() throws Exception {
		// Added after the activity loaded, so it appears only once a refresh runs, at the top of
		// the list.
		StandinServer.addMessage(acc.userid, "活动二", StandinServer.base() + "/page/gift.html");
		SwipeRefreshLayout sr = (SwipeRefreshLayout) find("sr_refresh");
		// The refresh listener is read through reflection so onRefresh can be called directly
		// instead of faking a pull gesture. This depends on SwipeRefreshLayout keeping that
		// private field name.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull-down calls
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(sr)).onRefresh();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(rows().startsWith("活动二|未读;"));

		// The manage box stays hidden until text_manger is tapped.
		assertEquals(View.GONE, find("rv_mangerbox").getVisibility());
		find("text_manger").performClick();
		assertEquals(View.VISIBLE, find("rv_mangerbox").getVisibility());
		find("btnallread").performClick();
		// Waits for both the completion toast and a count of three, because the rows are reloaded
		// after the mark-all-read request.
		TestSupport.waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 3);
		assertFalse(rows().contains("未读"));
		for (JsonObject m : server) assertEquals(1, m.get("isRead").getAsInt());

		// Clears toasts so the next wait cannot match the same text left over from mark-all-read.
		ShadowToast.reset();
		find("btnallreaddel").performClick();
		TestSupport.waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.isEmpty());
		// The server is already empty here; settle gives the list time to reload before its empty
		// count is checked.
		TestSupport.settle(200);
		assertEquals(0, list.getAdapter().getCount());
	}
}
