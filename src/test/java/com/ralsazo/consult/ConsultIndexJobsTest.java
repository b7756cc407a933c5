/*
 * Robolectric tests for the consult category index, a category's three-tab question list and the
 * list of open questions to answer. Each test waits with LocalServer.until for the screen to fill
 * from the local server data, then clicks views and reads the next intent the activity started.
 * The helpers read rows through the adapter that the list's header wrapper holds and find a tab
 * fragment's list once its view exists. The tab counts depend on whether question 502 is already
 * solved in that data.
 */
package com.ralsazo.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.activity.ConsultantMainActivityConsult;
import com.ralsazo.consult.activity.ConsultantAnswerActivity;
import com.ralsazo.consult.activity.ConsultantProblemClassifyCopyActivity;
import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;
import com.ralsazo.consult.activity.ConsultantProblemListFragmentActivity;
import com.ralsazo.consult.fragment.ProblemLastedFragment;
import com.ralsazo.consult.fragment.ProblemResolvedFragment;
import com.ralsazo.consult.fragment.ProblemUnresolvedFragment;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The category index (nothing starts it: built from its intent, list_classify 100 or 101) and
 * the two screens it opens: a category's questions in three tabs, and the open questions to answer.
 * data/consult.json: category 1 holds 502 and 501 (open), category 2 only 503 (solved), category 3
 * 504, 505, 506 (open).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultIndexJobsTest {

	@Before
	public void login() throws Exception {
		MallLogin.as("13800023001", "123456");
		// The login runs before every test, and the main consult form is then set up so that each
		// screen below starts after the form has run.
		Robolectric.buildActivity(ConsultantMainActivityConsult.class).setup();
	}

	/**
	 * setup() drives the activity through create, start and resume, so the request starts at once.
	 * list_classify picks the kind: 100 gives every category, 101 gives open questions only, and
	 * any other value ends in the error toast.
	 */
	private static ConsultantProblemClassifyCopyActivity index(int listClassify) {
		return Robolectric.buildActivity(ConsultantProblemClassifyCopyActivity.class,
				new Intent().putExtra("list_classify", listClassify)).setup().get();
	}

	/**
	 * The row is built fresh, with no view to reuse, so each call gives the text for that position
	 * as it is now.
	 */
	private static String text(ListAdapter rows, ListView lv, int position, int id) {
		return ((TextView) rows.getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * The method returns null while no adapter is set, so the polled conditions keep waiting
	 * instead of throwing. The cast needs the list's adapter to be a header wrapper.
	 */
	private static ListAdapter rows(ListView lv) {
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	// CONS-14: 100 shows each category's newest question; its text opens it, its label opens the category
	@Test
	public void indexShowsTheNewestQuestionOfEachCategory() throws Exception {
		ConsultantProblemClassifyCopyActivity a = index(100);
		TextView first = (TextView) a.findViewById(R.id.consult_wentifenlei_chegai);
		// The wait ends on category 1's newest question, 502, which also shows that the load has
		// finished.
		assertTrue(LocalServer.until(() -> "轮毂换成18寸会不会更费油？".equals(first.getText().toString())));
		assertEquals(View.VISIBLE, a.findViewById(R.id.consult_classify_linearlayout1).getVisibility());
		assertEquals("十万预算买哪款家用轿车好？",
				((TextView) a.findViewById(R.id.consult_wentifenlei_maiche)).getText().toString());
		// The question text opens the detail screen for that question. The category label below
		// opens the list for the category, id 1.
		first.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultantProblemDetailCopyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(502, detail.getIntExtra("question_id", 0));

		a.findViewById(R.id.consult_problemlist_chegai).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultantProblemListFragmentActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getExtras().getInt("classification_id"));
	}

	// CONS-14: 101 leaves out the solved questions and opens the answer screen; another value is an error
	@Test
	public void unsolvedIndexAndAWrongKind() throws Exception {
		ConsultantProblemClassifyCopyActivity a = index(101);
		TextView third = (TextView) a.findViewById(R.id.consult_wentifenlei_yongche);
		assertTrue(LocalServer.until(() -> "冬天早上冷车要热车多久？".equals(third.getText().toString())));
		// category 2's only question is solved
		assertEquals("", ((TextView) a.findViewById(R.id.consult_wentifenlei_maiche)).getText().toString());
		a.findViewById(R.id.consult_problemlist_yongche).performClick();
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(ConsultantAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(3, answer.getExtras().getInt("classification_id"));

		// Kind 7 is neither 100 nor 101, so the screen shows the load-failure toast.
		index(7);
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
	}

	// CONS-15: a category's questions in three tabs: latest, resolved, unresolved
	@Test
	public void categoryListHasThreeTabs() throws Exception {
		ConsultantProblemListFragmentActivity a = Robolectric.buildActivity(ConsultantProblemListFragmentActivity.class,
				new Intent().putExtra("classification_id", 1)).setup().get();
		ListView lasted = fragmentList(a, ProblemLastedFragment.class);
		assertTrue(LocalServer.until(() -> rows(lasted) != null && rows(lasted).getCount() == 2));
		assertEquals("轮毂换成18寸会不会更费油？", text(rows(lasted), lasted, 0, R.id.consult_viewpager_adapter_tv));
		// category 1 holds 501 and 502, both open unless ConsultDetailJobsTest's adoption has solved 502 already
		int solved = "1".equals(LocalServer.row("consult_questions", "id", "502").optString("solved")) ? 1 : 0;
		ListView resolved = fragmentList(a, ProblemResolvedFragment.class);
		// With no solved question the resolved page has no rows, so the visible footer is the only
		// sign that it has loaded.
		View footer = resolved.findViewById(R.id.tv_footer);
		// none solved: the empty page shows the footer
		assertTrue(LocalServer.until(() -> rows(resolved) != null
				&& (solved == 0 ? footer.getVisibility() == View.VISIBLE : rows(resolved).getCount() == 1)));
		assertEquals(solved, rows(resolved).getCount());

		// The unresolved label moves the pager to its third page, index 2.
		a.findViewById(R.id.wentiliebiao_unresolved_problem_tv).performClick();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		ListView unresolved = fragmentList(a, ProblemUnresolvedFragment.class);
		assertTrue(LocalServer.until(() -> rows(unresolved) != null && rows(unresolved).getCount() == 2 - solved));
		// With solved 0 the rows are 502 then 501, so 501 sits at position 1. With solved 1 only
		// 501 is left, at position 0.
		unresolved.performItemClick(unresolved.getAdapter().getView(1 - solved, null, unresolved), 1 - solved, 1 - solved);
		assertEquals(501, shadowOf(a).getNextStartedActivity().getIntExtra("question_id", 0));
	}

	// CONS-15: recreated (rotation), the category list still has its three tabs and loads
	@Test
	public void recreatedCategoryListKeepsItsTabs() throws Exception {
		ActivityController<ConsultantProblemListFragmentActivity> c = Robolectric.buildActivity(
				ConsultantProblemListFragmentActivity.class, new Intent().putExtra("classification_id", 1)).setup();
		// recreate() destroys and rebuilds the activity as a rotation does. The pager must get its
		// three-page adapter again, and the latest tab must load again.
		c.recreate();
		ConsultantProblemListFragmentActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		assertNotNull("the pager has no adapter", pager.getAdapter());
		assertEquals(3, pager.getAdapter().getCount());
		ListView lasted = fragmentList(a, ProblemLastedFragment.class);
		assertTrue(LocalServer.until(() -> rows(lasted) != null && rows(lasted).getCount() == 2));
	}

	// CONS-16: the open questions of a category to answer, newest first; a row opens the question
	@Test
	public void unansweredListShowsOpenQuestions() throws Exception {
		ConsultantAnswerActivity a = Robolectric.buildActivity(ConsultantAnswerActivity.class,
				new Intent().putExtra("classification_id", 3)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.consultant_wo_answer_listview);
		// Category 3 holds three open questions, 504, 505 and 506, all of which should be listed.
		assertTrue(LocalServer.until(() -> rows(lv) != null && rows(lv).getCount() == 3));
		assertEquals("冬天早上冷车要热车多久？", text(rows(lv), lv, 0, R.id.consult_woyaohuida_problem));
		assertEquals("2026-02-16 12:00:00", text(rows(lv), lv, 2, R.id.consult_woyaohuida_time));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(505, detail.getIntExtra("question_id", 0));
		// Opening a question from this list also passes detail_classify 1 along with its id.
		assertEquals(1, detail.getIntExtra("detail_classify", 0));
		// The "finishAll" broadcast should close this screen.
		a.sendBroadcast(new Intent("finishAll"));
		assertTrue(LocalServer.until(() -> a.isFinishing()));
	}

	/**
	 * The method polls the fragment manager until a fragment of the given type has a view, keeping
	 * the last match. The one-element array lets the lambda store the result. All three tab
	 * fragments are read through the same list id.
	 */
	private static ListView fragmentList(ConsultantProblemListFragmentActivity a, Class<? extends Fragment> kind)
			throws Exception {
		Fragment[] found = new Fragment[1];
		assertTrue(LocalServer.until(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (kind.isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		}));
		return (ListView) found[0].getView().findViewById(R.id.wentiliebiao_last_listview);
	}
}
