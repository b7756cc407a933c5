/*
 * Holds the view references for one row of a list adapter: an avatar image, name, description,
 * type and two text views named ok and no.
 */
package com.ralsazo.chat.view;

import android.widget.TextView;

import com.ralsazo.dataprocess.view.CircleImageView;

public class NotFriendsAdapterViewHolder{
	 public CircleImageView icon;    
     public TextView       name;    
     public TextView       desc; 
	  
     public TextView       type; 
     public TextView       ok; 
     public TextView       no; 
}
