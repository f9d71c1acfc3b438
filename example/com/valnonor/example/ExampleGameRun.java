/*
 * Starts StandinServer and builds ExampleGameActivity through Robolectric. It checks that onCreate
 * launched the SDK's LoginActivity, then builds that activity from the same intent and checks that
 * it stays open.
 */
package com.valnonor.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.standin.StandinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * 启动命令（README）：起本地替身服务器，运行示例游戏，确认 SDK 的登录界面被打开。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void startGame() {
        ExampleGameActivity.print("stand-in server " + StandinServer.start());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        // getNextStartedActivity yields the intent from showLogin, the activity start made during
        // setup.
        Intent next = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Reuses the captured intent so LoginActivity starts exactly as the game launched it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertFalse(login.get().isFinishing());
        ExampleGameActivity.print("SDK login screen open: " + login.get().getClass().getName());
    }
}
