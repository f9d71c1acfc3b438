/*
 * Binds a list of MsgListItemBean to rows inflated from valnonor_item_message, resolving layout
 * and view ids by name at bind time. The adapter keeps the list it is given, so the caller's list
 * and the adapter's rows are one object, and reData empties both. Each bind sets the row's text
 * and its read-dependent colours. It also sets fresh click handlers that report the row's position
 * to the optional OnItemClickListener.
 */
package com.valnonor.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnonor.sdk.domain.MsgListItemBean;
import com.valnonor.sdk.util.DateTimeUtil;
import com.valnonor.sdk.util.MResource;

import java.util.List;

/**
 * 消息中心列表：每行显示标题、时间和已读状态，点击与长按交给 OnItemClickListener
 */
public class LTRVMessageAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);

        void onItemLongClick(View itemView, int position);
    }

    /**
     * The caller's list itself; changes made to it show only after notifyDataSetChanged.
     */
    private List<MsgListItemBean> mList;
    private Context context;
    private OnItemClickListener listener;

    public LTRVMessageAdapter(List<MsgListItemBean> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 清空列表并立即通知，刷新期间列表与数据保持一致
     */
    public void reData() {
        // Also empties the caller's list, since it is the same object.
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay attached to an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every text, colour and handler is set again below,
        // so nothing from the previous item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    MResource.getIdByName(context, "layout", "valnonor_item_message"), parent, false);
        }
        TextView title = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_msg_title"));
        TextView time = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_msg_time"));
        TextView read = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tv_msg_read"));

        MsgListItemBean item = mList.get(position);
        // Only 1 counts as read; any other value shows as unread.
        boolean isRead = item.getIsRead() == 1;
        title.setText(item.getTitle());
        title.setTextColor(isRead ? Color.parseColor("#999999") : Color.parseColor("#333333"));
        // The time text is passed to DateTimeUtil.timeStamp2Date and shown to the minute.
        time.setText(DateTimeUtil.timeStamp2Date(item.getTime(), "yyyy-MM-dd HH:mm"));
        read.setText(isRead ? "已读" : "未读");
        read.setTextColor(isRead ? Color.parseColor("#999999") : Color.parseColor("#E04F3F"));

        // New handlers on every bind capture this call's position and replace those of the item
        // the row showed before. With no listener set, clicks are ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, position);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.onItemLongClick(v, position);
                // Returning true consumes the long press, so the click handler does not also fire.
                return true;
            }
        });
        return convertView;
    }
}
