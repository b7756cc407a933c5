package com.ralsazo.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.ralsazo.chebymall.activity.ConsultantMainActivityConsult;
import com.ralsazo.consult.activity.ConsultantListActivity;
import com.ralsazo.consult.activity.ConsultantMoreTitleActivity;
import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;
import com.ralsazo.consult.activity.ConsultantSearcherProblemOrAnswerActivity;
import com.ralsazo.consult.util.Utils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way into consult from the mall's question form (ConsultantMainActivityConsult, logged in as
 * 2301) and the question list by category, the category grid and the keyword search, against
 * data/consult.json: category 1 holds 502 and 501, category 2 the solved 503, category 8 only 509.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultListJobsTest {

	@Before
	public void login() throws Exception {
		MallLogin.as("13800023001", "123456");
	}

	/** The question form, then its wentiku link into the list. */
	private static ConsultantListActivity openList() {
		ConsultantMainActivityConsult form = Robolectric.buildActivity(ConsultantMainActivityConsult.class).setup().get();
		form.findViewById(com.ralsazo.chebymall.R.id.wentiku).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ConsultantListActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ConsultantListActivity.class, next).setup().get();
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView2) a.findViewById(R.id.ptrlv2)).getRefreshableView();
	}

	private static ListAdapter rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(ListAdapter rows, ListView lv, int position, int id) {
		return ((TextView) rows.getView(position, null, lv).findViewById(id)).getText().toString();
	}

	// CONS-17: the form stores the logged-in user's id for consult and keeps the chosen category
	@Test
	public void questionFormStoresTheUserAndTheCategory() throws Exception {
		ConsultantMainActivityConsult form = Robolectric.buildActivity(ConsultantMainActivityConsult.class).setup().get();
		assertEquals("2301", Utils.getUserId(form, "user_id", "user_id"));
		assertEquals(3, Utils.getClassification_id());
		form.findViewById(com.ralsazo.chebymall.R.id.rl_xuanzeleixing).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView types = (ListView) dialog.findViewById(com.ralsazo.chebymall.R.id.consult_cartype_listview);
		types.performItemClick(types.getAdapter().getView(4, null, types), 4, 4);
		assertEquals(5, Utils.getClassification_id());
		assertEquals("法律法规",
				((TextView) form.findViewById(com.ralsazo.chebymall.R.id.woyaotiwen_yongche)).getText().toString());
	}

	// CONS-01: the first tab lists category 1, newest first; another tab reloads; a row opens its question
	@Test
	public void listShowsACategorysQuestionsAndOpensOne() throws Exception {
		ConsultantListActivity a = openList();
		ListView lv = list(a);
		ListAdapter rows = rows(lv);
		assertTrue(LocalServer.until(() -> rows.getCount() == 2));
		assertEquals("轮毂换成18寸会不会更费油？", text(rows, lv, 0, R.id.tv_question_title));
		assertEquals("王提问", text(rows, lv, 0, R.id.tv_question_username));
		assertEquals("2回答", text(rows, lv, 1, R.id.tv_answer_count));
		assertEquals("大众  高尔夫", text(rows, lv, 1, R.id.tv_car_band_and_series));

		a.findViewById(R.id.maiche).performClick();
		assertTrue(LocalServer.until(() -> rows.getCount() == 1
				&& "十万预算买哪款家用轿车好？".equals(text(rows, lv, 0, R.id.tv_question_title))));
		int position = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultantProblemDetailCopyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(503, next.getIntExtra("question_id", 0));
	}

	// CONS-01: a category with no questions shows the "all loaded" footer and no rows
	@Test
	public void emptyCategoryShowsTheFooter() throws Exception {
		ConsultantListActivity a = openList();
		ListView lv = list(a);
		assertTrue(LocalServer.until(() -> rows(lv).getCount() == 2));
		a.findViewById(R.id.chezhanxinxi).performClick();
		View footer = lv.findViewById(R.id.tv_footer);
		assertTrue(LocalServer.until(() -> footer.getVisibility() == View.VISIBLE));
		assertEquals(0, rows(lv).getCount());
	}

	// CONS-02: the grid returns the chosen category and the list reloads with it
	@Test
	public void gridChoosesTheCategory() throws Exception {
		ConsultantListActivity a = openList();
		ListView lv = list(a);
		assertTrue(LocalServer.until(() -> rows(lv).getCount() == 2));
		a.findViewById(R.id.iv_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultantMoreTitleActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(0, more.getIntExtra("p", -1));

		ConsultantMoreTitleActivity grid = Robolectric.buildActivity(ConsultantMoreTitleActivity.class, more).setup().get();
		grid.findViewById(R.id.jiance).performClick();
		assertTrue(grid.isFinishing());
		assertEquals(1110, shadowOf(grid).getResultCode());
		Intent chosen = shadowOf(grid).getResultIntent();
		assertEquals(7, chosen.getIntExtra("p", -1));

		shadowOf(a).receiveResult(more, 1110, chosen);
		assertTrue(LocalServer.until(() -> rows(lv).getCount() == 1
				&& "年检尾气不合格怎么办？".equals(text(rows(lv), lv, 0, R.id.tv_question_title))));
		assertTrue(!a.findViewById(R.id.jiance).isClickable());
	}

	// CONS-02: a tap outside the grid closes it without a choice; the list keeps its category
	@Test
	public void gridClosedWithoutAChoiceKeepsTheCategory() throws Exception {
		ConsultantListActivity a = openList();
		ListView lv = list(a);
		assertTrue(LocalServer.until(() -> rows(lv).getCount() == 2));
		a.findViewById(R.id.iv_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		ConsultantMoreTitleActivity grid = Robolectric.buildActivity(ConsultantMoreTitleActivity.class, more).setup().get();
		// the backdrop: the layout's root
		((android.view.ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(grid.isFinishing());
		shadowOf(a).receiveResult(more, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertEquals(2, rows(lv).getCount());
		assertTrue(!a.findViewById(R.id.chegai).isClickable());
	}

	// CONS-13: Enter searches questions and answers for the keyword; a row opens its question
	@Test
	public void searchFindsQuestionsByKeyword() throws Exception {
		ConsultantListActivity a = openList();
		a.findViewById(R.id.iv_search).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		ConsultantSearcherProblemOrAnswerActivity s = Robolectric
				.buildActivity(ConsultantSearcherProblemOrAnswerActivity.class, next).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.research_answer_listview);
		// "备案" is in 501's text, "年检" in 509's text and in an answer of 501
		search(s, "年检");
		assertTrue(LocalServer.until(() -> rows(lv).getCount() == 2));
		assertEquals("改装排气需要去车管所备案吗？",
				((TextView) rows(lv).getView(0, null, lv).findViewById(R.id.consult_viewpager_adapter_tv)).getText().toString());
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals(509, shadowOf(s).getNextStartedActivity().getIntExtra("question_id", 0));
	}

	// CONS-13: a keyword nothing matches shows the not-found view
	@Test
	public void searchWithNoMatchShowsNotFound() throws Exception {
		ConsultantSearcherProblemOrAnswerActivity s = Robolectric
				.buildActivity(ConsultantSearcherProblemOrAnswerActivity.class).setup().get();
		search(s, "潜水艇");
		View notFound = s.findViewById(R.id.consult_search_answer_not_exist);
		assertTrue(LocalServer.until(() -> notFound.getVisibility() == View.VISIBLE));
	}

	// the question-list parser: a 200 answer with no questions gives an empty list, not no result
	@Test
	public void emptyQuestionListIsAnEmptyResult() throws Exception {
		com.ralsazo.consult.parse.QuestionListParse parse = new com.ralsazo.consult.parse.QuestionListParse();
		parse.setErrorCode(200);
		parse.setData(new org.json.JSONObject("{\"response\":{\"lists\":[]}}"));
		parse.parserData();
		assertEquals(java.util.Collections.emptyList(), parse.getResult());
	}

	private static void search(Activity s, String keyword) {
		EditText field = (EditText) s.findViewById(R.id.research_answer_autoCompleteTextView);
		field.requestFocus();
		shadowOf(s).setCurrentFocus(field);
		field.setText(keyword);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}
}
