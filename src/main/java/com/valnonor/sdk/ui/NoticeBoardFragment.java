/*
 * Shows a notice dialog whose HTML text comes from the content argument and reports the close
 * button to the listener set through setClicklistener. BACK and outside taps cannot cancel it, and
 * the close button does not dismiss it here, so the dialog stays until doCancel or other code
 * removes it.
 */
package com.valnonor.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 登录公告弹窗，参数 content 为公告内容
 */
public class NoticeBoardFragment extends DialogFragment {
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doCancel();
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setCancelable(false);//只能点关闭，登录流程在关闭后继续
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "valnonor_notice_board"), container, false);
		// Missing arguments and a missing content key both end up as an empty string, so fromHtml
		// never gets null.
		String content = getArguments() != null ? getArguments().getString("content") : "";
		((TextView) view.findViewById(MResource.getIdByName(getActivity(), "id", "tv_notice_content")))
				.setText(Html.fromHtml(content == null ? "" : content));
		view.findViewById(MResource.getIdByName(getActivity(), "id", "btn_notice_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the close button does nothing.
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
				}
			}
		});
		return view;
	}
}
