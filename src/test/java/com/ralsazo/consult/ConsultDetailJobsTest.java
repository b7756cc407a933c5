package com.ralsazo.consult;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.activity.ConsultantMainActivityConsult;
import com.ralsazo.consult.activity.AccusationActivity;
import com.ralsazo.consult.activity.BigImagesActivity;
import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;
import com.ralsazo.consult.activity.SelectImagesActivity;
import com.ralsazo.testsupport.Gallery;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A question's detail screen as user 2301 (王提问) against data/consult.json: its answers, a text
 * or picture answer, a like, an adoption, deleting one's own answer, a report and the picture
 * viewer. Each job works on its own question: 501 (read, report, pictures), 502 (2301's own, adopt),
 * 503 (solved), 504 (text answer), 505 (like), 506 (picture answer), 507 (delete).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultDetailJobsTest {

	@Before
	public void login() throws Exception {
		MallLogin.as("13800023001", "123456");
		// the way in: the mall's question form, which stores the consult user id
		Robolectric.buildActivity(ConsultantMainActivityConsult.class).setup();
		ConsultantProblemDetailCopyActivity.filePaths.clear();
	}

	/** The detail screen as the question list starts it. */
	private static ConsultantProblemDetailCopyActivity open(int questionId) {
		Intent i = new Intent().putExtra("question_id", questionId).putExtra("detail_classify", 5);
		return Robolectric.buildActivity(ConsultantProblemDetailCopyActivity.class, i).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.wentixiangqing_problems_listview);
	}

	/** The answer rows (without the header and the footer). */
	private static ListAdapter answers(Activity a) {
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity a, int position) {
		return answers(a).getView(position, null, list(a));
	}

	/** The question's header above the answers. */
	private static View head(Activity a) {
		return list(a).getAdapter().getView(0, null, list(a));
	}

	/** Loaded when the header shows the asker's name and the answers have come. */
	private static boolean loaded(Activity a, int answers) {
		return !text(head(a), R.id.consult_problem_detail_head_username).isEmpty() && answers(a).getCount() == answers;
	}

	// CONS-03: the question with its asker, category and state, then its answers with who gave them
	@Test
	public void detailShowsTheQuestionAndItsAnswers() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(501);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		View head = head(a);
		assertEquals("钱网友", text(head, R.id.consult_problem_detail_head_username));
		assertEquals("车改", text(head, R.id.consult_problem_detail_head_type));
		assertEquals("未解决", text(head, R.id.tv_issolved));
		assertEquals("改装排气需要去车管所备案吗？", text(head, R.id.consult_problem_detail_head_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.consult_wentixiangqing_reply).getVisibility());

		View first = row(a, 0);
		assertEquals("赵技师", text(first, R.id.consult_problem_detail_answer_name));
		assertEquals("(技工)", text(first, R.id.consult_tv_user_type));
		assertEquals("3", text(first, R.id.consult_gesture_tv));
		assertEquals("举报", text(first, R.id.tv_jubao));
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_answer_image).getVisibility());
		View mine = row(a, 1);
		assertEquals("(用户)", text(mine, R.id.consult_tv_user_type));
		assertEquals("删除", text(mine, R.id.tv_jubao));
		assertEquals(View.GONE, mine.findViewById(R.id.ll_answer_image).getVisibility());
	}

	// CONS-03: a solved question shows 已解决, its adopted answer first and no reply button
	@Test
	public void solvedQuestionShowsTheAdoptedAnswerFirst() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(503);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		assertEquals("已解决", text(head(a), R.id.tv_issolved));
		assertEquals(View.GONE, a.findViewById(R.id.question_reply_tv).getVisibility());
		View adopted = row(a, 0);
		assertEquals("思域和卡罗拉都不错，看重空间选卡罗拉。", text(adopted, R.id.consult_problem_detail_answer_content));
		assertEquals(View.VISIBLE, adopted.findViewById(R.id.consult_wentixiangqing_best_img).getVisibility());
		// 2301 liked it already
		ImageView like = (ImageView) adopted.findViewById(R.id.consult_gesture_img);
		assertEquals(R.drawable.consult_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.consult_wentixiangqing_best_img).getVisibility());
	}

	// CONS-04: a text answer is stored, the list reloads with it, the points show and are stored
	@Test
	public void textAnswerIsAddedToTheAnswers() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(504);
		assertTrue(LocalServer.until(() -> loaded(a, 0)));
		((EditText) a.findViewById(R.id.problem_reply_text)).setText("热车一分钟就够了，慢慢开。");
		a.findViewById(R.id.problem_img_reply).performClick();
		assertTrue(LocalServer.until(() -> answers(a).getCount() == 1));
		assertEquals("热车一分钟就够了，慢慢开。", text(row(a, 0), R.id.consult_problem_detail_answer_content));
		assertEquals("王提问", text(row(a, 0), R.id.consult_problem_detail_answer_name));
		assertEquals("回答成功,积分+5", ShadowToast.getTextOfLatestToast());
		assertEquals("504", LocalServer.row("consult_answers", "text", "热车一分钟就够了，慢慢开。").optString("question_id"));
		assertEquals("5", LocalServer.row("yangche_points", "origin", "回答奖励").optString("score"));
	}

	// CONS-04: an empty answer is stopped on the screen; one's own question has no reply bar
	@Test
	public void emptyAnswerAndOwnQuestionAreRefused() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(505);
		assertTrue(LocalServer.until(() -> loaded(a, 1)));
		a.findViewById(R.id.problem_img_reply).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

		ConsultantProblemDetailCopyActivity own = open(502);
		assertTrue(LocalServer.until(() -> !text(head(own), R.id.consult_problem_detail_head_username).isEmpty()));
		assertEquals(View.GONE, own.findViewById(R.id.consult_wentixiangqing_reply).getVisibility());
		// the report link is hidden on one's own question
		assertEquals(View.GONE, own.findViewById(R.id.wentiku).getVisibility());
	}

	// CONS-05: a picture picked from the gallery goes up with the answer and comes back as the server's URL
	@Test
	public void answerWithAPictureUploadsIt() throws Exception {
		ActivityController<ConsultantProblemDetailCopyActivity> detail = Robolectric.buildActivity(
				ConsultantProblemDetailCopyActivity.class, new Intent().putExtra("question_id", 506).putExtra("detail_classify", 5))
				.setup();
		ConsultantProblemDetailCopyActivity a = detail.get();
		assertTrue(LocalServer.until(() -> loaded(a, 0)));
		File picture = new File(a.getExternalCacheDir(), "wiper.png");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", picture);
		byte[] original = Files.readAllBytes(picture.toPath());
		Gallery.path = picture.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		a.findViewById(R.id.question_reply_tv).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.question_content_reply_linear).getVisibility());
		a.findViewById(R.id.question_select_gallary).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectImagesActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(4, pick.getIntExtra("MAX_IMAGE_SIZE", 0));
		SelectImagesActivity gallery = Robolectric.buildActivity(SelectImagesActivity.class, pick).setup().get();
		GridView grid = (GridView) gallery.findViewById(com.ralsazo.chat.R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		gallery.findViewById(com.ralsazo.chat.R.id.finish_btn).performClick();
		assertTrue(gallery.isFinishing());

		// back on the detail screen: the picture shows in the panel
		detail.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_addImages0).getVisibility());
		((EditText) a.findViewById(R.id.reply_send_edittext)).setText("用玻璃水洗一下胶条");
		a.findViewById(R.id.question_reply_content_send).performClick();
		assertTrue(LocalServer.until(() -> answers(a).getCount() == 1));
		assertEquals("回答成功,积分+5", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.ll_answer_image).getVisibility());

		JSONObject stored = LocalServer.row("consult_answers", "text", "用玻璃水洗一下胶条");
		String url = stored.getJSONArray("images").getString(0);
		// the shrunk copy goes up; the user's own picture stays as it was
		assertArrayEquals(Files.readAllBytes(new File(a.getCacheDir(), "fileList0.png").toPath()), fetch(url));
		assertArrayEquals(original, Files.readAllBytes(picture.toPath()));
		assertTrue(a.findViewById(R.id.question_reply_content_send).isClickable());
	}

	// CONS-06: a like counts once; one's own answer cannot be liked
	@Test
	public void likeCountsOnce() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(505);
		assertTrue(LocalServer.until(() -> loaded(a, 1)));
		View answer = row(a, 0);
		TextView count = (TextView) answer.findViewById(R.id.consult_gesture_tv);
		assertEquals("4", count.getText().toString());
		answer.findViewById(R.id.consult_gesture_img).performClick();
		assertTrue(LocalServer.until(() -> "5".equals(count.getText().toString())));
		ImageView like = (ImageView) answer.findViewById(R.id.consult_gesture_img);
		assertEquals(R.drawable.consult_like, shadowOf(like.getDrawable()).getCreatedFromResId());
		// liked now: a second tap sends nothing
		answer.findViewById(R.id.consult_gesture_img).performClick();
		assertEquals("5", count.getText().toString());
		assertEquals(5, LocalServer.row("consult_answers", "id", "607").optInt("favor_number"));

		ConsultantProblemDetailCopyActivity other = open(501);
		assertTrue(LocalServer.until(() -> loaded(other, 2)));
		row(other, 1).findViewById(R.id.consult_gesture_img).performClick();
		assertEquals("亲,不能赞自己", ShadowToast.getTextOfLatestToast());
	}

	// CONS-07: the asker adopts an answer: it shows as adopted and the question is solved
	@Test
	public void askerAdoptsAnAnswer() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(502);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		View second = row(a, 1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.consult_wentixiangqing_best_tv).getVisibility());
		second.findViewById(R.id.consult_wentixiangqing_best_tv).performClick();
		assertTrue(LocalServer.until(() -> answers(a).getCount() == 2
				&& row(a, 0).findViewById(R.id.consult_wentixiangqing_best_img).getVisibility() == View.VISIBLE));
		assertEquals("油耗大约增加百分之五，操控会更好。", text(row(a, 0), R.id.consult_problem_detail_answer_content));
		assertEquals("采纳成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", LocalServer.row("consult_questions", "id", "502").optString("solved"));

		ConsultantProblemDetailCopyActivity again = open(502);
		assertTrue(LocalServer.until(() -> loaded(again, 2)));
		assertEquals("已解决", text(head(again), R.id.tv_issolved));
	}

	// CONS-08: one's own answer is deleted after the confirmation and is gone from the list
	@Test
	public void ownAnswerIsDeleted() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(507);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		View mine = row(a, 0);
		assertEquals("删除", text(mine, R.id.tv_jubao));
		mine.findViewById(R.id.tv_jubao).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认删除?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> answers(a).getCount() == 1));
		assertEquals("还要交强险保单和买卖合同。", text(row(a, 0), R.id.consult_problem_detail_answer_content));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(LocalServer.row("consult_answers", "id", "608"));
	}

	// CONS-09: reporting an answer is stored once; the same report again is a repeat
	@Test
	public void reportingAnAnswerIsStoredOnce() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(501);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		row(a, 0).findViewById(R.id.tv_jubao).performClick();
		Intent report = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AccusationActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(2, report.getIntExtra("type", 0));
		assertEquals("2302", report.getStringExtra("user_id"));
		assertEquals("601", report.getStringExtra("qaid"));

		assertEquals("举报成功", submitReport(report, R.id.radio2_report, null));
		JSONObject stored = LocalServer.row("consult_reports", "Id", "601");
		assertEquals("2301", stored.optString("reporter_id"));
		assertEquals("2302", stored.optString("reporteder_id"));
		assertEquals("2", stored.optString("classification_id"));
		assertEquals("举报重复", submitReport(report, R.id.radio2_report, null));
	}

	// CONS-09: the question itself is reported from the title; "other" needs its text
	@Test
	public void reportingTheQuestionNeedsTheOtherText() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(501);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		a.findViewById(R.id.wentiku).performClick();
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(1, report.getIntExtra("type", 0));
		assertEquals("2303", report.getStringExtra("user_id"));
		assertEquals("举报失败", submitReport(report, R.id.radio5_report, ""));
		assertEquals("举报成功", submitReport(report, R.id.radio5_report, "标题党"));
		assertEquals("标题党", LocalServer.row("consult_reports", "text", "标题党").optString("text"));
	}

	/** Fills in the report screen, submits, and gives the toast it ends with. */
	private static String submitReport(Intent report, int reason, String text) throws Exception {
		ShadowToast.reset();
		AccusationActivity r = Robolectric.buildActivity(AccusationActivity.class, report).setup().get();
		r.findViewById(reason).performClick();
		if (text != null) {
			((EditText) r.findViewById(R.id.etContent_report)).setText(text);
		}
		r.findViewById(R.id.btSubmit_report).performClick();
		assertTrue(LocalServer.until(() -> r.isFinishing()));
		assertEquals(0, shadowOf(r).getResultCode());
		return ShadowToast.getTextOfLatestToast();
	}

	// CONS-10: tapping an answer's picture opens the viewer on it; a tap closes it
	@Test
	public void pictureOpensTheViewer() throws Exception {
		ConsultantProblemDetailCopyActivity a = open(501);
		assertTrue(LocalServer.until(() -> loaded(a, 2)));
		row(a, 0).findViewById(R.id.iv_answer_1).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(BigImagesActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(1, view.getIntExtra("position", -1));
		BigImagesActivity big = Robolectric.buildActivity(BigImagesActivity.class, view).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		assertTrue(big.isFinishing());
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return out.toByteArray();
	}

}
