/*
 * Lists the sub-accounts under the logged-in account and completes login with the one the user
 * taps. onCreate binds the names list to the list view and calls loadTrumpets, which posts the
 * username, session id and game id and refills names from the reply. A tap calls choose, which
 * stores the name on the shared userinfo, calls loginSuccess, starts ValnonorSDKAppService with a
 * login_success extra and finishes.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.UConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * 小喇叭（小号）选择：列出账号下的小号，点选后登录成功
 */
public class TrumpetActivity extends Activity {
	/**
	 * Static and set through setListener; when it is null, choose skips the callback but still
	 * finishes the login.
	 */
	private static OnLoginListener loginListener;
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static void setListener(OnLoginListener listener) {
		loginListener = listener;
	}

	public static void startSelf(Context context) {
		Intent intent = new Intent(context, TrumpetActivity.class);
		// Starting an activity from a non-Activity context needs NEW_TASK; an Activity context
		// keeps the current task.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "valnonor_trumpet"));
		ListView lv = (ListView) findViewById(MResource.getIdByName(this, "id", "lv_trumpet"));
		// The adapter wraps the names list itself, so refilling names and calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<String>(this, MResource.getIdByName(this, "layout", "valnonor_trumpet_item"), names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(names.get(position));
			}
		});
		loadTrumpets();
	}

	private void loadTrumpets() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", ValnonorSDKAppService.userinfo.username);
		// A null session id is sent as an empty string.
		params.put("sessionid", ValnonorSDKAppService.sessionId == null ? "" : ValnonorSDKAppService.sessionId);
		params.put("gameid", ValnonorSDKAppService.gameid);
		OkHttpClientManager.postAsyn(UConstants.URL_USER_TRUMPET, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onResponse(String response) throws ParseException {
				try {
					JSONObject json = new JSONObject(response);
					// optInt returns 0 for a missing code, so a reply without code also shows msg
					// and keeps the current list.
					if (json.optInt("code") != 1) {
						Toast.makeText(TrumpetActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					// names is cleared only after data is found, so a reply without data keeps the
					// old list. For data [{"name":"a"},{"name":"b"}] the list becomes a, b.
					JSONArray data = json.getJSONArray("data");
					names.clear();
					for (int i = 0; i < data.length(); i++) {
						names.add(data.getJSONObject(i).getString("name"));
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Parse failures, such as an entry without name, end in the same toast as a
					// network error; rows added before the failure stay in names.
					onError(null, e);
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				// This makeText overload takes a string resource id, so the toast shows the
				// net_error string.
				Toast.makeText(TrumpetActivity.this, MResource.getIdByName(TrumpetActivity.this, "string", "net_error"), Toast.LENGTH_SHORT).show();
			}
		}, params);
	}

	private void choose(String name) {
		// The shared userinfo is changed, and later orders send this name as trumpetusername.
		ValnonorSDKAppService.userinfo.trumpetusername = name;
		LogincallBack callback = new LogincallBack();
		callback.userinfo = ValnonorSDKAppService.userinfo;
		if (loginListener != null) {
			loginListener.loginSuccess(callback);
		}
		// The service is started after the listener has been told, and the login_success extra
		// marks this start.
		Intent intent = new Intent(this, ValnonorSDKAppService.class);
		intent.putExtra("login_success", "login_success");
		startService(intent);
		finish();
	}
}
