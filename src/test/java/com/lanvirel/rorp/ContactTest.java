/*
 * Exercises the paths that lead out of the quiz: the Go To question picker, the question report
 * form, the help mail from the menu and the handbook link. Each test starts the activity with
 * AppTest.start, clicks views by id, and then reads the current screen, the latest toast and the
 * intents the activity started. Mail actions are checked through mail(), which removes one started
 * intent from Robolectric's queue on each call, so intents must be read in the order they were
 * started.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactTest extends AppTest {
	
	/**
	 * Sets the text without idling the looper; the click that follows idles it.
	 */
	void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
	
	/** The ACTION_SEND inside the chooser that the app started last. */
	Intent mail() {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// reads the next start. If nothing was started it returns null, and the getAction call
		// below then throws.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		return mail;
	}
	
	@Test
	public void goToOpensANumberedQuestionAndRejectsOthers() {
		start();
		click(R.id.mainGoTo);
		// The limit label ends with the number of questions in the loaded bank, which is 20 here.
		assertEquals(activity.getString(R.string.gotoText) + " 20", text(R.id.qpLimits));
		// An empty field gives a toast that mentions "input string". The picker screen stays, and
		// it also stays for 21, which is one past the 20 questions.
		click(R.id.qpGo);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("input string"));
		assertEquals(R.layout.qpick, activity.currentScreen);
		type(R.id.etQuest, "21");
		click(R.id.qpGo);
		assertEquals(R.layout.qpick, activity.currentScreen);
		click(R.id.qpCancel);
		assertEquals(R.layout.main, activity.currentScreen);
		goTo("20");
		// A question opened by number runs in mode 'S'. A right answer there returns straight to
		// the menu instead of drawing another question.
		assertEquals('S', activity.mode);
		assertEquals("20", text(R.id.fcTxtTitle));
		answer(true);
		assertEquals(R.layout.main, activity.currentScreen);
	}
	
	@Test
	public void reportMailsTheQuestionWithTheCommentThenMovesOn() {
		start();
		goTo("5");
		Question q = activity.questionBank.getQuestion(5);
		click(R.id.fcFlagQuestion);
		assertEquals(q.toFullString(), text(R.id.fqTVquestion));
		// The first Submit with no comment only shows the toast. The mail goes out once a comment
		// has been typed.
		click(R.id.fqSubmit);
		assertEquals("Please tell me what is wrong with this question!", ShadowToast.getTextOfLatestToast());
		type(R.id.fqETcomments, "C is right too");
		click(R.id.fqSubmit);
		Intent mail = mail();
		assertArrayEquals(new String[]{activity.getString(R.string.fqEmail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.fqSubjectA), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.startsWith("A user has found an issue with the following question:\n" + q.toFullString()));
		// The comment follows its label after two spaces, and the body also carries database
		// version 19.
		assertTrue(body.contains("Comments:  C is right too") && body.contains("DB Version: 19"));
		assertEquals(R.layout.main, activity.currentScreen);
		
		goTo("3");
		answer(true);
		// The neutral button of question 3's answer dialog opens the same form. Mail sent from
		// there uses subject B and starts the body with the typed name.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		type(R.id.fqETname, "Sam");
		type(R.id.fqETcomments, "Why?");
		click(R.id.fqSubmit);
		mail = mail();
		assertEquals(activity.getString(R.string.fqSubjectB), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sam still doesn't understand the following question:\n"));
		
		// Reporting from inside a game differs from the 'S' case. Back on the form returns to the
		// same flashcard and questionId, and Submit also returns to the flashcard with mode still
		// 'G'.
		click(R.id.mainBtnStart);
		int shown = activity.questionId;
		click(R.id.fcFlagQuestion);
		activity.onBackPressed();
		assertEquals(R.layout.flashcard, activity.currentScreen);
		assertEquals(shown, activity.questionId);
		click(R.id.fcFlagQuestion);
		type(R.id.fqETcomments, "Typo");
		click(R.id.fqSubmit);
		mail();
		assertEquals(R.layout.flashcard, activity.currentScreen);
		assertEquals('G', activity.mode);
	}
	
	@Test
	public void contactMailsHelpWithTheSystemInfo() {
		start();
		click(R.id.mainTxtReport);
		Intent mail = mail();
		assertArrayEquals(new String[]{activity.getString(R.string.helpEmail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Issue with the Rules of the Road App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The expected system block includes "DB Version: 19" followed by "App Version: Pro 1 1.0"
		// on the next line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("DB Version: 19\nApp Version: Pro 1 1.0\n"));
	}
	
	@Test
	public void handbookLinkOpensOnlyWhenOnline() {
		start();
		click(R.id.mainRoRlink);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.rorHandbook)), view.getData());
		// With no active network the link starts no activity and shows the notOnline toast
		// instead.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(R.id.mainGoTo);
		click(R.id.qpCancel);
		click(R.id.mainRoRlink);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.notOnline), ShadowToast.getTextOfLatestToast());
	}
}
