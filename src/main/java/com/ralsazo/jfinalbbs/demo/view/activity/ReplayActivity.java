/*
 * Lets a signed-in user post a reply to a topic, optionally quoting another reply and attaching up
 * to four pictures from the gallery or the camera. Picked pictures live in the static filePaths
 * list; toShow turns that list into four thumbnail slots and is re-run after each add, delete and
 * resume. upLoadData sends the reply by one of two routes. Without pictures it posts through
 * HttpVolleyUtils and handles the answer in that callback. With pictures a worker thread writes
 * shrunken copies into fileMap, UploadImageTask sends them, and parserResult hands the reply text
 * to the handler on the main thread.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.api.entity.Reply;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.api.util.UploadImageTask;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:回复
 */
public class ReplayActivity extends BaseActivity implements View.OnClickListener, UploadImageTask.CallBack {
    /**
     * Paths of the attached pictures in slot order, at most four. The list is static and public,
     * so it outlives this screen instance; onCreate clears it for a new reply.
     */
    public static List<String> filePaths = new ArrayList<String>();
    private List<ImageView> imageViews = new ArrayList<>();
    private List<Button> btDels = new ArrayList<>();
    /**
     * Handler message codes: RESPONSE carries the upload's JSON text in obj, RESPONSEERROR carries
     * nothing.
     */
    private static final int RESPONSE = 1;
    private static final int RESPONSEERROR = 0;
    /**
     * Request code for the camera intent, checked in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Set when a submission starts and cleared by the handler or the Volley callbacks, so a second
     * tap on send only shows a wait toast.
     */
    boolean isSubmit = false;
    /**
     * Camera photos are written into this folder; takePhoto creates it on first use.
     */
    private File folder = new File("/storage/emulated/0/sampleapp/temp");
    /**
     * Path of the photo the camera was asked to write. It is set before the camera starts and
     * appended to filePaths only when the camera reports RESULT_OK.
     */
    private String filePath = null;
    private LinearLayout select_popWindow;
    Button del1, del2, del3, del4;
    ImageView iv_addImages1, iv_addImages2, iv_addImages3, iv_addImages4;
    private TextView tv_module;
    /**
     * Upload parts keyed "fileList0" to "fileList3", each pointing at a shrunken copy in the cache
     * folder; refilled by the upload thread on every submission with pictures.
     */
    private static Map<String, File> fileMap = new HashMap<String, File>();
    private com.ralsazo.jfinalbbs.api.entity.Module module;
    EditText etContent;
    TextView tvName_topicdetial;
    /**
     * Topic id and quoted reply id from the launching intent; both go into the request, the second
     * only when not empty.
     */
    String tid;
    String replayid;
    private GoogleApiClient client;

    /**
     * Receives parserResult's messages on the thread that created the activity, so the toasts,
     * screen launches and finish below run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Tools.closeProgressDialog();
            // The submit lock is released before the body is parsed. A body that fails to parse
            // therefore leaves the screen open and ready for another attempt, with a failure toast.
            isSubmit = false;
            switch (msg.what) {
                case RESPONSE:
                    try {
                        if (!msg.obj.toString().contains("responseCode")) {      //带responseCode的返回不处理
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject != null) {
                                // Code 200 means the reply was posted: the screen returns result
                                // 200 and closes after one of three notices. Any other code shows
                                // the server's description, or a generic failure text.
                                if (jsonObject.optInt("code") == 200) {
                                    if (jsonObject.optJSONObject("detail") != null) {
                                        // When the server grants points, GoldCollectActivity is
                                        // opened with the points text instead of a toast, and this
                                        // screen still finishes below.
                                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {      //可以加积分
                                            Intent intent = new Intent(ReplayActivity.this, GoldCollectActivity.class);
                                            intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                                            startActivity(intent);
                                        } else {
                                            if ((jsonObject.optJSONObject("detail") != null) && (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description")))) {
                                                ToastCenterUtil.sucessShowShort(ReplayActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                                            } else {
                                                ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表评论成功");
                                            }
                                        }
                                    } else {
                                        ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表评论成功");
                                    }
                                    Intent intent = new Intent();
                                    setResult(200, intent);
                                    finish();
                                } else {                            //失败，给出提示
                                    if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                                        ToastCenterUtil.sucessShowShort(ReplayActivity.this, jsonObject.optString("description"));
                                    } else {
                                        ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表失败");
                                    }
                                }
                            } else {
                                ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表失败");
                    }
                    break;
                // Sent for an empty upload result and for a picture that could not be shrunk.
                case RESPONSEERROR:
                    ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表失败！请重新提交！");
                    break;
            }
        }
    };

    /**
     * Reads the topic id from the "tid" extra and the quoted reply id from the "replyid" extra,
     * then wires views and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_replay);
        // Without this, pictures left in the static list by an earlier reply screen would show up
        // and be sent with this reply.
        filePaths.clear();
        setViews();
        tid = getIntent().getStringExtra("tid");
        replayid = getIntent().getStringExtra("replyid");
        tvName_topicdetial.setText("回复");
        setListeners();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the slots whenever the screen comes back, so pictures added or removed while
        // another screen was in front appear here.
        toShow();
    }

    /**
     * Looks up the views and keeps the four thumbnails and four delete buttons in parallel lists,
     * where index i of each belongs to slot i.
     */
    private void setViews() {
        etContent = (EditText) findViewById(R.id.etContent_newtopic);
        tvName_topicdetial= (TextView) findViewById(R.id.tvName_topicdetial);

        //图片
        iv_addImages1 = (ImageView) findViewById(R.id.iv_addImages1);
        iv_addImages2 = (ImageView) findViewById(R.id.iv_addImages2);
        iv_addImages3 = (ImageView) findViewById(R.id.iv_addImages3);
        iv_addImages4 = (ImageView) findViewById(R.id.iv_addImages4);
        imageViews.add(iv_addImages1);
        imageViews.add(iv_addImages2);
        imageViews.add(iv_addImages3);
        imageViews.add(iv_addImages4);

        del1 = (Button) findViewById(R.id.del1);
        del2 = (Button) findViewById(R.id.del2);
        del3 = (Button) findViewById(R.id.del3);
        del4 = (Button) findViewById(R.id.del4);
        btDels.add(del1);
        btDels.add(del2);
        btDels.add(del3);
        btDels.add(del4);

        select_popWindow = (LinearLayout) findViewById(R.id.select_popWindow);
        // The gallery/camera/cancel panel starts hidden; it opens only when an empty slot is
        // tapped.
        select_popWindow.setVisibility(View.GONE);
        // Tapping slot n (1 to 4) opens the zoom screen at index n-1 when that slot already holds
        // a picture, otherwise it opens the picker panel. Example: with two pictures, slot 2 zooms
        // to index 1 and slot 3 opens the panel.
        imagesOnclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(ReplayActivity.this);
                if (v.getId() == R.id.iv_addImages1) {
                    if (filePaths.size() >= 1) {
                        startZoomInImageActivity(0);
                    } else {
                        select_popWindow.setVisibility(View.VISIBLE);
                    }

                } else if (v.getId() == R.id.iv_addImages2) {
                    if (filePaths.size() >= 2) {
                        startZoomInImageActivity(1);
                    } else {
                        select_popWindow.setVisibility(View.VISIBLE);
                    }

                } else if (v.getId() == R.id.iv_addImages3) {
                    if (filePaths.size() >= 3) {
                        startZoomInImageActivity(2);
                    } else {
                        select_popWindow.setVisibility(View.VISIBLE);
                    }
                } else if (v.getId() == R.id.iv_addImages4) {
                    if (filePaths.size() >= 4) {
                        startZoomInImageActivity(3);
                    } else {
                        select_popWindow.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Delete button n removes entry n-1 from filePaths. The later pictures move up one place
        // and toShow draws them again. Delete buttons are visible only on filled slots, so the
        // index exists in the list.
        btdelOnclicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.del1) {
                    filePaths.remove(0);
                } else if (v.getId() == R.id.del2) {
                    filePaths.remove(1);
                } else if (v.getId() == R.id.del3) {
                    filePaths.remove(2);
                } else if (v.getId() == R.id.del4) {
                    filePaths.remove(3);
                }
                toShow();
            }
        };

        tv_module = (TextView) findViewById(R.id.tv_model);
    }

    /**
     * Both listeners are created in setViews, so it has to run before this method, as onCreate
     * does.
     */
    private void setListeners() {
        //图片监听
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setOnClickListener(imagesOnclicklistener);
        }

        for (int i = 0; i < btDels.size(); i++) {
            btDels.get(i).setOnClickListener(btdelOnclicklistener);
        }
    }

    View.OnClickListener imagesOnclicklistener;
    View.OnClickListener btdelOnclicklistener;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KeyBoardUtils.closeKeybord(this);
    }

    /**
     * Draws each of the four slots. A slot below the list size shows its picture and a delete
     * button. The slot equal to the size shows the add icon and its label. Any later slot is
     * hidden. Example: two pictures give two thumbnails, the add icon in slot 3, and slot 4
     * hidden. With four pictures no add slot is left.
     */
    private void toShow() {
        if (filePaths != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();   //图片加载工厂
                // inSampleSize 4 decodes each thumbnail at a quarter of the width and height, a
                // sixteenth of the pixels.
                options.inSampleSize = 4;   //压缩比例
                if (i < filePaths.size()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePaths.get(i), options);
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    imageViews.get(i).setImageBitmap(bitmap);
                    btDels.get(i).setVisibility(View.VISIBLE);
                } else if (i == filePaths.size()) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    imageViews.get(i).setImageResource(R.mipmap.f_tianjiatupian);
                    btDels.get(i).setVisibility(View.GONE);
                } else {
                    imageViews.get(i).setVisibility(View.GONE);
                    btDels.get(i).setVisibility(View.GONE);
                }
                ((View) imageViews.get(i).getParent()).findViewById(R.id.tv_addImages).setVisibility(i == filePaths.size() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Single click handler for the panel buttons and the top bar. The panel is hidden first,
     * whatever was tapped.
     */
    @Override
    public void onClick(View v) {
        select_popWindow.setVisibility(View.GONE);
        if (v.getId() == R.id.gallery) {    //图库添加图片
            Intent addImagesIntent = new Intent(this, ChooseImagesActivity.class);
            // Example: with one picture already attached, the gallery may add up to three more.
            addImagesIntent.putExtra("MAX_IMAGE_SIZE", 4 - filePaths.size());        //添加图片的上限
            addImagesIntent.putExtra("FROM", "ReplayActivity");
            startActivity(addImagesIntent);
        } else if (v.getId() == R.id.takePhoto) {      //开启照相机
            takePhoto();
        } else if (v.getId() == R.id.cancel) {
            // Cancel only needs the panel hidden, which the first line of this method already did.
            return;
        } else if (v.getId() == R.id.tvCommit_newtopic) {           //发表提交
            upLoadData();
        } else if (v.getId() == R.id.tvCancle_newtopic) {
            KeyBoardUtils.closeKeybord(this);
            finish();
        } else if (v.getId() == R.id.container) {
            KeyBoardUtils.closeKeybord(this);
        }
    }

    /**
     * 危险权限，调用相机拍照
     */
    private static int PERMISSON_REQUESTCODE = 0;

    /**
     * Without camera permission it requests it, and onRequestPermissionsResult calls back here
     * when the permission is granted. With permission and mounted storage, it names a photo file
     * after the current time and asks the camera app to write there.
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            List<String> needRequestPermissonList = new ArrayList<>();
            needRequestPermissonList.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 判断是否挂载了SD卡
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = null;
                // getFileName gives second precision, e.g. "…093007.jpg" for 09:30:07.
                String photoName = getFileName() + ".jpg";
                // A file is chosen only if the folder exists or could be created and can be
                // listed; otherwise file stays null and the toast below ends the attempt.
                if (!folder.exists()) {
                    if (folder.mkdirs()) {
                        File[] f = folder.listFiles();
                        if (f != null) {
                            file = new File(folder, photoName);
                            filePath = file.getPath();
                        }
                    }
                } else {
                    File[] f = folder.listFiles();
                    if (f != null) {
                        file = new File(folder, photoName);
                        filePath = file.getPath();
                    }
                }
                if (file == null) {
                    ToastCenterUtil.warningShowShort(this, "无法创建图片文件");
                    return;
                }
                // From Android 7 the camera gets the file as a content:// address of the FileProvider.
                Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.ralsazo.chebymall.fileprovider", file) : Uri.fromFile(file);
                // The camera app writes into this app's file, so it needs write access to the
                // passed URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                Log.i("output", "" + output);
                try {
                    // Launching can throw, e.g. when no app handles the capture intent; that case
                    // ends in a toast instead of a crash.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    ToastCenterUtil.warningShowShort(this, "相机权限被禁止，请设置后再试");
                    e.printStackTrace();
                }
            } else {
                ToastCenterUtil.warningShowShort(this, "请插入SD卡");
            }
        }
    }

    /**
     * Only a successful camera capture adds a picture. Gallery picks come back through the shared
     * filePaths list and onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA) {
            if (!"".equals(filePath)) {
                try {
                    filePaths.add(filePath);
                    toShow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Touches that no child view consumes close the picker panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        select_popWindow.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    /**
     * Builds a 14-digit local timestamp, yyyy then month, day, hour, minute and second, each
     * zero-padded to two digits.
     */
    private String getFileName() {
        String fileName = "";
        String year, month, day, hour, minute, second;
        Calendar calendar = Calendar.getInstance();      // 获取Calendar实例
        year = "" + calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so month index 2 becomes 3 and then "03".
        int intMonth = calendar.get(Calendar.MONTH) + 1;
        if (intMonth < 10) {
            month = "0" + intMonth;
        } else {
            month = "" + intMonth;
        }
        int intDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (intDay < 10) {
            day = "0" + intDay;
        } else {
            day = "" + intDay;
        }
        int intHour = calendar.get(Calendar.HOUR_OF_DAY);
        if (intHour < 10) {
            hour = "0" + intHour;
        } else {
            hour = "" + intHour;
        }
        int intMinute = calendar.get(Calendar.MINUTE);
        if (intMinute < 10) {
            minute = "0" + intMinute;
        } else {
            minute = "" + intMinute;
        }
        int intSecond = calendar.get(Calendar.SECOND);
        if (intSecond < 10) {
            second = "0" + intSecond;
        } else {
            second = "" + intSecond;
        }
        fileName = year + month + day + hour + minute + second;
        return fileName;
    }

    /**
     * The zoom screen gets the slot index and "ReplayActivity" as its source.
     */
    private void startZoomInImageActivity(int index) {
        Intent zoomIntent = new Intent(this, ImageZoomInActivity.class);
        zoomIntent.putExtra("EXTRA_CURRENT_IMG_POSITION", index);
        zoomIntent.putExtra("FROM", "ReplayActivity");
        startActivity(zoomIntent);
    }

    /**
     * Both upload routes post token, tid, content and an optional quote to the same address. Only
     * the route with pictures sends files.
     */
    private void upLoadData() {
        if (isNetworkAvailable(ReplayActivity.this)) {
            // The lock makes a second tap during an upload show a toast and send nothing.
            if (isSubmit) {
                Toast.makeText(this, "正在提交中，请稍后...", Toast.LENGTH_SHORT).show();
            } else {
                String content= etContent.getText().toString();
                // Content made only of spaces or line breaks counts as empty and is marked on the
                // input field instead.
                if(!TextUtils.isEmpty(content.trim()) && !TextUtils.isEmpty(content.replaceAll("\n","").trim())) {
                    // The lock is set before the dialog opens and stays set until a handler
                    // message or a Volley callback clears it.
                    isSubmit = true;
                    KeyBoardUtils.closeKeybord(this);
                    Tools.showProgressDialog(this, "正在提交,请稍后", true);
                    HashMap<String, String> map = new HashMap<>();
                    map.clear();
                    map.put("token", Tools.getToken(this));
                    String url;     //调接口

                    url = "https://bbs.example/api/reply/appcreate";

                    map.put("tid", tid);
                    map.put("content", content);

                    if (!TextUtils.isEmpty(replayid)) {      //是否回复，带回复的Id
                        map.put("quote", replayid);
                    }

                    // Pictures are decoded and compressed on a worker thread, so the UI thread is
                    // not blocked by the bitmap work.
                    if (filePaths.size() > 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // fileMap is static, so the previous submission's entries are
                                // removed before the new set is built.
                                fileMap.clear();
                                for (int i = 0; i < filePaths.size(); i++) {
                                    // ratio writes a smaller copy to a file in the cache folder,
                                    // leaving the user's picture as it is. The copy, not the
                                    // bitmap, is what goes into fileMap.
                                    File getFile = new File(getCacheDir(), "fileList" + i + ".png");
                                    Bitmap bitmap = ratio(getFile.getPath(), BitmapFactory.decodeFile(filePaths.get(i)));
                                    // A picture that cannot be decoded or compressed stops the
                                    // upload. The handler then closes the dialog, releases the
                                    // lock and shows the retry toast.
                                    if (bitmap == null) {
                                        handler.sendEmptyMessage(RESPONSEERROR);
                                        return;
                                    }
                                    fileMap.put("fileList" + i, getFile);
                                    // Only the written copy is uploaded, so the bitmap's pixel
                                    // memory is released right away.
                                    if (bitmap != null)
                                        bitmap.recycle();
                                }
                                // UploadImageTask reports back through parserResult, which this
                                // activity implements as the task's CallBack.
                                new UploadImageTask(ReplayActivity.this, url, map, fileMap, ReplayActivity.this).execute();
                            }
                        }.start();
                    } else {

                        // The route without pictures uses Volley and handles the answer inside the
                        // callback below, not through the handler.
                        final RequestParams params=new RequestParams();
                        params.addParameter("token", Tools.getToken(this));
                        params.addParameter("tid", tid);
                        if (!TextUtils.isEmpty(replayid)) {      //是否回复，带回复的Id
                            params.addParameter("quote", replayid);
                        }
                        params.addParameter("content", content);
                        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                        httpVolleyUtils.sendPostRequest(this, "https://bbs.example/api/reply/appcreate", params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // The lock and the dialog are released first on every answer, so a
                                // failed post can be sent again.
                                isSubmit = false;
                                Tools.closeProgressDialog();
                                if (jsonObject.optInt("code") == 200) {
                                    if (jsonObject.optJSONObject("detail") != null) {
                                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {      //可以加积分
                                            Intent intent = new Intent(ReplayActivity.this, GoldCollectActivity.class);
                                            intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                                            startActivity(intent);
                                        } else {
                                            if ((jsonObject.optJSONObject("detail") != null) && (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description")))) {
                                                ToastCenterUtil.sucessShowShort(ReplayActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                                            } else {
                                                ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表评论成功");
                                            }
                                        }
                                    } else {
                                        ToastCenterUtil.sucessShowShort(ReplayActivity.this, "发表评论成功");
                                    }
                                    Intent intent = new Intent();
                                    setResult(200, intent);
                                    finish();
                                } else {
                                    // Failures use error toasts here, while the handler route
                                    // shows failures with success-style toasts.
                                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                                        ToastCenterUtil.errorShowShort(ReplayActivity.this, "回复失败，请稍后重试");
                                    } else {
                                        ToastCenterUtil.errorShowShort(ReplayActivity.this, jsonObject.optString("description"));
                                    }
                                }
                            }

                            // A failed request only releases the lock and closes the dialog; no
                            // message is shown here.
                            @Override
                            public void onFailure() {
                                isSubmit = false;
                                Tools.closeProgressDialog();
                            }
                        });
                    }
                } else {
                    etContent.setError("请输入内容");
                }
            }
        }
    }

    /**
     * Callback from UploadImageTask. It only wraps the result in a Message, and the handler does
     * the parsing.
     */
    @Override
    public void parserResult(String resultJson) {
        Message message = new Message();
        // A null or empty result becomes RESPONSEERROR; any text, even non-JSON, goes out as
        // RESPONSE.
        if (!TextUtils.isEmpty(resultJson)) {
            message.what = RESPONSE;
            message.obj = resultJson;
        } else {
            message.what = RESPONSEERROR;
        }
        handler.sendMessage(message);
    }

    /**
     * 图片质量压缩
     */
    private static Bitmap ratio(String filePath, Bitmap image) {
        // Shrinks one bitmap, writes it as a PNG at filePath, and returns the final decoded
        // bitmap. Any failure other than the file not opening returns null, e.g. a null image
        // makes compress throw and land in the generic catch.
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream isBm = null;
        Bitmap bitmap = null;
        try {
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Output above 1024 KB is redone at quality 50, e.g. 1536 KB is re-encoded while 900
            // KB is kept at 100.
            if (baos.toByteArray().length / 1024 > 1024) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            }
            isBm = new ByteArrayInputStream(baos.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            newOpts.inTempStorage = new byte[100 * 1024];
            // RGB_565 uses two bytes per pixel and has no alpha channel.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            // This first decode is at quarter size. With inJustDecodeBounds false, outWidth and
            // outHeight then hold that scaled size, which is what the next step measures.
            newOpts.inSampleSize = 4;
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

            int w = newOpts.outWidth;
            int h = newOpts.outHeight;

            float hh = 320f;
            float ww = 320f;

            // Sample factor for the final decode, from the longer quarter-size side over 320.
            // Example: a 4000x3000 source decodes first at 1000x750, so be = (int)(1000/320) = 3.
            // A square image matches neither branch and keeps be at 1.
            int be = 1;
            if (w > h && w > ww) {
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;
            // A fresh stream over the same bytes, because the first decode has consumed the
            // previous one.
            isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
            File file = new File(filePath);
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value has no effect on this encode.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            // The copy cannot be written, so there is no file at filePath to upload.
            LogUtils.e("Exception", e.toString());
        } catch (Exception e) {
            // On any other failure the partial bitmap is freed and null is returned, which the
            // upload thread turns into RESPONSEERROR.
            LogUtils.e("Exception", e.toString());
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Copies the reply fields from JSON into a Reply. optString gives "" for a missing key instead
     * of throwing.
     */
    private Reply replyParse(JSONObject jsonReply) throws JSONException {
        Reply reply = new Reply();
        reply.setContent(jsonReply.optString("content"));
        reply.setId(jsonReply.optString("id"));
        reply.setIn_time(jsonReply.optString("in_time"));
        reply.setQuote(jsonReply.optString("quote"));
        reply.setAuthor_id(jsonReply.optString("author_id"));
        reply.setTid(jsonReply.optString("tid"));
        return reply;
    }

    /**
     * Same mapping for a Topic; missing integer fields become 0 through optInt.
     */
    private Topic topicParse(JSONObject jsonTopic) throws JSONException {
        Topic topic = new Topic();
        topic.setOriginal_url(jsonTopic.optString("original_url"));
        topic.setIn_time(jsonTopic.optString("in_time"));
        topic.setGood(jsonTopic.optInt("good"));
        topic.setId(jsonTopic.optString("id"));
        topic.setContent(jsonTopic.optString("content"));
        topic.setTitle(jsonTopic.optString("title"));
        topic.setReposted(jsonTopic.optInt("reposted"));
        topic.setAuthor_id(jsonTopic.optString("author_id"));
        topic.setS_id(jsonTopic.optInt("s_id"));
        topic.setView(jsonTopic.optInt("view"));
        topic.setImageurl(jsonTopic.optString("imageurl"));
        topic.setModify_time(jsonTopic.optString("modify_time"));
        topic.setShow_status(jsonTopic.optInt("show_status"));
        topic.setTop(jsonTopic.optInt("top"));
        return topic;
    }

    /**
     * If the camera request is granted, takePhoto runs again and now reaches the capture branch. A
     * denied request, or an empty result array from an interrupted request, only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ToastCenterUtil.warningShowLong(ReplayActivity.this, "权限被拒，无法使用相机拍照");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
