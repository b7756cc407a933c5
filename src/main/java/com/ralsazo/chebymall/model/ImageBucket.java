/*
 * Named group of ImageItem entries with a count and selection flag.
 */
package com.ralsazo.chebymall.model;

import java.util.List;

public class ImageBucket {  
    public int count = 0;  
    public String bucketName;  
    public boolean selected = false;
    public List<ImageItem> imageList;  
}
