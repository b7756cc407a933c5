package com.ralsazo.consult.process;

import android.app.Activity;

import com.ralsazo.consult.parse.ConsultantUserInfoDetailObjectParser;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.dataprocess.process.DataProcess;
import com.ralsazo.dataprocess.type.HttpRequestType;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户或机构详情
 * 	首先判断是否网络状充允许操作
 * 	假如网路允许，则创建数据拉取器和解析器
 */
@SuppressWarnings("all")
public class ConsultantUserInfoDetailProcess
	extends DataProcess {
	private static final HttpRequestType type = HttpRequestType.GET;
	private List<NameValuePair> nameValuePairs;
	private Activity activity;

	// 根据用户身份请求个人信息还是机构信息
	private String url;
	/**
	 * Here type is the int parameter, hiding the GET field. Type 0 asks for user detail keyed by
	 * userId, and type 1 for 机构 info keyed by mc_id. Other values add no id and leave url
	 * null. The caller's list is changed in place.
	 */
	public ConsultantUserInfoDetailProcess(Activity activity, List<NameValuePair> nameValuePairs, int type, int id) {
		this.activity = activity;
		if (type == 0) {
			url = "http://api.carcare.example:8080/yangche3/service/customer/private/user_info_detail";
			nameValuePairs.add(new BasicNameValuePair("userId", id + ""));
		} else if (type == 1) {
			url = "http://api.carcare.example:8080/yangche3/service/customer/private/get_mech_info";
			nameValuePairs.add(new BasicNameValuePair("mc_id", id + ""));
		}
		// user_type is appended for every type value, after any id pair.
		nameValuePairs.add(new BasicNameValuePair("user_type", type + ""));
		this.nameValuePairs = nameValuePairs;
	}
	@Override
	public void createFetcherAndParser() {
		if (isNetworkAvailable(activity)) {
			fetcher = new JsonObjectVolleyNetworkDataFetcher(
				activity, url, type, nameValuePairs);
			parser = new ConsultantUserInfoDetailObjectParser();
		}
	}
}
