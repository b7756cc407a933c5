package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.ThirdShare2Activity;
import com.ralsazo.jfinalbbs.api.entity.Reply;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.activity.EditTopicActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.ReporytActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.UserInfoActivity;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic detail screen (TopicDetialActivity) and what its buttons and popup do. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailJobsTest {

	@Before
	public void setUp() {
		LocalServer.start();
		AppAplication.getInstance().logout(AppAplication.getInstance(), true);
	}

	/** The screen as MainActivity starts it for a deep link: extra tid; waits for the topic's title. */
	static TopicDetialActivity open(String tid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetialActivity.class).putExtra("tid", tid);
		TopicDetialActivity a = Robolectric.buildActivity(TopicDetialActivity.class, intent).setup().get();
		TextView title = (TextView) a.findViewById(R.id.lvTopicDetial_topicdetial).getRootView()
				.findViewById(R.id.tvTitle_TopicDetialHead);
		assertTrue(LocalServer.until(() -> title.getText().length() > 0));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.getWindow().getDecorView().findViewById(id)).getText().toString();
	}

	static ListAdapter replies(Activity a) {
		return ((CustomListView) a.findViewById(R.id.lvTopicDetial_topicdetial)).getAdapter();
	}

	static int replyCount(Activity a) {
		ListAdapter adapter = replies(a);
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += adapter.getItem(i) instanceof Reply ? 1 : 0;
		}
		return n;
	}

	static boolean toast(String text) throws Exception {
		return LocalServer.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static View popupButton(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView().findViewById(id);
	}

	// BBS-01: a topic opened by its id shows its title, author, board, views and its replies
	@Test
	public void topicShowsItsTitleAuthorAndReplies() throws Exception {
		TopicDetialActivity a = open("1");
		assertEquals("冬天热车要多久", text(a, R.id.tvTitle_TopicDetialHead));
		assertEquals("老司机", text(a, R.id.tvNickName_TopicDetialHead));
		assertEquals("用车心得", text(a, R.id.tvModule_TopicDetialHead));
		assertTrue(LocalServer.until(() -> replyCount(a) >= 3));
		assertEquals("我一般热车五分钟", ((Reply) replies(a).getItem(3)).getContent());
		assertEquals("我一般热车五分钟", ((Reply) replies(a).getItem(4)).getQuote_content());
		assertEquals(LocalServer.row("topics", "id", "1").getString("view"), text(a, R.id.tv_liulanshu));
	}

	// BBS-01: an unknown topic id gets the server's message
	@Test
	public void unknownTopicShowsTheServersMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetialActivity.class).putExtra("tid", "999");
		Robolectric.buildActivity(TopicDetialActivity.class, intent).setup();
		assertTrue(toast("帖子不存在或已被删除"));
	}

	// BBS-02: a mall user with no forum token is logged into the forum when the detail shows
	@Test
	public void detailLogsTheMallUserIntoTheForum() throws Exception {
		MallLogin.as("13800002403", "123456");
		assertEquals("", Tools.getToken(RuntimeEnvironment.getApplication()));
		TopicDetialActivity a = open("1");
		assertTrue(LocalServer.until(() -> !Tools.getToken(a).isEmpty()));
		assertTrue(LocalServer.overHttps("/api/user/applogin"));
		JSONObject user = LocalServer.row("forum_users", "token", Tools.getToken(a));
		assertEquals(Tools.SHA1("2403"), user.getString("userid"));
		assertEquals("论坛丙", user.getString("nickname"));
		assertEquals(user.getString("id"), Tools.getId(a));
	}

	// BBS-02: the forum tab logs a mall user with no forum token into the forum too
	@Test
	public void forumTabLogsTheMallUserIntoTheForum() throws Exception {
		MallLogin.as("13800002406", "123456");
		ForumPostJobsTest.forumTab();
		assertTrue(LocalServer.until(() -> !Tools.getToken(RuntimeEnvironment.getApplication()).isEmpty()));
		JSONObject user = LocalServer.row("forum_users", "token", Tools.getToken(RuntimeEnvironment.getApplication()));
		assertEquals(Tools.SHA1("2406"), user.getString("userid"));
		assertEquals(user.getString("id"), Tools.getId(RuntimeEnvironment.getApplication()));
	}

	// BBS-02: a mall password the forum does not accept (changed on another device) gets no forum
	// token, and a logged-in action says so
	@Test
	public void wrongPasswordLeavesTheForumLoggedOut() throws Exception {
		MallLogin.as("13800002403", "123456");
		AppAplication.getInstance().setPassword(Tools.SHA1("654321"));
		TopicDetialActivity a = open("1");
		a.findViewById(R.id.ivCollect_topicdetial).performClick();
		assertTrue(toast("用户未成功登录"));
		assertEquals("", Tools.getToken(a));
	}

	// BBS-03: collect, then uncollect a topic; the server keeps the collection in between
	@Test
	public void collectThenUncollect() throws Exception {
		String me = ForumLogin.as("2401");
		TopicDetialActivity a = open("7");
		a.findViewById(R.id.ivCollect_topicdetial).performClick();
		assertTrue(toast("帖子收藏成功"));
		assertEquals("7", LocalServer.row("collects", "uid", me).getString("tid"));
		a.findViewById(R.id.ivCollect_topicdetial).performClick();
		assertTrue(toast("成功取消帖子收藏"));
		assertNull(LocalServer.row("collects", "uid", me));
	}

	// BBS-04: a like counts once; a second tap is refused on the screen
	@Test
	public void likeCountsOnce() throws Exception {
		String me = ForumLogin.as("2402");
		TopicDetialActivity a = open("3");
		assertEquals("0", text(a, R.id.tvDianzanNum));
		a.getWindow().getDecorView().findViewById(R.id.ivDianzan).performClick();
		assertTrue(toast("点赞成功"));
		assertEquals("1", text(a, R.id.tvDianzanNum));
		assertEquals("3", LocalServer.row("thumbsups", "uid", me).getString("tid"));
		a.getWindow().getDecorView().findViewById(R.id.ivDianzan).performClick();
		assertTrue(toast("您已点赞过"));
		assertEquals("1", text(a, R.id.tvDianzanNum));
	}

	// BBS-05: a vote on an activity topic counts once; the server refuses a second
	@Test
	public void voteOnAnActivityTopicCountsOnce() throws Exception {
		ForumLogin.as("2402");
		TopicDetialActivity a = open("9");
		assertEquals("0票", text(a, R.id.tvToupiao));
		a.getWindow().getDecorView().findViewById(R.id.ivToupiao).performClick();
		assertTrue(toast("投票成功"));
		assertEquals("1票", text(a, R.id.tvToupiao));
		a.getWindow().getDecorView().findViewById(R.id.ivToupiao).performClick();
		assertTrue(toast("您已经投过票了"));
		assertEquals("1票", text(a, R.id.tvToupiao));
	}

	// BBS-06: the author applies for "featured"; the button turns to 已申请
	@Test
	public void authorAppliesForFeatured() throws Exception {
		ForumLogin.as("2401");
		TopicDetialActivity a = open("4");
		View apply = a.getWindow().getDecorView().findViewById(R.id.tv_apply);
		assertEquals(View.VISIBLE, apply.getVisibility());
		apply.performClick();
		assertTrue(toast("申请成功，请等待审核"));
		assertEquals("已申请", text(a, R.id.tv_apply));
		assertFalse(apply.isClickable());
		assertEquals("1", LocalServer.row("topics", "id", "4").getString("apply_good"));
	}

	// BBS-07: share from the popup hands the topic to the share screen, whose WeChat stand-in says not installed
	@Test
	public void shareHandsTheTopicToTheShareScreen() throws Exception {
		ForumLogin.as("2402");
		TopicDetialActivity a = open("1");
		a.findViewById(R.id.tvMore_topicdetial).performClick();
		popupButton(R.id.btShare_topicdetial).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals("com.ralsazo.chebymall.activity.ThirdShare2Activity", share.getComponent().getClassName());
		assertEquals("http://share.example/forum/topic/1.html", share.getStringExtra("webpageUrl"));
		assertEquals("冬天热车要多久", share.getStringExtra("title"));
		Activity screen = Robolectric.buildActivity(ThirdShare2Activity.class, share).setup().get();
		screen.findViewById(com.ralsazo.chebymall.R.id.layout_share_weixin).performClick();
		assertTrue(toast("您还未安装微信客户端"));
	}

	// BBS-08: the author edits a topic; the detail then shows the new title
	@Test
	public void authorEditsTheTopic() throws Exception {
		ForumLogin.as("2401");
		TopicDetialActivity a = open("3");
		a.findViewById(R.id.tvMore_topicdetial).performClick();
		popupButton(R.id.btEdit_topicdetial).performClick();
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(EditTopicActivity.class.getName(), edit.getComponent().getClassName());
		EditTopicActivity e = Robolectric.buildActivity(EditTopicActivity.class, edit).setup().get();
		TextView title = (TextView) e.findViewById(R.id.etTitle_newtopic);
		assertEquals("机油多久换一次", title.getText().toString());
		title.setText("机油到底多久换一次");
		e.findViewById(R.id.tvCommit_newtopic).performClick();
		assertTrue(LocalServer.until(() -> e.isFinishing()));
		shadowOf(a).receiveResult(edit, shadowOf(e).getResultCode(), null);
		assertTrue(LocalServer.until(() -> "机油到底多久换一次".equals(text(a, R.id.tvTitle_TopicDetialHead))));
	}

	// BBS-09: the author deletes a topic after confirming; the screen returns 301 with its position
	@Test
	public void authorDeletesTheTopic() throws Exception {
		ForumLogin.as("2401");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetialActivity.class).putExtra("tid", "10")
				.putExtra("topicPosition", 2);
		TopicDetialActivity a = Robolectric.buildActivity(TopicDetialActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> text(a, R.id.tvTitle_TopicDetialHead).length() > 0));
		a.findViewById(R.id.tvMore_topicdetial).performClick();
		popupButton(R.id.btDelete_topicdetial).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals(301, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("topicPosition", 0));
		assertNull(LocalServer.row("topics", "id", "10"));
	}

	// BBS-08/09: someone else's topic offers only report in the popup
	@Test
	public void othersTopicOffersOnlyReport() throws Exception {
		ForumLogin.as("2401");
		TopicDetialActivity a = open("1");
		a.findViewById(R.id.tvMore_topicdetial).performClick();
		assertEquals(View.GONE, popupButton(R.id.btEdit_topicdetial).getVisibility());
		assertEquals(View.GONE, popupButton(R.id.btDelete_topicdetial).getVisibility());
		assertEquals(View.VISIBLE, popupButton(R.id.btReport_topicdetial).getVisibility());
	}

	// BBS-10: report a topic with a reason and a note; the server keeps the report
	@Test
	public void reportATopic() throws Exception {
		String me = ForumLogin.as("2402");
		TopicDetialActivity a = open("1");
		a.findViewById(R.id.tvMore_topicdetial).performClick();
		popupButton(R.id.btReport_topicdetial).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(ReporytActivity.class.getName(), report.getComponent().getClassName());
		ReporytActivity r = Robolectric.buildActivity(ReporytActivity.class, report).setup().get();
		assertEquals("举报帖子：冬天热车要多久", text(r, R.id.tvContent_report));
		r.findViewById(R.id.radio2_report).performClick();
		((TextView) r.findViewById(R.id.etContent_report)).setText("内容不实");
		r.findViewById(R.id.btSubmit_report).performClick();
		assertTrue(toast("举报成功"));
		JSONObject row = LocalServer.row("reports", "fromuid", me);
		assertEquals("虚假信息", row.getString("reason"));
		assertEquals("内容不实", row.getString("contents"));
		assertEquals("501", row.getString("touid"));
	}

	// BBS-10: a report with no forum user is refused with the server's message
	@Test
	public void reportWithoutForumUserIsRefused() throws Exception {
		Intent report = new Intent(RuntimeEnvironment.getApplication(), ReporytActivity.class).putExtra("reporteder_id", "501")
				.putExtra("reportTopicId", "1").putExtra("nick_name", "老司机").putExtra("reported_content", "冬天热车要多久");
		ReporytActivity r = Robolectric.buildActivity(ReporytActivity.class, report).setup().get();
		r.findViewById(R.id.btSubmit_report).performClick();
		assertTrue(toast("请先登录后再举报"));
	}

	// BBS-12: the author of a reply deletes it with its 删除 control after confirming; the row leaves the list
	@Test
	public void authorDeletesOwnReply() throws Exception {
		ForumLogin.as("2401");
		TopicDetialActivity a = open("7");
		assertTrue(LocalServer.until(() -> replyCount(a) >= 2));
		int before = replyCount(a);
		int mine = 2;
		while (!"5".equals(((Reply) replies(a).getItem(mine)).getId())) {
			mine++;
		}
		CustomListView list = (CustomListView) a.findViewById(R.id.lvTopicDetial_topicdetial);
		View row = list.getAdapter().getView(mine, null, list);
		assertEquals("雨天我一般开雾灯", ((TextView) row.findViewById(R.id.tvTopicDetialContent)).getText().toString());
		assertEquals("删除", ((TextView) row.findViewById(R.id.tv_jubao_TopicDetial)).getText().toString());
		row.findViewById(R.id.iv_jubao_TopicDetial).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> replyCount(a) == before - 1));
		assertNull(LocalServer.row("replies", "id", "5"));
	}

	// BBS-01: a forum link's topic id, handed on by the start screen, opens the topic's detail
	@Test
	public void mainScreenOpensTheLinkedTopic() throws Exception {
		MainActivity.isDetail = false;
		Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tid", "2");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Intent next;
		do {
			next = shadowOf(m).getNextStartedActivity();
		} while (next != null && !TopicDetialActivity.class.getName().equals(next.getComponent().getClassName()));
		assertNotNull(next);
		assertEquals("2", next.getStringExtra("tid"));
		TopicDetialActivity a = open(next.getStringExtra("tid"));
		assertEquals("我的爱车换了新轮毂", text(a, R.id.tvTitle_TopicDetialHead));
	}

	// BBS-13: the author's avatar opens the author's profile with the author's id
	@Test
	public void avatarOpensTheAuthorsProfile() throws Exception {
		ForumLogin.as("2402");
		TopicDetialActivity a = open("1");
		a.getWindow().getDecorView().findViewById(R.id.ivAvatar_TopicDetialHead).performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("501", profile.getStringExtra("id"));
	}
}
