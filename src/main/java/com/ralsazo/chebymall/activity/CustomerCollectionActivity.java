/*
 * Shows the signed-in customer's saved products or saved stores in one ListView, with two tab
 * buttons to switch between them. The starting tab comes from the "collectionstatus" intent extra,
 * and onResume fetches that tab's list with a GET request. A successful response is cached in
 * listProduct or listStore, wrapped in a new CollectionAdapter and shown. showCollection and
 * showSellerCollection set isProduct, which decides both the row layout that getView inflates and
 * which list deleteCollection reloads. A long press on a row asks for confirmation, sends a delete
 * request and then refetches the current list.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户中心的收藏界面
 */
public class CustomerCollectionActivity extends BaseActivity {
    /**
     * The one ListView shared by both tabs; its adapter is swapped between productAdapter and
     * sellerAdapter.
     */
    private ListView collectionList;//收藏的List
    /**
     * Cached product array from the last successful fetch. It is set to null after a delete or a
     * product tap, so the next product-tab click fetches again instead of reusing stale data.
     */
    private JSONArray listProduct;//收藏商品包含的JSON数据
    private JSONArray listStore;//收藏商家包含的JSON
    /**
     * Built only when a fetched product array has at least one entry, so a non-empty listProduct
     * always has a matching adapter when showCollection is called from the tab click.
     */
    private CollectionAdapter productAdapter = null;//收藏List适配器
    private CollectionAdapter sellerAdapter = null;//商家收藏List适配器
    /**
     * Holds the "response" object of whichever list request answered last; it is overwritten by
     * both the product and the store callbacks.
     */
    private JSONObject resultObject;//服务器返回的数据解析数据
    /**
     * Also changed by tab clicks and read by the in-flight request callbacks, so a response for
     * the tab the user has since left starts a fetch for the current tab instead.
     */
    private int collectionstatus = 0;//0收藏商品，1收藏商家

    private RelativeLayout tip;//提示
    private TextView titleMuddleText;
    private Button backButton;
    private View loadingLayout;//正在加载进度条
    private RelativeLayout reload;//重新加载

    private Button collection_goods, collection_seller;
    /**
     * Assigned in onResume before the tab listeners are attached, so it is set before any click
     * handler can read it.
     */
    int unselectedTextColor;//未选中时的文字颜色
    /**
     * Pattern "0.00" always prints two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");//格式化小数
    /**
     * Unlike collectionstatus, this changes only when a list is actually shown. Both adapters read
     * this outer field in getView, and deleteCollection reads it to choose which list to reload.
     */
    private boolean isProduct = true;//判断当前状态是商品收藏还是商家收藏（true：商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_collection);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("我的收藏");
        backButton = (Button) findViewById(R.id.back);
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = findViewById(R.id.collection_loading_layout);
        tip = (RelativeLayout) findViewById(R.id.collection_tip);
        reload = (RelativeLayout) findViewById(R.id.collection_reload);
        collectionList = (ListView) findViewById(R.id.collection_list);
        //收藏商品
        collection_goods = (Button) findViewById(R.id.collertion_goods);
        //收藏商家
        collection_seller = (Button) findViewById(R.id.collection_seller);
        // The extra is parsed only when StringUtil.isShow accepts it; otherwise the screen opens
        // on the product tab (0).
        if (StringUtil.isShow(getIntent().getStringExtra("collectionstatus"))) {
            collectionstatus = Integer.valueOf(getIntent().getStringExtra("collectionstatus"));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        //根据跳过来的状态判断是展示商品还是商家
        if (collectionstatus == 0) {
            collection_goods.setTextColor(Color.parseColor("#f53131"));
            findViewById(R.id.collertion_goods_underline).setVisibility(View.VISIBLE);
            getListAndShow();//获取数据并展示
        } else if (collectionstatus == 1) {
            collection_seller.setTextColor(Color.parseColor("#f53131"));
            findViewById(R.id.collection_seller_underline).setVisibility(View.VISIBLE);
            getsellerListAndShow();//获取数据并展示
        }
        unselectedTextColor = Color.parseColor("#666666");
        //点击收藏商品
        collection_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectionstatus = 0;
                collection_goods.setTextColor(Color.parseColor("#f53131"));
                collection_seller.setTextColor(unselectedTextColor);
                findViewById(R.id.collertion_goods_underline).setVisibility(View.VISIBLE);
                findViewById(R.id.collection_seller_underline).setVisibility(View.GONE);
                // Uses the cached array when it has entries, skipping the network. An empty or
                // null cache falls through to a fresh request.
                if ((listProduct != null) && (!"".equals(listProduct)) && listProduct.length() > 0) {
                    tip.setVisibility(View.GONE);
                    collectionList.setVisibility(View.VISIBLE);
                    showCollection();
                } else {
                    getListAndShow();//获取收藏的商品
                }

            }
        });
        //点击收藏商家
        collection_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectionstatus = 1;
                collection_seller.setTextColor(Color.parseColor("#f53131"));
                collection_goods.setTextColor(unselectedTextColor);
                findViewById(R.id.collertion_goods_underline).setVisibility(View.GONE);
                findViewById(R.id.collection_seller_underline).setVisibility(View.VISIBLE);
                // Same caching rule as the product tab, applied to listStore and sellerAdapter.
                if ((listStore != null) && (!"".equals(listStore)) && listStore.length() > 0) {
                    tip.setVisibility(View.GONE);
                    collectionList.setVisibility(View.VISIBLE);
                    showSellerCollection();
                } else {
                    getsellerListAndShow();//获取收藏的商家
                }
            }

        });

    }

    /**
     * 获取收藏的商品并展示（状态为商品列表时）
     */
    private void getListAndShow() {
        // Offline: the reload panel is shown and its click handler shows the spinner and calls
        // this method again, which checks the connection once more.
        if (!SystemUtil.isNetworkConnected(this)) {//当网络未连接
            reload.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    getListAndShow();//获取收藏的商品
                }
            });

        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            // The same customer ID is sent twice, as "oauthId" and as "cid".
            String custId = SystemUtil.getCustomerID(this);//获取用户的id
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(activity));
            params.addParameter("cid", custId);
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            String url = "http://ios.mobile.shop.example/collect-collectList";

            httpUtils.sendGETRequest(this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject resultJson) {
                    reload.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    // A status of 0 means the request succeeded. Any other value shows the empty
                    // tip and a toast with the server's "description" text.
                    if (resultJson.optInt("status") == 0) {
                        // The user switched to the store tab while this request was running. This
                        // response is dropped and the store list is fetched instead, so the screen
                        // never shows products under the store tab.
                        if (collectionstatus == 1) {
                            getsellerListAndShow();
                        } else {
                            LogUtils.i("商品收藏:", resultJson.toString());
                            resultObject = resultJson.optJSONObject("response");//获取解析出来的json
                            // If "collectionList" is missing or is not an array, nothing changes.
                            // The spinner is already hidden, and the tip and list keep their
                            // previous visibility.
                            if (resultObject.has("collectionList") && resultObject.optJSONArray("collectionList") != null) {
                                listProduct = resultObject.optJSONArray("collectionList");//解析获取收藏的商品List
                                // An empty array shows the tip and hides the list, and no adapter
                                // is built.
                                if (listProduct.length() > 0) {
                                    tip.setVisibility(View.GONE);
                                    collectionList.setVisibility(View.VISIBLE);
                                    // A new adapter is built for each fetch, so the ListView
                                    // always shows the array returned by the latest response.
                                    productAdapter = new CollectionAdapter(listProduct);//初始化收藏商品adapter
                                    showCollection();//展示
                                } else {
                                    tip.setVisibility(View.VISIBLE);
                                    collectionList.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        tip.setVisibility(View.VISIBLE);
                        ToastCenterUtil.errorShowShort(CustomerCollectionActivity.this, resultJson.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    // On a failed request the toast and reload panel appear, and the reload click
                    // retries this same fetch.
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                    loadingLayout.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            getListAndShow();//获取收藏的商品
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取收藏的商家并展示（状态为商家时）
     */
    private void getsellerListAndShow() {
        // Mirrors getListAndShow for stores: it uses the same offline handling and the same
        // customer ID parameters, but calls a different endpoint.
        if (!SystemUtil.isNetworkConnected(this)) {//当网络未连接
            reload.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    getsellerListAndShow();//获取收藏的商家
                }
            });

        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            String custId = SystemUtil.getCustomerID(this);//获取用户的id
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(activity));
            params.addParameter("cid", custId);
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            String url = "http://ios.mobile.shop.example/collect-collectStoreList";

            httpUtils.sendGETRequest(this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject resultJson) {
                    reload.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    if (resultJson.optInt("status") == 0) {
                        // The user switched back to the product tab while this request was
                        // running, so the product list is fetched instead.
                        if (collectionstatus == 0) {
                            getListAndShow();
                        } else {
                            LogUtils.i("店铺收藏:", resultJson.toString());
                            resultObject = resultJson.optJSONObject("response");//获取解析出来的json
                            // The store array is read from "collectStoreList". A missing key or
                            // non-array value leaves the screen unchanged.
                            if (resultObject.has("collectStoreList") && resultObject.optJSONArray("collectStoreList") != null) {

                                listStore = resultObject.optJSONArray("collectStoreList");//解析获取收藏的商家List
                                // An empty store list shows the tip instead of the ListView.
                                if (listStore.length() > 0) {
                                    tip.setVisibility(View.GONE);
                                    collectionList.setVisibility(View.VISIBLE);
                                    sellerAdapter = new CollectionAdapter(listStore);//初始化收藏商家adapter
                                    showSellerCollection();//展示
                                } else {
                                    tip.setVisibility(View.VISIBLE);
                                    collectionList.setVisibility(View.GONE);
                                }
                            }
                        }

                    } else {
                        tip.setVisibility(View.VISIBLE);
                        ToastCenterUtil.errorShowShort(CustomerCollectionActivity.this, resultJson.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    // On a failed request the panel retries the store fetch.
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                    loadingLayout.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            getsellerListAndShow();//获取收藏的商家
                        }
                    });
                }
            });
        }
    }

    /**
     * 删除收藏的库的商家或商品
     *
     * @param item 需要恢复item的背景色
     * @param id   收藏id
     */
    private void deleteCollection(View item, final String id) {
        // The pressed row is tinted while the dialog is open. The dismiss listener below sets it
        // back to white however the dialog closes.
        item.setBackgroundColor(getResources().getColor(R.color.strokecolor));
        AlertDialog alertDialog = DialogUtil.showCustomMsgDialog(this, "确认", "取消", "是否删除收藏？", new DialogListener() {
                    @Override
                    public void onClick() {
                        RequestParams params = new RequestParams();
                        params.addParameter("oauthId", SystemUtil.getCustomerID(activity));
                        // Product rows pass their "id" field and store rows pass "collectId", so
                        // the request carries whichever field the current row type stores.
                        params.addParameter("id", id);
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        String url = "https://ios.mobile.shop.example/collect-deleteCollect";
                        httpUtils.sendGETRequest(CustomerCollectionActivity.this, url, params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject resultJson) {
                                // A non-zero status shows the server's description, and the list
                                // is left as it is.
                                if (resultJson.optInt("status") != 0) {
                                    ToastCenterUtil.errorShowShort(CustomerCollectionActivity.this, resultJson.optString("description"));
                                    return;
                                }
                                ToastCenterUtil.sucessShowShort(CustomerCollectionActivity.this, "删除收藏成功");
                                // isProduct shows which tab's rows were visible when the delete
                                // was confirmed. Clearing that cache before the refetch means a
                                // later tab click cannot show the deleted entry.
                                if (isProduct) {
                                    listProduct = null;//删除之后重新获取List并重新展示
                                    getListAndShow();
                                } else {
                                    listStore = null;//删除之后重新获取List并重新展示
                                    getsellerListAndShow();//删除之后重新获取List并重新展示
                                }
                            }

                            @Override
                            public void onFailure() {
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });
                    }
                },
                new DialogListener() {
                    // The cancel button does nothing itself; the row colour is restored by the
                    // dismiss listener.
                    @Override
                    public void onClick() {

                    }

                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                item.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });

    }

    /**
     * 展示收藏商品并更新页面
     */
    private void showCollection() {
        // The flag must be set before setAdapter, because the ListView calls getView during layout
        // and getView picks the row layout from this flag.
        isProduct = true;
        productAdapter.notifyDataSetChanged();
        collectionList.setAdapter(productAdapter);
    }

    /**
     * 展示收藏商家并更新页面
     */
    private void showSellerCollection() {
        // Switches rendering to the store layout before the store adapter is attached, for the
        // same reason.
        isProduct = false;
        sellerAdapter.notifyDataSetChanged();
        collectionList.setAdapter(sellerAdapter);
    }

    /**
     * List适配器
     */
    private class CollectionAdapter extends BaseAdapter {
        /**
         * Keeps a reference to the array it was built with, so getCount follows that array's
         * current length.
         */
        private JSONArray list = null;

        public CollectionAdapter(JSONArray list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public Object getItem(int position) {
            return list.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the ID, since the JSON rows carry no numeric key used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // optJSONObject is used to read the row. Every field below uses optString, which
            // yields an empty string for absent keys.
            final JSONObject data = list.optJSONObject(position);
            // The row layout is chosen from the activity-wide isProduct flag, not from the adapter
            // instance. The tag on a recycled convertView is cast to the holder type for the
            // current mode.
            if (isProduct) {
                final ProductViewHolder viewHolder;
                // A row view is inflated and its child views are looked up only once. Recycled
                // rows reuse the holder saved in the view's tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.collection_cell, null);
                    viewHolder = new ProductViewHolder();
                    viewHolder.title = (TextView) convertView.findViewById(R.id.collection_title);
                    viewHolder.count = (TextView) convertView.findViewById(R.id.collection_count);
                    viewHolder.evaluate = (TextView) convertView.findViewById(R.id.collection_evaluate);
                    viewHolder.price = (TextView) convertView.findViewById(R.id.collection_price);
                    viewHolder.img = (ImageView) convertView.findViewById(R.id.collection_icon);
                    viewHolder.oneCell = (RelativeLayout) convertView.findViewById(R.id.one_collection_cell);
                    viewHolder.status = (TextView) convertView.findViewById(R.id.collection_status);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ProductViewHolder) convertView.getTag();
                }
                // Maps inventoryStatus to a badge. "1", "-1" and "2" each show a label; "0" and
                // any other value, including a missing field, hide it.
                switch (data.optString("inventoryStatus")) {
                    case "0":
                        viewHolder.status.setVisibility(View.GONE);
                        break;
                    case "1":
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.status.setText("可预订");
                        break;
                    case "-1":
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.status.setText("已下架");
                        break;
                    case "2":
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.status.setText("无货");
                        break;
                    default:
                        viewHolder.status.setVisibility(View.GONE);
                        break;
                }
                viewHolder.title.setText(data.optString("title"));
                viewHolder.count.setText(data.optString("evaluateCount"));
                // The price string is parsed to a double and formatted by df, e.g. "12.5" is
                // displayed as "12.50".
                double fval2 = Double.parseDouble(data.optString("price"));
                viewHolder.price.setText("" + df.format(fval2));
                // The favourable rate is shown as a percentage, e.g. "98" becomes "98%".
                viewHolder.evaluate.setText(data.optString("favorableRate") + "%");
                // An image load starts only when the row has a non-empty image URL, using the
                // shared VolleyUtil display options.
                if (!"".equals(data.optString("image"))) {
                    ImageLoader.getInstance().displayImage(data.optString("image"), viewHolder.img,VolleyUtil.options);

                }
                // Tapping a product opens its detail page, keyed by the "chitemId" field.
                viewHolder.oneCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listProduct = null;
                        listProduct = null;
                        Intent intent = new Intent(CustomerCollectionActivity.this, DetailPageActivity.class);
                        intent.putExtra("childItemId", data.optString("chitemId"));
                        startActivity(intent);
                    }
                });
                // Returning true consumes the long press, so the normal click does not also open
                // the detail page.
                viewHolder.oneCell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        deleteCollection(v, data.optString("id"));
                        return true;
                    }
                });

            } else {
                final SellerViewHolder viewHolder;
                if (convertView == null) {
                    // Store rows use their own layout and SellerViewHolder, and only the name,
                    // review count and logo are filled in.
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.collection_seller, null);
                    viewHolder = new SellerViewHolder();
                    viewHolder.title = (TextView) convertView.findViewById(R.id.collectionseller_title);
                    viewHolder.guanzhu = (TextView) convertView.findViewById(R.id.collectionseller_guanzhu);
                    viewHolder.img = (ImageView) convertView.findViewById(R.id.collectionseller_icon);
                    viewHolder.oneCell = (RelativeLayout) convertView.findViewById(R.id.one_collection_seller);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SellerViewHolder) convertView.getTag();
                }
                viewHolder.title.setText(data.optString("storeName"));
                // The "evaluatenum" value is shown after a fixed label, e.g. "评论人数:25".
                viewHolder.guanzhu.setText("评论人数:" + data.optString("evaluatenum"));
                if (!"".equals(data.optString("logoimg"))) {
                    ImageLoader.getInstance().displayImage(data.optString("logoimg"), viewHolder.img,VolleyUtil.options);

                }
                // Tapping a store opens its store page, keyed by the "storeId" field.
                viewHolder.oneCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CustomerCollectionActivity.this,
                                StoreIndexActivity.class);
                        intent.putExtra("storeId", data.optString("storeId"));
                        startActivity(intent);
                    }
                });
                // A long press on a store row deletes it by its "collectId".
                viewHolder.oneCell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        deleteCollection(v, data.optString("collectId"));
                        return true;
                    }
                });

            }

            return convertView;
        }

        /**
         * 商品收藏ViewHolder
         */
        private class ProductViewHolder {
            /**
             * The holder stores the views found when the product row was inflated, kept as the
             * row's tag so recycled rows skip findViewById.
             */
            TextView title;//标题
            RelativeLayout oneCell;//一个收藏
            TextView count;//评价人数
            TextView evaluate;//评价
            TextView price;//价格
            TextView delete;//删除
            ImageView img;//图片
            TextView status;//商品状态
        }

        /**
         * 商家收藏ViewHolder
         */
        private class SellerViewHolder {
            /**
             * The store row holder, filled and tagged the same way as the product holder.
             */
            TextView title;//标题
            RelativeLayout oneCell;//一个收藏
            TextView guanzhu;//关注人数
            ImageView img;//图片
            TextView delete;//删除
        }
    }

    /**
     * Stops the shared ImageLoader singleton when this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().stop();
    }

}
