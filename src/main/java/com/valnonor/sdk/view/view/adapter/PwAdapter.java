/*
 * Lists saved user accounts by username, one row per ValnonorUserInfo, each row with a delete
 * button. Tapping delete removes the account from the login database through UserLoginInfoDao. It
 * then removes the entry from the very list the caller passed in, since the constructor keeps that
 * list object rather than copying it, and redraws the rows.
 */
package com.valnonor.sdk.view.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.db.UserLoginInfoDao;
import com.valnonor.sdk.domain.ValnonorUserInfo;
import com.valnonor.sdk.util.MResource;

import java.util.List;

public class PwAdapter extends BaseAdapter {
    private Context context;
    private List<ValnonorUserInfo> userLoginInfos;
    private LayoutInflater inflater;
    private ImageView iv_delete;

    public PwAdapter(Context context, List<ValnonorUserInfo> userLoginInfos) {
        this.context = context;
        this.userLoginInfos = userLoginInfos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return userLoginInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return userLoginInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so the ids of later rows shift down after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Recycled rows are reused as they are, and only a null convertView costs an inflate; the
        // layout and view ids are looked up by name through MResource.
        if (convertView == null)

        {
            convertView = inflater.inflate(MResource.getIdByName(context,
                    "layout", "valnonor_pw_list_item"), null);
        }

        TextView tvUsername = (TextView) convertView.findViewById(MResource
                .getIdByName(context, "id", "tv_username"));

        iv_delete = (ImageView) convertView.findViewById(MResource.getIdByName(context,
                "id", "ib_delete"));

        // A new listener is set on every bind, so a recycled row's button always targets the
        // position that row currently shows.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is removed first, by username, and then the list entry;
                // notifyDataSetChanged rebinds the visible rows so their captured positions match
                // the shorter list.
                UserLoginInfoDao.getInstance(context).deleteUserLoginByName(userLoginInfos.get(position).username);

                userLoginInfos.remove(position);
                notifyDataSetChanged();
            }
        });
        tvUsername.setText(userLoginInfos.get(position).username);

        return convertView;
    }

}
