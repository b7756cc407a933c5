/*
 * Lists the topics of the module passed in the Intent, loading pages through TopicListDataProcess
 * and a DataProcessHandler callback. onCreate must read the module before setViews, which shows
 * its name, and before the first request, which uses its tab. Each successful non-empty page is
 * appended to the topics list given to the adapter, with page 1 replacing it, and then p advances.
 * A 200 result with data from the new-topic screen (request 102) reloads from page 1, and tapping
 * a row opens the detail screen for that topic's id.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.jfinalbbs.api.entity.Module;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.entity.TopicList;
import com.ralsazo.jfinalbbs.api.process.TopicListDataProcess;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.TopicAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取主题列表DEMO
 */
public class TopicListActivity extends BaseActivity {

	Module module;
	ImageView ivReturn,ivNewTopic,ivNoData;
	TextView tvName;
	CustomListView lvTopicList;
	TopicAdapter adapter;
	/**
	 * Records whether the last successful page held topics (true) or was empty (false).
	 */
	boolean isLoadData;
	TopicList topicList;
	/**
	 * Set true at the start of each request and false in its finally block.
	 */
	boolean isLoading = true;
	int p = 1;
	/**
	 * Ten topics per page are requested; p starts at 1 and grows by one for each non-empty page.
	 */
	int size = 10;
	List<Topic> topics = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_topic_list);
		module = (Module)getIntent().getSerializableExtra("module");
		
		setViews();
		setListensr();
		
		Tools.showProgressDialog(this, "卖命加载中", true);
		requestTopicsData();
	}

	private void setListensr() {
		ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivNewTopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicListActivity.this,NewTopicActivity.class);
				intent.putExtra("module", module);
				// onActivityResult matches request code 102 to reload the list after a new topic.
				startActivityForResult(intent, 102);
			}
		});

		lvTopicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is ignored and later rows map to topics[position-1]; e.g. tapping position
				// 3 opens topics.get(2).
				if(position == 0){
					return;
				}
				Topic topic = topics.get(position-1);
				Intent intent = new Intent(TopicListActivity.this,TopicDetialActivity.class);
				intent.putExtra("tid", topic.getId());
				startActivity(intent);
			}
		});
	}

	private void setViews() {
		tvName = (TextView)findViewById(R.id.textview);
		tvName.setText(module.getName());
		
		ivReturn = (ImageView)findViewById(R.id.ivReturn_mynotification);
		ivNewTopic = (ImageView)findViewById(R.id.ivNewTopic_topiclist);
		
		lvTopicList = (CustomListView)findViewById(R.id.lvTopicList_topiclist);
		//设置divider为灰色并且高度为1
		lvTopicList.setDivider(new ColorDrawable(Color.GRAY)); 
		lvTopicList.setDividerHeight(1);
		adapter = new TopicAdapter(TopicListActivity.this,topics,new ArrayList<String>());
		lvTopicList.setAdapter(adapter);
		
		ivNoData = (ImageView)findViewById(R.id.ivNoData_topiclist);
	}


	/**
	 * 主题列表的数据请求
	 */
	private void requestTopicsData() {
		isLoading = true;
		// A new process is built for each request because the page number is fixed into it when it
		// is constructed.
		DataProcess topicListProcess = new TopicListDataProcess(this, p, module.getTab(), size);
		try {
			topicListProcess.processDataWithHandler(new DataProcessHandler() {

				@Override
				public void process(Object obj , int code) {
					// Only code 200 touches the list; any other code just closes the dialog.
					if(code == 200){
						topicList = (TopicList)obj;
						List<Topic> list = topicList.getList();
						// An empty first page means the module has no topics, so a toast shows and
						// the no-data image replaces the list. An empty later page leaves the list
						// as it is and does not advance p.
						if(list.size() == 0){
							if(p == 1){
								Toast.makeText(TopicListActivity.this, "该模块还没有人发帖!", Toast.LENGTH_SHORT).show();
								lvTopicList.setVisibility(View.GONE);
								ivNoData.setVisibility(View.VISIBLE);
							}
							isLoadData = false;
						}else{
							lvTopicList.setVisibility(View.VISIBLE);
							ivNoData.setVisibility(View.GONE);
							if(p == 1){
								topics.clear();
							}
							for (int i = 0; i < list.size(); i++) {
									topics.add(list.get(i));
							}
							isLoadData = true;
							adapter.notifyDataSetChanged();
							// p advances only for non-empty pages, so it is 3 after two pages have
							// loaded.
							p++;
						}
					}

					// Runs for every code, so the dialog shown in onCreate closes whether or not
					// data arrived.
					Tools.closeProgressDialog();
				}
			});
		} catch (Exception e) {
			Tools.closeProgressDialog();
			LogUtils.i("TopicListActivity", "测试获取主题列表异常", e);
		}finally{
			isLoading = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 102 && resultCode == 200){
			// A 200 result without Intent data is ignored; otherwise the list reloads from page 1.
			if(data == null){
				return;
			}
			refresh();
		}
	}

	private void refresh() {
		p = 1;
		requestTopicsData();
	}
}
