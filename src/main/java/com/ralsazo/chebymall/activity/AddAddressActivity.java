/*
 * Lets the user create a shipping address or edit an existing one, then sends the form as a GET
 * request to one of two server endpoints. In edit mode, onCreate fills the form from
 * SystemUtil.getStoreAddress and fetches the street list for the stored district. In either mode,
 * a pick in the province/city/district picker sets the region codes and fetches the street list
 * again. Street names and codes live in two parallel lists, which are also serialized into the
 * "savetowm" preferences keyed by district code, so setTownList can restore them once the
 * in-memory lists have been cleared. The "完成" button clears the "saveinfo" preferences and calls
 * addShipAddr, which validates the form, merges the edited values into the snapshot fields and
 * submits them.
 */
package com.ralsazo.chebymall.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.optionpicker.OptionsPickerView;
import com.ralsazo.chebymall.util.AreaUtil;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增或编辑地址界面
 */
public class AddAddressActivity extends BaseActivity {

    private TextView titleMuddleText;//标题
    private Button backButton;//返回
    private Button rightButton;//完成
    private EditText name;//姓名
    private EditText phone;//手机号码
    private TextView area;//所在地区
    private TextView town;//所在街道
    private EditText detail;//详细地址
    /**
     * Province, city and district codes stay null in add mode until the picker reports a
     * selection; the street click listener relies on areaCode being null to refuse opening the
     * street dialog.
     */
    private Integer provinceCode;//省编码
    private Integer cityCode;//市编码
    private Integer areaCode;//区编码
    /**
     * Zero means no street chosen; addShipAddr leaves out the townid parameter while this is 0.
     */
    private Integer townCode = 0;//街道编码
    private String custid;//客户ID
    private OptionsPickerView pvOptions;//下方弹出的选择picker
    /**
     * Set once initAreaOptions has configured the picker, so later taps on the region only show it
     * instead of building it again.
     */
    private boolean pvOptionsEnable = false;//picker是否已经添加
    private ProgressDialog dialog;//加载dialog
    /**
     * Index i of this list and of townCodeList describe the same street; both are emptied after
     * each street pick in setTownList.
     */
    private List<String> townNameList = new ArrayList<String>();//街道名称
    private List<String> townCodeList = new ArrayList<String>();//对应编码
    SharedPreferences saveinfo;//地址信息
    SharedPreferences savetown;//存入街道的列表SharedPreferences
    /**
     * Six-digit district code from the picker, e.g. 110101, from which the province and city codes
     * are derived by integer division.
     */
    private int currentAreaCode;//当前选择省市区代码总值
    private String townName = "";//最终街道
    /**
     * Stays empty unless the picker is used, so addShipAddr reads emptiness as "region unchanged"
     * in edit mode and as "region missing" in add mode.
     */
    private String inputAddrArea = "";//最终选择的省市区名称，初始值为空
    private boolean  isUpdate = false;//是否在进行更新动作，否则就是新增
    /**
     * These snapshot fields hold the loaded values in edit mode; addShipAddr compares the form
     * against them and then overwrites them with what it sends.
     */
    private String shipName;//未更改之前的姓名
    private String phoneNum;//未更改之前的电话
    private String addrDetail;//未更改之前的详细地址
    private String oldTownName;//未更改之前的街道
    private String addrArea;// 未更改之前的区域
    private String addrId;//地址ID
    private String status;//状态
    /**
     * 入口方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_address);
        //添加地址
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("添加地址");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        //完成
        rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setText("完成");
        // The saveinfo preferences are cleared before validation runs, so they are emptied even
        // when addShipAddr returns early on a missing field.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除地址信息
                saveinfo = getSharedPreferences("saveinfo", MODE_PRIVATE);
                SharedPreferences.Editor edit = saveinfo.edit();
                edit.clear();
                edit.commit();
                addShipAddr();
            }
        });

        saveinfo = getSharedPreferences("saveinfo", MODE_PRIVATE);
        name = (EditText) findViewById(R.id.add_name);
        phone = (EditText) findViewById(R.id.add_phone);
        area = (TextView) findViewById(R.id.select_addr);
        detail = (EditText) findViewById(R.id.add_detail);
        //详细地址超出长度时提示
        detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Triggers once the text is 50 characters or more and again on every further
                // change; the text itself is not shortened.
                if (s.length() > 49) {
                    ToastCenterUtil.errorShowShort(AddAddressActivity.this.getApplicationContext(), "详细地址,不超过五十字!");
                }
            }
        });

        town = (TextView) findViewById(R.id.town);

        dialog = new ProgressDialog(this);

        //判断进入该界面的意图
        if (getIntent().hasExtra("index") && "editAddress".equals(getIntent().getStringExtra("index"))) {
            JSONObject jsonObject = SystemUtil.getStoreAddress(this);
            isUpdate = true;
            titleMuddleText.setText("编辑地址");
            // optInt yields 0 for a missing key, so in edit mode the codes are never null, and a
            // missing townid reads as "no street".
            provinceCode = jsonObject.optInt("provinceid");
            cityCode = jsonObject.optInt("cityid");
            areaCode =jsonObject.optInt("areaid");
            townCode = jsonObject.optInt("townid");

            shipName = jsonObject.optString("name");
            name.setText(shipName);
            name.requestFocus();

            phoneNum = jsonObject.optString("phone");
            phone.setText(phoneNum);

            // Province, city and district names are joined without separators, whereas the picker
            // shows them separated by two spaces.
            addrArea = jsonObject.optString("province") + jsonObject.optString("city") + jsonObject.optString("area");
            area.setText(addrArea);
            townName = jsonObject.optString("town");
            oldTownName = jsonObject.optString("town");
            town.setText(townName);
            addrDetail = jsonObject.optString("addressdetail");
            detail.setText(addrDetail);
            addrId = jsonObject.optString("id");
            areaCode = jsonObject.optInt ("areaid");
            status = jsonObject.optString("status");

            // Preloads the streets of the stored district so the street dialog has entries without
            // the user first choosing a region again.
            RequestParams params = new RequestParams();
            params.addParameter("areaCode", String.valueOf(areaCode));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            //发送请求并自动解析返回值
            httpUtils.sendGETRequest(this, "http://ios.mobile.mall.example/ipam-getIPAM", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject conesponse = jsonObject.optJSONObject("response");
                        JSONArray list = conesponse.optJSONArray("listForm");
                        townNameList.clear();
                        townCodeList.clear();
                        // An empty list from the server becomes the single entry "无" with code
                        // "0", which setTownList maps to an empty street and townCode 0.
                        if (list.length() == 0) {
                            townNameList.add(0, "无");
                            townCodeList.add(0, "0");
                        } else {
                            for (int i = 0; i < list.length(); i++) {
                                townNameList.add(i, list.optJSONObject(i).optString("name"));
                                townCodeList.add(i, list.optJSONObject(i).optString("code"));
                            }
                        }

                        // Both lists are cached under the district code, e.g. keys "110101" and
                        // "110101code", which is where setTownList looks for them.
                        savetown = getSharedPreferences("savetowm", MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = savetown.edit();
                        try {
                            //将街道名称列表和街道编码列表保存到本地
                            String liststr = SceneList2String(townNameList);
                            edit1.putString(String.valueOf(areaCode), liststr);
                            edit1.putString(String.valueOf(areaCode) + "code", SceneList2String(townCodeList));
                            edit1.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                }
            });
        }
        // Builds the picker up front so the first tap on the region field can show it directly.
        initAreaOptions();
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden first so it does not cover the bottom picker.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                if (pvOptionsEnable) {
                    pvOptions.show();
                } else {
                    initAreaOptions();
                }

            }
        });
        town.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only possible in add mode before any picker selection, since edit mode sets
                // areaCode from optInt.
                if (areaCode == null) {
                    ToastCenterUtil.warningShowShort(AddAddressActivity.this, "请先选择地区");
                    return;
                } else {
                    setTownList();
                }
            }
        });
    }

    /**
     * 新增或更新收货地址
     */
    public void addShipAddr() {
        //收货人姓名
        String inputName = name.getText().toString().trim();
        //收货人电话
        String inputPhone = phone.getText().toString().trim();
        //详细地址
        String inputAddrDetail = detail.getText().toString().trim();
        // The customer ID is read on every submit and sent as the custid parameter.
        custid= SystemUtil.getCustomerID(this);

        //新增地址的URL
        String url = "http://ios.mobile.mall.example/appAddr/AppAddr!addRecipientAddress";
        //上传的信息
        RequestParams params = new RequestParams();
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        //判断是否更新动作
        if (isUpdate) {
            params.addParameter("id", addrId);
            url = "http://ios.mobile.mall.example/appAddr/AppAddr!updateRecipientAddress";
            if ("".equals(inputName)) {
                ToastCenterUtil.warningShowShort(this, "请填写姓名");
                return;
            } else if ("".equals(inputPhone)) {
                ToastCenterUtil.warningShowShort(this, "请填写手机号");
                return;
            } else if (!CheckUtil.isPhone(inputPhone)) {
                ToastCenterUtil.warningShowShort(this, "手机号有误");
                return;
            } else if ("".equals(inputAddrDetail)) {
                ToastCenterUtil.warningShowShort(this, "请填写详细地址");
                return;
            } else if (shipName.equals(inputName) && phoneNum.equals(inputPhone) && "".equals(inputAddrArea) &&
                    addrDetail.equals(inputAddrDetail) && oldTownName.equals(townName)) {
                ToastCenterUtil.warningShowShort(this, "请修改信息");
                return;
            } else {
                shipName = inputName;
                phoneNum = inputPhone;
                // Falls back to the old street name only when the loaded region text equals the
                // typed detail and no street is currently chosen; otherwise the current street
                // name is kept.
                townName = addrArea.equals(inputAddrDetail) && "".equals(townName) ? oldTownName:townName;
                // Keeps the loaded region text unless the picker produced a new one.
                addrArea = "".equals(inputAddrArea) ? addrArea:inputAddrArea;
                addrDetail = inputAddrDetail;
            }
            //判断是否新增动作
        } else  {
            //判断未在更新动作中的必填项
            if ("".equals(inputName)) {
                ToastCenterUtil.warningShowShort(this, "请填写姓名");
                return;
            } else if ("".equals(inputPhone)) {
                ToastCenterUtil.warningShowShort(this, "请填写手机号");
                return;
            } else if (!CheckUtil.isPhone(inputPhone)) {
                ToastCenterUtil.warningShowShort(this, "手机号有误");
                return;
            } else if ("".equals(inputAddrArea)) {
                ToastCenterUtil.warningShowShort(this, "请选择所在地区");
                return;
            } else if ("".equals(inputAddrDetail)) {
                ToastCenterUtil.warningShowShort(this, "请填写详细地址");
                return;
            } else {
                shipName = inputName;
                phoneNum = inputPhone;
                addrArea = inputAddrArea;
                addrDetail = inputAddrDetail;
                // New addresses are always sent with status "0"; in edit mode the status loaded
                // with the address is sent unchanged.
                status = "0";
            }
        }

        params.addParameter("custid", custid);
        params.addParameter("status", status);
        params.addParameter("name", shipName);
        params.addParameter("phone", phoneNum);
        params.addParameter("provinceid", String.valueOf(provinceCode));
        params.addParameter("cityid", String.valueOf(cityCode));
        params.addParameter("areaid", String.valueOf(areaCode));
        // townid is only added for a real street, so an address without a street is sent without
        // that parameter.
        if (townCode.intValue() != 0) {
            params.addParameter("townid", String.valueOf(townCode));
        }
        params.addParameter("addressdetail", addrDetail);
        // The full address text is the region names followed by the street name, which is empty
        // when no street was picked.
        params.addParameter("address", addrArea + townName);
        params.addParameter("addrtype", "user-defined");

        // The same message is shown for both add and update; the dialog is cancelable, so the user
        // can close it before the callback fires.
        dialog.setMessage("更新...");
        dialog.setCancelable(true);
        dialog.show();
        httpUtils.sendGETRequest(this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                // Only status 0 counts as success and closes the screen; any other status keeps
                // the form open for another try.
                if (jsonObject.optInt("status") == 0) {
                    ToastCenterUtil.sucessShowShort(AddAddressActivity.this, "保存收货地址成功");
                    finish();
                } else {
                    ToastCenterUtil.errorShowShort(AddAddressActivity.this, "保存收货地址失败");
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
            }
        });
    }

    /**
     * 根据区域code获取街道显示选择列表
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setTownList() {
        savetown = getSharedPreferences("savetowm", MODE_PRIVATE);
        // The cache is read only when the in-memory list is empty and an entry exists for this
        // district; if neither holds, the dialog opens with no items.
        if (townNameList.size() == 0 & savetown.contains(String.valueOf(areaCode))) {
            String liststr = savetown.getString(String.valueOf(areaCode), "");
            String listcode = savetown.getString(areaCode + "code", "");
            try {
                // If decoding throws, the lists keep their previous (empty) contents and the
                // dialog shows nothing.
                townNameList = String2SceneList(liststr);
                townCodeList = String2SceneList(listcode);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择街道").setItems(townNameList.toArray(new String[townNameList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                town.setText(townNameList.get(which));
                // Picking "无" clears both the street name and townCode; any other pick parses the
                // code at the same index of townCodeList as an Integer.
                townName = "无".equals(townNameList.get(which)) ? "" : townNameList.get(which);
                if ("无".equals(townNameList.get(which))) {
                    townName = "";
                    townCode = 0;
                } else {
                    townName = townNameList.get(which);
                    townCode = Integer.valueOf(townCodeList.get(which));
                }
                // Clearing after each pick forces the next opening to reload the lists from the
                // cache for the current areaCode.
                townNameList.clear();
                townCodeList.clear();
            }
        }).create();
        dialog.show();
        // The dialog is placed at the bottom, full screen width and half the screen height.
        dialog.getWindow().setGravity(Gravity.BOTTOM); //显示在下方
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 2);

    }

    /**
     * 初始化省市区选择器，选中后获取对应的街道列表
     */
    private void initAreaOptions() {
        // A new picker is created on each call, but it is only configured when pvOptionsEnable is
        // false; the region click listener calls this method only in that state.
        pvOptions = new OptionsPickerView<JSONObject>(this, 3);
        if (!pvOptionsEnable) {
            pvOptions.setPicker(AreaUtil.getProvinceList("province"), AreaUtil.getProvinceList("city"), AreaUtil.getProvinceList("area"),true);
           //监听选择的点
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(JSONObject o1, JSONObject o2, JSONObject o3, JSONObject o4) {
                    try {
                        //设置最终选择的省市区代码
                        currentAreaCode = Integer.parseInt(o3.optString("code", "110101"));
                        provinceCode = currentAreaCode / 10000;//省代码
                        cityCode = currentAreaCode / 100;//市代码
                        areaCode = currentAreaCode;
                        //设置最终选择的省市区名称
                        inputAddrArea = o1.optString("name") + o2.optString("name") + o3.optString("name");
                        TextView areaText = (TextView) findViewById(R.id.select_addr);
                        areaText.setText(o1.optString("name") + "  " + o2.optString("name") + "  " + o3.optString("name"));
                        //判断是否进行了更新操作
                        if (isUpdate) {
                            town.setText("");
                            townName = "";
                            townCode = 0;
                            saveinfo = getSharedPreferences("saveinfo", MODE_PRIVATE);
                            SharedPreferences.Editor edit = saveinfo.edit();
                            edit.remove("town");
                            edit.remove("townid");
                            edit.commit();
                        }
                        // Street lists are fetched again for every district selection, replacing
                        // the lists loaded in onCreate.
                        RequestParams params = new RequestParams();
                        //根据区域代码获取街道
                        params.addParameter("areaCode", String.valueOf(areaCode));
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        //发送请求并自动解析返回值
                        httpUtils.sendGETRequest(AddAddressActivity.this, "http://ios.mobile.mall.example/ipam-getIPAM", params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                JSONObject conesponse = jsonObject.optJSONObject("response");
                                // A non-zero status or a missing "response" or "listForm" leaves
                                // the current lists and cache untouched.
                                if (jsonObject.optInt("status") != 0 || conesponse == null || conesponse.optJSONArray("listForm") == null) {
                                    return;
                                }
                                JSONArray list = conesponse.optJSONArray("listForm");
                                townNameList.clear();
                                townCodeList.clear();
                                //判断街道是否为空
                                if (list.length() == 0) {
                                    townNameList.add(0, "无");
                                    townCodeList.add(0, "0");
                                } else {
                                    //不为空则遍历获取街道
                                    for (int i = 0; i < list.length(); i++) {
                                        townNameList.add(i, list.optJSONObject(i).optString("name"));
                                        townCodeList.add(i, list.optJSONObject(i).optString("code"));
                                    }

                                }
                                //保存街道列表到本地
                                savetown = getSharedPreferences("savetowm", MODE_PRIVATE);
                                SharedPreferences.Editor edit = savetown.edit();
                                try {
                                    //将街道名称列表和街道编码列表保存到本地
                                    String liststr = SceneList2String(townNameList);
                                    edit.putString(String.valueOf(areaCode), liststr);
                                    edit.putString(String.valueOf(areaCode) + "code", SceneList2String(townCodeList));
                                    edit.commit();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFailure() {
                                // Here dialog is the activity's ProgressDialog, closed in case it
                                // is showing when the request fails.
                                dialog.dismiss();
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            pvOptions.setTitle("选择地区");
            pvOptions.setCyclic(false, false, false, false);
            // The picker opens on the first entry of each column.
            pvOptions.setSelectOptions(0);

            // Marks the picker as configured so later region taps just show it.
            pvOptionsEnable = true;
        }
    }
    /**
     * 将列表序列化并Base64编码为String
     */
    public static String SceneList2String(List SceneList) throws IOException {
        // Uses Java object serialization of the whole list, so the elements must be serializable;
        // the street lists hold Strings.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(SceneList);
        // Base64.DEFAULT inserts line breaks into long output, which String2SceneList decodes with
        // the same flag.
        String SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return SceneListString;
    }

    /**
     * 根据本地保存的字符串，还原街道名称或街道代码列表
     */
    public static List String2SceneList(String SceneListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
        // Reverses SceneList2String: decode the Base64 text, then deserialize; the result is an
        // unchecked raw List and throws if the cached text is not a serialized object.
        byte[] mobileBytes = Base64.decode(SceneListString.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        List SceneList = (List) objectInputStream.readObject();
        objectInputStream.close();
        return SceneList;
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Drops the picker reference when the activity is destroyed.
        if (pvOptions != null) {
            pvOptions = null;
        }
        super.onDestroy();
    }
}
