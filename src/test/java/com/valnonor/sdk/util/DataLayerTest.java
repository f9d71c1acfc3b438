/*
 * Robolectric tests call the network and storage helpers below the UI directly against
 * StandinServer. They cover encoded posts and their replies, a form post whose reply cannot be
 * parsed, the login task's parsed ResultCode, the local saved-account table and a saved-value
 * lookup. Asynchronous results go into AtomicReference holders that each test polls with waitFor,
 * so a callback that never fires shows up as a timeout.
 */
package com.valnonor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.MsgBaseBean;
import com.valnonor.sdk.domain.MsgListItemBean;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.view.LoginView;
import com.valnonor.sdk.view.extmodel.NetBaseZD;
import com.valnonor.sdk.view.extmodel.PhoneRegInfo;
import com.valnonor.sdk.view.vm.viewloginholders.UserLoginAsyTask;
import com.valnonor.standin.StandinServer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 数据层：编码请求往返、同步登录接口、本机账号库，以及它们依赖的规则 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private Activity game;

	@Before
	public void setUp() {
		game = TestSupport.initSdk();
	}

	/** postM：参数编码压缩后到达服务器，压缩的回复解开后按类型（对象 / 文本）交给回调 */
	@Test
	public void encodedPostsReachServerAndRepliesAreUnzipped() {
		AtomicReference<NetBaseZD> sent = new AtomicReference<>();
		// An empty anonymous Back gives a concrete callback for the reply type: onResponse stores
		// the reply, and onError fails the test.
		LTOKNetBImpl.sendSmsCode("13900000301", new Back<NetBaseZD>(sent) {});
		TestSupport.waitFor(() -> sent.get() != null);
		// The reply's z field is 1, and the server now holds a code for that number.
		assertEquals(1, sent.get().getZ());
		assertNotNull(StandinServer.smsCode("13900000301"));

		StandinServer.addAccount("dl_phone1", "pw1", "13900000302");
		AtomicReference<String> info = new AtomicReference<>();
		LTOKNetBImpl.checkPhone("13900000302", new Back<String>(info) {});
		TestSupport.waitFor(() -> info.get() != null);
		// checkPhone returns raw text, parsed here; for a number that has an account with a
		// password, reg and pwd are both 1.
		PhoneRegInfo reg = JSON.parseObject(info.get(), PhoneRegInfo.class);
		assertEquals(1, reg.getC().getReg());
		assertEquals(1, reg.getC().getPwd());
	}

	/** 表单请求的回复不是所要的 JSON：交给 error，不从回调里抛出 */
	@Test
	public void formReplyThatIsNotTheJsonAskedForGoesToError() {
		AtomicReference<Exception> failed = new AtomicReference<>();
		// Posts a form to an HTML page, whose reply cannot parse as MsgBaseBean; the test passes
		// only when error stores an exception.
		NetDataImpl.fxx().postAsyn(StandinServer.base() + "/page/msg.html", new HashMap<String, String>(),
				new NetDataImpl.NetBack<MsgBaseBean<MsgListItemBean>>() {
					protected void error(Exception e, String message) {
						failed.set(e);
					}

					protected void success(MsgBaseBean<MsgListItemBean> data) {
						throw new AssertionError("an HTML page parsed as messages");
					}
				});
		TestSupport.waitFor(() -> failed.get() != null);
	}

	/** 登录任务经 GetDataImpl 得到解析好的结果：正确密码登录，错误密码被拒 */
	@Test
	public void loginTaskGetsParsedResultCodes() {
		StandinServer.Account a = StandinServer.addAccount("dl_user1", "good1", null);
		ResultCode ok = login("dl_user1", "good1");
		assertEquals(1, ok.code);
		assertEquals(a.userid, ok.userid);
		// The returned session maps to this user on the server, and the returned userid is the
		// account's.
		assertEquals("dl_user1", StandinServer.sessions.get(ok.sess));

		ResultCode bad = login("dl_user1", "wrong");
		assertEquals(-1, bad.code);
		assertEquals("密码错误", bad.msg);
	}

	/** 本机账号：重复保存不重复、最近的在前（删除经下拉列表，见 LoginViewTest） */
	@Test
	public void savedAccountsKeepLatestFirst() {
		UserLoginInfoDao dao = UserLoginInfoDao.getInstance(game);
		dao.saveUserLoginInfo("dl_a", "p1");
		dao.saveUserLoginInfo("dl_b", "p2");
		// Saving dl_a again replaces its password and moves it to the front instead of adding a
		// third row.
		dao.saveUserLoginInfo("dl_a", "p3");
		List<ValnonorUserInfo> list = dao.getUserLoginInfo();
		assertEquals(2, list.size());
		assertEquals("dl_a", list.get(0).username);
		assertEquals("p3", list.get(0).password);
		assertTrue(dao.findUserLoginInfoByName("dl_b"));
	}

	/** 调用方直接对取值调 equals（浮窗权限的“不再提示”），没存过的值须是空串 */
	@Test
	public void missingSavedValueIsEmpty() {
		// A key never saved gives an empty string, not null.
		assertEquals("", SaveUserInfoManager.getInstance(game).get("dl_never_saved"));
	}

	private ResultCode login(String name, String pass) {
		ValnonorUserInfo u = new ValnonorUserInfo();
		u.username = name;
		u.password = pass;
		// This flag is static, and LoginViewTest's switch-account test leaves it true, so it is
		// reset before the task runs a normal login.
		LoginView.is_cut_login = false;
		AtomicReference<ResultCode> rc = new AtomicReference<>();
		// setBack receives the ResultCode; waitFor polls until execute has delivered it.
		new UserLoginAsyTask(game, u, true).setBack(rc::set).execute();
		TestSupport.waitFor(() -> rc.get() != null);
		return rc.get();
	}

	/**
	 * Holder-backed callback shared by the encoded-post calls, turning any request error into an
	 * AssertionError.
	 */
	private abstract static class Back<T> extends OkHttpClientManager.ResultCallback<T> {
		private final AtomicReference<T> out;

		Back(AtomicReference<T> out) {
			this.out = out;
		}

		public void onResponse(T response) {
			out.set(response);
		}

		public void onError(Request request, Exception e) {
			throw new AssertionError(e);
		}
	}
}
