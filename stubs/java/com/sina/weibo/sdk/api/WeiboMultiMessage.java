// A stand-in for the Weibo SDK's WeiboMultiMessage: the text and page of a post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public WebpageObject mediaObject;
}
