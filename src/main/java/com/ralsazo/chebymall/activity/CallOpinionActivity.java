/*
 * Loads customer-service contacts from the server once in onCreate and fills two lists, phone
 * numbers and mail addresses. Both lists use one inner adapter over a JSONArray of strings, and
 * its tag picks the icon for each row. A non-zero status or a failed request leaves both lists
 * without adapters.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallOpinionActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;
    private ListView telList, mailList;
    private JSONArray telArray, mailArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_opinion_call);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("联系客服");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        telList = (ListView) findViewById(R.id.list_tel);
        mailList = (ListView) findViewById(R.id.list_mail);
        initData();
    }

    public void initData() {
        HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
        // The request sends no parameters; the contact data is taken from the "response" object of
        // the reply.
        request.sendGETRequest(this, "http://ios.mobile.shop.example/index-getCustServiceContact", null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("status") == 0) {
                    telArray = jsonObject.optJSONObject("response").optJSONArray("phoneList");
                    mailArray = jsonObject.optJSONObject("response").optJSONArray("mailList");
                    // A missing or empty array leaves that list without an adapter, so it shows no
                    // rows.
                    if (telArray != null && telArray.length() > 0) {
                        telList.setAdapter(new CallOpinionAdapter(telArray, 0));
                    }
                    if (mailArray != null && mailArray.length() > 0) {
                        mailList.setAdapter(new CallOpinionAdapter(mailArray, 1));
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Wraps one JSONArray of plain strings; tag 0 means phone entries and any other value means
     * mail entries.
     */
    private class CallOpinionAdapter extends BaseAdapter {
        private JSONArray array;
        private int tag;

        private CallOpinionAdapter(JSONArray array, int tag) {
            this.array = array;
            this.tag = tag;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            // Items are read as strings, the same text getView shows.
            return array.optString(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, as the array has no ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; icon and text are set on every call, so a reused row never
            // keeps the old entry.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_callopinion, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_ico);
            TextView textView = (TextView) convertView.findViewById(R.id.item_text);
            // Only tag 0 gets the phone icon; every other tag gets the mail icon.
            if (tag == 0) {
                imageView.setImageResource(R.mipmap.tel_ico);
            } else {
                imageView.setImageResource(R.mipmap.email_ico);
            }
            textView.setText(array.optString(position));
            return convertView;
        }
    }
}
