/*
 * Lets the user pick a car by brand, then series, then model year, then car type, with one HTTP
 * request per step. onCreate requests the brand list; carBrandListener sorts it by initial letter
 * into the left list and preselects the first brand; each brand fetches its series, shown as a
 * three-column grid of buttons; each series fetches its years into a popup; expanding a year
 * fetches its car types. The current brand id, name and image path and the current series name are
 * fields written at each step and read by later steps, so the steps only work in that order.
 * Picking a type returns a result, saves it to the "selectedCar" preferences or opens another
 * screen, depending on the launch extras.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.App;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.BrandAdapter;
import com.ralsazo.chebymall.model.BrandModel;
import com.ralsazo.chebymall.util.HanziToPinyin;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.SideBar;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCarTypeActivity extends BaseActivity{

    private ListView selectCarBrand;
    private List<BrandModel> list;
    private BrandAdapter adapter;
    private SideBar sideBar;
    private int screenWidth;
    private int screenHeight;
    private View popView;
    private PopupWindow popupWindow;
    private TextView selectCarName;
    /**
     * Name of the highlighted brand; shown in the popup title and stored or passed on with the
     * picked car type.
     */
    private String currentBrandName;
    /**
     * Copy of the current series name, read only when building the consult-mode result.
     */
    String carseriesNameForConsult;
    /**
     * Id of the highlighted brand; goes into the year and car-type request URLs.
     */
    private int currentBrandId;
    /**
     * Copy of currentBrandId, sent as the "carband" extra in consult mode.
     */
    int carbandForConsult;
    private String currentSerieName;
    private ArrayList<ImageView> rotatedImageView = new ArrayList<>();
    /**
     * Image path of the highlighted brand; shown in the popup and stored or passed on with the
     * pick.
     */
    private String currentimgpath;
    /**
     * Written when a year row starts its type request and rewritten from the row when a type is
     * picked.
     */
    private String selectedYear;
    /**
     * Default used until the "firstid" launch extra, when present, replaces it.
     */
    private String firstid = "0";
    /**
     * Becomes true after the first successful brand response; the side bar ignores touches until
     * then, because the adapter is still null.
     */
    private boolean isall = false;
    boolean isForConsult = false;
    private boolean isYangCheSelect;
    /**
     * True while no car-type request is outstanding; cleared when one starts and reset on success,
     * error status or failure.
     */
    private boolean isClick = true;

    /**
     * Handles the brand response: status 0 rebuilds the list from response.brands, each entry
     * taking id, bname, imgpath and the index letter from getLetter; any other status shows the
     * server's description as an error toast.
     */
    public void carBrandListener(JSONObject jsonObject) {
        int status = jsonObject.optInt("status");
        if (status == 0) {
            list = new ArrayList<>();
            JSONArray brands = jsonObject.optJSONObject("response").optJSONArray("brands");
            for (int i = 0; i < brands.length(); i++) {
                JSONObject brand = brands.optJSONObject(i);
                list.add(new BrandModel(brand.optInt("id"), brand.optString("bname"), brand.optString("imgpath"), getLetter(brand.optString("bname"))));
            }
            // With an empty brand array no adapter or item listener is set and no series request
            // is sent.
            if (list.size() > 0) {
                // Sorted before the adapter is built, so the adapter's row positions match the
                // letter order the side bar jumps to.
                sort(list);
                adapter = new BrandAdapter(list, getApplicationContext(), 0);
                selectCarBrand.setAdapter(adapter);
                // Preselects the first brand exactly as a tap at position 0 would: its series are
                // requested and its id, image and name become current.
                getCarSerieByBrand(0);
                currentBrandId = list.get(0).getId();
                carbandForConsult = currentBrandId;
                currentimgpath = list.get(0).getImgpath();
                currentBrandName = list.get(0).getBname();

                // A tap highlights the row, makes that brand current and replaces the series grid
                // with the new brand's series.
                selectCarBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.changeSelected(position);
                        currentBrandId = list.get(position).getId();
                        carbandForConsult = currentBrandId;
                        currentimgpath = list.get(position).getImgpath();
                        currentBrandName = list.get(position).getBname();
                        getCarSerieByBrand(position);
                    }
                });
            }
            // Reached on every status-0 response, empty or not, so the loading view only stays up
            // on an error status.
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
            View page_body = findViewById(R.id.page_body);
            page_body.setVisibility(View.VISIBLE);
            isall = true;
        } else {
            String description = jsonObject.optString("description");
            ToastCenterUtil.errorShowShort(this, description);
        }
    }

    /**
     * Builds the series grid from response.Series: buttons three per horizontal row; a click makes
     * that series current and requests its years. An error status shows the description instead.
     */
    private void carSerieListener(JSONObject jsonObject) {
        int status = jsonObject.optInt("status");
        if (status == 0) {
            LinearLayout carSeries = (LinearLayout) findViewById(R.id.carSeries);
            // Drops the previous brand's rows so the grids don't pile up.
            carSeries.removeAllViews();
            JSONArray series = jsonObject.optJSONObject("response").optJSONArray("Series");
            // Row count is the series count divided by three, rounded up: 7 series give 7/3 = 2
            // plus 1 for the remainder, so 3 rows.
            LinearLayout[] linearLayout = new LinearLayout[series.length() / 3 + (series.length() % 3 == 0 ? 0 : 1)];
            final RadioButton[] radioButtons = new RadioButton[series.length()];
            for (int i = 0; i < series.length(); i++) {
                // Row i is created on iteration i, and button i goes into row i/3, which is never
                // greater than i, so its row always exists already. With 7 series rows 0 to 2 are
                // created on iterations 0 to 2.
                if (i < linearLayout.length) {
                    linearLayout[i] = new LinearLayout(this);
                    linearLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                    carSeries.addView(linearLayout[i]);
                }
                final String serialName = series.optJSONObject(i).optString("serialName");
                // Inflated against its row for layout params but not attached; the next line adds
                // it explicitly.
                radioButtons[i] = (RadioButton) getLayoutInflater().inflate(R.layout.view_selectcartype_button, linearLayout[i / 3], false);
                linearLayout[i / 3].addView(radioButtons[i]);
                radioButtons[i].setText(serialName);
                final int finalI = i;
                radioButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton carSerie = (RadioButton) v;
                        currentSerieName = carSerie.getText().toString();
                        carseriesNameForConsult = currentSerieName;
                        // Popup title is brand and series joined by a middle dot.
                        selectCarName.setText(currentBrandName + "·" + currentSerieName);
                        ImageLoader.getInstance().displayImage(currentimgpath, (ImageView) popView.findViewById(R.id.select_carimg));
                        RequestParams params = new RequestParams();
                        // Brand id and encoded series name travel in the query string of the year
                        // request.
                        String url = "http://api.shop.example/index-getYearBySNameBId?brandId=" + String.valueOf(currentBrandId) + "&serialName=" + SystemUtil.encode(currentSerieName);
                        params.addParameter("brandId", String.valueOf(currentBrandId));
                        params.addParameter("serialName", SystemUtil.encode(currentSerieName));
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        httpUtils.sendPostRequest(SelectCarTypeActivity.this, url, null, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                carYearListener(jsonObject);
                            }

                            @Override
                            public void onFailure() {
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });
                        // The buttons sit in separate rows with no shared group, so checking one
                        // does not uncheck the rest; this loop unchecks every other button by
                        // hand.
                        for (int j = 0; j < radioButtons.length; j++){
                            if (j != finalI){
                                radioButtons[j].setChecked(false);
                            }
                        }
                    }
                });
            }
            // pad the last row with invisible buttons so it keeps three columns
            if (series.length() % 3 > 0) {
                // Fills the last row up to three: 7 series leave 7 % 3 = 1 button, so 2
                // placeholders are added. INVISIBLE keeps their width, which GONE would not, so
                // the real buttons keep the same column width.
                for (int i = 0; i < 3 - series.length() % 3; i++) {
                    View view = getLayoutInflater().inflate(R.layout.view_selectcartype_button, linearLayout[linearLayout.length - 1], false);
                    linearLayout[linearLayout.length - 1].addView(view);
                    view.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            String description = jsonObject.optString("description");
            ToastCenterUtil.errorShowShort(this, description);
        }
    }

    /**
     * Fills the popup with one expandable row per year from response.list, then shows the popup.
     * An error status shows the description and leaves the popup as it was.
     */
    private void carYearListener(JSONObject jsonObject) {
        int status = jsonObject.optInt("status");
        if (status == 0) {
            LinearLayout selectYear = (LinearLayout) popView.findViewById(R.id.selectYear);
            // Removes the previous series' year rows before the new ones are added.
            selectYear.removeAllViews();
            JSONArray selectableYears = jsonObject.optJSONObject("response").optJSONArray("list");
            for (int i = 0; i < selectableYears.length(); i++) {
                final LinearLayout viewItem = (LinearLayout) getLayoutInflater().inflate(R.layout.view_car_classify_select_year, selectYear, false);
                TextView textView = (TextView) viewItem.findViewById(R.id.selectYear);
                textView.setText(selectableYears.optJSONObject(i).optString("timeToMarket"));
                selectYear.addView(viewItem);
                final LinearLayout rootCountainer = (LinearLayout) viewItem.findViewById(R.id.rootCountainer);
                // A click on a year row's header toggles it: a collapsed row fetches and lists its
                // car types, an expanded row collapses and discards them.
                rootCountainer.findViewById(R.id.yearCountainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final ImageView imageView = (ImageView) v.findViewById(R.id.icon);
                        final LinearLayout carTypeCountainer = (LinearLayout) rootCountainer.findViewById(R.id.carTypeCountainer);
                        final LinearLayout showCarType = (LinearLayout) rootCountainer.findViewById(R.id.showCarType);
                        if (View.GONE == showCarType.getVisibility()) {
                            // While another type request is pending, clicks on collapsed rows are
                            // ignored rather than queued.
                            if (isClick){
                            isClick = false;
                            TextView year = (TextView) v.findViewById(R.id.selectYear);
                            // Holds the clicked year, which is also sent, encoded, as the
                            // request's year value.
                            selectedYear = year.getText().toString();
                            RequestParams params = new RequestParams();
                            params.addParameter("brandId", String.valueOf(currentBrandId));
                            params.addParameter("serialName", SystemUtil.encode(currentSerieName));
                            params.addParameter("year", SystemUtil.encode(year.getText().toString()));

                            // Brand id, encoded series name and encoded year all go in the query
                            // string.
                            String url = "http://api.shop.example/index-getCarType?brandId=" + String.valueOf(currentBrandId) + "&serialName=" + SystemUtil.encode(currentSerieName)+ "&year=" + SystemUtil.encode(year.getText().toString());

                            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                                httpUtils.sendPostRequest(SelectCarTypeActivity.this, url, null, new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    int status = jsonObject.optInt("status");
                                    if (status == 0) {
                                        // Each entry gives a display name and a carId; the carId
                                        // is written into the row's carId TextView and read back
                                        // from there on click.
                                        JSONArray selectableType = jsonObject.optJSONObject("response").optJSONArray("list");
                                        for (int i = 0; i < selectableType.length(); i++) {
                                            final RelativeLayout viewItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_car_classify_select_type, carTypeCountainer, false);
                                            final String carTypeName = selectableType.optJSONObject(i).optString("name");
                                            TextView carType = (TextView) viewItem.findViewById(R.id.carType);
                                            carType.setText(carTypeName);
                                            TextView carId = (TextView) viewItem.findViewById(R.id.carId);
                                            carId.setText(selectableType.optJSONObject(i).optString("carId"));
                                            carTypeCountainer.addView(viewItem);
                                            viewItem.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    final TextView carType = (TextView) v.findViewById(R.id.carType);
                                                    final TextView carId = (TextView) v.findViewById(R.id.carId);
                                                    // Re-read from this row because the field may since
                                                    // have been overwritten by a request from another
                                                    // year row.
                                                    selectedYear = ((TextView) rootCountainer.findViewById(R.id.selectYear)).getText().toString();
                                                    // Launch flags pick the outcome. isYangCheSelect is
                                                    // checked first, then isForConsult; with neither,
                                                    // the pick opens a product screen or is saved and
                                                    // the activity closes.
                                                    if (isYangCheSelect) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("carId", carId.getText().toString());
                                                        intent.putExtra("serieName", currentSerieName);
                                                        intent.putExtra("imgpath", currentimgpath);
                                                        // Returns carId, series name and brand image to the
                                                        // caller with RESULT_OK.
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                    } else
                                                    if (isForConsult){
                                                        Intent intent = new Intent();
                                                        String carid = carId.getText().toString();
                                                        intent.putExtra("carid", carid);
                                                        intent.putExtra("carName", carseriesNameForConsult);
                                                        intent.putExtra("carband", carbandForConsult);

                                                        Log.i("setResult",carid+":"+carseriesNameForConsult+":"+carbandForConsult);
                                                        // Consult mode answers with result code 1200;
                                                        // carband is an int extra, carid and carName are
                                                        // strings.
                                                        setResult(1200, intent);
                                                        finish();
                                                    }else {
                                                        // The "resource" extra equal to
                                                        // "RentProductActivity" selects that screen; any
                                                        // other value or no extra selects ByHubTyreActivity.
                                                        final Intent intent = new Intent(SelectCarTypeActivity.this, "RentProductActivity".equals(getIntent().getStringExtra("resource")) ? RentProductActivity.class : ByHubTyreActivity.class);
                                                        // The caller's "bandid" extra is forwarded unchanged
                                                        // when present.
                                                        if (getIntent().hasExtra("bandid")){
                                                            intent.putExtra("bandid", getIntent().getStringExtra("bandid"));
                                                        }
                                                        // When "firstid" was supplied, a two-item dialog
                                                        // decides between a temporary look and saving the
                                                        // pick before the product screen opens.
                                                        if (getIntent().hasExtra("firstid")) {
                                                            firstid = getIntent().getStringExtra("firstid");
                                                            intent.putExtra("firstid",firstid);
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(SelectCarTypeActivity.this);
                                                            String[] items = {"临时查看","添加到当前车型"};
                                                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Item 0 opens the product screen with the pick in
                                                                    // "temporary_" extras and leaves the preferences
                                                                    // untouched; item 1 first overwrites the
                                                                    // "selectedCar" preferences; any other index just
                                                                    // closes the dialog.
                                                                    switch (which) {
                                                                        case 0:
                                                                            dialog.dismiss();
                                                                            intent.putExtra("temporary_carId",carId.getText().toString());
                                                                            intent.putExtra("temporary_brandName", currentBrandName);
                                                                            startActivity(intent);
                                                                            break;
                                                                        case 1:
                                                                            dialog.dismiss();
                                                                            // The same six keys are written here as in the
                                                                            // branch without "firstid", so both save paths leave
                                                                            // the same shape in "selectedCar".
                                                                            SharedPreferences preferences = getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
                                                                            SharedPreferences.Editor editor = preferences.edit();
                                                                            editor.putString("serieName", currentSerieName);
                                                                            // selectedYear is taken from the year row that
                                                                            // holds the picked car type.
                                                                            editor.putString("selectedYear", selectedYear);
                                                                            editor.putString("carType", carType.getText().toString());
                                                                            editor.putString("carId", carId.getText().toString());
                                                                            editor.putString("imgpath", currentimgpath);
                                                                            editor.putString("brandName", currentBrandName);
                                                                            editor.apply();
                                                                            startActivity(intent);
                                                                            break;
                                                                        default:
                                                                            dialog.dismiss();
                                                                            break;
                                                                    }
                                                                }
                                                            });
                                                            builder.create().show();
                                                        } else{
                                                            // 当车型被点击时,返回上一级
                                                            SharedPreferences preferences = getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = preferences.edit();
                                                            editor.putString("serieName", currentSerieName);
                                                            editor.putString("selectedYear", selectedYear);
                                                            editor.putString("carType", carType.getText().toString());
                                                            editor.putString("carId", carId.getText().toString());
                                                            editor.putString("imgpath", currentimgpath);
                                                            editor.putString("brandName", currentBrandName);
                                                            editor.apply();
                                                            // apply() queues the preference write
                                                            // asynchronously; the calling thread then sleeps 500
                                                            // ms before the popup is dismissed and the activity
                                                            // finished.
                                                            try {
                                                                Thread.currentThread();
                                                                Thread.sleep(500);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Dismissing fires the popup's dismiss listener,
                                                            // which restores the window alpha before finish.
                                                            popupWindow.dismiss();
                                                            finish();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        // The row's arrow icon turns 90 degrees when expanded and
                                        // back to 0 when collapsed.
                                        imageView.setRotation(90);
                                        showCarType.setVisibility(View.VISIBLE);
                                    } else {
                                        String description = jsonObject.optString("description");
                                        ToastCenterUtil.errorShowShort(SelectCarTypeActivity.this, description);
                                    }
                                    // Runs after either status branch, so an error status also
                                    // unlocks further year clicks.
                                    isClick = true;
                                }

                                @Override
                                public void onFailure() {
                                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                                    isClick = true;
                                }
                            });
                            }
                        } else {
                            // Collapsing removes the type rows, so the next expansion fetches them
                            // again rather than reusing them.
                            showCarType.setVisibility(View.GONE);
                            carTypeCountainer.removeAllViews();
                            imageView.setRotation(0);
                        }
                    }
                });
            }
            // Shown after every successful year response, so picking another series re-shows the
            // popup with fresh years.
            showPop(findViewById(R.id.page_head));
        } else {
            String description = jsonObject.optString("description");
            ToastCenterUtil.errorShowShort(this, description);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_car_classify);
        // Registers this activity in the app-wide list; onDestroy removes it.
        App.list.add(this);
        // Both mode flags are read once at launch and default to false when absent.
        isForConsult = getIntent().getBooleanExtra("isForConsult", false);
        isYangCheSelect = getIntent().getBooleanExtra("isYangCheSelect", false);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screenWidth = ImageResolutionUtil.getWindowWidth(this);
        screenHeight = ImageResolutionUtil.getWindowHeight(this);
        selectCarBrand = (ListView) findViewById(R.id.selectCarBrand);
        RelativeLayout pageHead = (RelativeLayout) findViewById(R.id.page_head);
        // A zero spec is UNSPECIFIED with size 0, so the header reports its natural height before
        // any layout pass; the popup height is derived from it.
        pageHead.measure(0, 0);
        int headHeight = pageHead.getMeasuredHeight();
        ScrollView parent = (ScrollView) findViewById(R.id.page_right);
        popView = getLayoutInflater().inflate(R.layout.popupwindow_car_classify_select_year, parent, false);
        selectCarName = (TextView) popView.findViewById(R.id.select_carname);
        // Popup width is four fifths of the screen by integer division: 1080 px gives 1080/5*4 =
        // 864. Its height is the screen height less the header and 24.5 dp.
        popupWindow = new PopupWindow(popView,
                screenWidth / 5 * 4, screenHeight - headHeight - ImageResolutionUtil.dip2px(this, (float) 24.5));
        // -1 is the ARGB int for opaque white, giving the popup a solid background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(-1));
        // Undoes the dimming applied in showPop whenever the popup closes, whether by cancel, an
        // outside touch or a pick.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        ImageView cancel = (ImageView) popView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The brand list request sends no parameters; its reply arrives in carBrandListener.
        String URL = "http://api.shop.example/index-getCarBrands";
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(this, URL, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                carBrandListener(jsonObject);
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
            }
        });

        sideBar = (SideBar) findViewById(R.id.sidrbar);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (isall) {
                    // Uses only the first character of the touched letter; -1 means no brand
                    // starts with it, and then the list is not scrolled.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        selectCarBrand.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Orders brands by index letter, with "#" after every letter; brands sharing a letter compare
     * equal, and Collections.sort is stable, so they keep their response order.
     */
    public void sort(List list) {
        Collections.sort(list, new Comparator<BrandModel>() {
            @Override
            public int compare(BrandModel lhs, BrandModel rhs) {
                if (getLetter(lhs.getBname()).equals(getLetter(rhs.getBname()))) {
                    return getLetter(lhs.getBname()).compareTo(getLetter(rhs.getBname()));
                } else {
                    if ("#".equals(getLetter(lhs.getBname()))) {
                        return 1;
                    }
                    if ("#".equals(getLetter(rhs.getBname()))) {
                        return -1;
                    }
                    return getLetter(lhs.getBname()).compareTo(getLetter(rhs.getBname()));
                }
            }
        });
    }

    /**
     * Gives the uppercase first pinyin letter of a name's first character, or "#" for null or
     * empty names, a leading digit, no usable token, or a result outside A to Z. A token whose
     * target starts with "b" yields "B", while "3 Series" yields "#".
     */
    public String getLetter(String name) {
        String DefaultLetter = "#";
        if (!TextUtils.isEmpty(name)) {
            char firstChar = name.toLowerCase().charAt(0);
            if (!Character.isDigit(firstChar)) {
                // Only the first character is converted, since only one letter is needed.
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, 1));
                if (tokens != null && tokens.size() > 0 && tokens.get(0).target.length() > 0) {
                    HanziToPinyin.Token token = tokens.get(0);
                    String letter = token.target.substring(0, 1).toUpperCase();
                    char letterChar = letter.charAt(0);
                    if (letterChar < 'A' || letterChar > 'Z') {
                        return "#";
                    }
                    DefaultLetter = letter;
                }
            }
        }
        return DefaultLetter;
    }

    /**
     * Shows the year popup below the given anchor and dims the activity window to 70 percent
     * alpha.
     */
    private void showPop(View parant) {
        // Shifted right by two fifths of the screen: on a 1080 px screen the left edge sits at 432
        // px and the 864 px popup ends at the screen edge.
        popupWindow.showAsDropDown(parant, screenWidth / 5 * 2, 0);
        // Focusable and outside-touchable are set after showing, and update() applies them to the
        // popup already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        if (popupWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Requests the series of the brand at position, sending its id as a post parameter; position
     * must be a valid index into list, and an empty list sends nothing.
     */
    private void getCarSerieByBrand(int position) {
        if (list.size() > 0) {
            BrandModel brandModel = list.get(position);
            RequestParams params = new RequestParams();
            params.addParameter("brandId", String.valueOf(brandModel.getId()));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(this, "http://api.shop.example/index-getCarSeries", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    carSerieListener(jsonObject);
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the app-wide list it joined in onCreate.
        App.list.remove(this);
        // Stops the shared image loader when this screen is destroyed.
        ImageLoader.getInstance().stop();
    }

}
