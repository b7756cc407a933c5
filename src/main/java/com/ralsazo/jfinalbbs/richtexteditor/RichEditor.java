/*
 * Wraps a WebView holding one editable div and drives it by building JavaScript calls. Every
 * command goes through exec, which queues scripts until the page has loaded and then replays them
 * in order. The page reports back through RichEditorBridge on input, keyup and click, sending the
 * div's HTML and its active formats; Bridge moves that to the UI thread, updates mContents and
 * notifies the listener.
 */
package com.ralsazo.jfinalbbs.richtexteditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于 WebView 的富文本编辑器：页面里是一个 contenteditable 的 div，
 * 格式命令通过 document.execCommand 执行，内容和光标处的格式经 JS 接口回传。
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends WebView {

	/**
	 * Constant names must equal the strings RE.states pushes, because Bridge maps them with
	 * valueOf.
	 */
	public enum Type {
		BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, H1, H2, H3, H4, H5, H6
	}

	public interface OnDecorationStateListener {
		void onStateChangeListener(String text, List<Type> types);
	}

	/**
	 * The placeholder is drawn by CSS only while the div is empty, read from its placeholder
	 * attribute; RE.setHtml sets innerHTML without calling RE.callback.
	 */
	private static final String EDITOR_HTML = "<html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\">"
			+ "<style>body{margin:0;}#editor{outline:0;word-break:break-all;}"
			+ "#editor:empty:before{content:attr(placeholder);color:#999999;}</style></head>"
			+ "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
			+ "var RE={};RE.editor=document.getElementById('editor');"
			+ "RE.states=function(){var s=[];"
			+ "if(document.queryCommandState('bold'))s.push('BOLD');"
			+ "if(document.queryCommandState('italic'))s.push('ITALIC');"
			+ "if(document.queryCommandState('underline'))s.push('UNDERLINE');"
			+ "if(document.queryCommandState('strikeThrough'))s.push('STRIKETHROUGH');"
			+ "var b=document.queryCommandValue('formatBlock');if(/^h[1-6]$/i.test(b))s.push(b.toUpperCase());"
			+ "return s.join(',');};"
			+ "RE.callback=function(){RichEditorBridge.onChange(RE.editor.innerHTML,RE.states());};"
			+ "RE.editor.addEventListener('input',RE.callback);"
			+ "RE.editor.addEventListener('keyup',RE.callback);"
			+ "RE.editor.addEventListener('click',RE.callback);"
			+ "RE.exec=function(c,a){document.execCommand(c,false,a);RE.callback();};"
			+ "RE.insertHTML=function(h){RE.editor.focus();document.execCommand('insertHTML',false,h);RE.callback();};"
			+ "RE.setHtml=function(h){RE.editor.innerHTML=h;};"
			+ "</script></body></html>";

	private String mContents;
	private OnDecorationStateListener mDecorationStateListener;
	/**
	 * Set once the page finishes loading; before that, exec queues scripts instead of running
	 * them.
	 */
	private boolean isReady = false;
	/** 页面加载完之前的命令，加载完后依次执行 */
	private List<String> pendingScripts;

	public RichEditor(Context context) {
		this(context, null);
	}

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		pendingScripts = new ArrayList<>();
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		// The name must match RichEditorBridge as called by RE.callback in the page.
		addJavascriptInterface(new Bridge(), "RichEditorBridge");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				isReady = true;
				for (String script : pendingScripts) {
					view.loadUrl(script);
				}
				pendingScripts.clear();
			}
		});
		loadDataWithBaseURL("file:///", EDITOR_HTML, "text/html", "utf-8", null);
	}

	private void exec(String js) {
		// Percent signs become %25 so the javascript: URL does not read them as escapes, e.g.
		// width:50% reaches the page unchanged.
		String script = "javascript:" + js.replace("%", "%25");
		if (isReady) {
			loadUrl(script);
		} else {
			pendingScripts.add(script);
		}
	}

	private static String quote(String text) {
		// Backslashes are doubled first so the escapes added next are not doubled again; e.g. it's
		// becomes 'it\'s', a line break becomes \n and carriage returns are dropped.
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "") + "'";
	}

	public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
		mDecorationStateListener = listener;
	}

	public void setEditorHeight(int px) {
		exec("RE.editor.style.minHeight='" + px + "px';");
	}

	public void setEditorFontSize(int px) {
		exec("RE.editor.style.fontSize='" + px + "px';");
	}

	public void setEditorFontColor(int color) {
		// Drops the alpha byte and prints six hex digits, e.g. 0x80FF0000 gives #FF0000.
		exec("RE.editor.style.color='" + String.format("#%06X", 0xFFFFFF & color) + "';");
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// 父类构造时也会调用，那时还没有编辑页面
		if (pendingScripts == null) {
			super.setPadding(left, top, right, bottom);
			return;
		}
		// Once construction is over, padding goes to the editor div in CSS order top right bottom
		// left, e.g. setPadding(10,20,30,40) gives 20px 30px 40px 10px, and the WebView's own
		// padding is left as it was.
		exec("RE.editor.style.padding='" + top + "px " + right + "px " + bottom + "px " + left + "px';");
	}

	public void setPlaceholder(String placeholder) {
		exec("RE.editor.setAttribute('placeholder'," + quote(placeholder) + ");");
	}

	public void setHtml(String contents) {
		if (contents == null) {
			contents = "";
		}
		// Stored right away because RE.setHtml raises no change callback; getHtml returns this
		// until the page reports an edit.
		mContents = contents;
		exec("RE.setHtml(" + quote(contents) + ");");
	}

	public String getHtml() {
		// Null until setHtml, insertImage or a change event from the page sets it.
		return mContents;
	}

	public void undo() {
		exec("RE.exec('undo');");
	}

	public void redo() {
		exec("RE.exec('redo');");
	}

	public void setBold() {
		exec("RE.exec('bold');");
	}

	public void setItalic() {
		exec("RE.exec('italic');");
	}

	public void setUnderline() {
		exec("RE.exec('underline');");
	}

	public void setStrikeThrough() {
		exec("RE.exec('strikeThrough');");
	}

	public void setSubscript() {
		exec("RE.exec('subscript');");
	}

	public void setSuperscript() {
		exec("RE.exec('superscript');");
	}

	public void setHeading(int heading) {
		// Heading levels 1 to 6 come back from RE.states as H1 to H6.
		exec("RE.exec('formatBlock','<h" + heading + ">');");
	}

	public void setAlignLeft() {
		exec("RE.exec('justifyLeft');");
	}

	public void setAlignCenter() {
		exec("RE.exec('justifyCenter');");
	}

	public void setAlignRight() {
		exec("RE.exec('justifyRight');");
	}

	/**
	 * 在光标处插入图片，前面加一段限制图片最大宽度的样式
	 */
	public void insertImage(String url, String widthPx) {
		// e.g. widthPx "300" caps every img in the editor at 300px wide, since the style rule
		// targets all img elements.
		String html = "<style type=\"text/css\"> img{width:auto;height:auto;max-width:" + widthPx + "px;}</style>"
				+ "<img src=\"" + url + "\" alt=\"\">";
		// 先记在内容末尾，编辑器的onChange随后给出完整内容
		mContents = (mContents == null ? "" : mContents) + html;
		exec("RE.insertHTML(" + quote(html) + ");");
	}

	private class Bridge {
		@JavascriptInterface
		public void onChange(final String html, final String states) {
			// JavascriptInterface calls arrive off the UI thread, so the update is posted to it.
			post(new Runnable() {
				@Override
				public void run() {
					mContents = html;
					List<Type> types = new ArrayList<>();
					if (!TextUtils.isEmpty(states)) {
						for (String state : states.split(",")) {
							// States arrive comma-joined, e.g. BOLD,H2 yields [BOLD, H2]; an empty
							// string yields an empty list.
							types.add(Type.valueOf(state));
						}
					}
					if (mDecorationStateListener != null) {
						mDecorationStateListener.onStateChangeListener(html, types);
					}
				}
			});
		}
	}
}
