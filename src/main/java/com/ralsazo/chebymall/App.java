package com.ralsazo.chebymall;

import android.app.Activity;

import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 商城的Application
 */
public class App extends AppAplication {
	/** 选车、租用流程中打开的页面, 完成后一起关闭 */
	public static List<Activity> list = new ArrayList<Activity>();
	/** 打开的商品详情页 */
	public static Stack<Activity> DETAILSTACK = new Stack<Activity>();
}
