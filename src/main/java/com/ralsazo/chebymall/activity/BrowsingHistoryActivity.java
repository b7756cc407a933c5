/*
 * Lists the locally stored browsing history. The list is reloaded from HistoryDao on every resume,
 * so it is current when the user comes back to this screen. A null or empty result shows the
 * no-data view, and clearHistory hides the list before deleting every stored entry.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.HistoryAdapter;
import com.ralsazo.chebymall.model.HistoryDao;

import java.util.List;

import org.json.JSONObject;

public class BrowsingHistoryActivity extends Activity {
	private List<JSONObject> history_list;
	private ListView listView;
	private HistoryDao historyDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browsinghistory);
		historyDao = new HistoryDao(this);
		listView = (ListView) findViewById(R.id.listview_history);
		findViewById(R.id.history_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.goto_main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MainActivity with the "source" extra set to "paymentResult".
				Intent intent = new Intent(BrowsingHistoryActivity.this, MainActivity.class);
					intent.putExtra("source", "paymentResult");
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		history_list = historyDao.getAll();
		// The adapter is rebuilt from a fresh list on each resume rather than refreshed.
		if (history_list != null && history_list.size() > 0) {
			findViewById(R.id.no_data_history).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			HistoryAdapter adapter = new HistoryAdapter(this, history_list);
			listView.setAdapter(adapter);
		} else {
			findViewById(R.id.no_data_history).setVisibility(View.VISIBLE);
		}
	}

	public void clearHistory(View v) {
		// The view is switched to the empty state first; the list is not rebuilt until the next
		// resume.
		listView.setVisibility(View.GONE);
		findViewById(R.id.no_data_history).setVisibility(View.VISIBLE);
		historyDao.deleteAll();
	}

}
