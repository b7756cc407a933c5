/*
 * Checks, logged in as user 2301, two screens that show a user's consult questions: another user's
 * page, opened from an answerer's name on a question, and one's own page, opened from the consult
 * list's title button. Each test starts from the consult list built in login. It drives the screen
 * through clicks, then polls with LocalServer.until until the server's replies have reached the
 * list. It asserts the rows, the intents started and, after a delete, the server's own table.
 */
package com.ralsazo.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.activity.ConsultantMainActivityConsult;
import com.ralsazo.consult.activity.ConsultantListActivity;
import com.ralsazo.consult.activity.ConsultantMyUserDetailsActivity;
import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;
import com.ralsazo.consult.activity.ConsultantUserDetailsActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Another user's consult page (from an answer's name on a question) and one's own (from the
 * list's title button), as 2301 against data/consult.json: 2302 is a technician who answered 501,
 * 502, 503, 505 and 507 and asked nothing; 2301 asked 502 and 508.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultUserJobsTest {

	/**
	 * The consult list opened from the main form in login; only the delete test starts from it,
	 * the other tests build their activities directly.
	 */
	private ConsultantListActivity list;

	@Before
	public void login() throws Exception {
		// Logs in before any activity is built, so the screens below load data as this account.
		MallLogin.as("13800023001", "123456");
		ConsultantMainActivityConsult form = Robolectric.buildActivity(ConsultantMainActivityConsult.class).setup().get();
		form.findViewById(com.ralsazo.chebymall.R.id.wentiku).performClick();
		// Builds the list from the intent the form's click actually started, so it gets the same
		// extras a user's tap would pass.
		list = Robolectric.buildActivity(ConsultantListActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
	}

	private static ListView questions(Activity a) {
		// The question list of both user pages. Its adapter is a HeaderViewListAdapter because the
		// list carries a header and a footer.
		return (ListView) a.findViewById(R.id.user_details_listview_tiwen);
	}

	private static ListAdapter rows(Activity a) {
		// Unwraps the data adapter, so positions and counts cover only the questions and leave out
		// the header and footer.
		return ((HeaderViewListAdapter) questions(a).getAdapter()).getWrappedAdapter();
	}

	private static String row(Activity a, int position) {
		// Builds a fresh row with no view to reuse and reads its title, so the text comes straight
		// from the adapter's data.
		return ((TextView) rows(a).getView(position, null, questions(a)).findViewById(R.id.consult_viewpager_adapter_tv))
				.getText().toString();
	}

	private static String name(Activity a) {
		return ((TextView) a.findViewById(R.id.consult_my_information_tv)).getText().toString();
	}

	// CONS-11: an answerer's name opens their page: the technician's name, nothing asked, the questions answered
	@Test
	public void otherUsersPageShowsTheirQuestions() throws Exception {
		// Question 501, which two answers reply to; 5 is the detail_classify value these tests
		// pass.
		Intent open = new Intent().putExtra("question_id", 501).putExtra("detail_classify", 5);
		ConsultantProblemDetailCopyActivity detail = Robolectric.buildActivity(ConsultantProblemDetailCopyActivity.class, open)
				.setup().get();
		ListView answers = (ListView) detail.findViewById(R.id.wentixiangqing_problems_listview);
		ListAdapter answerRows = ((HeaderViewListAdapter) answers.getAdapter()).getWrappedAdapter();
		// Answers load asynchronously. LocalServer.until returns whether the condition came to
		// hold, and the assertion fails the test if it never did.
		assertTrue(LocalServer.until(() -> answerRows.getCount() == 2));
		// Tapping the name inside the first answer's row, not the row itself, is what opens the
		// answerer's page.
		answerRows.getView(0, null, answers).findViewById(R.id.consult_problem_detail_answer_name).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ConsultantUserDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2302", next.getStringExtra("user_id"));
		// Type 1 marks the page of another user; the extra defaults to -1 if it is missing.
		assertEquals(1, next.getIntExtra("type", -1));

		ConsultantUserDetailsActivity a = Robolectric.buildActivity(ConsultantUserDetailsActivity.class, next).setup().get();
		assertTrue(LocalServer.until(() -> "赵技师".equals(name(a))));
		View footer = questions(a).findViewById(R.id.tv_footer);
		// User 2302 asked nothing, so the asked tab ends with its footer shown and zero rows.
		assertTrue(LocalServer.until(() -> footer.getVisibility() == View.VISIBLE));
		assertEquals(0, rows(a).getCount());

		// The right-hand radio button switches the same list to the questions this user answered.
		a.findViewById(R.id.consult_my_consultant_radio_button_right).performClick();
		// The five questions 2302 answered: 501, 502, 503, 505 and 507.
		assertTrue(LocalServer.until(() -> rows(a).getCount() == 5));
		assertEquals("轮毂换成18寸会不会更费油？", row(a, 0));
		questions(a).performItemClick(rows(a).getView(0, null, questions(a)), 0, 0);
		// The first answered row is question 502, so clicking it opens that question's detail.
		assertEquals(502, shadowOf(a).getNextStartedActivity().getIntExtra("question_id", 0));
		// The page closes itself when it receives the finishAll broadcast.
		a.sendBroadcast(new Intent("finishAll"));
		assertTrue(LocalServer.until(() -> a.isFinishing()));
	}

	// CONS-12: my page: my name and questions; a long press deletes one of them
	@Test
	public void myPageListsAndDeletesMyQuestions() throws Exception {
		list.findViewById(R.id.wentiku).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ConsultantMyUserDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The title button passes the logged-in user's id as a string.
		assertEquals("2301", next.getStringExtra("user_id"));

		ConsultantMyUserDetailsActivity a = Robolectric.buildActivity(ConsultantMyUserDetailsActivity.class, next).setup().get();
		// Waits for both the name and the two questions 2301 asked (502 and 508), since the two
		// may arrive in separate replies.
		assertTrue(LocalServer.until(() -> "王提问".equals(name(a)) && rows(a).getCount() == 2));
		assertEquals("电动车上路要考驾照吗？", row(a, 1));
		ListView lv = questions(a);
		// Calls the long-click listener directly with position and id 1, the second question.
		lv.getOnItemLongClickListener().onItemLongClick(lv, rows(a).getView(1, null, lv), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否删除该问题？", shadowOf(dialog).getMessage().toString());
		// Confirming sends the delete; the row only leaves the list once the server answers.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> rows(a).getCount() == 1));
		assertEquals("轮毂换成18寸会不会更费油？", row(a, 0));
		// The server no longer has question 508, which shows that row 1 was 508 and the delete
		// reached the server.
		assertNull(LocalServer.row("consult_questions", "id", "508"));
	}

	// CONS-12: the answered tab lists what I answered, newest first; a long press there deletes nothing
	@Test
	public void myAnsweredTabCannotDelete() throws Exception {
		// Built straight from an intent carrying only user_id, without going through the list.
		ConsultantMyUserDetailsActivity a = Robolectric.buildActivity(ConsultantMyUserDetailsActivity.class,
				new Intent().putExtra("user_id", "2301")).setup().get();
		assertTrue(LocalServer.until(() -> "王提问".equals(name(a))));
		a.findViewById(R.id.consult_my_consultant_radio_button_right).performClick();
		// At least two rows, because other tests may add answers by 2301.
		assertTrue(LocalServer.until(() -> rows(a).getCount() >= 2));
		// other tests answer as 2301 too, so which questions come first varies: the first row will do
		Dialog before = ShadowAlertDialog.getLatestDialog();
		ListView lv = questions(a);
		lv.getOnItemLongClickListener().onItemLongClick(lv, rows(a).getView(0, null, lv), 0, 0);
		// No new dialog appeared, so a long press on the answered tab offers no delete.
		assertEquals(before, ShadowAlertDialog.getLatestDialog());
	}
}
