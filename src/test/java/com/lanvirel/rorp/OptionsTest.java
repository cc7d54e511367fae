/*
 * Exercises the options screen: which toggles start on, how the question-count stepper moves, and
 * how Back writes every choice to prefsOPS, where a fresh activity reads them again. Other tests
 * follow options into their effects in play: section filters and the question limit, hidden stats
 * and answer dialogs, switching analytics, the low-light theme, and the changelog page. Analytics
 * are observed as log lines that ShadowLog captures under the FirebaseAnalytics tag.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class OptionsTest extends AppTest {
	
	/**
	 * Casting to CompoundButton lets one helper read checkboxes and switches alike.
	 */
	boolean checked(int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}
	
	@Test
	public void optionsShowTheirValuesAndBackSavesThem() {
		start();
		click(R.id.mainOpt);
		assertEquals("0", text(R.id.qoNumQuest));
		assertFalse(activity.findViewById(R.id.qoNumMinus).isEnabled());
		// These nine toggles start checked, and each is clicked off. One chance and low light
		// start off.
		for (int id : new int[]{R.id.qoShowStats, R.id.qoTips, R.id.qoAnaly, R.id.qoLinl, R.id.qoLint, R.id.qoSail, R.id.qoWest, R.id.qoSaRight, R.id.qoSaWrong}) {
			assertTrue(checked(id));
			click(id);
		}
		assertFalse(checked(R.id.qoOneChance) || checked(R.id.qoLL));
		click(R.id.qoOneChance);
		// The stepper moves by 5 from 0: plus twice gives 10, and minus once gives 5. One more
		// minus returns to 0, where minus is disabled again.
		click(R.id.qoNumPlus);
		click(R.id.qoNumPlus);
		click(R.id.qoNumMinus);
		assertEquals("5", text(R.id.qoNumQuest));
		click(R.id.qoNumMinus);
		assertFalse(activity.findViewById(R.id.qoNumMinus).isEnabled());
		click(R.id.qoNumPlus);
		assertTrue(activity.findViewById(R.id.qoNumMinus).isEnabled());
		activity.onBackPressed();
		assertEquals(R.layout.main, activity.currentScreen);
		SharedPreferences saved = prefs("prefsOPS");
		// Stored keys: nq is the count, oc is one chance, and fInl and fInt are the inland and
		// international sections.
		assertEquals(5, saved.getInt("nq", 0));
		assertTrue(saved.getBoolean("oc", false) && saved.getBoolean("fInl", false) && saved.getBoolean("fInt", false));
		// The default of true makes a key that was never written fail, so each must be stored as
		// false.
		for (String key : new String[]{"ss", "st", "An", "fSlg", "fWrv", "saR", "saW"}) assertFalse(key, saved.getBoolean(key, true));
		
		// A new activity reads prefsOPS back into the options screen.
		activity = Robolectric.buildActivity(RulesOfTheRoadActivity.class).setup().get();
		click(R.id.mainOpt);
		assertEquals("5", text(R.id.qoNumQuest));
		assertTrue(checked(R.id.qoOneChance) && checked(R.id.qoLinl) && checked(R.id.qoLint));
		assertFalse(checked(R.id.qoShowStats) || checked(R.id.qoTips) || checked(R.id.qoAnaly) || checked(R.id.qoSail) || checked(R.id.qoWest) || checked(R.id.qoSaRight) || checked(R.id.qoSaWrong));
	}
	
	@Test
	public void optionsChooseTheSectionsLimitStatsAndDialogs() {
		start();
		click(R.id.mainOpt);
		click(R.id.qoLinl);
		click(R.id.qoSail);
		click(R.id.qoShowStats);
		click(R.id.qoSaRight);
		// A count of 5 ends the game after the fifth answer. The loop answers four with no dialog
		// and stats hidden.
		click(R.id.qoNumPlus);
		activity.onBackPressed();
		// The reset clears the latest dialog, so dialog() is null unless a new one is shown.
		ShadowAlertDialog.reset();
		click(R.id.mainBtnStart);
		for (int i = 0; i < 4; i++) {
			Question q = activity.questionBank.getQuestion(activity.questionId);
			// With the inland and sailing sections turned off, every drawn question must be
			// international and not sailing.
			assertTrue(q.international && !q.sailing);
			assertEquals("", text(R.id.fcTxtScore) + text(R.id.fcTxtSessPct));
			answer(true);
			assertNull(dialog());
		}
		answer(true);
		assertEquals(R.layout.main, activity.currentScreen);
		assertEquals("Your Statistics", shadowOf(dialog()).getTitle().toString());
	}
	
	static List<ShadowLog.LogItem> analyticsLog() {
		return ShadowLog.getLogsForTag("FirebaseAnalytics");
	}
	
	/**
	 * A log line matches when it starts with the call and contains the detail. An empty detail
	 * matches any line with that prefix.
	 */
	static boolean logged(String call, String detail) {
		for (ShadowLog.LogItem item : analyticsLog()) if (item.msg.startsWith(call) && item.msg.contains(detail)) return true;
		return false;
	}
	
	@Test
	public void analyticsReachTheStandInOnlyWhileOn() {
		start();
		click(R.id.mainBtnStart);
		answer(true);
		click(R.id.fcQuit);
		click(R.id.mainOpt);
		click(R.id.qoTips);
		assertTrue(logged("event: Quiz_Start", "campaign=Game"));
		for (String call : new String[]{"collection enabled: true", "screen: Main Page", "event: Database_Loading_Time", "event: Question_Guess", "event: End_Quiz", "screen: Options", "event: select_content"}) {
			assertTrue(call, logged(call, ""));
		}
		click(R.id.qoAnaly);
		// Switching analytics off logs "collection enabled: false" as the last call. After the log
		// is cleared, a whole game logs nothing.
		assertEquals("collection enabled: false", analyticsLog().get(analyticsLog().size() - 1).msg);
		ShadowLog.clear();
		click(R.id.qoTips);
		activity.onBackPressed();
		click(R.id.mainBtnStart);
		answer(true);
		click(R.id.fcQuit);
		assertTrue(analyticsLog().isEmpty());
	}
	
	int color(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}
	
	@Test
	public void lowLightSavesAtOnceAndDimsEveryScreen() {
		start();
		click(R.id.mainOpt);
		// Low light is saved at the moment it is clicked, before Back, unlike the other options.
		click(R.id.qoLL);
		assertTrue(prefs("prefsOPS").getBoolean("LL", false));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.qoWarn1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.qoWarn2).getVisibility());
		// Low light disables the right-answer and wrong-answer dialog toggles and the tips toggle.
		assertFalse(activity.findViewById(R.id.qoSaRight).isEnabled() || activity.findViewById(R.id.qoSaWrong).isEnabled() || activity.findViewById(R.id.qoTips).isEnabled());
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.llWarn), text(R.id.mainWarn));
		assertEquals(View.GONE, activity.findViewById(R.id.mainGoTo).getVisibility());
		assertEquals(activity.getColor(R.color.nightText), color(R.id.mainTxtTitle));
		// The window also gets the fullscreen flag.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ShadowAlertDialog.reset();
		click(R.id.mainBtnStart);
		assertEquals(activity.getString(R.string.llWarn), text(R.id.fcWarn));
		assertEquals(activity.getColor(R.color.nightText), color(R.id.fcTxtQuestion));
		answer(true);
		click(R.id.fcTxtScore);
		click(R.id.fcQuit);
		// A new activity with low light on shows no tip dialog, even though tips are still
		// enabled.
		activity = Robolectric.buildActivity(RulesOfTheRoadActivity.class).setup().get();
		assertNull(dialog());
		
		click(R.id.mainOpt);
		click(R.id.qoLL);
		activity.onBackPressed();
		// Turning low light off puts back a single-space warning, the Go To entry, day text colour
		// and a window without the fullscreen flag.
		assertEquals(" ", text(R.id.mainWarn));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainGoTo).getVisibility());
		assertEquals(activity.getColor(R.color.dayText), color(R.id.mainTxtTitle));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Test
	public void logoAndUpdatesLinkOpenTheChangelog() {
		start();
		click(R.id.mainLogo);
		assertEquals(activity.getString(R.string.changePage), text(R.id.tpTitle));
		// The subtitle is the app name, then version 1.0 with code 1 in brackets, then a newline.
		assertEquals("Rules of the Road Pro - 1.0 (1)\n", text(R.id.tpSubtitle));
		String[] now = activity.getResources().getStringArray(R.array.updateText), before = activity.getResources().getStringArray(R.array.updateHistory);
		// The content joins the current update lines, then a blank line, then the history lines.
		assertEquals(String.join("\n", now) + "\n\n" + String.join("\n", before), text(R.id.tpContent));
		activity.onBackPressed();
		click(R.id.mainOpt);
		click(R.id.qoUpdates);
		assertEquals(R.layout.textpage, activity.currentScreen);
	}
}
