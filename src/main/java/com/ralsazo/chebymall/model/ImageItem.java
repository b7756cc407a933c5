/*
 * Serializable record of one image's id, thumbnail and source paths, plus a selection flag
 * starting false; the fixed serialVersionUID pins its serialized form.
 */
package com.ralsazo.chebymall.model;

import java.io.Serializable;

/** 
 * 图片项，里面包含了所选图片的缩略图和原图的地址，以及是否被选择状态
 *  
 */  
public class ImageItem implements Serializable {  
    private static final long serialVersionUID = -7188270558443739436L;  
    public String imageId;  
    public String thumbnailPath;  
    public String sourcePath;  
    public boolean isSelected =false; 
    public void setIsSelected(boolean isSelected) {  
        this.isSelected = isSelected;  
    }
   
}
