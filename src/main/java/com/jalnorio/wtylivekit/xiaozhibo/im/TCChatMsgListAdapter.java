/*
 * Shows a caller-owned list of chat entries as white, shadowed TextViews, one per entry. The list
 * is kept by reference, so after a caller changes it the adapter must be notified before the view
 * shows the change.
 */
package com.jalnorio.wtylivekit.xiaozhibo.im;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.wtylivekit.xiaozhibo.common.utils.ExpressionUtil;

import java.util.List;

/**
 * 聊天列表：每条消息一行 "发送者 内容"，表情标签显示为图片
 */
public class TCChatMsgListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<TCChatEntity> mList;

    public TCChatMsgListAdapter(Context context, List<TCChatEntity> list) {
        mContext = context;
        mList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView can be cast because this adapter only ever creates TextViews; the color and
        // shadow are set once, when a row is first built.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setTextColor(Color.WHITE);
            tv.setShadowLayer(2, 1, 1, Color.BLACK);
        }
        TCChatEntity entity = mList.get(position);
        // The name and the content are joined by a space and trimmed, so an empty sender with "hi"
        // shows just "hi". A null field prints as "null". ExpressionUtil then turns expression
        // tags into images.
        tv.setText(ExpressionUtil.getExpressionString(mContext, (entity.getSenderName() + " " + entity.getContent()).trim()));
        return tv;
    }
}
