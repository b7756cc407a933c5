/*
 * Mutable bean carrying share data: an image, a URL to open, and the title, content and URL used
 * when sharing. Implementing Serializable lets it be passed whole through Java serialization, such
 * as an Intent or Bundle extra.
 */
package com.ralsazo.chebymall.model;

import java.io.Serializable;

public class ShareModel implements Serializable {
    String image;
    String openUrl;
    String shareTitle, shareContent, shareUrl;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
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

    /**
     * All five fields are set from arguments with no checks, so any may be null; the setters can
     * replace them later.
     */
    public ShareModel(String image, String openUrl, String shareTitle, String shareContent, String shareUrl) {
        this.image = image;
        this.openUrl = openUrl;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;

    }

    @Override
    public String toString() {
        // Builds one line naming each of the five fields with its value, in declaration order.
        return "ShareModel{" +
                "image='" + image +
                ", openUrl='" + openUrl +
                ", shareTitle='" + shareTitle +
                ", shareContent='" + shareContent +
                ", shareUrl='" + shareUrl +
                '}';
    }
}
