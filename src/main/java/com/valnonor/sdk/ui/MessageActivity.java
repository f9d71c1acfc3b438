/*
 * Shows the signed-in user's message list and lets the user refresh it, mark messages read, delete
 * them, and run bulk read or bulk delete actions. onCreate finds views by name through
 * MResourceExt and hides the management bar. It then calls initList, which builds the adapter over
 * mListData and starts the first fetch with getNetData. The adapter and this activity share the
 * same mListData instance, so every change is made to that list and followed by
 * notifyDataSetChanged. Single-item read and delete change the list at once and send their request
 * without waiting for a reply, while the bulk actions wait for success and then reload through
 * onRefresh.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.adapter.LTRVMessageAdapter;
import com.valnonor.sdk.domain.MsgBaseBean;
import com.valnonor.sdk.domain.MsgListItemBean;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.MResourceExt;
import com.valnonor.sdk.util.NetData2Impl;
import com.valnonor.sdk.util.NetDataImpl;
import com.valnonor.sdk.util.RT;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity implements LTRVMessageAdapter.OnItemClickListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {


    /**
     * Tracks whether rv_mangerbox is visible; only closeManger and openManger change it, and they
     * set the flag and the visibility together.
     */
    Boolean isOpenedManger = false;
    RelativeLayout rv_mangerbox;
    ListView lists;
    NetData2Impl netManger;
    private LTRVMessageAdapter mDataAdapter;
    private List<MsgListItemBean> mListData;
    RelativeLayout rl_nodata;

    SwipeRefreshLayout sr_refresh;

    /**
     * Only builds the launch intent; the caller has to start it.
     */
    public static Intent startSelf(Context ctx) {
        return new Intent(ctx, MessageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResourceExt.layout(this, "valnonor_activity_message"));
        netManger = NetData2Impl.getInstance(this);
        findViewById(MResourceExt.id(this, RT.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(MResourceExt.id(this, RT.id.text_manger)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggManger();
            }
        });

        findViewById(MResourceExt.id(this, RT.id.btnallread)).setOnClickListener(this);
        findViewById(MResourceExt.id(this, RT.id.btnallreaddel)).setOnClickListener(this);


        rv_mangerbox = findView(RT.id.rv_mangerbox);

        rl_nodata = findView(RT.id.rl_nodata);
        sr_refresh = findView(RT.id.sr_refresh);

        // Must come after rv_mangerbox is found, since closeManger sets its visibility; the bar
        // starts hidden with the flag false.
        closeManger();
        sr_refresh.setOnRefreshListener(this);
        lists = findView(RT.id.lists);
        // Runs last because initList sets the adapter on lists and starts the first fetch, whose
        // callbacks use sr_refresh and rl_nodata.
        initList();

    }

    /**
     * Unchecked cast: the type the caller assigns to must match the view in the layout, or a
     * ClassCastException is thrown at the assignment.
     */
    private <T extends View> T findView(String idName) {
        return (T) findViewById(MResourceExt.id(this, idName));
    }

    private void closeManger() {
        isOpenedManger = false;
        rv_mangerbox.setVisibility(View.GONE);
    }

    private void openManger() {
        isOpenedManger = true;
        rv_mangerbox.setVisibility(View.VISIBLE);
    }

    private void toggManger() {
        if (isOpenedManger) {
            closeManger();
        } else {
            openManger();
        }
    }


    private void initList() {
        mListData = new ArrayList<MsgListItemBean>();
        // The adapter receives this same list object, so later clear and addAll calls on mListData
        // change what it shows.
        mDataAdapter = new LTRVMessageAdapter(mListData, MessageActivity.this);
        mDataAdapter.setOnItemClickListener(this);
        lists.setAdapter(mDataAdapter);
        getNetData();
    }

    public void getNetData() {
        Lake.bigline1();
        Lake.po(ValnonorSDKAppService.userinfo);

        // userinfo must be non-null before this method runs, since these log lines and the userid
        // read below dereference it.
        Lake.e("username：" + ValnonorSDKAppService.userinfo.username);
        Lake.e("userid：" + ValnonorSDKAppService.userinfo.userid);
        Lake.e("gameid：" + ValnonorSDKAppService.gameid);

        String userid = ValnonorSDKAppService.userinfo.userid;
        netManger.getMsgList(userid, 1, new NetDataImpl.NetBack<MsgBaseBean<MsgListItemBean>>(){

            @Override
            protected void success(MsgBaseBean<MsgListItemBean> demo) {
                Lake.po(demo);
                List<MsgListItemBean> ls = demo.getMsgList();
                // The spinner stops on any successful response. A null or empty list shows the
                // no-data view.
                sr_refresh.setRefreshing(false);
                updateData(ls != null ? ls : new ArrayList<MsgListItemBean>());
            }

            @Override
            protected void error(Exception e, String errmsg) {
                // On failure only the spinner stops and a toast is shown; mListData keeps whatever
                // it held.
                sr_refresh.setRefreshing(false);
                Toast.makeText(MessageActivity.this, getString(MResource.getIdByName(MessageActivity.this, "string", "net_error")), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the whole list: with 3 items shown and 0 returned, the list empties and rl_nodata
     * appears; with 2 returned, rl_nodata is hidden. The spinner also stops here, whoever the
     * caller is.
     */
    public void updateData(List<MsgListItemBean> ls){
        sr_refresh.setRefreshing(false);
        mListData.clear();
        mListData.addAll(ls);
        if (mListData.size()==0){
            rl_nodata.setVisibility(View.VISIBLE);
        }else {
            rl_nodata.setVisibility(View.GONE);
        }
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // position indexes mListData directly, so it must follow the adapter's order over the same
        // list.
        MsgListItemBean info = mListData.get(position);
        readIt(info,  position);
        String url = info.getUrl();
        // Only a non-blank URL opens a web page; the item is marked read either way.
        if (url!=null && !"".equals(url.trim())){
            Intent intent = BaseWebActivity.startSelf(this,url);
            startActivity(intent);
        }

    }


    /**
     * Sets the read flag locally and redraws before the request, which gets a null callback, so
     * the reply is not handled and the item stays marked read whatever the server answers.
     */
    private void readIt(MsgListItemBean info, int position) {
        mListData.get(position).setIsRead(1);
        mDataAdapter.notifyDataSetChanged();

        String userid = ValnonorSDKAppService.userinfo.userid;
        String msgId = info.getId();
        netManger.getMsgRead(userid,msgId,null);

    }


    /**
     * info is taken before removal so its id can still be sent; the item leaves the shared list
     * first, and the delete request then goes out with no callback.
     */
    private void delItem(int position) {
        MsgListItemBean info = mListData.get(position);
        mListData.remove(position);
        mDataAdapter.notifyDataSetChanged();

        String userid = ValnonorSDKAppService.userinfo.userid;
        String msgId = info.getId();
        netManger.getMsgDel(userid,msgId,null);

    }

    @Override
    public void onItemLongClick(View itemView, int position) {
        delItem(position);
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click and compared with the clicked view's id; any
        // other view matches neither and nothing happens.
        int allreadId = MResourceExt.id(this, RT.id.btnallread);
        int allreaddelId = MResourceExt.id(this, RT.id.btnallreaddel);
        if (v.getId() == allreadId) {
            btnFxAllread();
            return;
        }

        if (v.getId() == allreaddelId) {
            btnFxAllreadDel();
            return;
        }
    }

    private void btnFxAllread() {

        String userid = ValnonorSDKAppService.userinfo.userid;
        // Only a success reloads the list through onRefresh; an error is dropped and the list
        // stays as it was.
        netManger.getMsgAllRead(userid, new NetDataImpl.NetBack<MsgBaseBean<String>>(){

            @Override
            protected void success(MsgBaseBean<String> demo) {
                Toast.makeText(MessageActivity.this,"操作完成",Toast.LENGTH_SHORT).show();
                onRefresh();
            }

            @Override
            protected void error(Exception e, String errmsg) {
            }
        });


    }

    private void btnFxAllreadDel() {

        String userid = ValnonorSDKAppService.userinfo.userid;
        // Same flow as the mark-all-read action: toast and reload on success, nothing on error.
        netManger.getMsgAllReadDel(userid, new NetDataImpl.NetBack<MsgBaseBean<String>>(){

            @Override
            protected void success(MsgBaseBean<String> demo) {
                Toast.makeText(MessageActivity.this,"操作完成",Toast.LENGTH_SHORT).show();
                onRefresh();
            }

            @Override
            protected void error(Exception e, String errmsg) {
            }
        });

    }

    @Override
    public void onRefresh() {
        // The list is emptied before the fetch and refilled with what the server returns.
        mDataAdapter.reData();
        mListData.clear();
        getNetData();
    }
}
