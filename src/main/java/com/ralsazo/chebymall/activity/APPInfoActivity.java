/*
 * Shows the app version and drives an in-app update. onCreate asks the version endpoint for the
 * latest release. Its callback stores the version and URL, fills the shared dialog builder with
 * the change list, and turns the version label into an update link. Tapping the label reuses an
 * already downloaded APK in external storage when it passes the checks; otherwise it downloads one
 * on a worker thread behind a progress dialog. Either path ends in install(), which shows the
 * dialog on the UI thread; its button opens the system installer.
 */
package com.ralsazo.chebymall.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class APPInfoActivity extends BaseActivity {
	
	private TextView titleMuddleText;
	private Button backButton;
	/**
	 * Created with the activity on the UI thread, so posted runnables run there; the download
	 * thread relies on this to touch dialogs.
	 */
	private Handler handler =new Handler();
	private TextView version_num;
	/**
	 * Latest version and download URL from the server; both stay null until the version request
	 * succeeds.
	 */
	private String version;	
	private ProgressDialog pBar;
	private AlertDialog.Builder builder;
	/**
	 * The version callback sets this true only when it offers an update. Until then, tapping the
	 * version label does nothing.
	 */
	private boolean isupdate = false;
	private String newversionUrl;
	private File updateFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_info);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("关于车必应");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		} );
		version_num = (TextView) findViewById(R.id.info_versionnum);
		version_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isupdate){
					File fileInstallDir = new File( android.os.Environment.getExternalStorageDirectory(), "chebymall" );
					if( !fileInstallDir.exists() ) {
						fileInstallDir.mkdirs();
					}
					// The cached APK name is keyed by the latest version string. A file from an
					// earlier download of that version is reused if it is non-empty and signed
					// like this app.
					updateFile = new File( fileInstallDir, "chebymall"+version + ".apk");
					if (updateFile.exists() && updateFile.length() > 0 && SystemUtil.isSignedLikeThisApp(APPInfoActivity.this, updateFile)) {
						install();
					} else {
						downLoadNewApk(newversionUrl);
					}
				}
			}
		});
		builder = new AlertDialog.Builder(this);
		getVersion();
	}
    /**
     * 获取版本号
     */
    private void getVersion() {
		// 创建请求包体网络对象
		RequestParams params = new RequestParams();
		// Sends the installed version and platform so the server can answer with the latest
		// release.
		params.addParameter("currentVersion", SystemUtil.getVersion(getApplicationContext()));
		params.addParameter("type", "android");
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(this, "https://ios.mobile.example/appversion-getAppVersion", params,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						version = jsonObject.optString("latestVersion");
						newversionUrl = jsonObject.optString("url");
						JSONArray array = jsonObject.optJSONArray("functions"); 
						String desc = "";
						// Joins each functions entry, trimmed, one per line: ["a ", "b"] gives
						// "a\nb\n". The result becomes the dialog message.
						for (int i = 0; array != null && i < array.length(); i++)	{ 
						    desc += array.opt(i).toString().trim()+"\n"; 
						} 
						// An update is offered when the server version differs from the installed
						// one and must is anything but -1. optInt yields 0 when must is absent,
						// and that also counts as an update.
						if (!version.equals(SystemUtil.getVersion(APPInfoActivity.this)) && -1!= jsonObject.optInt("must") ) {
							// 弹出新版本显示框
							builder.setTitle("版本更新 " + version).setMessage(desc)
									.setCancelable(false).create();
							isupdate = true;
							version_num.setTextColor(getResources().getColor(R.color.red));
							version_num.setText("最新版本为"+version+", 点此更新版本");
						}else{
							version_num.setText("已是最新版本 V" + SystemUtil.getVersion(getApplicationContext()) + SystemUtil.testVersion);
							isupdate = false;
						}
					}
					@Override
					public void onFailure() {
					}
				});
	}
    /**
     * 下载新版本
     */
	private void downLoadNewApk(final String apkUri) {
		pBar = new ProgressDialog(this);
		pBar.setTitle("正在下载更新");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// 从服务器下载最新的安装包
					URL url = new URL(apkUri);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					in = conn.getInputStream();
					// The total size is the denominator for percentage progress.
					long len = conn.getContentLength();
					LogUtils.i("len", "" + len);

					// 8 MiB read buffer (1024 * 8 * 1024 bytes).
					byte[] buffer = new byte[1024 * 8 * 1024];
					out = new FileOutputStream(updateFile);
					int shownProgress = 0;
					int schedule = 0;
					while (true) {
						int readCount = in.read(buffer);
						if (readCount == -1) {
							break;
						}
						out.write(buffer, 0, readCount);
						// 更新进度条
						schedule = (int) (updateFile.length() * 100 / len);
						// The bar only moves when the percentage changes and is a multiple of 10,
						// 4 or 7: 25 is skipped, 28 is shown.
						if (shownProgress != schedule && (schedule % 10 == 0 || schedule % 4 == 0 || schedule % 7 == 0)) {
							shownProgress = schedule;
							pBar.setProgress(shownProgress);
						}
					}
					out.flush();
					out.close();
					in.close();
					// install() posts to the UI thread itself, so it can be called from this
					// worker thread.
					install();
				} catch (IOException e) {
					e.printStackTrace();
					// On a network or file error, the progress dialog is closed and a retry toast
					// is shown on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (pBar != null && pBar.isShowing()) {
								pBar.cancel();
							}
							Toast.makeText(APPInfoActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// The streams are closed again here because an exception can skip the closes
					// above.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
	/**
	 * 安装
	 */
	private void install() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Closes the download progress dialog when this follows a download.
				if (pBar != null && pBar.isShowing()) {
					pBar.cancel();
				}
				builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is checked again at click time before it goes to the system
						// package installer, via ACTION_VIEW with the APK MIME type.
						if (updateFile.exists() && 0 != updateFile.length() && SystemUtil.isSignedLikeThisApp(APPInfoActivity.this, updateFile)) {
							// 跳转到安装界面
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(updateFile),"application/vnd.android.package-archive");
							startActivity(intent);
						}
					}
				}).setNegativeButton("", null).create();
				builder.show();
			}
		});
	}
}
