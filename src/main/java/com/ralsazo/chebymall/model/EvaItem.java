/*
 * Holds one product review: the reviewer's nickname, the date, the text, an image id and an int
 * grade. The constructor sets all five, and each has a plain getter and setter. The date and image
 * id are kept as text and are not parsed or checked.
 */
package com.ralsazo.chebymall.model;

public class EvaItem {
    String nickName;//用户昵称
    String evaluateDate;//评价日期
    String evaluateContent;//评价内容
    String imageId;//评论图片id
    /**
     * A plain int, so no range is enforced; any value passed to the constructor or the setter is
     * stored.
     */
    int evaluateGrade;//评分

    /**
     * Takes all five values, and no other constructor is declared, so every review starts fully
     * filled.
     */
    public EvaItem(String nickName, String evaluateDate, String evaluateContent, String imageId, int evaluateGrade) {
        this.nickName = nickName;
        this.evaluateDate = evaluateDate;
        this.evaluateContent = evaluateContent;
        this.imageId = imageId;
        this.evaluateGrade = evaluateGrade;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEvaluateDate() {
        return evaluateDate;
    }

    public void setEvaluateDate(String evaluateDate) {
        this.evaluateDate = evaluateDate;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getEvaluateGrade() {
        return evaluateGrade;
    }

    public void setEvaluateGrade(int evaluateGrade) {
        this.evaluateGrade = evaluateGrade;
    }
}
