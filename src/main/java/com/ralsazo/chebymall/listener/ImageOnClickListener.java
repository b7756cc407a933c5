/*
 * Opens ViewPagerActivity when a view is clicked, passing this listener's position and the whole
 * urls array as the "position" and "urls" extras; each listener carries its own index.
 */
package com.ralsazo.chebymall.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralsazo.chebymall.activity.ViewPagerActivity;
import com.ralsazo.dataprocess.LogUtils;

public class ImageOnClickListener implements View.OnClickListener{
    int position;
    Context context;
    String[] urls;
    public ImageOnClickListener(int position,Context context,String[] urls){
        this.position=position;
        this.context=context;
        this.urls=urls;
    }
    @Override
    public void onClick(View v) {
        LogUtils.i("position",position+"");
        Intent i=new Intent(context, ViewPagerActivity.class);
        i.putExtra("position",position);
        i.putExtra("urls",urls);
        context.startActivity(i);
    }
}
