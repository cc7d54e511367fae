/*
 * Plays the quiz on the flashcard screen. It covers game mode's random draw and shuffled answers,
 * scoring and its halving on wrong tries, the question limit, one-chance mode, the answer and
 * explanation dialogs, the high-score list, and review of missed questions. AppTest.answer picks a
 * button by matching its text after the four-character label, so tests need not know the shuffle.
 * Several tests set activity fields such as questionLimit, oneChance or missedIds directly,
 * without going through the options screen.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class QuizTest extends AppTest {
	
	@Test
	public void gameShowsARandomQuestionWithShuffledAnswersAndStats() {
		start();
		click(R.id.mainBtnStart);
		assertEquals('G', activity.mode);
		Question q = activity.questionBank.getQuestion(activity.questionId);
		assertEquals(q.number, text(R.id.fcTxtTitle));
		assertEquals(q.getQuestionHeading(), text(R.id.fcTxtQuestion));
		HashSet<String> shown = new HashSet<>();
		// substring(4) drops each button's "(A) " style label, leaving the option text to compare.
		for (int id : ANSWERS) shown.add(text(id).substring(4));
		assertEquals(new HashSet<>(Arrays.asList(q.optionA, q.optionB, q.optionC, q.optionD)), shown);
		assertEquals("0", text(R.id.fcTxtScore));
		assertEquals("0/0", text(R.id.fcTxtSessPct));
		answer(true);
		assertEquals("Correct!", shadowOf(dialog()).getTitle().toString());
		assertEquals("10", text(R.id.fcTxtScore));
		// One right answer gives 10 points and a percent line of "1/1" then "100%".
		assertEquals("1/1\n100%", text(R.id.fcTxtSessPct));
		click(R.id.fcTxtScore);
		// Tapping the score opens a dialog with an average of 10.0 and a progress bar at 100.
		assertTrue(((TextView) dialog().findViewById(R.id.scrExpText)).getText().toString().endsWith(activity.getString(R.string.scrExpAvg) + "  10.0"));
		assertEquals(100, ((ProgressBar) dialog().findViewById(R.id.scrExpPbar)).getProgress());
	}
	
	@Test
	public void wrongAnswersHalveThePointsAndTheLimitEndsTheGame() {
		start();
		activity.questionLimit = 2;
		click(R.id.mainBtnStart);
		int first = activity.questionId;
		// Each wrong try halves the points with integer division, 10 to 5 to 2 to 1, and disables
		// its button, so three are disabled.
		answer(false);
		answer(false);
		answer(false);
		assertEquals(1, activity.questionPoints);
		int disabled = 0;
		for (int id : ANSWERS) if (!activity.findViewById(id).isEnabled()) disabled++;
		assertEquals(3, disabled);
		answer(true);
		assertEquals(1, activity.score);
		// A right answer after misses adds the remaining 1 point and still queues the question in
		// missedIds.
		assertEquals(Arrays.asList(first), activity.missedIds);
		answer(true);
		assertEquals(R.layout.main, activity.currentScreen);
		assertEquals("Your Statistics", shadowOf(dialog()).getTitle().toString());
		// Score 11 is 1 plus 10 for the second question, with 1 of 2 correct, giving 50%.
		assertEquals("Score: 11\n\nPercentage: 50%\n\nNumber Correct: 1\n\nNumber Asked: 2", shadowOf(dialog()).getMessage().toString());
		assertTrue(activity.findViewById(R.id.mainBtnReview).isEnabled());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The stats dialog is last; negative is pressed on the dialog shown just before it. The
		// menu then lists 11 as a single high-score row.
		press((AlertDialog) shown.get(shown.size() - 2), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(text(R.id.mainTxtHS).matches("11 - [^\\n]*\\n"));
	}
	
	@Test
	public void oneChanceMovesOnAfterAnyAnswerAndQueuesAMiss() {
		start();
		activity.oneChance = true;
		click(R.id.mainBtnStart);
		int first = activity.questionId;
		answer(false);
		// In one-chance mode a wrong answer shows "Incorrect" and moves to the next question on
		// the flashcard, queuing the first question.
		assertEquals("Incorrect", shadowOf(dialog()).getTitle().toString());
		assertEquals(R.layout.flashcard, activity.currentScreen);
		assertEquals(Arrays.asList(first), activity.missedIds);
		answer(true);
		assertEquals(10, activity.score);
		// The right answer on the second question gives 10 points, 1 of 2 correct.
		assertEquals("1/2\n50%", text(R.id.fcTxtSessPct));
	}
	
	@Test
	public void answerDialogsExplainOrAskForHelpAndStopEndsTheGame() {
		start();
		goTo("1");
		Question q = activity.questionBank.getQuestion(1);
		answer(true);
		AlertDialog answerDialog = dialog();
		// Question 1's answer dialog names option B. It has an explanation, so the neutral button
		// reads ansExplain.
		assertTrue(shadowOf(answerDialog).getMessage().toString().endsWith("Answer:  " + q.optionB));
		assertEquals(activity.getString(R.string.ansExplain), answerDialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(answerDialog, AlertDialog.BUTTON_NEUTRAL);
		Dialog explain = ShadowDialog.getLatestDialog();
		assertEquals(q.getQuestionHeading(), ((TextView) explain.findViewById(R.id.expQuest)).getText().toString());
		assertEquals("(A) " + q.optionA, ((TextView) explain.findViewById(R.id.expAnsA)).getText().toString());
		// The explanation dialog shows the rule as "Rule 34(a)".
		assertEquals("Rule 34(a)", ((TextView) explain.findViewById(R.id.expRules)).getText().toString());
		assertEquals(q.explanation, ((TextView) explain.findViewById(R.id.expExplain)).getText().toString());
		explain.findViewById(R.id.expGotIt).performClick();
		assertFalse(explain.isShowing());
		
		activity.oneChance = true;
		goTo("4");
		assertEquals("(D) All of the above", text(R.id.fcBtnD));
		answer(false);
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Correct Answer:  All of the above"));
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		explain = ShadowDialog.getLatestDialog();
		// Question 4 has no explanation text, so the dialog shows expExpNotYet, and its help
		// button opens the flag form.
		assertEquals(activity.getString(R.string.expExpNotYet), ((TextView) explain.findViewById(R.id.expExplain)).getText().toString());
		explain.findViewById(R.id.expHelp).performClick();
		assertEquals(R.layout.flagform, activity.currentScreen);
		
		activity.onBackPressed();
		activity.onBackPressed();
		goTo("3");
		answer(true);
		// For question 3 the neutral button reads ansReqExp and goes straight to the flag form.
		assertEquals(activity.getString(R.string.ansReqExp), dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(R.layout.flagform, activity.currentScreen);
		
		activity.onBackPressed();
		activity.onBackPressed();
		click(R.id.mainBtnStart);
		answer(true);
		// Positive continues the game. Negative ends it with the stats dialog, and the two right
		// answers give a top score of 20.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.layout.flashcard, activity.currentScreen);
		answer(true);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Your Statistics", shadowOf(dialog()).getTitle().toString());
		assertEquals(R.layout.main, activity.currentScreen);
		assertTrue(text(R.id.mainTxtHS).startsWith("20 - "));
	}
	
	@Test
	public void quitRecordsTheScoreAmongTheBestFive() {
		// Five scores are seeded before start so the menu reads a full table.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefsHS", Context.MODE_PRIVATE).edit()
				.putInt("hs1", 40).putString("d1", "a").putInt("hs2", 30).putString("d2", "b").putInt("hs3", 20).putString("d3", "c")
				.putInt("hs4", 10).putString("d4", "d").putInt("hs5", 5).putString("d5", "e").commit();
		start();
		click(R.id.mainBtnStart);
		answer(true);
		click(R.id.fcQuit);
		assertEquals("Score: 10\n\nPercentage: 100%\n\nNumber Correct: 1\n\nNumber Asked: 1", shadowOf(dialog()).getMessage().toString());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.scrExpTitle), shadowOf(dialog()).getTitle().toString());
		String[] rows = text(R.id.mainTxtHS).split("\n");
		assertEquals(Arrays.asList("40 - a", "30 - b", "20 - c", "10 - d"), Arrays.asList(rows).subList(0, 4));
		// The new 10 goes after the existing 10 "d", and the 5 "e" drops off the five-row table.
		assertTrue(rows[4].startsWith("10 - ") && !rows[4].equals("10 - d"));
		click(R.id.mainTxtHS);
		// Tapping the high-score list opens the score dialog without its progress bar.
		assertEquals(View.GONE, dialog().findViewById(R.id.scrExpPbar).getVisibility());
	}
	
	@Test
	public void reviewGoesThroughMissedQuestionsAndRequeuesWrongOnes() {
		start();
		activity.missedIds.addAll(Arrays.asList(20, 5));
		activity.onBackPressed();
		click(R.id.mainBtnReview);
		assertEquals('R', activity.mode);
		assertEquals(20, activity.questionId);
		// Review takes the front of missedIds, 20. A wrong answer moves 20 to the back, giving 5
		// then 20.
		answer(false);
		assertEquals(Arrays.asList(5, 20), activity.missedIds);
		answer(true);
		assertEquals(5, activity.questionId);
		answer(true);
		assertEquals(20, activity.questionId);
		answer(true);
		// Once every missed question is answered right, the list is empty, review returns to the
		// menu and the review button is disabled.
		assertEquals(R.layout.main, activity.currentScreen);
		assertFalse(activity.findViewById(R.id.mainBtnReview).isEnabled());
	}
	
	@Test
	public void questionDiagramsShowWithCaptionsOrTheBlankPlaceholder() {
		start();
		goTo("7");
		ViewGroup list = activity.findViewById(R.id.fcDiagramList);
		// Picture "64,65" gives three children per diagram, the image at 0 and 3 and its caption
		// at 1 and 4.
		assertEquals(6, list.getChildCount());
		assertEquals(R.drawable.d64, shadowOf(((ImageView) list.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("DIAGRAM 64", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(R.drawable.d65, shadowOf(((ImageView) list.getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertEquals("DIAGRAM 65", ((TextView) list.getChildAt(4)).getText().toString());
		activity.onBackPressed();
		goTo("3");
		list = activity.findViewById(R.id.fcDiagramList);
		// A question with no picture gets one blank image, an empty caption and a third child.
		assertEquals(3, list.getChildCount());
		assertEquals(R.drawable.blank, shadowOf(((ImageView) list.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("", ((TextView) list.getChildAt(1)).getText().toString());
	}
}
