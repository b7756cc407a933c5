/*
 * Shows the signed-in user's profile and lets the user change it. The name, real name, sex,
 * birthday and avatar URL are read from AppAplication, and the referral code comes from
 * SystemUtil. To change the avatar, modifyHeadImg offers the gallery or the camera and requests
 * runtime permissions first; onRequestPermissionsResult resumes the choice once permission is
 * granted. onActivityResult then sends the image path to ClipImageActivity and passes the cropped
 * path to uploadImage, whose worker thread hands the server reply to handler. The birthday is
 * picked in showDate's dialog and sent by editBirth, while the other fields are edited in separate
 * activities and shown again by onResume. filePath and fileMap carry state between these steps,
 * and a "close" broadcast finishes the screen.
 */
package com.ralsazo.chebymall.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.avatarutil.ClipImageActivity;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.UploadUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页面
 */
public class CustomerInfoActivity extends BaseActivity {
    private Button backButton;
    private TextView infoName;
    private TextView infoRealName;
    private TextView infoSex;
    private TextView infoBirthday;
    private TextView infoRefer;

    private TextView titleMuddleText;
    private AlertDialog.Builder builder;

    private Calendar mCalendar;
    private DatePicker datePicker;
    private ImageView customerImage;//头像
    private ProgressDialog dialog;

    /**
     * Request codes for startActivityForResult (camera, gallery, crop) and for the two permission
     * requests made from the avatar dialog; each is matched by a case in onActivityResult or
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_OPENCAMERA = 11;
    private static final int REQUEST_OPENGALLERY = 12;
    private static final int RESPONSE = 0;
    private final int CROP_RESULT_CODE = 3;
    /**
     * Set in onCreate to a fixed absolute directory that holds camera shots and recompressed
     * gallery copies before cropping.
     */
    private File folder = null;
    /**
     * Path of the image to crop. takePhoto names the camera file here before launching the camera,
     * and the gallery result overwrites it. The empty initial value stops a camera result from
     * opening the cropper when no file was named.
     */
    private String filePath = "";
    /**
     * Avatar URL copied from AppAplication by initActivityInfo and passed to the QR code screen by
     * myQRcode.
     */
    String imageUrl = "";
    /**
     * Upload payload for UploadUtil.doUpload. uploadImage always writes the key "fileList", so
     * each upload replaces the earlier entry instead of adding another.
     */
    Map<String, File> fileMap = new HashMap<>();
    /**
     * Runs on the main thread because it is created with the activity. Only what == RESPONSE is handled;
     * it carries the raw response string that uploadImage's worker thread receives. The dialog is
     * dismissed before parsing so that a JSONException still closes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSE:
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A status of 0 counts as success, and the new URL is read from
                        // response.photoUrl. Any other status shows the server's description text
                        // instead.
                        if (0 == jsonObject.optInt("status")) {
                            String photoUrl = jsonObject.optJSONObject("response").optString("photoUrl");
                            setCustomerImage(photoUrl);
                            XmppUtils.saveIcon(getApplicationContext(), photoUrl);
                            ToastCenterUtil.sucessShowShort(CustomerInfoActivity.this, "更新成功");
                        } else {
                            ToastCenterUtil.errorShowShort(CustomerInfoActivity.this, jsonObject.optString("description"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastCenterUtil.errorShowShort(CustomerInfoActivity.this, "服务器出现异常");
                    }
                    break;
            }
        }
    };
    /**
     * No case in onRequestPermissionsResult matches this code, so the result of the startup
     * storage request goes to the default branch and on to super.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_info);
        //检测写入权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("个人信息");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder = new AlertDialog.Builder(this);
        mCalendar = Calendar.getInstance();
        infoName = (TextView) findViewById(R.id.name_info);
        infoRealName = (TextView) findViewById(R.id.real_name_info);
        infoSex = (TextView) findViewById(R.id.sex_info);
        infoBirthday = (TextView) findViewById(R.id.birth_info);
        infoRefer = (TextView) findViewById(R.id.tj_code_info);
        customerImage = (ImageView) findViewById(R.id.customer_image);
        // Any "close" broadcast finishes this screen. Registered once here, so onDestroy's
        // unregister always has a registration to remove.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        registerReceiver(broadcastReceiver, intentFilter);
        // finish() only schedules the close and does not return, so the rest of onCreate still
        // runs for a user with no id.
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            finish();
        }
        // Type 1 also loads the avatar image. onResume calls this again with type 2 right after
        // onCreate, which refreshes only the text fields.
        initActivityInfo(1);
        infoRefer.setText(SystemUtil.getValidateCode(this));
        folder = new File("/storage/emulated/0/chebymall/temp");
        // One ProgressDialog is shared by the avatar upload and the birthday update; each sets its
        // own message before showing it.
        dialog = new ProgressDialog(this);
    }


    /**
     * 弹出对话框选择头像
     */

    public void modifyHeadImg(View view) {

        // The dialog's item index follows this array, so index 1 means the camera and any other
        // index means the gallery.
        final CharSequence[] items = {"相册", "拍照"};

        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("修改头像").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // 这里item是根据选择的项目的序号
                if (1 == item) {
                    // Before Android 6 the camera permission is granted at install time, so only
                    // newer versions ask at runtime. A denied request ends in
                    // onRequestPermissionsResult with a warning toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int cameraPermission = ContextCompat.checkSelfPermission(CustomerInfoActivity.this, Manifest.permission.CAMERA);
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CustomerInfoActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_OPENCAMERA);
                        } else {
                            takePhoto();

                        }
                    } else {
                        takePhoto();
                    }


                } else {
                    // The gallery path needs storage permission because the picked image is
                    // recompressed into the temp folder. If it is missing, the request continues
                    // in onRequestPermissionsResult under REQUEST_OPENGALLERY.
                    if (ContextCompat.checkSelfPermission(CustomerInfoActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        selectFromGallery();

                    } else {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(CustomerInfoActivity.this, perms, REQUEST_OPENGALLERY);
                    }
                }
            }
        }).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                int permission = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ToastCenterUtil.warningShowShort(this, "获得权限失败,请开启权限");
                }
                break;
            case REQUEST_OPENGALLERY:
                int permission1 = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                if (permission1 == PackageManager.PERMISSION_GRANTED) {
                    selectFromGallery();
                } else {
                    ToastCenterUtil.warningShowShort(this, "获得权限失败,请开启权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera, pick or crop, is ignored
        // and leaves filePath unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera returns no path. The shot is in the file that takePhoto named in
                    // filePath before it launched the camera.
                    if (!"".equals(filePath)) {
                        Intent intent = new Intent(this, ClipImageActivity.class);
                        intent.putExtra("path", filePath);
                        startActivityForResult(intent, CROP_RESULT_CODE);
                    }
                    break;
                case REQUEST_GALLERY:
                    // The picked image comes back as a content Uri. Its file path is read from the
                    // MediaStore DATA column, and the Uri's own path is used when the query
                    // returns no cursor.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    } else {
                        filePath = selectedImage.getPath();
                    }
                    // decodeFile returns null when the path cannot be read as an image, and the
                    // result is then dropped without a message.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        break;
                    }
                    // The copy gets a timestamp name, so two picks within the same second write to
                    // the same file.
                    String fileName = getFileName() + ".jpg";
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File desFile = new File(folder, fileName);
                    try {
                        FileOutputStream out = new FileOutputStream(desFile.getAbsolutePath());
                        // The image is re-encoded as JPEG at quality 30 of 100 to shrink it before
                        // cropping. The cropper opens only when compress reports success, and an
                        // IO failure is only logged.
                        boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                        out.close();
                        if (compress) {
                            Intent intent = new Intent(this, ClipImageActivity.class);
                            intent.putExtra("path", desFile.getAbsolutePath());
                            startActivityForResult(intent, CROP_RESULT_CODE);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case CROP_RESULT_CODE:
                    // ClipImageActivity returns the cropped file's path in the "crop_image" extra,
                    // and that file is what gets uploaded.
                    String path = data.getStringExtra("crop_image");
                    LogUtils.i("path", path);
                    uploadImage(path);
                    break;
            }
        }
    }

    private void uploadImage(String path) {
        dialog.setMessage("上传头像...");
        // The dialog can be cancelled while the upload keeps running; handler dismisses it again
        // when the reply arrives.
        dialog.setCancelable(true);
        dialog.show();
        String id = AppAplication.getInstance().getUserId_2();
        String token = AppAplication.getInstance().getToken().getAccess_token();
        // The query string carries the user id twice (as id and oauthId), a fixed filename
        // face.jpg and the current access token.
        final String url = "https://mobile.shop.example:8443/user-uploadPhoto" + "?id=" + id + "&filename=face.jpg" + "&oauthId=" + id + "&oauth_token=" + token;
        File f = new File(path);
        fileMap.put("fileList", f);
        // The upload blocks, so it runs on its own thread. The result goes back through handler
        // with what = RESPONSE.
        new Thread() {
            @Override
            public void run() {
                String response = UploadUtil.doUpload(url, fileMap);
                Message message = new Message();
                message.what = RESPONSE;
                message.obj = response;
                handler.sendMessage(message);
            }
        }.start();
    }


    /**
     * 拍照获取照片
     */
    private void takePhoto() {
        // External storage must be mounted, because the photo is written into a folder on it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = null;
            String photoName = getFileName() + ".jpg";
            // The folder is created if it is missing. A non-null listFiles result only confirms
            // that the path is a readable directory. The photo file is only named here and is
            // written later by the camera app.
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
            // file stays null when the folder cannot be created or read; a toast is shown and the
            // camera is not started.
            if (file == null) {
                ToastCenterUtil.warningShowShort(this, "无法创建图片文件");
                return;
            }
            // EXTRA_OUTPUT makes the camera write the full image to this file. The REQUEST_CAMERA
            // result then reads it through filePath, not from the returned Intent. From Android 7
            // the file goes out as a content:// address of the FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The FileProvider authority string must match a provider declared with the same
            // authority, or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, "com.ralsazo.chebymall.fileprovider", file) : Uri.fromFile(file));

            startActivityForResult(intent, REQUEST_CAMERA);

        } else {
            ToastCenterUtil.warningShowShort(this, "请插入SD卡");
        }
    }

    /**
     * 从相册获取照片
     */
    private void selectFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_GALLERY);
    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getFileName() {
        // Builds a yyyyMMddHHmmss name from the current time. MONTH is zero-based, hence the +1,
        // and each part below 10 gets a leading zero, so 9:05:07 ends the name with "090507".
        Calendar calendar = Calendar.getInstance();
        String year = "" + calendar.get(Calendar.YEAR);
        int intMonth = calendar.get(Calendar.MONTH) + 1;
        String month = (intMonth < 10) ? "0" + intMonth : "" + intMonth;
        int intDay = calendar.get(Calendar.DAY_OF_MONTH);
        String day = (intDay < 10) ? "0" + intDay : "" + intDay;
        int intHour = calendar.get(Calendar.HOUR_OF_DAY);
        String hour = (intHour < 10) ? "0" + intHour : "" + intHour;
        int intMinute = calendar.get(Calendar.MINUTE);
        String minute = (intMinute < 10) ? "0" + intMinute : "" + intMinute;
        int intSecond = calendar.get(Calendar.SECOND);
        String second = (intSecond < 10) ? "0" + intSecond : "" + intSecond;

        return year + month + day + hour + minute + second;
    }

    /**
     * 变更真实姓名
     *
     * @param view
     */
    public void editRealName(View view) {
        // One edit screen serves both names and is told which by the "type" extra: 1 here and 2 in
        // editNickName. onResume shows the new value when the user comes back.
        startActivity(new Intent(this, CustomerNameEditActivity.class).putExtra("type", 1));
    }

    /**
     * 变更用户名
     *
     * @param view
     */
    public void editNickName(View view) {
        startActivity(new Intent(this, CustomerNameEditActivity.class).putExtra("type", 2));
    }

    /**
     * 变更性别
     *
     * @param view
     */
    public void editGender(View view) {
        startActivity(new Intent(this, CustomerGenderEditActivity.class));
    }

    /**
     * 编辑生日
     *
     * @param view
     */
    public void editBirthday(View view) {
        showDate();
    }

    /**
     * 显示生日选择对话框
     */
    private void showDate() {
        // The same builder is reused on every call. Each call sets a new DatePicker as its view,
        // and the OK listener reads that picker through the datePicker field.
        builder.setTitle("请选择日期");
        datePicker = new DatePicker(this);
        builder.setView(datePicker);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.clearFocus();
                final int year = datePicker.getYear();
                // DatePicker months are zero-based, so month + 1 is written out. Year, month 2
                // (March) and day 5 give "year-03-05".
                final int month = datePicker.getMonth();
                final int dayOfMonth = datePicker.getDayOfMonth();
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(year);
                if (month + 1 < 10) {
                    stringBuilder.append("-0").append(month + 1);
                } else {
                    stringBuilder.append("-").append(month + 1);
                }
                if (dayOfMonth < 10) {
                    stringBuilder.append("-0").append(dayOfMonth);
                } else {
                    stringBuilder.append("-").append(dayOfMonth);
                }
                LogUtils.i("datePicker", stringBuilder.toString());
                // 只接受不晚于今天的日期
                if (year <= mCalendar.get(Calendar.YEAR)) {
                    if (year == mCalendar.get(Calendar.YEAR)) {
                        if (month <= mCalendar.get(Calendar.MONTH)) {
                            if (month == mCalendar.get(Calendar.MONTH)) {
                                if (dayOfMonth <= mCalendar.get(Calendar.DAY_OF_MONTH)) {
                                    editBirth(stringBuilder.toString());
                                }
                            } else {
                                editBirth(stringBuilder.toString());
                            }
                        }
                    } else {
                        editBirth(stringBuilder.toString());
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 提交生日修改
     *
     * @param userBirth
     */
    public void editBirth(final String userBirth) {
        // A birthday equal to the stored one only shows a warning, and no request is sent.
        if (AppAplication.getInstance().getBirthday().equals(userBirth)) {
            ToastCenterUtil.warningShowShort(this, "请修改信息");
        } else {
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(this));
            params.addParameter("id", AppAplication.getInstance().getUserId_2());
            params.addParameter("birthday", userBirth);
            dialog.setMessage("更新...");
            dialog.setCancelable(true);
            dialog.show();
            HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
            String url = "https://mobile.shop.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
            // The update is sent as a GET over SSL, with the user id passed as id and the customer
            // id from SystemUtil as oauthId.
            httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dialog.dismiss();
                    if (0 == jsonObject.optInt("status")) {
                        ToastCenterUtil.sucessShowShort(CustomerInfoActivity.this, jsonObject.optString("description"));
                        // The returned profile is saved through LoginUtil.saveCustomerInfo so that
                        // later reads by initActivityInfo show the new data; the label is also set
                        // directly.
                        LoginUtil.saveCustomerInfo(CustomerInfoActivity.this, jsonObject.optJSONObject("response"), null);
                        infoBirthday.setText(userBirth);
                        dialog.dismiss();
                    } else {
                        ToastCenterUtil.errorShowShort(CustomerInfoActivity.this, jsonObject.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                    // On a network or server failure the birthday label keeps its old value.
                    ToastCenterUtil.warningShowShort(CustomerInfoActivity.this.getApplication(), "服务器出现异常");

                }
            });
        }
    }


    /**
     * 我的二维码
     *
     * @param view
     */
    public void myQRcode(View view) {
        // Without a network only a warning is shown. With a network, the QR screen opens only when
        // a referral code exists; otherwise nothing happens.
        if (!SystemUtil.isNetworkAvailable(getApplicationContext())) {
            ToastCenterUtil.warningShowShort(getApplicationContext(), "当前网络不可用");
        } else {
            String rec = SystemUtil.getValidateCode(this);//获得推荐码
            if (!TextUtils.isEmpty(rec)) {
                Intent i = new Intent(this, CustomerQRCodeActivity.class);
                i.putExtra("imageUrl", imageUrl);
                startActivity(i);
            }
        }
    }

    /**
     * 收货地址信息的显示
     *
     * @param view
     */
    public void goShipAddr(View view) {
        startActivity(new Intent(this, SelectAddressActivity.class));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on return from each edit screen, so edits saved in
        // AppAplication appear here. Type 2 skips reloading the avatar, which only onCreate and a
        // successful upload set.
        initActivityInfo(2);
    }

    /**
     * 初始化个人信息
     */
    private void initActivityInfo(int type) {

        // As in onCreate, finish() does not stop this method, so the labels are still filled in.
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            finish();
        }
        infoName.setText(AppAplication.getInstance().getUserName());
        infoRealName.setText(TextUtils.isEmpty(AppAplication.getInstance().getRealName())? "未设置":AppAplication.getInstance().getRealName());
        // Sex "0" is shown as 男 and "1" as 女; any other value, null included, is shown as 未设置.
        infoSex.setText("0".equals(AppAplication.getInstance().getSex()) ? "男" : "1".equals(AppAplication.getInstance().getSex()) ? "女" : "未设置");
        infoBirthday.setText(AppAplication.getInstance().getBirthday());
        imageUrl = AppAplication.getInstance().getPhoto();
        if (2 != type) {
            setCustomerImage(imageUrl);
        }
    }

    /**
     * 设置头像显示
     *
     * @param url
     */
    private void setCustomerImage(final String url) {
        // A null or empty URL leaves the current avatar image in place.
        if (url != null && !"".equals(url)) {
            ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                    // Of the four callbacks only completion acts; it replaces the loaded bitmap
                    // with a rounded-corner copy from UploadUtil.
                    Bitmap roundedCornerBitmap = UploadUtil.getRoundedCornerBitmap(loadedImage);
                    ((ImageView) view).setImageBitmap(roundedCornerBitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            };
            ImageLoader.getInstance().displayImage(url, customerImage, VolleyUtil.iconOptions, imageLoadingListener);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CustomerInfoActivity.this.finish();
        }
    };


    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver call in onCreate before the activity is torn down.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
