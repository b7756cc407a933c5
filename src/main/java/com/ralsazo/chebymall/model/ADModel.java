/*
 * Holds one advertisement record as plain text values: twelve public String fields, a getter and
 * setter for each, and twelve public constants holding string key names. Callers may use the
 * fields directly or go through the accessors; both read and write the same field. This class
 * never reads its own key constants.
 */
package com.ralsazo.chebymall.model;

/**
 * 广告model
 */

public class ADModel {
    /**
     * The twelve constants pair with the twelve fields by name only; nothing here ties a key to a
     * field, so renaming one does not change the other.
     */
    public static final String ID = "ad_id";
    public static final String USERAGENT = "ad_useragent";
    public static final String SHAREURL = "ad_shareurl";
    public static final String DEL_FLAG = "ad_defflad";
    public static final String AD_TYPE = "ad_type";
    public static final String APP_FLAG = "ad_appflag";
    public static final String PRODUCT_ID = "ad_productid";
    public static final String ISOPENOUTSIDE = "ad_outside";
    public static final String WEB_URL = "ad_web";
    public static final String PIC_URL = "ad_img";
    public static final String THEME = "ad_theme";
    public static final String SHARECONTENT = "ad_sharecontent";
    /**
     * Fields are public and start as null, so a getter returns null for anything never set.
     */
    public String id;
    public String userAgent;
    public String shareUrl;
    /**
     * Flag, type and id values are all kept as String, so callers compare them as text rather than
     * as numbers or booleans.
     */
    public String del_flag;
    public String ad_type;
    public String app_flag;
    public String product_id;
    /**
     * Held as text, not boolean; the setter stores whatever string it is given without checking
     * it.
     */
    public String isOpenOutside;
    public String web_url;
    public String pic_url;
    public String theme;
    public String shareContent;

    /**
     * The getters and setters below pass values straight through with no conversion or validation.
     */
    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getApp_flag() {
        return app_flag;
    }

    public void setApp_flag(String app_flag) {
        this.app_flag = app_flag;
    }

    public String getDel_flag() {
        return del_flag;
    }

    public void setDel_flag(String del_flag) {
        this.del_flag = del_flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsOpenOutside() {
        return isOpenOutside;
    }

    public void setIsOpenOutside(String isOpenOutside) {
        this.isOpenOutside = isOpenOutside;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
