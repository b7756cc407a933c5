/*
 * List adapter that shows QuestionForList items, one row per list entry, in the
 * consult_question_list_new layout. Rows are recycled. A new row is inflated only when no old view
 * is offered, and its four text views are cached in a ViewHolder stored as the view's tag. Each
 * getView call then fills those views from the item at that position.
 */
package com.ralsazo.consult.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.QuestionForList;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    private List<QuestionForList> mQuestionForList;
    private Context context;

    public QuestionListAdapter(Context context,
            List<QuestionForList> questionList) {
        super();
        // The caller's list is kept by reference, so adding to it and calling notifyDataSetChanged
        // changes what the list shows.
        this.mQuestionForList = questionList;
        this.context = context;

    }

    @Override
    public int getCount() {
        return mQuestionForList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionForList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow row order rather than item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionForList mQuestion = mQuestionForList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflate the view from the layout resource
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.consult_question_list_new, null);
            // Set up the ViewHolder
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.tv_question_title);
            viewHolder.brandSeries = (TextView) convertView
                    .findViewById(R.id.tv_car_band_and_series);
            viewHolder.username = (TextView) convertView
                    .findViewById(R.id.tv_question_username);
            viewHolder.answer_count = (TextView) convertView
                    .findViewById(R.id.tv_answer_count);
            convertView.setTag(viewHolder);

        } else {
            // A recycled row already carries its holder in the tag, so the findViewById lookups
            // are not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(mQuestion.getTitle());

        // Brand and series are joined by two spaces, so "A" and "B" show as "A  B".
        viewHolder.brandSeries.setText(mQuestion.getCarbandname() + "  "
                + mQuestion.getCarseriesname());
        viewHolder.username.setText(mQuestion.getUsername());
        // The count gets a fixed suffix, so a count of 3 shows as "3回答".
        viewHolder.answer_count.setText(mQuestion.getAnswer_count() + "回答");

        return convertView;
    }

    static final class ViewHolder {
        TextView title;
        TextView brandSeries;
        TextView username;
        TextView answer_count;
    }
}
