/*
 * Keeps a stack of views and shows the top one as the content; BACK pops one view, and the
 * activity finishes once the stack is empty.
 */
package com.valnonor.sdk.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Stack;

/**
 * 以页面栈管理界面：入栈显示新页面，出栈回到上一页，栈空时关闭
 */
public class BaseActivity extends FragmentActivity {
	private Stack<View> viewStack = new Stack<View>();

	public void pushView2Stack(View view) {
		viewStack.push(view);
		setContentView(view);
	}

	public void popViewFromStack() {
		if (!viewStack.isEmpty()) {
			// Popping is skipped on an empty stack, so a call with nothing pushed finishes the
			// activity at once.
			viewStack.pop();
		}
		if (viewStack.isEmpty()) {
			finish();
		} else {
			setContentView(viewStack.peek());
		}
	}

	/** 栈中只剩最底下一页 */
	public boolean isTop() {
		// Also true when the stack is empty.
		return viewStack.size() <= 1;
	}

	@Override
	public void onBackPressed() {
		popViewFromStack();
	}
}
