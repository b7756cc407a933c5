/*
 * Holds one split-order record as text fields, and checks with the server whether an order has
 * been split. The constructor fills five fields; the rest stay null until their setters run.
 * getSplitState builds a request from the stored customer ID, token and order numbers and posts
 * it. The result comes back through ICallBackState: onSucess gets the "response" object when
 * status is "0", and onError gets the description otherwise. A network failure only shows a toast.
 */
package com.ralsazo.chebymall.model;

import android.content.Context;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 假订单
 */
public class DummyOrder {
    String serialNumber;//  流水号
    /**
     * These fields have no constructor parameter and are null until their setters are called.
     */
    String currentRealSign;
    String dummyOrderNum;
    String dummyOrderSum;
    String notes;
    String paidOrderSum;
    String payPlatform;
    String createTime;
    String payTime;
    String refundStatus;
    String refundSum;
    String refundTime;
    String surplusOrderSum;

    /**
     * 订单拆分 model
     *
     * @param serialNumber    流水号
     * @param createTime      创建时间
     * @param dummyOrderSum   订单金额
     * @param payPlatform     支付方式
     * @param surplusOrderSum 剩余主单金额
     */
    public DummyOrder(String serialNumber, String createTime, String dummyOrderSum, String payPlatform, String surplusOrderSum) {
        this.serialNumber = serialNumber;
        this.createTime = createTime;
        this.dummyOrderSum = dummyOrderSum;
        this.payPlatform = payPlatform;
        this.surplusOrderSum = surplusOrderSum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCurrentRealSign() {
        return currentRealSign;
    }

    public void setCurrentRealSign(String currentRealSign) {
        this.currentRealSign = currentRealSign;
    }

    public String getDummyOrderNum() {
        return dummyOrderNum;
    }

    public void setDummyOrderNum(String dummyOrderNum) {
        this.dummyOrderNum = dummyOrderNum;
    }

    public String getDummyOrderSum() {
        return dummyOrderSum;
    }

    public void setDummyOrderSum(String dummyOrderSum) {
        this.dummyOrderSum = dummyOrderSum;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getPaidOrderSum() {
        return paidOrderSum;
    }

    public void setPaidOrderSum(String paidOrderSum) {
        this.paidOrderSum = paidOrderSum;
    }

    public String getpayPlatform() {
        return payPlatform;
    }

    public void setpayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(String refundSum) {
        this.refundSum = refundSum;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSurplusOrderSum() {
        return surplusOrderSum;
    }

    public void setSurplusOrderSum(String surplusOrderSum) {
        this.surplusOrderSum = surplusOrderSum;
    }

    @Override
    public String toString() {
        // Prints only the five constructor fields, so values added later through setters do not
        // show up here.
        return "DummyOrder{" +
                "serialNumber='" + serialNumber +
                ", createTime='" + createTime +
                ", dummyOrderSum='" + dummyOrderSum +
                ", payPlatform='" + payPlatform +
                ", surplusOrderSum='" + surplusOrderSum +
                '}';
    }

    /**
     * 判断该订单是否拆分
     * @param context  上下文
     * @param orderNum 订单号
     * @param order_num 原订单号
     * @param paystatus 订单状态
     */
    public static void getSplitState(Context context, String  orderNum,String order_num,String paystatus, final ICallBackState callBack) {
        RequestParams params = new RequestParams();
        params.addParameter("oauthId", SystemUtil.getCustomerID(context));
        params.addParameter("oauth_token", SystemUtil.getOauthToken(context));
        params.addParameter("ordernum", orderNum);
        params.addParameter("paystatus", paystatus);
        // Only when paystatus is "0" is the original order number sent as well.
        if (paystatus.equals("0")) {
            params.addParameter("onrdernumfinal", order_num);
        }
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(context, "http://ios.mobile.shop.example/appCart/AppShopCart!dummyOrderVarify", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    LogUtils.i("判断订单拆分状态",response.toString());
                    // Because optString turns numbers into text, a numeric status of 0 also passes
                    // this check.
                    if ("0".equals(response.optString("status"))) {
                        // getJSONObject throws when "response" is missing; the catch below logs
                        // it, and no callback method runs.
                        callBack.onSucess(response.getJSONObject("response"));
                    }else {
                        callBack.onError(response.optString("description"));
                    }


                } catch (Exception e) {
                    LogUtils.i("Exception", e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                StringUtil.showToast(context, "网络请求超时");
            }
        });
    }

    /**
     * Callers receive the reply object on success, or the server's description text on a non-zero
     * status.
     */
    public interface ICallBackState{
        void onSucess(JSONObject response);
        void onError(String description);
    }

}
