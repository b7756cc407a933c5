/*
 * Draws a vertical index of the letters A to Z and '#', highlights one entry, and links it both
 * ways with a friends ListView whose adapter is a MyFriendAdapter wrapped in a
 * HeaderViewListAdapter. Touching or dragging picks the letter under the finger and scrolls the
 * list to that letter's section. Scrolling the list highlights the pinyin initial of the first
 * visible friend's name. Both directions meet in currentItem, which onDraw reads; setListView must
 * be called before touch input because onTouch uses the list.
 */
package com.ralsazo.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralsazo.chat.adapter.MyFriendAdapter;
import com.ralsazo.chat.model.Friend;
import com.ralsazo.chat.utils.PingYinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边栏
 */
@SuppressLint("DefaultLocale")
public class SideBar extends View implements View.OnTouchListener{
	/**
	 * ARGB colours: every letter uses unSelectColor except the one at currentItem, which gets
	 * selectColor.
	 */
	private int unSelectColor = 0xff858c94;
	private int selectColor = 0xffff0000;
	/**
	 * Index into letters of the highlighted entry, set by touch and by list scrolling;
	 * setFirstCurItem can make it -1, and then no letter is highlighted.
	 */
	private int currentItem;
	Context context;
	private List<Character> letters;
	/**
	 * Set only by setListView, and onTouch dereferences it.
	 */
	private ListView listView;
	
	public SideBar(Context context) {
		this(context, null);
	}
	
	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
    private void init(){
    	// 27 slots, A to Z then '#'; the same order is used for drawing and for mapping touch
    	// positions.
    	letters = toList(new char[] {
				'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#'
		});
    	//设置触摸事件
    	setOnTouchListener(this);
    }
    
    @SuppressLint("DrawAllocation") protected void onDraw(Canvas canvas) {
    	// 指定画笔字体大小
		Paint p = new Paint();
		p.setTextSize(26f);
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.CENTER);
		float widthCenter = getMeasuredWidth() / 2;
		// Each letter gets an equal slot, divided in int before widening: 540 px / 27 = 20, and
		// each baseline sits at the bottom of its slot (A at 20, B at 40).
		float height = getMeasuredHeight() / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			if (currentItem == i)
				p.setColor(selectColor);
			else
				p.setColor(unSelectColor);
			canvas.drawText(String.valueOf(letters.get(i)), widthCenter, height * (i + 1), p);
		}
	}
    
    public boolean onTouch(View v, MotionEvent even) {
    	switch (even.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    	case MotionEvent.ACTION_MOVE:
    		int y = (int) even.getY();
    		// Uses the same int slot height as onDraw: on a 540 px bar, y = 105 gives 105 / 20 =
    		// 5, which is 'F'. Positions past either end are clamped below.
    		currentItem = y / (getMeasuredHeight() / letters.size());
    		if (currentItem >= letters.size())
    			currentItem = letters.size() - 1;
    		else if (currentItem < 0)
    			currentItem = 0;
    		// The background is grey while the finger is down, and ACTION_UP makes it transparent
    		// again.
    		setBackgroundColor(Color.rgb(187, 187, 187));
    		
    		if(listView.getAdapter() instanceof HeaderViewListAdapter){
    			HeaderViewListAdapter hListAdapter = (HeaderViewListAdapter) listView.getAdapter();
    			MyFriendAdapter friendAdapter = (MyFriendAdapter) hListAdapter.getWrappedAdapter();
    			// -1 means no friend falls under this letter, and the list stays where it is.
    			// Header views shift list positions, so the header count is added.
    			final int listIndex = friendAdapter.getSectionForPosition(letters.get(currentItem));
    			if (listIndex != -1) {
    				listView.setSelection(listIndex + listView.getHeaderViewsCount());
    			}
    			invalidate();
    		}
    		break;
    	case MotionEvent.ACTION_UP:
    		setBackgroundColor(Color.TRANSPARENT);
    		break;
    	}
    	// The event is always consumed, so the bar keeps receiving MOVE and UP.
    	return true;
    }
    
    
    public void setFirstCurItem(String firstZm){
    	if(TextUtils.isEmpty(firstZm)){
    		currentItem = 0;
    	}else{
    		// Only the first character counts; an empty or null string selects 'A'.
    		currentItem = letters.indexOf(firstZm.charAt(0));
    	}
		invalidate();
    }
    
    
    
    @SuppressLint("DefaultLocale")
	public void setListView(final ListView listView) {
		this.listView = listView;
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try {
					if(listView.getAdapter() instanceof HeaderViewListAdapter){
						HeaderViewListAdapter hListAdapter = (HeaderViewListAdapter) listView.getAdapter();
						MyFriendAdapter lAdapter = (MyFriendAdapter) hListAdapter.getWrappedAdapter();
						if(firstVisibleItem != 0){
							Friend friend = lAdapter.getFriends().get(firstVisibleItem - listView.getHeaderViewsCount());
							String firstZm = PingYinUtil.getPingYin(friend.getName()).toUpperCase();
							setFirstCurItem(firstZm);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    private List<Character> toList(char[] letters){
    	// Returns null for a null or empty array; otherwise it returns one boxed Character per
    	// char, in order.
    	List<Character> letterList = null;
    	if(null != letters && letters.length>=1){
    		letterList = new ArrayList<Character>();
    		for(char letter : letters){
    			letterList.add(letter);
    		}
    	}
    	return letterList;
    }
}
