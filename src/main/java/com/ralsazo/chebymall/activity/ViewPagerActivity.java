package com.ralsazo.chebymall.activity;

import com.ralsazo.consult.activity.BigImagesActivity;

/**
 * 查看大图（extras "urls" String[]、"position" int）。商城、论坛和评价用这个名字打开，
 * 看图的工作由咨询模块的 BigImagesActivity 完成。
 */
public class ViewPagerActivity extends BigImagesActivity {
}
