/*
 * Runs a drill-down car picker: brands fill a ListView, a chosen brand fills a FlowRadioGroup of
 * series, a chosen series fills a popup of years, and an opened year row lists car types. Brands
 * are fetched on every resume and whenever the connectivity broadcast arrives while the network is
 * available; the adapter is given this fragment, and onClickCarBrand starts the chain. Each step
 * stores its pick in a field (brand id and name, then series name, then year) that later requests
 * read, so the steps must run in that order. The popup is built in onActivityCreated and must
 * exist before showPop or closePopWindow run; tapping a car type saves the whole selection to
 * preferences and opens CarDetailActivity.
 */
package com.ralsazo.chebymall.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.CarDetailActivity;
import com.ralsazo.chebymall.activity.SearchActivity;
import com.ralsazo.chebymall.adapter.CarBrandAdapter;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSortFragment extends Fragment{

    /**
     * Year-selection content of the popup; carYearListener rebuilds its year rows on each series
     * tap.
     */
    private View popView;
    private PopupWindow popupWindow;
    /**
     * Window size read once in onActivityCreated; the popup width and horizontal offset are
     * fractions of screenWidth.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set by getCarSeriesByBrand from the tapped row and sent again by the series, year and car
     * type requests, so a brand must be picked before any of those.
     */
    private String currentBrandId;
    private String currentBrandName;
    /**
     * Set when a series button is tapped, before its year request is sent; year and car type
     * requests and the saved selection read it.
     */
    private String currentSerieName;
    private String selectedYear;
    /**
     * Icons of year rows that are currently open; whether an icon is in this list decides if a tap
     * on its row opens or closes it.
     */
    private ArrayList<ImageView> rotatedImageView = new ArrayList<ImageView>();
    /**
     * Created and registered at most once per fragment instance, so repeated onCreateView calls do
     * not register it twice; onDestroy unregisters it.
     */
    private NetReceiver receiver;

    /**
     * Reloads the brand list on each connectivity change, but only when SystemUtil reports the
     * network as available.
     */
    public class NetReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){

            if(SystemUtil.isNetworkAvailable(getActivity())){
                getCarBrand();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        if(receiver == null){
            receiver = new NetReceiver();
            // Listens for the platform connectivity-change broadcast action.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(receiver,intentFilter);
        }
        View view = inflater.inflate(R.layout.fragment_car_classify,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        screenWidth = ImageResolutionUtil.getWindowWidth(getActivity());
        screenHeight = ImageResolutionUtil.getWindowHeight(getActivity());
        RelativeLayout pageHead = (RelativeLayout)getActivity().findViewById(R.id.page_head);
        // A measure spec of 0 is UNSPECIFIED, so the header reports its wrapped height without
        // waiting for layout.
        pageHead.measure(0,0);
        int headHeight = pageHead.getMeasuredHeight();
        LinearLayout pageBottom = (LinearLayout)getActivity().findViewById(R.id.app_buttom);
        pageBottom.measure(0,0);
        int bottomY = (int)pageBottom.getY();
        ScrollView parent = (ScrollView)getActivity().findViewById(R.id.page_right);
        popView = inflater.inflate(R.layout.popupwindow_car_classify_select_year,parent,false);
        // Width is three fifths of the screen and height spans from the header to the bottom bar;
        // with a 1080 px window, 1080/5*3 = 648, and with bottomY 1700 and a 150 px header the
        // height is 1550. showPop recomputes the height from laid-out views each time it opens.
        popupWindow = new PopupWindow(popView,screenWidth/5*3,bottomY-headHeight);
        // Gives the popup an opaque white fill.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Undoes the 0.7 dimming that showPop applies to the activity window, whether closed by
        // the cancel icon, closePopWindow or an outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        ImageView cancel = (ImageView)popView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The search icon lives in the activity layout; a "firstid" extra on the activity intent
        // is passed on to SearchActivity as "firstcategory".
        ImageView search = (ImageView)getActivity().findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(getActivity(),SearchActivity.class);
                if(getActivity().getIntent().hasExtra("firstid")){
                    mIntent.putExtra("firstcategory", getActivity().getIntent().getStringExtra("firstid"));
                }
                startActivity(mIntent);
            }
        });
    }

    /**
     * GET for the brand list; on status 0 the "brands" array becomes the ListView adapter, and any
     * other status shows the server's description as an error toast.
     */
    private void getCarBrand(){
        HttpVolleyChebyUtils httpRequest = new HttpVolleyChebyUtils();
        httpRequest.sendGETRequest(getActivity(), "http://api.shop.example/index-getCarBrands", null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the fragment has left its activity, in which case
                // there are no views to fill.
                if(getActivity() == null){
                    return;
                }
                int status = response.optInt("status");
                if(status == 0){
                    JSONArray brands = response.optJSONObject("response").optJSONArray("brands");
                    ListView listView = (ListView)getActivity().findViewById(R.id.carBrand);
                    listView.setAdapter(new CarBrandAdapter(getActivity(),brands,ItemSortFragment.this));
                }else{
                    String description = response.optString("description");
                    ToastCenterUtil.errorShowShort(getActivity(),description);
                }
            }
            @Override
            public void onFailure(){
                ToastCenterUtil.warningShowShort(getActivity(),"服务器出现异常");
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Brands are reloaded on every resume, so the list is refreshed after returning from
        // another activity too.
        getCarBrand();
    }
    /**
     * The popup sits below the anchor, shifted right by two fifths of the screen, so its right
     * edge meets the screen edge when the anchor starts at x 0: with 1080 px, 432 + 648 = 1080.
     */
    private void showPop(View parent){
        popupWindow.setHeight((int)getActivity().findViewById(R.id.app_buttom).getY()-getActivity().findViewById(R.id.page_head).getHeight());
        popupWindow.showAsDropDown(parent,screenWidth/5*2,0);
        // Focus and outside touch are set after the popup is shown, so update() is needed to apply
        // them to the open window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        if (popupWindow.isShowing()) {
            // Dims the activity while the popup is open; the dismiss listener restores it.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);
        }
    }

    /**
     * The passed row must contain brandId and brandName TextViews; their text is stored before a
     * POST with brandId, whose reply goes to carSerieListener.
     */
    public void getCarSeriesByBrand(View view){
        TextView brandId = (TextView)view.findViewById(R.id.brandId);
        TextView brandName = (TextView)view.findViewById(R.id.brandName);
        currentBrandId = brandId.getText().toString();
        currentBrandName = brandName.getText().toString();
        RequestParams params = new RequestParams();
        params.addParameter("brandId",currentBrandId);
        HttpVolleyChebyUtils httpRequest = new HttpVolleyChebyUtils();
        httpRequest.sendPostRequest(getActivity(), "http://api.shop.example/index-getCarSeries", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                carSerieListener(response);
            }
            @Override
            public void onFailure() {
                ToastCenterUtil.warningShowShort(getActivity(),"服务器出现异常");
            }
        });
    }

    /**
     * Clears the highlight from every row the ListView currently has attached, marks the tapped
     * one, then loads its series.
     */
    public void onClickCarBrand(View view){
        ListView carBrand = (ListView)getActivity().findViewById(R.id.carBrand);
        for(int i = 0; i < carBrand.getChildCount(); i ++){
            // Each brand row's root view must be a RelativeLayout for this cast.
            RelativeLayout child = (RelativeLayout)carBrand.getChildAt(i);
            child.setBackground(getResources().getDrawable(R.drawable.car_classify_brand_unselect));
        }
        view.setBackground(getResources().getDrawable(R.drawable.car_classify_brand_selected));
        getCarSeriesByBrand(view);
    }

    /**
     * On status 0 the series group is emptied and refilled with one radio button per entry of the
     * "Series" array, labelled with its serialName; any other status shows the description.
     */
    public void carSerieListener(JSONObject response){
        int status = response.optInt("status");
        if(status == 0){
            FlowRadioGroup radioGrouop = (FlowRadioGroup)getActivity().findViewById(R.id.carSeries);
            radioGrouop.removeAllViews();
            JSONArray series = response.optJSONObject("response").optJSONArray("Series");
            for(int i = 0; i < series.length(); i ++){
                String serialName = series.optJSONObject(i).optString("serialName");
                RadioButton carSerie = (RadioButton)getActivity().getLayoutInflater().inflate(R.layout.view_radiobutton,radioGrouop,false);
                carSerie.setText(serialName);
                radioGrouop.addView(carSerie);
                carSerie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the tapped series name first, because carYearListener and the car
                        // type request read it later.
                        RadioButton carSerie = (RadioButton)view;
                        currentSerieName = carSerie.getText().toString();
                        RequestParams params = new RequestParams();
                        params.addParameter("brandId",currentBrandId);
                        // The series name goes through SystemUtil.encode, as the year does in the
                        // car type request.
                        params.addParameter("serialName", SystemUtil.encode(currentSerieName));
                        HttpVolleyChebyUtils httpRequest = new HttpVolleyChebyUtils();
                        httpRequest.sendGETRequest(getActivity(), "http://api.shop.example/index-getYearBySNameBId", params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject response){
                                carYearListener(response);
                            }

                            @Override
                            public void onFailure() {
                                ToastCenterUtil.warningShowShort(getActivity(),"服务器出现异常");
                            }
                        });

                    }
                });
            }
        }else{
            String description = response.optString("description");
            ToastCenterUtil.errorShowShort(getActivity(),description);
        }
    }

    /**
     * Replaces the popup's year rows with one row per "list" entry and then opens the popup, even
     * when the list is empty; a non-zero status only shows the description and leaves the popup
     * closed.
     */
    public void carYearListener(JSONObject response){
        int status = response.optInt("status");
        if(status == 0){
            LinearLayout countainer = (LinearLayout)popView.findViewById(R.id.selectYear);
            countainer.removeAllViews();
            JSONArray selectableYears = response.optJSONObject("response").optJSONArray("list");
            for(int i = 0; i < selectableYears.length(); i ++){
                // Each inflated row holds the year text, the clickable yearCountainer with its
                // icon, and the hidden showCarType area whose carTypeCountainer receives the
                // types.
                LinearLayout viewItem = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.view_car_classify_select_year,countainer,false);
                TextView selectYear = (TextView)viewItem.findViewById(R.id.selectYear);
                selectYear.setText(selectableYears.optJSONObject(i).optString("timeToMarket"));
                countainer.addView(viewItem);
                final LinearLayout rootCountainer = (LinearLayout)viewItem.findViewById(R.id.rootCountainer);
                // Only the yearCountainer part of the row toggles it; type rows inside the same
                // row have their own listeners.
                rootCountainer.findViewById(R.id.yearCountainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view){
                        // Looked up inside the tapped yearCountainer, so each row has its own icon
                        // and list entry.
                        final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
                        int index = rotatedImageView.indexOf(imageView);
                        final LinearLayout carTypeCountainer = (LinearLayout) rootCountainer.findViewById(R.id.carTypeCountainer);
                        final LinearLayout showCarType = (LinearLayout) rootCountainer.findViewById(R.id.showCarType);
                        // Not in the list means the row is closed, so this tap fetches its car
                        // types and opens it.
                        if (index == -1) {
                            //  选中年份控件
                            TextView selectYear = (TextView) view.findViewById(R.id.selectYear);
                            // selectedYear is shared by all rows and the row opened last sets it;
                            // a car type tap saves the year of its own row.
                            selectedYear = selectYear.getText().toString();
                            final String rowYear = selectedYear;
                            //  传递参数
                            RequestParams params = new RequestParams();
                            params.addParameter("brandId", currentBrandId);
                            params.addParameter("serialName", SystemUtil.encode(currentSerieName));
                            params.addParameter("year", SystemUtil.encode(selectedYear));
                            HttpVolleyChebyUtils httpRequest = new HttpVolleyChebyUtils();
                            httpRequest.sendGETRequest(getActivity(), "http://api.shop.example/index-getCarType", params, new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    int status = response.optInt("status");
                                    if (status == 0) {
                                        //  添加内容
                                        JSONArray selectableType = response.optJSONObject("response").optJSONArray("list");
                                        for (int i = 0; i < selectableType.length(); i++) {
                                            // Type rows are appended to the row's
                                            // carTypeCountainer; closing the row empties it, so
                                            // reopening does not duplicate them.
                                            RelativeLayout viewItem = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.view_car_classify_select_type, carTypeCountainer, false);
                                            String carTypeName = selectableType.optJSONObject(i).optString("name");
                                            TextView carType = (TextView) viewItem.findViewById(R.id.carType);
                                            carType.setText(carTypeName);
                                            TextView carId = (TextView)viewItem.findViewById(R.id.carId);
                                            // The car id is kept in a TextView of the row so the
                                            // click handler can read it back from the tapped view.
                                            carId.setText(selectableType.optJSONObject(i).optString("carId"));
                                            carTypeCountainer.addView(viewItem);
                                            viewItem.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    TextView carType = (TextView)view.findViewById(R.id.carType);
                                                    TextView carId = (TextView)view.findViewById(R.id.carId);
                                                    // Saves brand, series, this row's year, type name
                                                    // and car id under the "selectedCar" preferences;
                                                    // apply() writes in the background, and the detail
                                                    // screen is then opened with the same car id.
                                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("selectedCar",Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putString("brandName",currentBrandName);
                                                    editor.putString("serieName",currentSerieName);
                                                    editor.putString("selectedYear",rowYear);
                                                    editor.putString("carType",carType.getText().toString());
                                                    editor.putString("carId",carId.getText().toString());
                                                    editor.apply();
                                                    Intent mIntent = new Intent(getActivity(), CarDetailActivity.class);
                                                    mIntent.putExtra("carId",carId.getText().toString());
                                                    mIntent.putExtra("name", "testName");
                                                    startActivity(mIntent);
                                                }
                                            });
                                        }

                                        //  展示动画
                                        RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        // Rotates the icon 90 degrees about its centre and
                                        // fillAfter keeps it there, marking the row as open.
                                        rotateAnimation.setFillAfter(true);
                                        rotateAnimation.setDuration(500);
                                        imageView.startAnimation(rotateAnimation);
                                        //  记录旋转了的图标
                                        rotatedImageView.add(imageView);
                                        YoYo.with(Techniques.SlideInDown).duration(500).playOn(showCarType);
                                        // The slide-in animates the area and it is made visible so
                                        // it takes up space in the row.
                                        showCarType.setVisibility(View.VISIBLE);
                                    } else {
                                        String description = response.optString("description");
                                        ToastCenterUtil.errorShowShort(getActivity(), description);
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    ToastCenterUtil.warningShowShort(getActivity(),"服务器出现异常");
                                }
                            });

                        } else {
                            // Removing the icon first sends the next tap on this row back to the
                            // open path; the icon turns from 90 back to 0 degrees.
                            ImageView v = rotatedImageView.remove(index);
                            RotateAnimation rotateAnimation = new RotateAnimation(90,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnimation.setFillAfter(true);
                            rotateAnimation.setDuration(500);
                            v.startAnimation(rotateAnimation);
                            YoYo.with(Techniques.SlideOutUp).duration(500).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    showCarType.setVisibility(View.GONE);
                                    carTypeCountainer.removeAllViews();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).playOn(showCarType);
                        }
                    }
                });

            }
            // Anchored to the page header, so the popup opens just below it.
            showPop(getActivity().findViewById(R.id.page_head));
        }else{
            String description = response.optString("description");
            ToastCenterUtil.errorShowShort(getActivity(),description);
        }
    }

    /**
     * Dismisses only an open popup; dismissal also runs the listener that restores window
     * brightness.
     */
    public void closePopWindow(){
        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy(){
        // Unregisters the receiver added in onCreateView; the null check skips the case where
        // onCreateView never ran.
        super.onDestroy();
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
    }
}
