/*
 * Rewrites post HTML for display by locating img tags with regular expressions. It pads non-gif
 * images with empty paragraphs, either caps their width with an injected style block or forces
 * fixed sizes, and extracts the first non-gif image source. It also strips ul and table tags and
 * flattens image-bearing HTML to plain text. IsExistsImage detects images by a double-quoted src
 * attribute, while the other methods find whole img tags and then look for that attribute inside
 * each one.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlImageUtils {
    /**
     * Matches a whole img tag, capturing its attributes up to the first closing angle bracket.
     */
    private static final String IMGURL_REG = "<\\s*img\\s+([^>]*)\\s*>";  
    /**
     * Matches from http: or https: up to a quote, angle bracket or whitespace, and the match
     * includes that ending character.
     */
    private static final String IMGSRC_REG = "https?:\"?(.*?)(\"|>|\\s+)";  
    
    /**
     * Matches a src attribute with its double-quoted value, quotes included, e.g. src="a.png".
     */
    private static final String IMGDIV_REG = "src=\"([^\"]+)\"";
    
    
	/***
	 * 图片自适应屏幕显示
	 * @param htmlstring html代码
	 * @return 返回html代码
	 */
	public static String HtmlImageLimit(String htmlstring, int displayWidth) {
		String resultString = "";

		if (TextUtils.isEmpty(htmlstring))
			resultString = "";
		else {

			if (IsExistsImage(htmlstring)) {
				Pattern p_image = Pattern.compile(IMGURL_REG);
				Matcher m_image = p_image.matcher(htmlstring);
				
				while (m_image.find()) {
					String group = m_image.group();
					
					// The matcher keeps scanning the original text while each wrap is applied to
					// the whole new string, so every copy of an identical tag is wrapped once per
					// match.
					htmlstring=HtmlImageAddSection(htmlstring,group);

				}
				// Caps images at 20 pixels under the given width: for example, 720 gives
				// max-width:700px. The style is added only when a quoted src was found.
				String style="<style type='text/css'> img{width:auto;height:auto;max-width:"+(displayWidth-20)+"px;} </style>";
				
				htmlstring=style+htmlstring;
			}

			resultString = htmlstring;
		}

		return resultString;
	}
	
	/**
	 * 图片上下添加换行
	 * @param htmlstring
	 * @return
	 */
	public static String HtmlImageLinefeed(String htmlstring) {
		String resultString = "";

		if (TextUtils.isEmpty(htmlstring))
			resultString = "";

		else if (TextUtils.isEmpty(htmlstring))
			resultString = "";
		else {

			if (IsExistsImage(htmlstring)) {

				Pattern p_image = Pattern.compile(IMGURL_REG);
				Matcher m_image = p_image.matcher(htmlstring);

				while (m_image.find()) {
					String group = m_image.group();
					htmlstring = HtmlImageAddSection(htmlstring, group);

				}
			}

			resultString = htmlstring;
		}

		return resultString;
	}
	
	/**
	 * 改变Html图片，图片上下添加段落，非gif格式图片变为自适应宽高为80%宽，200高。
	 * @param htmlstring
	 * @return
	 */
	public static String ModifyHtmlImage(String htmlstring){
		
		String resultString = "";

		if (TextUtils.isEmpty(htmlstring))
			resultString = "";

		else {

			// No IsExistsImage check runs first here. A tag without a quoted src is simply left
			// unchanged by replace.
			Pattern p_image = Pattern.compile(IMGURL_REG);
			Matcher m_image = p_image.matcher(htmlstring);

			while (m_image.find()) {
				String group = m_image.group();
				htmlstring = replace(htmlstring, group);

			}
			
			resultString=htmlstring;

		}
		
		return resultString;
	}
	
	/***
	 * 非gif图片设定宽高，并在image前后添加段落
	 * @param htmlstring
	 * @param pattren image标签
	 * @return
	 */
	private static String replace(String htmlstring,String pattren){
		Pattern p_image = Pattern.compile(IMGDIV_REG);
		Matcher m_image = p_image.matcher(pattren);
		
		while (m_image.find()) {
			String s=m_image.group();
			// Gif sources keep their size and get no padding. The test looks at the closing quote,
			// so src="x.gif" is skipped.
			if(!s.endsWith("gif\"")){
				s=s+" width=\"80%\" height=\"200\"";
				// Puts fixed sizes right after the src attribute, so <img src="a.png"> becomes
				// <img src="a.png" width="80%" height="200">, which is then padded with empty
				// paragraphs.
				String gr=pattren.replace(m_image.group(), s);
				gr="<p></p> "+gr+" <p></p>";
				htmlstring=htmlstring.replace(pattren, gr);
			}
		}
		
		return htmlstring;
	}
	
	/***
	 * image前后添加段落
	 * @param htmlstring html代码
	 * @param pattren image标签
	 * @return
	 */
	private static String HtmlImageAddSection(String htmlstring,String pattren){
		Pattern p_image = Pattern.compile(IMGDIV_REG);
		Matcher m_image = p_image.matcher(pattren);
		
		while (m_image.find()) {
			// Only the src attributes inside the tag are checked, and each non-gif one wraps the
			// whole tag in empty paragraphs.
			if(!m_image.group().endsWith("gif\"")){
				String gr="<p></p> "+pattren+" <p></p>";
				htmlstring=htmlstring.replace(pattren, gr);
			}
		}
		
		return htmlstring;
	}
	
	/**
	 * 判断是否有图片
	 * @param htmlstring
	 * @return
	 */
	public static boolean IsExistsImage(String htmlstring){
		boolean blnFlag=false;
		
		Pattern p_image = Pattern.compile(IMGDIV_REG);
		Matcher m_image = p_image.matcher(htmlstring);
		
		if (m_image.find()) {
			blnFlag=true;
		}
		
		return blnFlag;
	}
	
	/***
	 * 获取第一个Image Src地址
	 * @param html html代码
	 * @return 返回第一个Image Src地址，没有则返回null
	 */
	public static String GetFirstImage(String html) {
	    String img = null;  
	    Pattern p_image = Pattern.compile(IMGURL_REG);  
	    Matcher m_image = p_image.matcher(html);  
	    String str=null;
	    while (m_image.find()) {  
	    	str=m_image.group();
	    	Pattern p_src = Pattern.compile(IMGSRC_REG);  
	    	Matcher m_src = p_src.matcher(str);
	    	while (m_src.find()) {  
	    		String str2 = m_src.group();  
	    		// Returns the first non-gif http or https source, or null if there is none.
	    		if (str2.endsWith(".gif\""))
				continue; // 跳过gif图片
	    		img = str2.substring(0, str2.length() - 1);
	    		break;
	    	}
	    	// Stops at the first tag that produced a source; otherwise the scan moves on to the
	    	// next img tag.
	    	if (img != null)
	    		break;
	    }
	    return img;  
	}
	
	/***
	 * 移除ul开始标签
	 * @param htmlstring html代码
	 * @return
	 */
	public static String ModifyUlTag(String htmlstring){
		// The lazy match removes each opening ul tag with its attributes, and closing ul tags
		// stay.
		Pattern p_ul = Pattern.compile("<ul.*?>");  
	    Matcher m_ul = p_ul.matcher(htmlstring);  
	    
	    while (m_ul.find()) {
			String str=m_ul.group();
			htmlstring=htmlstring.replace(str, "");
			
		}
		return htmlstring;
	}
	
	/***
	 * 移除table标签
	 * @param htmlstring html代码
	 * @return
	 */
	public static String ModifyTableTag(String htmlstring){
		Pattern p_table = Pattern.compile("<table.*?>");  
	    Matcher m_table = p_table.matcher(htmlstring);  
	    
	    while (m_table.find()) {
			String str=m_table.group();
			htmlstring=htmlstring.replace(str, "");
			
		}
		
		// Closing tags are fixed text, so one literal replace removes them all, while inner tr and
		// td tags are kept.
		htmlstring=htmlstring.replace("</table>", "");
		
		return htmlstring;
	}
	/**
	 * @param inputString
	 * @return 含图片时删除Html标签，否则原样返回
	 */
	public static String HtmlToText(String inputString) {
		if (HtmlImageUtils.IsExistsImage(inputString)) {
			String htmlStr = inputString; // 含html标签的字符串
			String textStr = "";

			java.util.regex.Pattern p_script;
			java.util.regex.Matcher m_script;
			java.util.regex.Pattern p_style;
			java.util.regex.Matcher m_style;
			java.util.regex.Pattern p_html;
			java.util.regex.Matcher m_html;

			try {
				// Script and style blocks are removed with their bodies first, so their code does
				// not survive as text when the generic pattern later strips only the tags.
				String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式
				String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式
				String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

				p_script = Pattern.compile(regEx_script,
						Pattern.CASE_INSENSITIVE);
				m_script = p_script.matcher(htmlStr);
				htmlStr = m_script.replaceAll(""); // 过滤script标签

				p_style = Pattern
						.compile(regEx_style, Pattern.CASE_INSENSITIVE);
				m_style = p_style.matcher(htmlStr);
				htmlStr = m_style.replaceAll(""); // 过滤style标签

				p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
				m_html = p_html.matcher(htmlStr);
				htmlStr = m_html.replaceAll(""); // 过滤html标签

				textStr = htmlStr;

			} catch (Exception e) {
				e.printStackTrace();
			}

			// If a pattern throws, textStr is still empty, so an empty string is returned.
			inputString = textStr;// 返回文本字符串
		}

		return inputString;
		
	}
  
}
