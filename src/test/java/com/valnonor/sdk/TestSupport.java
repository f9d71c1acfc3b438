package com.valnonor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valnonor.standin.StandinServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * 测试公用：启动替身服务器，并在主线程消息与后台网络之间等待结果
 */
public class TestSupport {

	/** 在任何 SDK 类读取 UConstants 之前调用 */
	public static String server() {
		return StandinServer.start();
	}

	/** 像游戏一样初始化 SDK（appid 1001, gameid 2001, agentid 3001），返回游戏的 Activity */
	public static Activity initSdk() {
		server();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ValnonorSDKManager.getInstance().init(game, "1001", "2001", "3001");
		return game;
	}

	/** 反复处理主线程消息，直到条件成立（最多 20 秒） */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// Boolean.TRUE.equals treats a null result from the condition as not yet met.
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition or an interrupted sleep ends the wait as a test
			// failure.
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** 处理一段时间内到达的主线程消息（等待不应发生的事） */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
