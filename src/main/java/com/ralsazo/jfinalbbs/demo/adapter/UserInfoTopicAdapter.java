/*
 * Shows the topics of a user's profile list, one row per Topic with title, time and reply count,
 * and reuses recycled rows through a holder tagged on the view.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * @说明 在联系人信息我的论坛帖子
 */
public class UserInfoTopicAdapter extends BaseAdapter {

    private Context context;
    private List<Topic> topics;
    BitmapUtils bitmapUtils;

    /**
     * The topic list is kept by reference, so getCount and getView read whatever the caller's list
     * holds at that moment.
     */
    public UserInfoTopicAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;

        // Inflates and looks up the three text views only for a fresh view; a recycled view brings
        // its holder in the tag.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.f_item_mywritetopic, null);
            holder = new viewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_itemtopic);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime_itemtopic);
            holder.tvReplayCount = (TextView) convertView.findViewById(R.id.tvReplayCount_itemtopic);

            convertView.setTag(holder);
        }
        holder = (viewHolder) convertView.getTag();

        Topic topic = topics.get(position);
        holder.tvTitle.setText(topic.getTitle());
        holder.tvTime.setText(topic.getIn_time());
        // The count is turned into text with a reply-count suffix; for example 3 gives "3 回帖".
        holder.tvReplayCount.setText(topic.getReply_count()+" 回帖");

        return convertView;
    }

    class viewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvReplayCount;
    }
}
