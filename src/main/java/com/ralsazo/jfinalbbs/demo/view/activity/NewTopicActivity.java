/*
 * Lets the user compose a forum topic with a title, body, chosen module and four image slots, then
 * posts it to the server with the stored token. onCreate binds the views and reads the starting
 * module from the intent. The static filePaths list holds the image paths, and toShow renders the
 * slots from it whenever it changes or the screen resumes. Images come from a gallery screen or
 * the camera, whose target path is kept in filePath until onActivityResult adds it. upLoadData
 * validates the text and then either posts the fields through Volley or shrinks each image on a
 * worker thread and sends everything through UploadImageTask, whose reply returns through
 * parserResult and handler.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.jfinalbbs.api.entity.Module;
import com.ralsazo.jfinalbbs.api.util.UploadImageTask;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.fragment.ActivityShowFragment;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks by view id for the picker panel, commit, cancel and module row, and serves as
 * UploadImageTask's callback.
 */
public class NewTopicActivity extends BaseActivity implements View.OnClickListener, UploadImageTask.CallBack {
    /**
     * Message codes for handler. RESPONSE carries the upload task's reply text in obj, and
     * RESPONSEERROR signals an empty reply or a failed image compression.
     */
    private static final int RESPONSE = 1;
    private static final int RESPONSEERROR = 0;
    /**
     * Request code for the camera intent, matched in onActivityResult. It shares its value with
     * RESPONSE, but the two travel through separate channels.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Ordered image paths: entry i is shown in slot i by toShow and uploaded as fileList plus i.
     * Because it is static it outlives the activity, so onCreate clears it and onResume re-renders
     * from it.
     */
    public static List<String> filePaths = new ArrayList<>();
    /**
     * Request code for the camera permission prompt, checked in onRequestPermissionsResult.
     */
    private static int PERMISSON_REQUESTCODE = 0;
    BaseAdapter adapter;
    View.OnClickListener btdelOnclicklistener;
    Button del1;
    Button del2;
    Button del3;
    Button del4;
    EditText etContent;
    EditText etTitle;
    View.OnClickListener imagesOnclicklistener;
    ImageView iv_addImages1;
    ImageView iv_addImages2;
    ImageView iv_addImages3;
    ImageView iv_addImages4;
    ListView lv_selectModule;
    private RelativeLayout rl_selectModule;
    private LinearLayout select_popWindow;
    Dialog showModuleDialog;
    TextView tvName_topicdetial;
    private TextView tv_module;
    /**
     * The four slot images and their delete buttons are filled in the same order in setViews, so
     * index i of both lists belongs to the same slot and to filePaths entry i.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<Button> btDels = new ArrayList<>();
    /**
     * Set just before a request is sent and cleared by every reply path (handler, Volley success
     * and failure), so upLoadData refuses a second submit while one is in flight.
     */
    boolean isSubmit = false;
    String tid;
    String replayid;
    /**
     * Fixed external-storage folder that receives camera photos; takePhoto creates it when it is
     * missing.
     */
    private File folder = new File("/storage/emulated/0/chebymall/temp");
    /**
     * Output file handed to the camera; onActivityResult reads it back once the photo is taken.
     */
    private String filePath = null;

    /**
     * Receives parserResult's messages on the thread that created the activity, so the toasts,
     * setResult and finish run on the UI thread. Every message first closes the progress dialog
     * and clears isSubmit. A RESPONSE whose text contains responseCode is dropped with no toast.
     * Otherwise the text is parsed as JSON, and code 200 means success, which returns result 200
     * to the caller and closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Tools.closeProgressDialog();
            isSubmit = false;
            switch (msg.what) {
                case RESPONSE:
                    try {
                        if (!msg.obj.toString().contains("responseCode")) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject != null) {
                                if (jsonObject.optInt("code") == 200) {
                                    ToastUtil.showLong(NewTopicActivity.this, "发表成功");
                                    Intent intent = new Intent();
                                    setResult(200, intent);
                                    finish();
                                } else {
                                    ToastUtil.showLong(NewTopicActivity.this, "发表失败");
                                }
                            } else {
                                ToastUtil.showLong(NewTopicActivity.this, "发表失败");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLong(NewTopicActivity.this, "发表失败");
                    }
                    break;
                case RESPONSEERROR:
                    ToastUtil.showLong(NewTopicActivity.this, "发表失败！请重新提交！");
                    break;
            }
        }
    };
    /**
     * Index of the highlighted row in the module dialog; the adapter colours that row and confirm
     * takes the module at this index.
     */
    private int modulePosition;
    /**
     * Module the topic will be posted to, sent as sid. It starts as the intent's module extra and
     * changes when the dialog is confirmed.
     */
    private Module module;
    /**
     * Modules offered in the dialog, rebuilt each time it opens.
     */
    List<Module> modules=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_new_topic);
        // Drops image paths left in the static list by an earlier screen before any slot is drawn.
        filePaths.clear();
        // setViews must run first because the lines below use tvName_topicdetial, rl_selectModule
        // and tv_module.
        setViews();
        // The caller must supply a Module under the key module, since its name is shown
        // immediately.
        module= (Module) getIntent().getSerializableExtra("module");
        tvName_topicdetial.setText("发帖");
        rl_selectModule.setVisibility(View.VISIBLE);
        tv_module.setText(module.getName());
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders the slots each time the screen returns to the front, so they reflect
        // filePaths after any other screen closes.
        toShow();
    }

    /**
     * Binds the views and builds both slot listeners but does not attach them; setListeners does
     * that after onCreate has read the module.
     */
    private void setViews() {
        etTitle = (EditText) findViewById(R.id.etTitle_newtopic);
        etContent = (EditText) findViewById(R.id.etContent_newtopic);
        tvName_topicdetial = (TextView) findViewById(R.id.tvName_topicdetial);
        etTitle.setVisibility(View.VISIBLE);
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
        select_popWindow.setVisibility(View.GONE);
        // Tapping slot k (counting from 1) opens the zoom screen at index k-1 when that slot
        // already holds an image. Otherwise it is the add slot, and the gallery/camera panel
        // opens. Example: with two images, tapping the second slot zooms index 1 and tapping the
        // third shows the panel.
        imagesOnclicklistener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(NewTopicActivity.this);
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
        // Removes that slot's path by index, and later paths move down one place. Re-rendering
        // with toShow then shifts their thumbnails left: deleting slot 2 of three images puts the
        // old third image in slot 2 and the add icon in slot 3.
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
        rl_selectModule= (RelativeLayout) findViewById(R.id.rl_selectModule);
        tv_module= (TextView) findViewById(R.id.tv_model);

    }
    /**
     * Attaches the shared listeners created in setViews; each one tells the slots apart by view
     * id.
     */
    private void setListeners() {
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setOnClickListener(imagesOnclicklistener);
        }
        for (int i = 0; i < btDels.size(); i++) {
            btDels.get(i).setOnClickListener(btdelOnclicklistener);
        }
    }

     @Override
     public void onBackPressed() {
    	super.onBackPressed();
    	KeyBoardUtils.closeKeybord(this);
    }
    /**
     * Lays out the four slots from filePaths. Slots below the list size show a thumbnail with its
     * delete button, the slot at exactly the list size is the add placeholder, and the rest are
     * hidden. Example: with two paths, slots 1 and 2 show images, slot 3 the add icon, and slot 4
     * nothing. With four paths there is no add slot.
     */
    private void toShow() {
        if (filePaths != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes thumbnails at a quarter of each side, one sixteenth of the pixels, to
                // keep memory low.
                options.inSampleSize = 4;
                if (i < filePaths.size()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePaths.get(i),
                            options);
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    imageViews.get(i).setImageBitmap(bitmap);
                    btDels.get(i).setVisibility(View.VISIBLE);
                } else if (i == filePaths.size()) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    imageViews.get(i)
                            .setImageResource(R.mipmap.f_tianjiatupian);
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
     * Hides the picker panel for every click it handles and then acts by view id, so the cancel
     * button needs no code of its own.
     */
    @Override
    public void onClick(View v) {
        select_popWindow.setVisibility(View.GONE);
        if (v.getId() == R.id.gallery) {
            Intent addImagesIntent = new Intent(NewTopicActivity.this, ChooseImagesActivity.class);
            // Lets the chooser pick only as many images as slots remain free, e.g. 4 - 1 = 3 when
            // one image is already added.
            addImagesIntent.putExtra("MAX_IMAGE_SIZE",
                    4 - filePaths.size());
            addImagesIntent.putExtra("FROM", "NewTopicActivity");
            startActivity(addImagesIntent);
        } else if (v.getId() == R.id.takePhoto) {
            takePhoto();

        } else if (v.getId() == R.id.cancel) {

        } else if (v.getId() == R.id.tvCommit_newtopic) {
            upLoadData();
        } else if (v.getId() == R.id.tvCancle_newtopic) {
            KeyBoardUtils.closeKeybord(NewTopicActivity.this);
            finish();
        } else if (v.getId() == R.id.container) {
            KeyBoardUtils.closeKeybord(this);
        }else if (v.getId() == R.id.rl_selectModule) {
            KeyBoardUtils.closeKeybord(this);
            showModuleList();
        }
    }


    /**
     * Launches the camera, writing to a new timestamped JPEG in folder. It proceeds only when the
     * camera permission is granted and no rationale is pending. Otherwise it asks for the
     * permission, and onRequestPermissionsResult calls it again on a grant. External storage must
     * be mounted, and the folder must list as a directory, since listFiles returns null otherwise,
     * before a target file is chosen.
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(NewTopicActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(NewTopicActivity.this, Manifest.permission.CAMERA)) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = null;
                // getFileName gives a second-resolution timestamp, so the name changes each
                // second.
                String photoName = getFileName() + ".jpg";
                File[] f = null;
                if (!folder.exists()) {
                    if (folder.mkdirs()) {
                        f = folder.listFiles();
                        if (f != null) {
                            file = new File(folder, photoName);
                            // Remembered so onActivityResult knows which file the camera wrote.
                            filePath = file.getPath();
                        }
                    }
                } else {
                    f = folder.listFiles();
                    if (f != null) {
                        file = new File(folder, photoName);
                        filePath = file.getPath();
                    }
                }
                // file stays null when the folder can neither be created nor listed, so the camera
                // is not started.
                if (file == null) {
                    ToastUtil.showShort(NewTopicActivity.this, "无法创建图片文件");
                    return;
                }
                // From Android 7 the camera gets the file as a content:// address of the FileProvider.
                Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(this, "com.ralsazo.chebymall.fileprovider", file) : Uri.fromFile(file);
                // Lets the camera app write through the content address it receives.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                Log.i("output", "" + output);
                try {
                    // Starting the camera can throw when no activity can handle the intent; the
                    // error becomes a toast instead of a crash.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    ToastUtil.showShort(NewTopicActivity.this, "相机权限被禁止，请设置后再试");
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showLong(NewTopicActivity.this, "请插入SD卡");
            }
        } else {
            List<String> needRequestPermissonList = new ArrayList<String>();
            needRequestPermissonList.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(NewTopicActivity.this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed captures leave filePaths unchanged; only a successful camera result
        // adds the remembered path and re-renders.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REQUEST_CAMERA) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning no child view consumed them, dismiss the picker
        // panel.
        select_popWindow.setVisibility(View.GONE);

        return super.onTouchEvent(event);
    }

    /**
     * Builds a local timestamp: four-digit year, then month, day, 24-hour hour, minute and second,
     * each padded to two digits. Calendar.MONTH counts from 0, hence the +1: the third month gives
     * 2 + 1 = 3, written 03, and hour 9 is written 09.
     */
    private String getFileName() {
        String month = null;
        String day = null;
        String hour = null;
        String minute = null;
        String second = null;
        int intMonth;
        int intDay;
        int intHour;
        int intMinute;
        int intSecond;
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        if ((intMonth = calendar.get(Calendar.MONTH) + 1) < 10) {
            month = "0" + intMonth;
        } else {
            month = intMonth + "";
        }
        if ((intDay = calendar.get(Calendar.DATE)) < 10) {
            day = "0" + intDay;
        } else {
            day = intDay + "";
        }

        if ((intHour = calendar.get(Calendar.HOUR_OF_DAY)) < 10) {
            hour = "0" + intHour;
        } else {
            hour = intHour + "";
        }

        if ((intMinute = calendar.get(Calendar.MINUTE)) < 10) {
            minute = "0" + intMinute;
        } else {
            minute = intMinute + "";
        }

        if ((intSecond = calendar.get(Calendar.SECOND)) < 10) {
            second = "0" + intSecond;
        } else {
            second = intSecond + "";
        }
        String name = year + month + day + hour + minute + second;
        return name;
    }

    /**
     * Opens the zoom screen at the given filePaths index and passes FROM as NewTopicActivity.
     */
    private void startZoomInImageActivity(int position) {
        Intent startIntent = new Intent(NewTopicActivity.this, ImageZoomInActivity.class);
        startIntent.putExtra("EXTRA_CURRENT_IMG_POSITION", position);
        startIntent.putExtra("FROM", "NewTopicActivity");
        startActivity(startIntent);
    }

    /**
     * Validates the form and sends it. The checks run in order and stop at the first failure:
     * network, an in-flight submit, then title and content. Without images the four fields go out
     * in one Volley POST. With images they go with the compressed files through UploadImageTask,
     * and the reply comes back through parserResult.
     */
    private void upLoadData() {
        if (!isNetworkAvailable(NewTopicActivity.this)) {
            return;
        } else if (isSubmit) {
            Toast.makeText(NewTopicActivity.this, "正在提交中，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String title = etTitle.getText().toString();
            String content = etContent.getText().toString();
            // A title counts as empty when it is blank even after newlines are removed. The length
            // limits apply to the untrimmed text in UTF-16 units, so 5 to 30 pass while 4 and 31
            // fail.
            if (TextUtils.isEmpty(title.trim()) || TextUtils.isEmpty(title.replaceAll("\n", "").trim())) {
                etTitle.setError("请输入标题");
                return;
            } else if (title.length() > 30) {
                etTitle.setError("标题超过30字");
                return;
            } else if (title.length() < 5) {
                etTitle.setError("标题不能少于5个字");
                return;
            } else if (TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(content.replaceAll("\n", "").trim())) {
                etContent.setError("请输入内容");
                return;
            } else {
                // Rejects a title or body containing any character in these ranges, with a toast
                // asking the user to remove emoji and resubmit.
                Pattern patter = Pattern
                        .compile(
                                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher matcherContent = patter.matcher(content);
                Matcher matcherTitle = patter.matcher(title);
                if (matcherContent.find() || matcherTitle.find()) {
                    ToastUtil.showLong(NewTopicActivity.this,
                            "暂时不支持emoji表情，请删除后重新提交");
                    return;
                }
                // From here on, every reply path must clear isSubmit and close the progress
                // dialog.
                isSubmit = true;
                KeyBoardUtils.closeKeybord(NewTopicActivity.this);
                Tools.showProgressDialog(NewTopicActivity.this, "正在提交,请稍后", true);
                HashMap<String, String> map = new HashMap<String, String>();
                map.clear();
                map.put("token", Tools.getToken(NewTopicActivity.this));
                String Url = "https://bbs.forum.example/api/topic/appCreate";
                    // sid is the selected module's id, which the module dialog may have changed
                    // since onCreate.
                    map.put("sid", module.getId()+"");
                    map.put("title", title);
                    map.put("content", content);
                // With images, decoding and compressing run on a new thread to keep the UI
                // responsive. The map captured here is not modified after the thread starts.
                if (filePaths.size() > 0) {
                    // 压缩图片后在后台线程中上传
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // fileMap is static and reused, so it is emptied before this upload's
                            // files are added.
                            fileMap.clear();
                            for (int i = 0; i < filePaths.size(); i++) {
                                // 缩小后的图片写到缓存目录，用户的原图不变
                                File getFile = new File(getCacheDir(), "fileList" + i + ".png");
                                Bitmap bitmap = ratio(getFile.getPath(),
                                        BitmapFactory.decodeFile(filePaths.get(i)));
                                // A null bitmap means an image could not be decoded or compressed.
                                // The whole upload is abandoned, and handler reports the failure,
                                // which also clears isSubmit.
                                if (bitmap == null) {
                                    handler.sendEmptyMessage(RESPONSEERROR);
                                    return;
                                }
                                // Files are keyed fileList0, fileList1 and so on, matching
                                // filePaths order.
                                fileMap.put("fileList" + i, getFile);
                                if (bitmap != null)
                                    bitmap.recycle();
                            }
                            // Started from the worker thread after the loop finishes; its result
                            // arrives in parserResult.
                            new UploadImageTask(NewTopicActivity.this,
                                    Url, map, fileMap, NewTopicActivity.this)
                                    .execute();
                        }
                    }.start();


                } else {
                    // Without images the same four fields go as a plain Volley POST. Both
                    // callbacks close the dialog and clear isSubmit themselves, because handler is
                    // not involved.
                    RequestParams params = new RequestParams();
                    params.addParameter("token", Tools.getToken(NewTopicActivity.this));
                    params.addParameter("sid", "" + module.getId());
                    params.addParameter("title", title);
                    params.addParameter("content", content);
                    HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                    httpVolleyUtils.sendPostRequest(NewTopicActivity.this, "https://bbs.forum.example/api/topic/appCreate", params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Tools.closeProgressDialog();
                            if (jsonObject.optInt("code")==200){
                                Tools.closeProgressDialog();
                                ToastUtil.showLong(NewTopicActivity.this, "发表成功");
                                Intent intent = new Intent();
                                setResult(200, intent);
                                finish();
                            }else{
                                ToastUtil.showLong(NewTopicActivity.this,"发表失败");
                            }
                            isSubmit=false;
                        }

                        @Override
                        public void onFailure() {
                            isSubmit=false;
                            ToastUtil.showLong(NewTopicActivity.this,"发表失败");
                            Tools.closeProgressDialog();
                        }
                    });
                }
            }
        }
    }

    /**
     * Callback from UploadImageTask that only wraps the reply in a message. Non-empty text becomes
     * RESPONSE with the text in obj, and empty or null text becomes RESPONSEERROR. handler then
     * does the UI work on its own thread.
     */
    @Override
    public void parserResult(String result) {
        LogUtils.i("上传图片返回的数据", result);
        Message message = new Message();
        if (!TextUtils.isEmpty(result)) {
            message.what = RESPONSE;
            message.obj = result;
        } else {
            message.what = RESPONSEERROR;
        }
        handler.sendMessage(message);

    }

    /**
     * Upload files keyed by form field name, filled by the worker thread in upLoadData and passed
     * to UploadImageTask.
     */
    private static Map<String, File> fileMap = new HashMap<String, File>();

    /**
     * Shrinks a bitmap, writes it to path as PNG and returns the shrunk bitmap. It returns null on
     * any failure except FileNotFoundException. A null image throws inside the try and so also
     * yields null.
     */
    private static Bitmap ratio(String path, Bitmap image) {
        Bitmap bitmap = null;
        try {
            // Encodes to JPEG in memory first. Anything over 1024 KB is re-encoded at quality 50,
            // e.g. 1,600,000 bytes / 1024 = 1562, which is more than 1024.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, os);
            if (os.toByteArray().length / 1024 > 1024) {
                os.reset();
                image.compress(Bitmap.CompressFormat.JPEG, 50, os);
            }
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            newOpts.inTempStorage = new byte[1024 * 100];
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 降低分辨率
            newOpts.inSampleSize = 4;// 设置缩放比例
            // 得到压缩后的图片
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            // 得到需要缩放的图片比例
            int w = newOpts.outWidth;
            // With inJustDecodeBounds false, w and h are the sizes of the quarter-scale bitmap
            // just decoded, not of the source.
            int h = newOpts.outHeight;
            float hh = 320f;// 这里设置高度为320f
            float ww = 320f;// 这里设置宽度为320f
            // 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;// be=1表示不缩放
            // The factor is computed from the quarter-scale size. A 4000x3000 source decodes to
            // 1000x750, so be = (int)(1000 / 320) = 3, and the final decode samples the in-memory
            // JPEG by 3. When w equals h neither branch applies and be stays 1, so square images
            // are decoded at full size.
            if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;// 设置缩放比例
            // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            is = new ByteArrayInputStream(os.toByteArray());

            // Decodes a second time from a fresh stream over the stored bytes, because the first
            // stream was consumed.
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            File file = new File(path);
            FileOutputStream filStream = new FileOutputStream(file);
            try {
                // PNG ignores the quality argument, so the written file is lossless and can be
                // larger than the JPEG bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, filStream);
            } finally {
                filStream.close();
            }
        } catch (FileNotFoundException e) {
            // The copy cannot be written, so there is no file at path to upload.
            LogUtils.e("Exception", e.toString());
        } catch (Exception e) {
            // Any other failure discards the decoded bitmap and returns null, which upLoadData
            // treats as a failed upload.
            LogUtils.e("Exception", e.toString());
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retries takePhoto when the camera permission is granted; a denial only shows a toast.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else { // 被拒
                ToastUtil.showLong(this, "权限被拒，无法使用相机拍照");

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * 选择模块
     */
    private void showModuleList() {
        // Lists the modules from ActivityShowFragment.modules whose show_status is not 2 in a
        // dialog that highlights the current module. Row taps only move the highlight. Confirm
        // applies it to module and tv_module, and cancel leaves module unchanged.
        LayoutInflater inflater;
        final View vPopupWindow;
        // Rebuilt on every opening so the list follows the fragment's current data.
        modules.clear();
        if (ActivityShowFragment.modules != null) {
            for (int i = 0; i < ActivityShowFragment.modules.size(); i++) {
                if (ActivityShowFragment.modules.get(i).getShow_status() != 2) {
                    modules.add(ActivityShowFragment.modules.get(i));
                }
            }
        }

        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        vPopupWindow = inflater.inflate(R.layout.dialog_selectmodule, null, false);


        showModuleDialog = new Dialog(NewTopicActivity.this);
        showModuleDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        showModuleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        showModuleDialog.setContentView(vPopupWindow);
        lv_selectModule= (ListView) vPopupWindow.findViewById(R.id.lv_selectModule);
        showModuleDialog.show();
        // adapter is assigned later in this method, which finishes on the UI thread before any tap
        // can be handled.
        lv_selectModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                modulePosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        TextView tv_cancle = (TextView) vPopupWindow.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) vPopupWindow.findViewById(R.id.tv_confirm);
        lv_selectModule= (ListView) vPopupWindow.findViewById(R.id.lv_selectModule);

        // Starts the highlight on the current module, matched by id. If none matches,
        // modulePosition keeps its previous value.
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getId()==module.getId()) {
                modulePosition=i;
                break;
            }
        }
         adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return modules.size();
            }

            @Override
            public Object getItem(int position) {
                return  modules.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Reuses recycled rows through ViewHolder, so findViewById runs only when a row is
            // first inflated. The highlighted row gets maincolor and the others moduleUncheck.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder myViewHolder= null;
                if (convertView==null){
                    myViewHolder=new ViewHolder();
                    convertView=View.inflate(NewTopicActivity.this,R.layout.f_item_radiobutton_selectmodule,null);
                    myViewHolder.tv_selectModule= (TextView) convertView.findViewById(R.id.tv_selectModule);
                    convertView.setTag(myViewHolder);
                }else {
                    myViewHolder= (ViewHolder) convertView.getTag();
                }
                myViewHolder.tv_selectModule.setText(modules.get(position).getName());
                if(position==modulePosition){
                    myViewHolder.tv_selectModule.setTextColor(getResources().getColor(R.color.maincolor));
                }else{
                    myViewHolder.tv_selectModule.setTextColor(getResources().getColor(R.color.moduleUncheck));
                }
                return convertView;
            }
        };
        lv_selectModule.setAdapter(adapter);
        lv_selectModule.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModuleDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the highlighted row, so later submits post under that module's id.
                module=modules.get(modulePosition);
                tv_module.setText(module.getName());
                showModuleDialog.dismiss();
            }
        });

        // Scrolls the list so the highlighted row is in view when the dialog opens.
        lv_selectModule.setSelection(modulePosition);
        lv_selectModule.setFocusable(true);
    }
    /**
     * Caches a row's name view in the row's tag, so rebinding skips the lookup.
     */
    private class ViewHolder{
        /**
         * 版块名称
         */
        public TextView tv_selectModule;

    }
}
