/*
 * Shows a notice board before moving on to TrumpetActivity. getNoticeBoard fetches the notice for
 * the current game, agent, user and server in the background. On the UI thread it either shows a
 * NoticeBoardFragment with the content or goes straight on. Each path that continues finishes
 * acontext, registers loginListener on TrumpetActivity and starts it. When the fragment is
 * cancelled, the notice id is first reported through getNoticeBoardMsgChange, and the activity
 * moves on only after that request returns.
 */
package com.valnonor.sdk.view.vm.viewloginholders;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.ui.NoticeBoardFragment;
import com.valnonor.sdk.ui.TrumpetActivity;
import com.valnonor.sdk.util.GetDataImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class VMNoticeBoard {

    /**
     * Hosts the notice fragment and is finished whenever the flow moves on to TrumpetActivity.
     */
    public FragmentActivity acontext;
    /**
     * Handed to TrumpetActivity through its static setListener before it is started.
     */
    public OnLoginListener loginListener;

    public VMNoticeBoard(FragmentActivity acontext,OnLoginListener loginListener) {
        this.acontext=acontext;
        this.loginListener=loginListener;
    }

    public void getNoticeBoard(){
        new AsyncTask<Void,Void,ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // ValnonorSDKAppService.userinfo must be set before this runs, because its
                // username is read here.
                JSONObject json=new JSONObject();
                try {
                    json.put("c",ValnonorSDKAppService.gameid);
                    json.put("b",ValnonorSDKAppService.agentid);
                    json.put("z",ValnonorSDKAppService.userinfo.username);
                    json.put("sid",ValnonorSDKAppService.serverid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(acontext).getNoticeBoard(json.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only code 1 goes on to parse data. Any other code skips the notice and continues
                // to TrumpetActivity.
                if(resultCode.code==1){
                    // If parsing or showing throws, the catch below does nothing, so acontext
                    // stays open and TrumpetActivity is not started.
                    try {
                        final JSONObject jsonObject = new JSONObject(resultCode.data);
                        String data = "";
                        // A content of "null" means there is no notice to show, so the activity
                        // moves on at once.
                        if(jsonObject.getString("content").equals("null")){
                            acontext.finish();
                            TrumpetActivity.setListener(loginListener);
                            TrumpetActivity.startSelf(acontext);
                        }else{
                            data = jsonObject.getString("content");
                            int status = jsonObject.getInt("status");
                            // Status 1 shows the fragment, and any other status skips it. Example:
                            // a non-null content with status 0 goes straight to TrumpetActivity.
                            if(status==1) {
                                final NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("content", data);
                                noticeBoardFragment.setArguments(bundle);
                                noticeBoardFragment.show(acontext.getSupportFragmentManager(),NoticeBoardFragment.class.getName());
                                // While the fragment is showing, moving on depends on doCancel
                                // below.
                                noticeBoardFragment.setClicklistener(new NoticeBoardFragment.ClickListenerInterface() {
                                    @Override
                                    public void doCancel() {
                                        noticeBoardFragment.dismiss();
                                        // The nested task reports the dismissed notice and then
                                        // moves on in onPostExecute whatever the result, so a
                                        // failed report still continues.
                                        new AsyncTask<Void, Void, ResultCode>(){

                                            @SuppressLint("WrongThread")
                                            @Override
                                            protected ResultCode doInBackground(Void... voids) {
                                                JSONObject jsonn=new JSONObject();
                                                try {
                                                    jsonn.put("c",ValnonorSDKAppService.gameid);
                                                    jsonn.put("b",ValnonorSDKAppService.agentid);
                                                    jsonn.put("z",ValnonorSDKAppService.userinfo.username);
                                                    // jsonObject is the outer task's parsed response,
                                                    // captured here; its id identifies the notice being
                                                    // dismissed.
                                                    jsonn.put("tt",jsonObject.getString("id"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return GetDataImpl.getInstance(acontext).getNoticeBoardMsgChange(jsonn.toString());
                                            }

                                            @Override
                                            protected void onPostExecute(ResultCode resultCode) {
                                                super.onPostExecute(resultCode);
                                                acontext.finish();
                                                TrumpetActivity.setListener(loginListener);
                                                TrumpetActivity.startSelf(acontext);
                                            }
                                        }.execute();
                                    }
                                });

                            }else{
                                acontext.finish();
                                TrumpetActivity.setListener(loginListener);
                                TrumpetActivity.startSelf(acontext);
                            }
                        }
                    } catch (Exception e) {
                    }
                }else{
                    acontext.finish();
                    TrumpetActivity.setListener(loginListener);
                    TrumpetActivity.startSelf(acontext);
                }
            }
        }.execute();
    }
}
