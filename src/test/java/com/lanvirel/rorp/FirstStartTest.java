/*
 * Covers startup in two cases: the first launch, where QuestionLoader must fill the bank before
 * the menu appears, and later launches that find the bank already there. The loader executor is
 * swapped for a list, so the test can see the loading screen, run the queued task by hand, and
 * then idle the main looper to deliver the task's results. The last test lowers the stored version
 * and shows that the bank is loaded again on the way back to the menu.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class FirstStartTest extends AppTest {
	
	@Test
	public void firstStartLoadsTheBankThenShowsTheMenuWithATip() {
		List<Runnable> loader = new ArrayList<>();
		// The task is queued rather than run, so the loading screen stays up until loader.get(0)
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(loader::add);
		activity = Robolectric.buildActivity(RulesOfTheRoadActivity.class).setup().get();
		assertEquals(activity.getString(R.string.loadText), text(R.id.loadTitle));
		TextView progress = activity.findViewById(R.id.loadTime);
		loader.get(0).run();
		// Idling delivers the progress and completion updates the task posted to the main thread.
		idle();
		assertEquals(R.layout.main, activity.currentScreen);
		// Progress reads as loaded over total, 20 of 20 in this bank.
		assertEquals("20 / 20", progress.getText().toString());
		assertEquals(20, activity.questionBank.refreshCount());
		assertEquals(19, activity.questionBank.getDatabaseVersion());
		assertEquals(R.drawable.logop, shadowOf(((ImageView) activity.findViewById(R.id.mainLogo)).getDrawable()).getCreatedFromResId());
		assertEquals("", text(R.id.mainTxtHS));
		assertFalse(activity.findViewById(R.id.mainBtnReview).isEnabled());
		AlertDialog tip = dialog();
		assertTrue(tip.isShowing());
		// Positive on the tip dialog shows a new tip dialog. Negative on that one closes it and
		// turns showTips off.
		press(tip, AlertDialog.BUTTON_POSITIVE);
		assertNotSame(tip, dialog());
		assertTrue(dialog().isShowing());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(activity.showTips);
	}
	
	@Test
	public void secondStartFindsTheBankAndSkipsLoading() {
		start();
		ShadowAlertDialog.reset();
		List<Runnable> loader = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loader::add);
		RulesOfTheRoadActivity second = Robolectric.buildActivity(RulesOfTheRoadActivity.class).setup().get();
		// An empty list shows that no loader task was submitted, because the bank from the first
		// start was found.
		assertTrue(loader.isEmpty());
		assertEquals(R.layout.main, second.currentScreen);
		// Neutral closes the tip but leaves showTips on.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog().isShowing());
		assertTrue(second.showTips);
	}
	
	@Test
	public void aBankLeftBelowVersion19IsLoadedAgainOnTheWayToTheMenu() {
		start();
		activity.questionBank.setDatabaseVersion(1);
		// The clicks do not idle the looper. Because start() made the loader run in place, the
		// version is already back to 19 before idle, and the menu only becomes current after idle.
		activity.findViewById(R.id.mainBtnTerms).performClick();
		activity.findViewById(R.id.termsBack).performClick();
		assertEquals(19, activity.questionBank.getDatabaseVersion());
		idle();
		assertEquals(R.layout.main, activity.currentScreen);
		assertEquals(20, activity.questionBank.refreshCount());
	}
}
