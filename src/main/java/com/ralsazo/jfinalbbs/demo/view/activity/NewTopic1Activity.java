/*
 * Lets a user write a forum topic in a rich-text editor, choose the section it goes to and submit
 * it, keeping unfinished work as a draft. onCreate reads the section passed in the intent and
 * offers to restore a stored draft. Toolbar clicks reach onClick, which drives the editor and
 * swaps the button icons. Submitting runs newTopic's checks, then for section id 1 an originality
 * dialog, then releaseTopic. releaseTopic uploads each local image in turn through
 * UploadImageTask, with parserResult as the callback that rewrites contentHtml, before upData
 * posts the topic. isCommit, upLoadImgPostion and contentHtml are shared along this chain, and
 * onDestroy writes a draft unless isCommitSuccess was set.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.api.entity.MyDrafts;
import com.ralsazo.jfinalbbs.api.util.Const;
import com.ralsazo.jfinalbbs.api.util.UploadImageTask;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.DraftsSqliteHelper;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.fragment.ActivityShowFragment;
import com.ralsazo.jfinalbbs.richtexteditor.RichEditor;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTopic1Activity extends BaseActivity implements View.OnClickListener, UploadImageTask.CallBack {
    /**
     * Editor whose HTML is the topic body; its getHtml is read at submit time, by getImgSrc when
     * collecting image paths, and by onDestroy when saving a draft.
     */
    private RichEditor mEditor;
    /**
     * Request code that onActivityResult matches to recognise the result of the gallery pick
     * started by the insert-image button.
     */
    private static final int REQUEST_GALLERY = 2;
    ImageButton ibBold;
    ImageButton ibItalic;
    ImageButton ibUnderline;
    ImageButton ibLeft;
    ImageButton ibCenter;
    ImageButton ibRight;
    EditText etTitle;
    TextView tvName_topicdetial;
    private RelativeLayout rl_selectModule;
    private TextView tv_module;
    TextView tvActivity;
    private HorizontalScrollView hsv_richeditor_tools;
    ImageButton ibH1, ibH2, ibH3, ibH4, ibH5, ibH6, ibStrikethrough;
    /**
     * Both are captured from the views by newTopic; contentHtml is then rewritten in place as each
     * image finishes uploading, and that rewritten text is what upData posts.
     */
    private String title, contentHtml;
    /**
     * Section the topic is posted to: its id goes out as "sid", and id 1 turns on the
     * activity-theme banner and the originality dialog.
     */
    private com.ralsazo.jfinalbbs.api.entity.Module module;
    /**
     * Filtered copy of ActivityShowFragment.modules that leaves out entries whose show_status is
     * 2; it backs the section dialog and the draft restore.
     */
    List<com.ralsazo.jfinalbbs.api.entity.Module> modules = new ArrayList<>();
    ListView lv_selectModule;
    Dialog showModuleDialog;
    BaseAdapter adapter;
    private int modulePosition;//模块集合的定位
    private boolean isCommit, IsActivity;//发表帖子是否在进行中,是否为活动页面
    /**
     * Local image paths found in the editor HTML by getImgSrc, uploaded in list order.
     */
    private ArrayList<String> imgSrc = new ArrayList<>();
    /**
     * Every failure path resets this to 0, so a later retry starts again from the first image.
     */
    private int upLoadImgPostion = 0;//上传第几张图片
    private boolean isCommitSuccess;//是否提交成功
    /**
     * Holds one draft: read in onCreate, written in onDestroy, deleted after a successful post or
     * when the user discards it.
     */
    private DraftsSqliteHelper draftsSqliteHelper = new DraftsSqliteHelper(NewTopic1Activity.this);// 草稿数据库
    /**
     * Kept as a field so the dialog's own buttons can dismiss it; confirming also calls
     * releaseTopic.
     */
    AlertDialog yuanchuanDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before setViews so findViewById can resolve the views, and setViews
        // runs before setListener because the listener is attached to mEditor.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_new_topic1);
        setViews();
        setListener();
        //获取类型
        module = (com.ralsazo.jfinalbbs.api.entity.Module) getIntent().getSerializableExtra("module");
        IsActivity = getIntent().getBooleanExtra("IsActivity", false);
        // Section id 1 combined with a non-empty Const.activityTheme shows the theme above the
        // title and asks the user to continue it in the title. The confirm button of the section
        // dialog applies the same rule again.
        if (module.getId() == 1 && !TextUtils.isEmpty(Const.activityTheme)) {
            tvActivity.setVisibility(View.VISIBLE);
            tvActivity.setText(Const.activityTheme);
            etTitle.setHint("请续写帖子标题（最多30字）");
        } else {
            tvActivity.setVisibility(View.GONE);
            etTitle.setHint("请填写帖子标题（最多30字）");
        }
        tvName_topicdetial.setText("发帖");
        rl_selectModule.setVisibility(View.VISIBLE);
        tv_module.setText(module.getName());
        // A stored draft is offered only if it has a module id; a draft without one is ignored and
        // the form starts blank.
        MyDrafts myDrafts = draftsSqliteHelper.getMyDrafts();
        if (myDrafts != null && !TextUtils.isEmpty(myDrafts.getModuleId())) {
            LogUtils.i("MyDrafts", myDrafts.toString());
            draftsDialogShow(myDrafts);
        }
    }

    private void setViews() {
        etTitle = (EditText) findViewById(R.id.etTitle_newtopic);
        tvName_topicdetial = (TextView) findViewById(R.id.tvName_topicdetial);
        rl_selectModule = (RelativeLayout) findViewById(R.id.rl_selectModule);
        tv_module = (TextView) findViewById(R.id.tv_model);
        tvActivity = (TextView) findViewById(R.id.tvActivity);
        mEditor = (RichEditor) findViewById(R.id.editor);
        // Editor height 500, font size 16 in black, padding 10 on each side. The placeholder text
        // is shown while the editor is empty.
        mEditor.setEditorHeight(500);
        mEditor.setEditorFontSize(16);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);

        mEditor.setPlaceholder("请输入...");
        // The editor reports the formats active at the caret; setButtonLight mirrors them onto the
        // toolbar icons so the icons follow the cursor.
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                setButtonLight(types);
            }
        });
        ibBold = (ImageButton) findViewById(R.id.action_bold);
        ibItalic = (ImageButton) findViewById(R.id.action_italic);
        ibUnderline = (ImageButton) findViewById(R.id.action_underline);
        ibLeft = (ImageButton) findViewById(R.id.action_align_left);
        ibCenter = (ImageButton) findViewById(R.id.action_align_center);
        ibRight = (ImageButton) findViewById(R.id.action_align_right);
        hsv_richeditor_tools = (HorizontalScrollView) findViewById(R.id.hsv_richeditor_tools);
        // The format toolbar starts hidden; setListener shows it only while the editor has focus.
        hsv_richeditor_tools.setVisibility(View.GONE);
        ibH1 = (ImageButton) findViewById(R.id.action_h1);
        ibH2 = (ImageButton) findViewById(R.id.action_h2);
        ibH3 = (ImageButton) findViewById(R.id.action_h3);
        ibH4 = (ImageButton) findViewById(R.id.action_h4);
        ibH5 = (ImageButton) findViewById(R.id.action_h5);
        ibH6 = (ImageButton) findViewById(R.id.action_h6);
        ibStrikethrough = (ImageButton) findViewById(R.id.action_strikethrough);
    }

    private void setListener() {
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hsv_richeditor_tools.setVisibility(View.VISIBLE);
                } else {
                    hsv_richeditor_tools.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each toggle button gets its "on" icon when its type is in the list and its "off" icon
     * otherwise. A null list leaves every icon as it is. The alignment buttons are not touched
     * here; onClick sets them.
     */
    private void setButtonLight(List<RichEditor.Type> types) {
        if (types != null) {
            for (RichEditor.Type type : types) {
                // Logs each reported type.
                LogUtils.i("types", type.toString());
            }
            if (types.contains(RichEditor.Type.BOLD)) {
                ibBold.setImageResource(R.mipmap.bold);
            } else {
                ibBold.setImageResource(R.mipmap.unbold);
            }
            if (types.contains(RichEditor.Type.ITALIC)) {
                ibItalic.setImageResource(R.mipmap.italic);
            } else {
                ibItalic.setImageResource(R.mipmap.unitalic);
            }
            if (types.contains(RichEditor.Type.UNDERLINE)) {
                ibUnderline.setImageResource(R.mipmap.underline);
            } else {
                ibUnderline.setImageResource(R.mipmap.ununderline);
            }
            if (types.contains(RichEditor.Type.H1)) {
                ibH1.setImageResource(R.mipmap.h1);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
            }
            if (types.contains(RichEditor.Type.H2)) {
                ibH2.setImageResource(R.mipmap.h2);
            } else {
                ibH2.setImageResource(R.mipmap.unh2);
            }
            if (types.contains(RichEditor.Type.H3)) {
                ibH3.setImageResource(R.mipmap.h3);
            } else {
                ibH3.setImageResource(R.mipmap.unh3);
            }
            if (types.contains(RichEditor.Type.H4)) {
                ibH4.setImageResource(R.mipmap.h4);
            } else {
                ibH4.setImageResource(R.mipmap.unh4);
            }
            if (types.contains(RichEditor.Type.H5)) {
                ibH5.setImageResource(R.mipmap.h5);
            } else {
                ibH5.setImageResource(R.mipmap.unh5);
            }
            if (types.contains(RichEditor.Type.H6)) {
                ibH6.setImageResource(R.mipmap.h6);
            } else {
                ibH6.setImageResource(R.mipmap.unh6);
            }
            if (types.contains(RichEditor.Type.STRIKETHROUGH)) {
                ibStrikethrough.setImageResource(R.mipmap.strikethrough);
            } else {
                ibStrikethrough.setImageResource(R.mipmap.unstrikethrough);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        if (v.getId() == R.id.action_bold) {
            mEditor.setBold();
            // Whether bold was on is read from the icon: the current drawable's constant state is
            // compared with that of the "on" icon. Example: the bold icon is showing, so after
            // setBold toggles the editor the icon flips to unbold; from unbold it flips back to
            // bold.
            if (ibBold.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.bold).getConstantState())) {
                ibBold.setImageResource(R.mipmap.unbold);
            } else {
                ibBold.setImageResource(R.mipmap.bold);
            }
        } else if (v.getId() == R.id.action_undo) {
            mEditor.undo();
        } else if (v.getId() == R.id.action_redo) {
            mEditor.redo();
        } else if (v.getId() == R.id.action_italic) {
            mEditor.setItalic();
            if (ibItalic.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.italic).getConstantState())) {
                ibItalic.setImageResource(R.mipmap.unitalic);
            } else {
                ibItalic.setImageResource(R.mipmap.italic);
            }
        } else if (v.getId() == R.id.action_insert_image) {
            // The pick result comes back through onActivityResult under REQUEST_GALLERY.
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_GALLERY);
        } else if (v.getId() == R.id.tvCancle_newtopic) {
            // The keyboard is closed before finish. Leaving this way still goes through onDestroy,
            // so the text typed so far is kept as a draft.
            KeyBoardUtils.closeKeybord(this);
            finish();
        } else if (v.getId() == R.id.action_underline) {
            mEditor.setUnderline();
            if (ibUnderline.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.underline).getConstantState())) {
                ibUnderline.setImageResource(R.mipmap.ununderline);
            } else {
                ibUnderline.setImageResource(R.mipmap.underline);
            }
        } else if (v.getId() == R.id.action_align_left) {
            // Alignment is exclusive: the chosen button is lit and the other two are dimmed before
            // the editor applies it.
            ibLeft.setImageResource(R.mipmap.justify_left);
            ibCenter.setImageResource(R.mipmap.unjustify_center);
            ibRight.setImageResource(R.mipmap.unjustify_right);
            mEditor.setAlignLeft();
        } else if (v.getId() == R.id.action_align_center) {
            ibLeft.setImageResource(R.mipmap.unjustify_left);
            ibCenter.setImageResource(R.mipmap.justify_center);
            ibRight.setImageResource(R.mipmap.unjustify_right);
            mEditor.setAlignCenter();
        } else if (v.getId() == R.id.action_align_right) {
            ibLeft.setImageResource(R.mipmap.unjustify_left);
            ibCenter.setImageResource(R.mipmap.unjustify_center);
            ibRight.setImageResource(R.mipmap.justify_right);
            mEditor.setAlignRight();
        } else if (v.getId() == R.id.tvCommit_newtopic) {
            newTopic();
        } else if (v.getId() == R.id.rl_selectModule) {
            showModuleList();
        } else if (v.getId() == R.id.action_h1) {
            // Only one heading level applies at a time. If H1 is already lit, only H1 is dimmed;
            // otherwise H1 is lit and H2 to H6 are dimmed. The H2 to H6 branches below follow the
            // same pattern for their own level.
            mEditor.setHeading(1);
            if (ibH1.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h1).getConstantState())) {
                ibH1.setImageResource(R.mipmap.unh1);
            } else {
                ibH1.setImageResource(R.mipmap.h1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h2) {
            mEditor.setHeading(2);
            if (ibH2.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h2).getConstantState())) {
                ibH2.setImageResource(R.mipmap.unh2);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.h2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h3) {
            mEditor.setHeading(3);
            if (ibH3.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h3).getConstantState())) {
                ibH3.setImageResource(R.mipmap.unh3);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.h3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h4) {
            mEditor.setHeading(4);
            if (ibH4.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h4).getConstantState())) {
                ibH4.setImageResource(R.mipmap.unh4);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.h4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h5) {
            mEditor.setHeading(5);
            if (ibH5.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h5).getConstantState())) {
                ibH5.setImageResource(R.mipmap.unh5);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.h5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h6) {
            mEditor.setHeading(6);
            if (ibH6.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h6).getConstantState())) {
                ibH6.setImageResource(R.mipmap.unh6);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.h6);
            }
        } else if (v.getId() == R.id.action_subscript) {
            // Subscript and superscript have no icon state to keep in step.
            mEditor.setSubscript();
        } else if (v.getId() == R.id.action_superscript) {
            mEditor.setSuperscript();
        } else if (v.getId() == R.id.action_strikethrough) {
            // Strikethrough flips its icon the same way as bold, by comparing the drawable's
            // constant state.
            mEditor.setStrikeThrough();
            if (ibStrikethrough.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.strikethrough).getConstantState())) {
                ibStrikethrough.setImageResource(R.mipmap.unstrikethrough);
            } else {
                ibStrikethrough.setImageResource(R.mipmap.strikethrough);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The picked content URI is resolved to a file path through the DATA column. If
                // the query returns no cursor, nothing is inserted.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    // The image goes in as a local file path, which getImgSrc later finds and
                    // uploads. The width is computed before the string join: on a 1080-pixel-wide
                    // window, 1080 - 20 + "" gives "1060".
                    mEditor.insertImage(filePath, Tools.getWindowsWidth(this) - 20 + "");
                }
            }
        }
    }

    /**
     * 创建话题
     */
    private void newTopic() {
        // Nothing happens, and no message is shown, when the network is unavailable. isCommit
        // blocks a second submit while one is already running.
        if (isNetworkAvailable(this)) {
            if (isCommit) {
                ToastCenterUtil.warningShowLong(this, "正在发表中...");
            } else {
                // Title and HTML are read again on every attempt, so a retry after a failure
                // starts from the editor's current content and not from the partly rewritten
                // contentHtml.
                KeyBoardUtils.closeKeybord(this);
                title = etTitle.getText().toString();
                contentHtml = mEditor.getHtml();
                // Checks run in order: empty or only newlines, then more than 30 characters, then
                // fewer than 5. A 3-character title fails the last check and a 31-character title
                // the second. Length counts UTF-16 units.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.replaceAll("\n", ""))) {
                    ToastCenterUtil.warningShowLong(this, "请输入标题");
                } else if (title.length() > 30) {
                    ToastCenterUtil.warningShowLong(this, "标题超过30字");
                } else if (title.length() < 5) {
                    ToastCenterUtil.warningShowLong(this, "标题不能少于5个字");
                } else if (TextUtils.isEmpty(contentHtml)) {
                    ToastCenterUtil.warningShowLong(this, "请输入内容");
                } else {
                    // Title and content are checked against two surrogate-pair ranges and one
                    // single-unit range. The first match stops the submit before any state
                    // changes.
                    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher emojiMatcherContent = emoji.matcher(contentHtml);
                    Matcher emojiMatcherTitle = emoji.matcher(title);
                    if (emojiMatcherContent.find() || emojiMatcherTitle.find()) {
                        ToastCenterUtil.warningShowLong(this, "暂时不支持emoji表情，请删除后重新提交");
                        return;
                    }
                    // Section 1 needs the originality confirmation, whose confirm button calls
                    // releaseTopic; any other section posts at once.
                    if (module.getId() == 1) {
                        showYuanchuanDialog();
                    } else {
                        releaseTopic();
                    }
                }
            }
        }
    }

    /**
     * 发表帖子
     */
    private void releaseTopic() {
        // The progress dialog and isCommit are set before any network work. Every failure path in
        // upData and parserResult closes the dialog and clears isCommit again.
        Tools.showProgressDialog(this, "正在提交,请稍后", true);
        isCommit = true;
        getImgSrc();
        if (imgSrc != null && imgSrc.size() > 0) {
            // Only when there are images, strips the text that opens a style block sizing images
            // to the window width minus 20, the same width used when inserting. If the widths
            // differ, replace finds nothing and the HTML is left as it is.
            contentHtml = contentHtml.replace("<style type=\"text/css\"> img{width:auto;height:auto;max-width:" + (Tools.getWindowsWidth(this) - 20) + "px;}", "");
            upLoadImgOnebyOne();
        } else {
            upData();
        }
    }

    /**
     * 一次上传一张图片
     */
    private void upLoadImgOnebyOne() {
        // Runs as a loop through the upload callback. Each call uploads imgSrc at
        // upLoadImgPostion, and parserResult advances the index and calls this method again.
        // Example with two images: upload index 0, then index 1; when the index reaches 2, equal
        // to the size, upData posts the topic.
        if (upLoadImgPostion < imgSrc.size()) {
            HashMap<String, String> map = new HashMap<>();
            map.clear();
            // The token goes as a form field and the file under the key "fileList".
            map.put("token", Tools.getToken(this));
            Map<String, File> fileMap = new HashMap<>();
            File getFile = new File(imgSrc.get(upLoadImgPostion));
            if (getFile != null) {
                LogUtils.i("1111", "图片不是null" + imgSrc.get(upLoadImgPostion));
            } else {
                LogUtils.i("1111", "图片是null");
            }
            fileMap.clear();
            fileMap.put("fileList", getFile);
            // This activity is the callback, so the reply arrives in parserResult.
            new UploadImageTask(this, "https://bbs.example/api/topic/addPic", map, fileMap, this).execute();
        } else {
            upData();
        }
    }

    /**
     * 获取图片路径
     */
    private void getImgSrc() {
        // Paths are read from the editor's current HTML. The first pattern matches each img tag,
        // and the second takes the src value up to a quote, a ">" or whitespace.
        String content = mEditor.getHtml();
        String str = "";
        Pattern p_image = Pattern.compile("(<img.*src\\s*=\\s*(.*?)[^>]*?>)", Pattern.CASE_INSENSITIVE);
        Matcher m_image = p_image.matcher(content);
        while (m_image.find()) {
            String img = m_image.group();
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (m.find()) {
                String tempSelected = m.group(1);
                // An empty src is skipped and keeps everything collected so far.
                if (TextUtils.isEmpty(tempSelected)) {
                    str += tempSelected;
                    continue;
                }
                // Values are joined with a leading comma and split below. Example: src "/a.jpg"
                // and src "/b.jpg" give ",/a.jpg,/b.jpg", which splits into "", "/a.jpg",
                // "/b.jpg"; the empty entry is then dropped.
                str += "," + tempSelected;
            }
        }
        String[] images = null;
        LogUtils.i("1111", str);
        if (!"".equals(str)) {
            images = str.split(",");
        }
        // Cleared on every call so a retry does not add the same paths twice.
        imgSrc.clear();
        if (images == null) {
            LogUtils.i("NewTopic", "images==null");
        } else {
            for (String image : images) {
                if (TextUtils.isEmpty(image)) {
                    continue;
                }
                imgSrc.add(image);
                LogUtils.i("1111", image);
            }
        }
    }

    /**
     * 发表帖子网络请求
     */
    private void upData() {
        RequestParams params = new RequestParams();
        // Posts the token, the section id as "sid", the title and contentHtml, whose local image
        // paths have by now been replaced with the uploaded URLs.
        params.addParameter("token", Tools.getToken(this));
        params.addParameter("sid", "" + module.getId());
        params.addParameter("title", title);
        params.addParameter("content", contentHtml);
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        httpVolleyUtils.sendPostRequest(this, "https://bbs.example/api/topic/appCreate", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Tools.closeProgressDialog();
                // Only code 200 counts as success. A non-empty detail.description_gold opens
                // GoldCollectActivity with that text; otherwise a non-empty detail.description is
                // shown; otherwise a default success message is shown.
                if (jsonObject.optInt("code") == 200) {
                    Tools.closeProgressDialog();
                    if (jsonObject.optJSONObject("detail") != null) {
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
                            Intent intent = new Intent(NewTopic1Activity.this, GoldCollectActivity.class);
                            intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                            startActivity(intent);
                        } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
                            ToastCenterUtil.sucessShowShort(NewTopic1Activity.this, jsonObject.optJSONObject("detail").optString("description"));
                        } else {
                            ToastCenterUtil.sucessShowShort(NewTopic1Activity.this, "发表成功");
                        }
                    } else {
                        ToastCenterUtil.sucessShowShort(NewTopic1Activity.this, "发表成功");
                    }
                    Intent intent = new Intent();
                    // Result code 200 tells the caller a topic was posted. isCommitSuccess is set
                    // before finish so the onDestroy that follows skips saving a draft, and the
                    // stored draft is deleted.
                    setResult(200, intent);
                    isCommitSuccess = true;
                    draftsSqliteHelper.deleteData();
                    finish();
                } else {
                    // The server's description is shown when present. The index and isCommit are
                    // reset so the user can submit again.
                    upLoadImgPostion = 0;
                    isCommit = false;
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowLong(NewTopic1Activity.this, "发表失败");
                    } else {
                        ToastCenterUtil.errorShowLong(NewTopic1Activity.this, jsonObject.optString("description"));
                    }
                }
            }

            @Override
            public void onFailure() {
                // A transport failure is handled the same way as a rejected post.
                upLoadImgPostion = 0;
                isCommit = false;
                ToastCenterUtil.errorShowLong(NewTopic1Activity.this, "发表失败");
                Tools.closeProgressDialog();
            }
        });
    }


    /**
     * 模块选择框
     */
    private void showModuleList() {
        // Does nothing when the screen was opened with IsActivity true, so the section cannot be
        // changed there. The filtered list is rebuilt each time the dialog opens.
        if (!IsActivity) {
            modules.clear();
            if (ActivityShowFragment.modules != null) {
                for (int i = 0; i < ActivityShowFragment.modules.size(); i++) {
                    if (ActivityShowFragment.modules.get(i).getShow_status() == 2) {
                        continue;
                    }
                    modules.add(ActivityShowFragment.modules.get(i));
                }
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_selectmodule, null);
            showModuleDialog = new Dialog(this);
            // The dialog has no title bar and a transparent background, so only the inflated
            // layout shows.
            showModuleDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            showModuleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            showModuleDialog.setContentView(view);
            lv_selectModule = (ListView) view.findViewById(R.id.lv_selectModule);
            showModuleDialog.show();
            lv_selectModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row only moves the highlight; module itself changes only when the
                    // user confirms.
                    modulePosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            TextView tv_cancle, tv_confirm;
            tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            lv_selectModule = (ListView) view.findViewById(R.id.lv_selectModule);
            // The row of the current module is highlighted first. If no row matches,
            // modulePosition keeps its earlier value, which starts at 0.
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getId() == module.getId()) {
                    modulePosition = i;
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
                    return modules.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder = null;
                    if (convertView == null) {
                        convertView = View.inflate(NewTopic1Activity.this, R.layout.f_item_radiobutton_selectmodule, null);
                        holder = new ViewHolder();
                        holder.tv_selectModule = (TextView) convertView.findViewById(R.id.tv_selectModule);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.tv_selectModule.setText(modules.get(position).getName());
                    if (position == modulePosition) {
                        holder.tv_selectModule.setTextColor(getResources().getColor(R.color.maincolor));
                    } else {
                        holder.tv_selectModule.setTextColor(getResources().getColor(R.color.moduleUncheck));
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
                    // Confirm copies the highlighted entry into module and applies the same
                    // section-1 theme rule as onCreate.
                    module = modules.get(modulePosition);
                    tv_module.setText(module.getName());
                    if (module.getId() == 1 && !TextUtils.isEmpty(Const.activityTheme)) {
                        tvActivity.setVisibility(View.VISIBLE);
                        tvActivity.setText(Const.activityTheme);
                        etTitle.setHint("请续写帖子标题（最多30字）");
                    } else {
                        tvActivity.setVisibility(View.GONE);
                        etTitle.setHint("请填写帖子标题（最多30字）");
                    }
                    showModuleDialog.dismiss();
                }
            });
            // Scrolls the list so the highlighted row is visible when the dialog opens.
            lv_selectModule.setSelection(modulePosition);
            lv_selectModule.setFocusable(true);
        }
    }

    @Override
    public void parserResult(String resultJson) {
        // An empty reply, a code other than 200 or an unreadable body ends the submit, so the user
        // can try again from the first image.
        if (TextUtils.isEmpty(resultJson)) {
            upLoadImgPostion = 0;
            isCommit = false;
            Tools.closeProgressDialog();
            ToastCenterUtil.errorShowLong(this, "上传图片失败，请稍后再试");
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(resultJson);
                if (jsonObject.optInt("code") == 200) {
                    // On code 200, detail holds the uploaded image's URL. String.replace swaps
                    // every occurrence of the local path in contentHtml for it, then the next
                    // image starts. Example: "/x.jpg" with detail "U" turns every src "/x.jpg"
                    // into src "U".
                    String resultUrl = jsonObject.optString("detail");
                    contentHtml = contentHtml.replace(imgSrc.get(upLoadImgPostion), resultUrl);
                    upLoadImgPostion++;
                    upLoadImgOnebyOne();
                } else {
                    upLoadImgPostion = 0;
                    isCommit = false;
                    Tools.closeProgressDialog();
                    ToastCenterUtil.errorShowLong(this, "上传图片失败，请稍后再试");
                }
            } catch (JSONException e) {
                upLoadImgPostion = 0;
                isCommit = false;
                Tools.closeProgressDialog();
                ToastCenterUtil.errorShowLong(this, "上传图片失败，请稍后再试");
                e.printStackTrace();
            }

        }
    }

    /**
     * Caches a row's text view so getView can reuse it without another findViewById.
     */
    private class ViewHolder {
        TextView tv_selectModule;
    }

    /**
     * 草稿箱dialog
     */
    private void draftsDialogShow(final MyDrafts myDrafts) {
        // Discarding deletes the stored draft. Continuing restores the title, the HTML and a caret
        // at the end of the title.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("检测到您有未完成的帖子，是否继续编辑");
        builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                draftsSqliteHelper.deleteData();
            }
        });
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etTitle.setText(myDrafts.getTitle());
                mEditor.setHtml(myDrafts.getContent());
                etTitle.setSelection(myDrafts.getTitle().length());
                // Rebuilds the filtered module list and selects the module whose id, as a string,
                // equals the draft's module id. There is no break, so the last match wins; with no
                // match the module from the intent stays.
                modules.clear();
                if (ActivityShowFragment.modules != null) {
                    for (int i = 0; i < ActivityShowFragment.modules.size(); i++) {
                        if (ActivityShowFragment.modules.get(i).getShow_status() == 2) {
                            continue;
                        }
                        modules.add(ActivityShowFragment.modules.get(i));
                    }
                }
                for (int i = 0; i < modules.size(); i++) {
                    if (("" + modules.get(i).getId()).equals(myDrafts.getModuleId())) {
                        module = modules.get(i);
                        tv_module.setText(module.getName());
                        modulePosition = i;
                    }
                }
            }
        });
        // 创建dialog并显示
        builder.create().show();
    }

    private void showYuanchuanDialog() {
        // The originality dialog cannot be cancelled, so only its own cancel or confirm button
        // closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yuanchuangtixing, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yuanchuanDialog != null) {
                    yuanchuanDialog.dismiss();
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yuanchuanDialog != null) {
                    yuanchuanDialog.dismiss();
                    releaseTopic();
                }
            }
        });
        // 勾选原创前不可点击(setOnClickListener会把它设为可点击)
        tv_confirm.setClickable(false);
        // Ticking the box turns the confirm button red and makes it clickable; unticking turns it
        // grey and disables it again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_confirm.setBackgroundColor(Color.parseColor("#f53131"));
                    tv_confirm.setClickable(true);
                } else {
                    tv_confirm.setBackgroundColor(Color.parseColor("#cccccc"));
                    tv_confirm.setClickable(false);
                }
            }
        });
        // The custom view is set on the window after show(), so it replaces the layout that
        // AlertDialog installs when it is first shown.
        yuanchuanDialog = new AlertDialog.Builder(this).create();
        yuanchuanDialog.setCancelable(false);
        yuanchuanDialog.show();
        yuanchuanDialog.getWindow().setContentView(view);
    }

    @Override
    protected void onDestroy() {
        /**
         * 保存草稿
         */
        if (!isCommitSuccess) {//判断是否提交成功
            // A draft is saved only if the topic was not posted. Null or empty title and content
            // are first turned into "". The draft is written only when at least one of them is
            // non-empty, together with the current module's id as a string and its name.
            title = etTitle.getText().toString();
            contentHtml = mEditor.getHtml();
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(contentHtml)) {
                contentHtml = "";
            }
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(contentHtml)) {
                draftsSqliteHelper.insertData(module.getId() + "", module.getName(), title, contentHtml);
            }
        }
        super.onDestroy();
    }

    /**
     * 等比例压缩图片
     */
    private static Bitmap ratio(String filePath, Bitmap image) {
        Bitmap bitmap = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, os);
            if (os.toByteArray().length / 1024 > 1024) {
                os.reset();
                image.compress(Bitmap.CompressFormat.JPEG, 50, os);
            }
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            newOpts.inTempStorage = new byte[100 * 1024];
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inSampleSize = 4;
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);

            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 320f;
            float ww = 320f;
            int be = 1;
            if (w > h && w > ww) {
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;

            is = new ByteArrayInputStream(os.toByteArray());
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            File file = new File(filePath);
            FileOutputStream filStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, filStream);
            filStream.close();
        } catch (Exception e) {
            LogUtils.e("Exception", e.toString());
        }
        return bitmap;
    }
}
