package com.ralsazo.yangche.ui.view.wheel;

public interface WheelAdapter {
    /**
     * 获取元素集合的大小
     * @return 数据集合的大小
     */
    public int getItemsCount();
    
    /**
     * 获取字符串
     * @param index 元素索引值
     * @return wheel对应的字符串
     */
    public String getItem(int index);
    
    /**
     * 获得字符串的最大长度
     */
    public int getMaximumLength();
}
