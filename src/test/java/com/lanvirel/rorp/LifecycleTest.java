/*
 * Checks the Back key, activity recreation and backup. Back on each screen returns to the menu:
 * ending a game records its score, and leaving options stores them in prefsOPS. Back on the menu
 * finishes the activity and clears the activity's own preferences, while prefsOPS and prefsHS
 * remain. Recreation through the controller must restore mode, question and counters. The backup
 * agent must cover both named preference files, and saves must ask the backup manager for a
 * backup.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelper;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class LifecycleTest extends AppTest {
	
	@Test
	public void backKeyEndsAGameSavesOptionsAndLeavesFromTheMenu() {
		start();
		click(R.id.mainBtnStart);
		answer(true);
		// Back during a game ends it, shows the statistics dialog and writes the 10 points as top
		// score hs1.
		activity.onBackPressed();
		assertEquals(R.layout.main, activity.currentScreen);
		assertEquals("Your Statistics", shadowOf(dialog()).getTitle().toString());
		assertTrue(text(R.id.mainTxtHS).startsWith("10 - "));
		click(R.id.mainOpt);
		click(R.id.qoOneChance);
		activity.onBackPressed();
		assertEquals(R.layout.main, activity.currentScreen);
		assertTrue(prefs("prefsOPS").getBoolean("oc", false));
		click(R.id.mainBtnRVss);
		activity.onBackPressed();
		assertEquals(R.layout.main, activity.currentScreen);
		// This extra entry shows that leaving from the menu empties the activity's own
		// preferences, while the named files are kept.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("own", true).commit();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(prefs("prefsOPS").getBoolean("oc", false));
		assertEquals(10, prefs("prefsHS").getInt("hs1", 0));
	}
	
	/**
	 * recreate makes a new instance, so the field is read again; otherwise later checks would look
	 * at the old activity.
	 */
	void recreate() {
		controller.recreate();
		activity = controller.get();
	}
	
	@Test
	public void recreationBringsBackTheQuestionInItsModeWithTheCounts() {
		start();
		// With oneChance on, a wrong answer moves on. One wrong then one right gives score 10, 1
		// correct of 2 asked, and the first question in missedIds.
		activity.oneChance = true;
		click(R.id.mainBtnStart);
		answer(false);
		answer(true);
		int shown = activity.questionId;
		ArrayList<Integer> missed = new ArrayList<>(activity.missedIds);
		recreate();
		assertEquals('G', activity.mode);
		assertEquals(shown, activity.questionId);
		assertEquals(Integer.toString(shown), text(R.id.fcTxtTitle));
		assertEquals(Arrays.asList(10, 1, 2), Arrays.asList(activity.score, activity.correctCount, activity.askedCount));
		assertEquals(missed, activity.missedIds);
		
		click(R.id.fcQuit);
		click(R.id.mainBtnReview);
		// Review mode comes back on the first missed question.
		recreate();
		assertEquals('R', activity.mode);
		assertEquals((int) missed.get(0), activity.questionId);
		
		activity.onBackPressed();
		goTo("20");
		recreate();
		assertEquals('S', activity.mode);
		assertEquals("20", text(R.id.fcTxtTitle));
		
		activity.onBackPressed();
		click(R.id.mainBtnTerms);
		// The glossary screen is not restored; recreation lands on the menu.
		recreate();
		assertEquals(R.layout.main, activity.currentScreen);
	}
	
	@Test
	public void backupAgentKeepsBothPreferenceFilesAndSavesAskForABackup() {
		start();
		assertEquals(RulesOfTheRoadActivity.MyBackupAgent.class.getName(), activity.getApplicationInfo().backupAgentName);
		RulesOfTheRoadActivity.MyBackupAgent agent = Robolectric.setupBackupAgent(RulesOfTheRoadActivity.MyBackupAgent.class);
		// The helper map is private, so it is read by reflection. It must hold one helper under
		// proBackupKey, with groups prefsOPS and prefsHS in that order.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		assertEquals(Arrays.asList(activity.getString(R.string.proBackupKey)), new ArrayList<>(helpers.keySet()));
		assertArrayEquals(new String[]{"prefsOPS", "prefsHS"}, ReflectionHelpers.getField(helpers.values().iterator().next(), "mPrefGroups"));
		// The count is taken as a baseline, and each save is then measured against it.
		int changes = shadowOf(activity.backupManager).getDataChangedCount();
		click(R.id.mainOpt);
		activity.onBackPressed();
		assertEquals(changes + 1, shadowOf(activity.backupManager).getDataChangedCount());
		click(R.id.mainBtnStart);
		answer(true);
		click(R.id.fcQuit);
		// Leaving options and quitting a game each add exactly one data-changed call.
		assertEquals(changes + 2, shadowOf(activity.backupManager).getDataChangedCount());
	}
}
