package com.ralsazo.consult.javabean;

import java.util.List;

/**
 * 图片文件夹的实体类
 * 
 * */
public class ImageBucket {  
	/**
	 * 图片文件夹中图片的个数
	 * */
    public int count = 0;  
    /**
     * 文件夹的名称
     * */
    public String bucketName;  
    /**
     * 是否被选中
     * */
    public boolean selected = false;
    /**
     * 文件夹中的图片
     * */
    public List<ImageItem> imageList;  
}
