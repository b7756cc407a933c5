/*
 * One album image with its id, thumbnail and source paths and a selection flag that starts false.
 */
package com.ralsazo.consult.javabean;

import java.io.Serializable;

/**
 * 相册的图片
 * 
 * */
public class ImageItem implements Serializable {
  
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;	// 相册图片ID
	public String thumbnailPath; // 缩略图路径
	public String sourcePath;	// 图片的源文件路径
	public boolean isSelected = false;	//是否被选中

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
