/*
 * Lets the user pick one variant from up to three attribute rows, then set the product and
 * install-service quantities before going back to DetailPageActivity or posting a cart request.
 * onCreate reads the starting variant, quantity and area from the intent. getall downloads the
 * variants into productParamses and three value lists, and setviews builds the radio buttons. Each
 * radio tap records the value in currentSelected, clears the other rows and calls check, which
 * updates selected and lists the values that can still be combined. setviewColors then greys the
 * rest and, once every active row is checked, switches price, stock, image, id and services to the
 * matching variant.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.App;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.MySubService;
import com.ralsazo.chebymall.model.ProductParams;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.chebymall.volley.JSONObjectRequest;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares selection state between the listeners: selected, currentSelected, changeButton and
 * willChangeCheckButton must change together, because check and setviewColors read all four and
 * the radio listeners depend on the guard.
 */
public class SelectChilditemActivity extends BaseActivity {
    /**
     * Radio rows for the three attribute slots. Slot 0 holds values of the first attribute name
     * found in the response, slot 1 the second and slot 2 the third, whatever those names mean.
     */
    FlowRadioGroup flowRadioGroupcolor;
    FlowRadioGroup flowRadioGroupsize;
    FlowRadioGroup flowRadioGroupparam;

    TextView childItemIdView;
    TextView price;
    TextView product_num;
    EditText textView_num;
    EditText textView_servicenum;
    EditText serviceprice;
    private LinearLayout servivetype;
    private RequestQueue queue;
    ImageView childitemimageView;
    /**
     * Built by setviews in the sorted order of sizeList, paramList and colorList, with each array
     * index matching its list index. An array stays null when its list was empty.
     */
    private RadioButton buttons_size[];
    private RadioButton buttons_param[];
    private RadioButton buttons_color[];
    LayoutInflater layoutInflater;
    /**
     * Sorts the value lists before buttons are built, so button order is plain String order.
     */
    MyComparator mycompare = new MyComparator();

    /**
     * Id of the variant being shown. It starts from the intent, and setviewColors replaces it
     * whenever every active row is checked and a variant matches. The done button and the cart
     * request send this value.
     */
    private String childItemId;
    /**
     * Area id sent with the variant and cart requests; it defaults to 110101 when the intent has
     * none.
     */
    private int areaCode;
    EditText serviceNumtv;
    /**
     * Install-service quantity. It is -1 while the service field is empty, which the done button
     * rejects. It is reset to 0 when a type-2 service row is built and, once such a row exists, on
     * each change of the product quantity text.
     */
    private int serviceNum;
    /**
     * Product quantity. It is 0 while the quantity field is empty; otherwise the quantity watcher
     * clamps it to at least 1 and, when the stock is positive, to at most the stock.
     */
    private int productNum;
    Button title_right_button;
    JSONArray response;
    private List<String> sizeList = new ArrayList<>();
    private List<String> colorList = new ArrayList<>();
    private List<String> paramList = new ArrayList<>();
    /**
     * One-element URL array handed to ViewPagerActivity. It changes only when a variant's image
     * path contains http, so a placeholder image leaves the previous URL in place.
     */
    String itemUrls[] = new String[1];
    BitmapUtils bitmapUtils;
    Bitmap bitmap;
    String cachePath;
    /**
     * Committed value per slot (size, color, param). An empty string means that slot has no
     * selection, and check treats it as a wildcard.
     */
    String[] selected = new String[]{"","",""};
    /**
     * Value just tapped in each slot, recorded by the radio listeners before check decides whether
     * it can be combined with the other entries of selected.
     */
    String[] currentSelected = new String[]{"","",""};
    /**
     * Attribute names in order of first appearance across the whole response. They label the rows
     * and decide which slot each attribute value goes to.
     */
    String[] params3 = new String[]{"","",""};
    /**
     * Number of attribute slots that check and setviewColors work with (1 to 3). getall overwrites
     * it for each variant, so it ends with the count of the last variant; 0 makes check do
     * nothing.
     */
    int paramsNums;
    /**
     * Which row triggered the current check: 0 for the initial pass from setviews, 1 for size, 2
     * for color, 3 for param. setviewColors resets it to 0.
     */
    int changeButton;
    /**
     * Guard for the radio listeners. It is false while check and setviewColors clear and set
     * checks in code, so the callbacks those calls fire are ignored. Only setviewColors sets it
     * back to true.
     */
    boolean willChangeCheckButton = true;
    /**
     * One ProductParams per variant in response order, holding its slot values, stock, price,
     * image and services.
     */
    ArrayList<ProductParams> productParamses = new ArrayList<>();
    /**
     * Stock parsed from the stock label on each quantity text change. It caps productNum and
     * drives isPlusProductEnable.
     */
    private int inveAmount;

    /**
     * Wires the title bar, quantity field and image, and reads the starting variant and quantity
     * from the intent. It hides the body until getall succeeds, then starts the variant download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detailpage_select_childitem);


        // Disk cache folder for BitmapUtils; getBitmap also prefixes its cache lookups with it.
        cachePath = Environment.getExternalStorageDirectory() + "/cacheFileDir";
        bitmapUtils = new BitmapUtils(this, cachePath);

        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("选择型号");
        title_right_button = (Button) findViewById(R.id.title_right_button);
        title_right_button.setText("完成");
        // productNum is 0 when the quantity field is empty and serviceNum is -1 when the service
        // field is empty, so these checks reject blank fields as well as bad values.
        title_right_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (productNum < 1) {
                    ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, "请输入正确的商品数量");
                    return;
                }
                if (serviceNum < 0) {
                    ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, "请输入正确的安装数量");
                    return;
                }
                // Finishes and pops the top activity of App.DETAILSTACK before a fresh
                // DetailPageActivity is started with the chosen values. An empty stack skips this
                // step.
                if (!App.DETAILSTACK.isEmpty()) {
                    App.DETAILSTACK.lastElement().finish();
                    App.DETAILSTACK.pop();
                }
                Intent rollback = new Intent(SelectChilditemActivity.this, DetailPageActivity.class);
                rollback.putExtra("resourse", "SelectChilditemActivity");
                // Sends the text of the checked color button. If the row has buttons but none is
                // checked, no selectedColor extra is added at all; an empty string is sent only
                // when the row has no buttons.
                if (buttons_color != null) {
                    for (int i = 0; i < buttons_color.length; i++) {
                        if (flowRadioGroupcolor.getCheckedRadioButtonId() == buttons_color[i].getId()) {
                            rollback.putExtra("selectedColor", buttons_color[i].getText().toString());
                            break;
                        }
                    }
                } else {
                    rollback.putExtra("selectedColor", "");
                }
                // Same lookup for the size row. The param row's text is not sent; the chosen
                // variant travels as currentChildItem.
                if (buttons_size != null) {
                    for (int i = 0; i < buttons_size.length; i++) {
                        if (flowRadioGroupsize.getCheckedRadioButtonId() == buttons_size[i].getId()) {
                            rollback.putExtra("selectedSize", buttons_size[i].getText().toString());
                            break;
                        }
                    }
                } else {
                    rollback.putExtra("selectedSize", "");
                }
                rollback.putExtra("currentChildItem", childItemId);
                rollback.putExtra("productNum", productNum);
                rollback.putExtra("serviceNum", serviceNum);
                startActivity(rollback);
                finish();
            }
        });
        childItemIdView = (TextView) findViewById(R.id.select_childitem_chItemId);
        price = (TextView) findViewById(R.id.select_childitem_price);
        product_num = (TextView) findViewById(R.id.select_childitem_chItemnum);
        textView_num = (EditText) findViewById(R.id.product_selectnum);
        queue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        areaCode = intent.getIntExtra("currentAreaCode", 110101);
        // The starting quantity arrives as a string extra and is parsed to an int.
        productNum = Integer.parseInt(intent.getStringExtra("seletedNum"));
        // Set before the watcher is attached, so this first text does not run the clamping or
        // reset serviceNum.
        textView_num.setText(productNum + "");
        textView_num.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Reads the stock back from the label, whose text is the 3-character prefix 库存:
            // followed by the stock, so substring(3) of 库存:12 gives 12. Empty text sets productNum
            // to 0 without rewriting the field. Values below 1 are rewritten to 1, and, when the
            // stock is positive, values above it are rewritten to the stock. setText re-enters
            // this watcher synchronously: with stock 5, typing 8 rewrites the field to 5, and the
            // nested call lands in the last branch and sets productNum to 5.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pn = product_num.getText().toString();
                pn = pn.substring(3, pn.length());
                Log.i("pn", pn);
                inveAmount = Integer.parseInt(pn);
                String n = s.toString();
                if (s.toString().equals("")) {
                    productNum = 0;
                } else if (Integer.parseInt(s.toString()) < 1) {
                    if (!n.equals("1")) {
                        textView_num.setText("1");
                        productNum = 1;
                    }
                } else if (inveAmount > 0 && Integer.parseInt(s.toString()) > inveAmount) {
                    if (!n.equals(inveAmount + "")) {
                        textView_num.setText(inveAmount + "");
                        productNum = inveAmount;
                    }
                } else {
                    productNum = Integer.parseInt(s.toString());
                }
                // Any product quantity change zeroes the install count, so it cannot stay above
                // the new product quantity. The nested setText also runs the service watcher.
                if (serviceNumtv != null) {
                    serviceNum = 0;
                    serviceNumtv.setText("0");
                }
                isPlusProductEnable();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Starting variant id; setviews preselects the variant with this id.
        childItemId = intent.getStringExtra("chItemId");
        // getservices may overwrite this with 0 when the variant has a type-2 service row.
        serviceNum = intent.getIntExtra("serviceNum", 0);
        layoutInflater = this.getLayoutInflater();
        flowRadioGroupcolor = (FlowRadioGroup) findViewById(R.id.select_product_color);
        flowRadioGroupsize = (FlowRadioGroup) findViewById(R.id.select_product_size);
        flowRadioGroupparam = (FlowRadioGroup) findViewById(R.id.select_product_param);
        // Intent price shown until setviews writes the matched variant's price.
        price.setText("￥" + intent.getStringExtra("price"));

        servivetype = (LinearLayout) findViewById(R.id.service_type2);

        childitemimageView = (ImageView) findViewById(R.id.childitem_image);
        // Opens the image pager with itemUrls. The image becomes clickable only after a variant
        // with an http image path has been shown.
        childitemimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SelectChilditemActivity.this, ViewPagerActivity.class);
                i.putExtra("urls", itemUrls);
                startActivity(i);
            }
        });
        childitemimageView.setClickable(false);
        // The body stays hidden until getall receives status 0.
        findViewById(R.id.childitem_body).setVisibility(View.GONE);
        getall();
    }

    /**
     * Requests the variants of childItemId for areaCode. Status 0 shows the body, fills params3,
     * the three value lists and productParamses, tells duplicate variants apart and calls
     * setviews. Status 1 shows the server's description, and a failure shows a network error
     * toast. The loading layout is hidden in those three cases; any other status leaves it
     * showing.
     */
    public void getall() {
        RequestParams params = new RequestParams();
        params.addParameter("id", childItemId);
        params.addParameter("areaid", areaCode + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://ios.mobile.mall.example/appNewDetail/AppNewDetail!showAllProductParamsById", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("选择型号返回数据", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    findViewById(R.id.childitem_body).setVisibility(View.VISIBLE);
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    response = jsonObject.optJSONArray("response");
                    // Each element is one variant with attributes, services, stock, price and
                    // image.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject item = response.optJSONObject(i);
                        String params_productId = item.optString("productId");//产品id
                        String params_imagePath = item.optString("imagePath");//图片链接
                        String params_price = item.optString("price");
                        String params_size = "";
                        String params_color = "";
                        String param = "";
                        String params_stock = item.optString("stock");//产品总库存
                        String params_maxAmount = item.optString("maxAmount");
                        String params_categoryId = item.optString("categoryId");//产品categoryId
                        ArrayList<MySubService> mySubServices = new ArrayList<>();
                        JSONArray attributes = item.optJSONArray("attributes");
                        // Counts above 3 map to 0, which makes check skip all availability work.
                        if (attributes.length() == 1) {
                            paramsNums = 1;
                        } else if (attributes.length() == 2) {
                            paramsNums = 2;
                        } else if (attributes.length() == 3) {
                            paramsNums = 3;
                        } else {
                            paramsNums = 0;
                        }
                        // Fills params3 with distinct attribute names. A name goes to the next
                        // empty slot only if it differs from the names already stored, and the
                        // loop stops once slot 2 is filled. Because params3 persists across
                        // variants, variants named A, B then B, C give slots A, B, C.
                        if (attributes.length() > 0) {
                            for (int j = 0; j < attributes.length(); j++) {
                                JSONObject attribute = attributes.optJSONObject(j);
                                String paramsName = attribute.optString("attributeName");
                                if (SelectChilditemActivity.this.params3[0].equals("")) {
                                    SelectChilditemActivity.this.params3[0] = paramsName;
                                } else if (!SelectChilditemActivity.this.params3[0].equals(paramsName) && SelectChilditemActivity.this.params3[1].equals("")) {
                                    SelectChilditemActivity.this.params3[1] = paramsName;
                                } else if (!SelectChilditemActivity.this.params3[0].equals(paramsName) && !SelectChilditemActivity.this.params3[1].equals(paramsName) && SelectChilditemActivity.this.params3[2].equals("")) {
                                    SelectChilditemActivity.this.params3[2] = paramsName;
                                    break;
                                }
                            }
                        }
                        // Puts each value in the slot whose name matches and records it once in
                        // that slot's list. A variant without an attribute keeps an empty string
                        // in that slot, and names beyond the first three are dropped.
                        for (int j = 0; j < attributes.length(); j++) {
                            JSONObject attribute = attributes.optJSONObject(j);
                            String paramsName = attribute.optString("attributeName");
                            String paramsValue = attribute.optString("attributeValue");
                            if (paramsName.equals(SelectChilditemActivity.this.params3[0])) {
                                params_size = paramsValue;
                                if (!sizeList.contains(paramsValue)) {
                                    sizeList.add(paramsValue);
                                }
                            } else if (paramsName.equals(SelectChilditemActivity.this.params3[1])) {
                                params_color = paramsValue;
                                if (!colorList.contains(paramsValue)) {
                                    colorList.add(paramsValue);
                                }
                            } else if (paramsName.equals(SelectChilditemActivity.this.params3[2])) {
                                param = paramsValue;
                                if (!paramList.contains(paramsValue)) {
                                    paramList.add(paramsValue);
                                }
                            }
                        }
                        //取出商品服务
                        JSONArray services = item.optJSONArray("services");
                        // Turns the service list into MySubService objects; their status and type
                        // later decide in getservices whether a row is shown.
                        if (services.length() > 0) {
                            for (int j = 0; j < services.length(); j++) {
                                JSONObject service = services.optJSONObject(j);
                                String serviceType = service.optString("serviceType");
                                String serviceExplain = service.optString("serviceExplain");//服务说明
                                String servicePrice = service.optString("servicePrice");//服务价格
                                String serviceCode = service.optString("serviceCode");//服务编码
                                String serviceStatus = service.optString("serviceStatus");
                                String serviceName = service.optString("serviceName");
                                MySubService mss = new MySubService(0, serviceCode, serviceExplain, serviceType, serviceStatus,
                                        servicePrice, serviceName);

                                mySubServices.add(mss);
                            }
                        }
                        ProductParams pp = new ProductParams(params_productId, params_imagePath, params_price, params_size,
                                params_color, param, params_stock, params_maxAmount, params_categoryId, mySubServices);
                        productParamses.add(pp);
                    }
                    // Variants with identical slot values could not be told apart. Each later
                    // duplicate therefore gets a space appended to its param, and that padded
                    // value is added to paramList as an extra param button. With two variants both
                    // (S, Red, empty), the second becomes (S, Red, one space). The remove and add
                    // at index j put the same object back in the same place.
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams ppf = productParamses.get(i);
                        String checkf = ppf.toString();
                        Log.i("checkf" + i, checkf);
                        for (int j = i + 1; j < productParamses.size(); j++) {
                            String checks;
                            ProductParams pps = productParamses.get(j);
                            checks = pps.toString();
                            Log.i("checks" + j, checks);
                            if (ppf.getSize().equals(pps.getSize()) && ppf.getColor().equals(pps.getColor()) && ppf.getParam().equals(pps.getParam())) {
                                pps.setParam(pps.getParam() + " ");
                                productParamses.remove(j);
                                productParamses.add(j, pps);
                                paramList.add(pps.getParam());
                            }
                        }
                    }

                    // Row captions are the attribute names in slot order.
                    TextView tv_size = (TextView) findViewById(R.id.tv_size);
                    tv_size.setText(params3[0]);
                    TextView tv_color = (TextView) findViewById(R.id.tv_color);
                    tv_color.setText(params3[1]);
                    TextView tv_param = (TextView) findViewById(R.id.tv_param);
                    tv_param.setText(params3[2]);
                    setviews();
                } else if (status == 1) {
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, jsonObject.optString("description"));
                }

            }

            @Override
            public void onFailure() {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, "网络异常,请稍后重试");
            }
        });
    }

    /**
     * Installs the row listeners. setviews calls this after its initial check, so the setChecked
     * calls made there reach no listener.
     */
    public void onclickflow() {
        flowRadioGroupsize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With the guard open, a tap records the tapped text in currentSelected[0], sets
                // changeButton to 1, closes the guard and clears the other two rows; check then
                // re-checks whatever can still be combined. clearCheck fires callbacks with
                // checkedId -1, and setChecked fires them while the guard is closed; both end in
                // the return below.
                if (willChangeCheckButton && checkedId != -1) {
                    changeButton = 1;
                    for (int i = 0; i < buttons_size.length; i++) {
                        if (buttons_size[i].getId() == checkedId) {
                            currentSelected[0] = buttons_size[i].getText().toString();
                            break;
                        }
                    }
                    willChangeCheckButton = false;
                    flowRadioGroupcolor.clearCheck();
                    flowRadioGroupparam.clearCheck();
                    check();
                } else {
                    return;
                }
            }
        });
        flowRadioGroupcolor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same flow for the color row, using slot 1 and changeButton 2.
                if (willChangeCheckButton && checkedId != -1) {
                    changeButton = 2;
                    for (int i = 0; i < buttons_color.length; i++) {
                        if (buttons_color[i].getId() == checkedId) {
                            currentSelected[1] = buttons_color[i].getText().toString();
                            break;
                        }
                    }
                    willChangeCheckButton = false;
                    flowRadioGroupsize.clearCheck();
                    flowRadioGroupparam.clearCheck();
                    check();
                } else {
                    return;
                }
            }
        });
        flowRadioGroupparam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same flow for the param row, using slot 2 and changeButton 3.
                if (willChangeCheckButton && checkedId != -1) {
                    changeButton = 3;
                    for (int i = 0; i < buttons_param.length; i++) {
                        if (buttons_param[i].getId() == checkedId) {
                            currentSelected[2] = buttons_param[i].getText().toString();
                            break;
                        }
                    }
                    willChangeCheckButton = false;
                    flowRadioGroupsize.clearCheck();
                    flowRadioGroupcolor.clearCheck();
                    check();
                } else {
                    return;
                }
            }
        });

    }

    /**
     * Rebuilds the service area for one variant. Only services with status Y and type 2 get a row,
     * with a name, a price and a quantity field with plus and minus buttons; other types add
     * nothing. Each row rebinds serviceNumtv and zeroes serviceNum, so with several type-2
     * services the shared field and count follow the last row.
     */
    public void getservices(ArrayList<MySubService> mySubServices) {
        servivetype.removeAllViews();
        // An empty list, or one whose first entry is null, leaves the area empty and serviceNumtv
        // as it was.
        if (mySubServices.isEmpty() || mySubServices.get(0) == null) {
            return;
        }
        for (int i = 0; i < mySubServices.size(); i++) {
            MySubService mss = mySubServices.get(i);
            final LinearLayout ll_service;
            String serviceStatus = mss.getStatus();
            if (!serviceStatus.equals("Y")) {
                continue;
            }
            switch (mss.getType()) {
                case "0":
                    break;
                case "1":
                    break;
                case "2":
                    ll_service = (LinearLayout) layoutInflater.inflate(R.layout.view_servicetype2, servivetype, false);
                    TextView plusService = (TextView) ll_service.findViewById(R.id.plusService);
                    TextView minusService = (TextView) ll_service.findViewById(R.id.minusService);
                    String serviceId = mss.getCode();
                    final TextView service_id = (TextView) ll_service.findViewById(R.id.tv_service_id);
                    service_id.setText(serviceId);
                    TextView serviceName2 = (TextView) ll_service.findViewById(R.id.tv_service_name);
                    String name = mss.getName();
                    serviceName2.setText(name);
                    TextView servicePrice = (TextView) ll_service.findViewById(R.id.tv_service_price);
                    // The price string is parsed as a double only for display, so 99 shows as
                    // 99.0.
                    double price = Double.parseDouble(mss.getPrice());
                    servicePrice.setText(" × ￥" + price);
                    // serviceNumtv is a field, so the product quantity watcher resets the field of
                    // the row built last.
                    serviceNumtv = (EditText) ll_service.findViewById(R.id.service_num);
                    serviceNumtv.setText("0");
                    serviceNum = 0;
                    serviceNumtv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.toString().equals("")) {
                                serviceNum = -1;
                            } else if (Integer.parseInt(s.toString()) > productNum) {
                                serviceNumtv.setText(productNum + "");
                                serviceNum = productNum;
                            } else {
                                serviceNum = Integer.parseInt(s.toString());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // Reads the field, with empty counting as 0, and allows an increment only
                    // below productNum. The setText that follows re-runs the watcher, whose parsed
                    // value replaces the serviceNum++ result. With an empty field and serviceNum
                    // -1, serviceNum becomes 0 here and then 1 from the watcher.
                    plusService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String serviceText = serviceNumtv.getText().toString();
                            int servicenum = serviceText.isEmpty() ? 0 : Integer.parseInt(serviceText);
                            if (servicenum < productNum) {
                                servicenum++;
                                serviceNum++;
                                serviceNumtv.setText(servicenum + "");
                            } else {
                                ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, "安装服务数量不能超过购买商品数量");
                            }
                        }
                    });
                    // Decrements down to 0. As with plus, the watcher sets serviceNum from the new
                    // text.
                    minusService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String serviceText = serviceNumtv.getText().toString();
                            int servicenum = serviceText.isEmpty() ? 0 : Integer.parseInt(serviceText);
                            if (servicenum > 0) {
                                servicenum--;
                                serviceNum--;
                                serviceNumtv.setText(servicenum + "");
                            }
                        }
                    });
                    servivetype.addView(ll_service);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one button per value in each slot list, sorted, and hides a row's container when its
     * list is empty. It then looks for the variant whose id equals childItemId, copies its slot
     * values into selected, and shows its image, stock, price and services. check runs with
     * changeButton still 0, and the listeners are attached last.
     */
    public void setviews() {
        Log.i("scp", sizeList.size() + ":" + colorList.size() + ":" + paramList.size());
        if (sizeList != null && sizeList.size() > 0) {
            // compareTo orders by character code, so 10 sorts before 9 and upper case before lower
            // case.
            Collections.sort(sizeList, mycompare);
            buttons_size = new RadioButton[sizeList.size()];
            for (int i1 = 0; i1 < sizeList.size(); i1++) {
                final String itemsize = sizeList.get(i1);
                // Inflated with a null parent; addView then attaches the button to its row.
                buttons_size[i1] = (RadioButton) layoutInflater.inflate(R.layout.view_radiobutton, null);
                buttons_size[i1].setText(itemsize);
                buttons_size[i1].setMinimumWidth(300);
                buttons_size[i1].setTextColor(Color.BLACK);
                flowRadioGroupsize.addView(buttons_size[i1]);
            }
        } else {
            findViewById(R.id.ll_guige).setVisibility(View.GONE);
        }
        if (colorList != null && colorList.size() > 0) {
            Collections.sort(colorList, mycompare);
            buttons_color = new RadioButton[colorList.size()];
            for (int i1 = 0; i1 < colorList.size(); i1++) {
                final String itemcolor = colorList.get(i1);
                buttons_color[i1] = (RadioButton) layoutInflater.inflate(R.layout.view_radiobutton, null);
                buttons_color[i1].setText(itemcolor);
                buttons_color[i1].setMinimumWidth(500);
                buttons_color[i1].setTextColor(Color.BLACK);
                flowRadioGroupcolor.addView(buttons_color[i1]);
            }
        } else {
            findViewById(R.id.ll_waiguan).setVisibility(View.GONE);
        }
        if (paramList != null && paramList.size() > 0) {
            Collections.sort(paramList, mycompare);
            buttons_param = new RadioButton[paramList.size()];
            for (int i1 = 0; i1 < paramList.size(); i1++) {
                final String itemParam = paramList.get(i1);
                buttons_param[i1] = (RadioButton) layoutInflater.inflate(R.layout.view_radiobutton, null);
                buttons_param[i1].setText(itemParam);
                buttons_param[i1].setMinimumWidth(500);
                buttons_param[i1].setTextColor(Color.BLACK);
                flowRadioGroupparam.addView(buttons_param[i1]);
            }
        } else {
            findViewById(R.id.ll_canshu).setVisibility(View.GONE);
        }

        childItemIdView.setText("商品编号:" + childItemId);
        // When no variant has this id, nothing is preselected, check is not run here and the stock
        // label is not written.
        for (int i1 = 0; i1 < productParamses.size(); i1++) {
            ProductParams pp = productParamses.get(i1);
            String foundId = pp.getProductId();
            if (childItemId.equals(foundId)) {
                String itemUrl = pp.getImagePath();
                // An image path without http is replaced by the placeholder URL and the image is
                // made unclickable; itemUrls keeps its old value.
                if (!itemUrl.contains("http")) {
                    itemUrl = "http://img.mall.example/default.png";
                    childitemimageView.setClickable(false);
                } else {
                    itemUrls[0] = itemUrl;
                    childitemimageView.setClickable(true);
                }
                selected[0] = pp.getSize();
                selected[1] = pp.getColor();
                selected[2] = pp.getParam();
                getBitmap(childitemimageView, itemUrl);
                product_num.setText("库存:" + pp.getStock());
                price.setText(pp.getPrice());
                getservices(pp.getServices());
                // Initial pass: changeButton is 0, so check only works out availability from
                // selected and checks the matching buttons.
                check();
                break;
            }
        }
        onclickflow();
    }

    /**
     * Reads the quantity field, with empty counting as 0, and decrements only above 1. setText
     * runs the quantity watcher synchronously. The watcher can clamp productNum and, when a
     * service field exists, resets serviceNum and that field to 0.
     */
    public void minusNum(View view) {
        String numText = textView_num.getText().toString();
        productNum = numText.isEmpty() ? 0 : Integer.parseInt(numText);
        if (productNum > 1) {
            productNum--;
            textView_num.setText(productNum + "");
            // Caps the install count at the new product count and copies it into the field of the
            // first row in the service area.
            if (serviceNum > productNum) {
                serviceNum = productNum;
                LinearLayout servicelayout = (LinearLayout) servivetype.getChildAt(0);
                EditText serviceNumtv = (EditText) servicelayout.findViewById(R.id.service_num);
                serviceNumtv.setText(serviceNum + "");
            }
            isPlusProductEnable();
        }
    }

    /**
     * There is no upper bound here; the setText runs the quantity watcher, which rewrites a value
     * above a positive stock. With stock 5 and a field showing 5, productNum becomes 6, the field
     * is rewritten to 5 and productNum ends at 5.
     */
    public void plusNum(View view) {
        String numText = textView_num.getText().toString();
        productNum = numText.isEmpty() ? 0 : Integer.parseInt(numText);
        productNum++;
        textView_num.setText(productNum + "");
        isPlusProductEnable();
    }

    /**
     * 添加到购物车
     */
    public void addToShoppingCar(View view) {
        // Only logged-in users reach the request. A null or empty customer id shows a warning and
        // opens LoginActivity.
        String custId = SystemUtil.getCustomerID(this);
        if (custId != null && !"".equals(custId)) {
                String URL = "https://ios.mobile.mall.example/appCart/AppShopCart!addCart?";
                // Adds the auth parameters to the base URL before the cart query parameters are
                // appended.
                URL = SystemUtil.addOauthOnURL(this, URL);
                // Sends the current variant id, product quantity and install quantity for one
                // item.
                URL += "&custid=" + custId + "&areaid=" + areaCode + "&childidarr=" + childItemId + "&childitemamountarr=" + productNum + "&installamountarr=" + serviceNum;
                // POST with a null body, since all data travels in the query string; cartListener
                // handles the reply.
                final JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                        cartListener, this.errorListener());
                request.setRetryPolicy(VolleyUtil.retryPolicy);
                queue.add(request);
        } else {
            ToastCenterUtil.warningShowShort(this, "请先登录");
            Intent toLogin = new Intent(view.getContext(), LoginActivity.class);
            startActivity(toLogin);
        }
    }

    /**
     * Reports the cart result. Only an outer status of 0 is inspected. An inner response status of
     * SUCCESS then shows a success toast, and anything else shows a failure toast. Other outer
     * statuses show nothing.
     */
    private com.android.volley.Response.Listener<JSONObject> cartListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject jsonObject) {
            int status = jsonObject.optInt("status");
            if (status == 0) {
                JSONObject response = jsonObject.optJSONObject("response");
                if ("SUCCESS".equals(response.optString("status"))) {
                    ToastCenterUtil.sucessShowShort(SelectChilditemActivity.this, "成功添加至购物车!");
                } else {
                    ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, "添加到购物车失败");
                }
            }
        }
    };

    /**
     * Disables the plus button and shows the stock notice when productNum reaches inveAmount, and
     * reverses both below it; each branch acts only on a state change. Each caller runs after the
     * quantity watcher has refreshed inveAmount. With stock 3 and quantity 3, the button is
     * disabled.
     */
    private void isPlusProductEnable() {
        TextView plusProduct = (TextView) findViewById(R.id.plusProduct);
        if (productNum >= inveAmount) {
            if (plusProduct.isEnabled()) {
                plusProduct.setEnabled(false);
                TextView showInveStatus = (TextView) findViewById(R.id.showInveStatus);
                showInveStatus.setVisibility(View.VISIBLE);
            }
        } else if (!plusProduct.isEnabled()) {
            plusProduct.setEnabled(true);
            TextView showInveStatus = (TextView) findViewById(R.id.showInveStatus);
            showInveStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the request queue created in onCreate so its dispatchers end with the activity.
     */
    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Every finish path, including the back and done buttons, plays the slide-back animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_back_open, R.anim.slide_backclose);
    }

    /**
     * Sets an identity file-name generator so cache keys are used as file names, then asks the
     * disk cache for cachePath/url. When a file is returned, that combined string is displayed;
     * otherwise the plain url is loaded.
     */
    public void getBitmap(View v, String url) {
        bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
            @Override
            public String generate(String arg0) {
                return arg0;
            }
        });
        File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + url);
        if (bitmapFileFromDiskCache == null) {
            bitmapUtils.display(v, url);
        } else {
            bitmapUtils.display(v, cachePath + "/" + url);
        }
    }

    /**
     * For the tapped slot, works out which selections survive and which values in each row can
     * still be combined with them, then hands the lists to setviewColors. Empty entries in
     * selected act as wildcards. With paramsNums 0 nothing runs, so setviewColors is not called.
     */
    public void check() {
        if (paramsNums != 0) {
            // One slot: every size is available, and a tap simply becomes the selection.
            if (paramsNums == 1) {
                ArrayList<String> sizeNormals = new ArrayList<>();
                if (changeButton == 1) {
                    selected[0] = currentSelected[0];
                }
                for (int i = 0; i < productParamses.size(); i++) {
                    ProductParams pp = productParamses.get(i);
                    sizeNormals.add(pp.getSize());
                }
                setviewColors(sizeNormals, null, null);
            } else if (paramsNums == 2) {
                ArrayList<String> sizeNormals = new ArrayList<>();
                ArrayList<String> colorNormals = new ArrayList<>();
                if (changeButton == 0) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getSize().equals(selected[0])) {
                            colorNormals.add(pp.getColor());
                        }
                        if (pp.getColor().equals(selected[1])) {
                            sizeNormals.add(pp.getSize());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, null);
                } else {
                    // Take variants (S,Red), (S,Blue), (M,Red). With selected (S,Red), tapping M
                    // finds (M,Red), so colors of M and sizes of Red stay available. With selected
                    // (S,Blue) there is no (M,Blue), so the fallback below clears the color and
                    // lists every size but only Red as a color. No variant is switched until a
                    // color is picked.
                    if (changeButton == 1) {
                        boolean hasDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getSize().equals(currentSelected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                hasDirect = true;
                                selected[0] = currentSelected[0];
                                break;
                            }
                        }
                        if (hasDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getSize().equals(selected[0])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getColor().equals(selected[1])) {
                                    sizeNormals.add(pp.getSize());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, null);
                            return;
                        }
                        selected[0] = currentSelected[0];
                        selected[1] = "";
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            sizeNormals.add(pp.getSize());
                            if (pp.getSize().equals(selected[0])) {
                                colorNormals.add(pp.getColor());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, null);
                    } else if (changeButton == 2) {
                        boolean hasDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(currentSelected[1])) {
                                hasDirect = true;
                                selected[1] = currentSelected[1];
                                break;
                            }
                        }
                        if (hasDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getSize().equals(selected[0])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getColor().equals(selected[1])) {
                                    sizeNormals.add(pp.getSize());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, null);
                            return;
                        }
                        selected[0] = "";
                        selected[1] = currentSelected[1];
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            colorNormals.add(pp.getColor());
                            if (pp.getColor().equals(selected[1])) {
                                sizeNormals.add(pp.getSize());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, null);
                    }
                }
            } else if (paramsNums == 3) {
                ArrayList<String> sizeNormals = new ArrayList<>();
                ArrayList<String> colorNormals = new ArrayList<>();
                ArrayList<String> paramNormals = new ArrayList<>();
                // Initial pass: each row lists the values whose variant matches the selection in
                // the other two slots.
                if (changeButton == 0) {
                    for (int i = 0; i < productParamses.size(); i++) {
                        ProductParams pp = productParamses.get(i);
                        if (pp.getColor().equals(selected[1]) && pp.getParam().equals(selected[2])) {
                            sizeNormals.add(pp.getSize());
                        }
                        if (pp.getSize().equals(selected[0]) && pp.getParam().equals(selected[2])) {
                            colorNormals.add(pp.getColor());
                        }
                        if (pp.getSize().equals(selected[0]) && pp.getColor().equals(selected[1])) {
                            paramNormals.add(pp.getParam());
                        }
                    }
                    setviewColors(sizeNormals, colorNormals, paramNormals);
                } else {
                    // Order for a size tap: keep color and param, then color only, then param
                    // only, then neither.
                    if (changeButton == 1) {
                        boolean hasDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getSize().equals(currentSelected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals("")) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                hasDirect = true;
                                selected[0] = currentSelected[0];
                                break;
                            }
                        }
                        if (hasDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getSize().equals(selected[0]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getSize().equals(selected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Take variants (S,Red,X), (S,Blue,Y), (M,Red,Y) with selected (S,Red,X).
                        // Tapping M finds no (M,Red,X) but does find (M,Red), so selected becomes
                        // (M,Red,empty). Sizes of Red (S, M), colors of M (Red) and params of M
                        // with Red (Y) stay available. No variant is switched until a param is
                        // checked.
                        boolean hasFirstDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getSize().equals(currentSelected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                hasFirstDirect = true;
                                selected[0] = currentSelected[0];
                                selected[2] = "";
                                break;
                            }
                        }
                        if (hasFirstDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getColor().equals(selected[1]) || selected[1].equals("")) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getSize().equals(selected[0])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getSize().equals(selected[0]) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Keeps the param but drops the color when only the size and param fit
                        // together.
                        boolean hasLastDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getSize().equals(currentSelected[0]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                hasLastDirect = true;
                                selected[0] = currentSelected[0];
                                selected[1] = "";
                                break;
                            }
                        }
                        if (hasLastDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getParam().equals(selected[2]) || selected[2].equals("")) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getSize().equals(selected[0]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getSize().equals(selected[0])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // No variant fits either other selection. Only the tapped size survives,
                        // and every row lists only values of variants with that size.
                        selected[0] = currentSelected[0];
                        selected[1] = "";
                        selected[2] = "";
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getSize().equals(selected[0])) {
                                sizeNormals.add(pp.getSize());
                            }
                            if (pp.getSize().equals(selected[0])) {
                                colorNormals.add(pp.getColor());
                            }
                            if (pp.getSize().equals(selected[0])) {
                                paramNormals.add(pp.getParam());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, paramNormals);
                        return;
                    } else if (changeButton == 2) {
                        boolean hasDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(currentSelected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                hasDirect = true;
                                selected[1] = currentSelected[1];
                                break;
                            }
                        }
                        if (hasDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getColor().equals(selected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    colorNormals.add(pp.getColor());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(selected[1])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Keeps the size and drops the param when only size and color fit
                        // together.
                        boolean hasFirstDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(currentSelected[1])) {
                                hasFirstDirect = true;
                                selected[1] = currentSelected[1];
                                selected[2] = "";
                                break;
                            }
                        }
                        if (hasFirstDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getColor().equals(selected[1])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getSize().equals(selected[0]) || selected[0].equals("")) {
                                    colorNormals.add(pp.getColor());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getColor().equals(selected[1])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Keeps the param and drops the size when only color and param fit
                        // together.
                        boolean hasLastDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getColor().equals(currentSelected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                hasLastDirect = true;
                                selected[1] = currentSelected[1];
                                selected[0] = "";
                                break;
                            }
                        }
                        if (hasLastDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getColor().equals(selected[1]) && (pp.getParam().equals(selected[2]) || selected[2].equals(""))) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if (pp.getParam().equals(selected[2]) || selected[2].equals("")) {
                                    colorNormals.add(pp.getColor());
                                }
                                if (pp.getColor().equals(selected[1])) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Last fallback for a color tap: size and param are cleared, and only
                        // variants with the tapped color feed the rows.
                        selected[0] = "";
                        selected[1] = currentSelected[1];
                        selected[2] = "";
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if (pp.getColor().equals(selected[1])) {
                                sizeNormals.add(pp.getSize());
                            }
                            if (pp.getColor().equals(selected[1])) {
                                colorNormals.add(pp.getColor());
                            }
                            if (pp.getColor().equals(selected[1])) {
                                paramNormals.add(pp.getParam());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, paramNormals);
                    } else if (changeButton == 3) {
                        boolean hasDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && (pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(currentSelected[2])) {
                                hasDirect = true;
                                selected[2] = currentSelected[2];
                                break;
                            }
                        }
                        if (hasDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(selected[2])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getParam().equals(selected[2])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && (pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Keeps the size and drops the color when only size and param fit
                        // together.
                        boolean hasFirstDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getParam().equals(currentSelected[2])) {
                                hasFirstDirect = true;
                                selected[1] = "";
                                selected[2] = currentSelected[2];
                                break;
                            }
                        }
                        if (hasFirstDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if (pp.getParam().equals(selected[2]) || selected[2].equals("")) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals("")) && pp.getParam().equals(selected[2])) {
                                    colorNormals.add(pp.getColor());
                                }
                                if ((pp.getSize().equals(selected[0]) || selected[0].equals(""))) {
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Keeps the color and drops the size when only color and param fit
                        // together.
                        boolean hasLastDirect = false;
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(currentSelected[2])) {
                                hasLastDirect = true;
                                selected[2] = currentSelected[2];
                                selected[0] = "";
                                break;
                            }
                        }
                        if (hasLastDirect) {
                            for (int i = 0; i < productParamses.size(); i++) {
                                ProductParams pp = productParamses.get(i);
                                if ((pp.getColor().equals(selected[1]) || selected[1].equals("")) && pp.getParam().equals(selected[2])) {
                                    sizeNormals.add(pp.getSize());
                                }
                                if ((pp.getParam().equals(selected[2]))) {
                                    colorNormals.add(pp.getColor());
                                }
                                if ((pp.getColor().equals(selected[1]) || selected[1].equals(""))) {
                                    Log.i("isnotall", pp.getParam());
                                    paramNormals.add(pp.getParam());
                                }
                            }
                            setviewColors(sizeNormals, colorNormals, paramNormals);
                            return;
                        }
                        // Last fallback for a param tap: only variants with the tapped param feed
                        // the three rows.
                        selected[0] = "";
                        selected[1] = "";
                        selected[2] = currentSelected[2];
                        for (int i = 0; i < productParamses.size(); i++) {
                            ProductParams pp = productParamses.get(i);
                            if ((pp.getParam().equals(selected[2]))) {
                                sizeNormals.add(pp.getSize());
                            }
                            if ((pp.getParam().equals(selected[2]))) {
                                colorNormals.add(pp.getColor());
                            }
                            if ((pp.getParam().equals(selected[2]))) {
                                paramNormals.add(pp.getParam());
                            }
                        }
                        setviewColors(sizeNormals, colorNormals, paramNormals);
                    }
                }
            }
        }
    }

    /**
     * Restyles each row whose list is non-null. Every button starts with the normal background,
     * gets the dotted one when its text is not in the list, and is checked when its text equals
     * that slot's selection. A null list leaves its row untouched, which is how rows beyond
     * paramsNums are skipped. If every active row then has a checked button, the first variant
     * matching selected becomes the shown one. Last, changeButton and the guard are reset.
     */
    public void setviewColors(ArrayList<String> sizeNormals, ArrayList<String> colorNormals, ArrayList<String> paramNormals) {
        if (sizeNormals != null) {
            for (int i = 0; i < buttons_size.length; i++) {
                boolean available = false;
                buttons_size[i].setBackground(getResources().getDrawable(R.drawable.radiobutton_style));
                String text = buttons_size[i].getText().toString();
                for (int j = 0; j < sizeNormals.size(); j++) {
                    String normal = sizeNormals.get(j);
                    if (text.equals(normal))
                        available = true;
                }
                if (!available) {
                    buttons_size[i].setBackground(getResources().getDrawable(R.drawable.dotted_line));
                }
                Log.i("t:s", text + ":" + selected[0]);
                // setChecked fires the row listener, which ignores it because the guard is still
                // closed.
                if (text.equals(selected[0])) {
                    buttons_size[i].setChecked(true);
                }
            }
        }
        if (colorNormals != null) {
            for (int i = 0; i < buttons_color.length; i++) {
                boolean available = false;
                buttons_color[i].setBackground(getResources().getDrawable(R.drawable.radiobutton_style));
                String text = buttons_color[i].getText().toString();
                for (int j = 0; j < colorNormals.size(); j++) {
                    String normal = colorNormals.get(j);
                    if (text.equals(normal))
                        available = true;
                }
                if (!available) {
                    buttons_color[i].setBackground(getResources().getDrawable(R.drawable.dotted_line));
                }
                if (text.equals(selected[1])) {
                    buttons_color[i].setChecked(true);
                }
            }
        }
        if (paramNormals != null) {
            for (int i = 0; i < buttons_param.length; i++) {
                boolean available = false;
                buttons_param[i].setBackground(getResources().getDrawable(R.drawable.radiobutton_style));
                String text = buttons_param[i].getText().toString();
                for (int j = 0; j < paramNormals.size(); j++) {
                    String normal = paramNormals.get(j);
                    if (text.equals(normal))
                        available = true;
                }
                if (!available) {
                    buttons_param[i].setBackground(getResources().getDrawable(R.drawable.dotted_line));
                }
                if (text.equals(selected[2])) {
                    buttons_param[i].setChecked(true);
                }
            }
        }
        // A row counts as chosen only if it holds a check: the tapped row keeps the user's, and
        // the others were cleared by the listener before check ran, so only this pass can check
        // them. A row whose selection was set to empty stays unchecked and blocks the switch.
        if (paramsNums == 1) {
            if (flowRadioGroupsize.getCheckedRadioButtonId() != -1) {
                for (int i1 = 0; i1 < productParamses.size(); i1++) {
                    ProductParams pp = productParamses.get(i1);
                    if (pp.getSize().equals(selected[0])) {
                        String itemUrl = pp.getImagePath();
                        // Same placeholder rule as in setviews.
                        if (!itemUrl.contains("http")) {
                            itemUrl = "http://img.mall.example/default.png";
                            childitemimageView.setClickable(false);
                        } else {
                            itemUrls[0] = itemUrl;
                            childitemimageView.setClickable(true);
                        }

                        getBitmap(childitemimageView, itemUrl);
                        product_num.setText("库存:" + pp.getStock());
                        price.setText(pp.getPrice());
                        // childItemId now follows the matched variant, so the done button and the
                        // cart request use it.
                        childItemId = pp.getProductId();
                        childItemIdView.setText("商品编号:" + childItemId);
                        getservices(pp.getServices());
                        break;
                    }
                }
            }
        } else if (paramsNums == 2) {
            // Two slots: both the size and color rows must be checked before a variant is
            // switched.
            if (flowRadioGroupsize.getCheckedRadioButtonId() != -1 && flowRadioGroupcolor.getCheckedRadioButtonId() != -1) {
                for (int i1 = 0; i1 < productParamses.size(); i1++) {
                    ProductParams pp = productParamses.get(i1);
                    if (pp.getSize().equals(selected[0]) && pp.getColor().equals(selected[1])) {
                        String itemUrl = pp.getImagePath();
                        if (!itemUrl.contains("http")) {
                            itemUrl = "http://img.mall.example/default.png";
                            childitemimageView.setClickable(false);
                        } else {
                            itemUrls[0] = itemUrl;
                            childitemimageView.setClickable(true);
                        }
                        getBitmap(childitemimageView, itemUrl);
                        product_num.setText("库存:" + pp.getStock());
                        price.setText(pp.getPrice());
                        childItemId = pp.getProductId();
                        childItemIdView.setText("商品编号:" + childItemId);
                        getservices(pp.getServices());
                        break;
                    }
                }
            }
        } else if (paramsNums == 3) {
            // Three slots: all three rows must be checked.
            if ((flowRadioGroupsize.getCheckedRadioButtonId() != -1 && flowRadioGroupcolor.getCheckedRadioButtonId() != -1) && flowRadioGroupparam.getCheckedRadioButtonId() != -1) {
                for (int i1 = 0; i1 < productParamses.size(); i1++) {
                    ProductParams pp = productParamses.get(i1);
                    if (pp.getSize().equals(selected[0]) && pp.getColor().equals(selected[1]) && pp.getParam().equals(selected[2])) {
                        String itemUrl = pp.getImagePath();
                        if (!itemUrl.contains("http")) {
                            itemUrl = "http://img.mall.example/default.png";
                            childitemimageView.setClickable(false);
                        } else {
                            itemUrls[0] = itemUrl;
                            childitemimageView.setClickable(true);
                        }
                        getBitmap(childitemimageView, itemUrl);
                        product_num.setText("库存:" + pp.getStock());
                        price.setText(pp.getPrice());
                        childItemId = pp.getProductId();
                        childItemIdView.setText("商品编号:" + childItemId);
                        getservices(pp.getServices());
                        break;
                    }
                }
            }
        }
        // The listeners reopen only now, after all the checks this pass set in code.
        changeButton = 0;
        willChangeCheckButton = true;
    }

    /**
     * Plain natural String order by UTF-16 code unit, the same result as sorting without a
     * comparator.
     */
    class MyComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

}
