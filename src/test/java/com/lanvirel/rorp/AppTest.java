package com.lanvirel.rorp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts RulesOfTheRoadActivity as the launcher does and drives it through its views and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final int[] ANSWERS = {R.id.fcBtnA, R.id.fcBtnB, R.id.fcBtnC, R.id.fcBtnD};
	ActivityController<RulesOfTheRoadActivity> controller;
	RulesOfTheRoadActivity activity;
	
	/** Starts the activity with QuestionLoader run in place, so the menu shows once setup returns. */
	void start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(RulesOfTheRoadActivity.class).setup();
		activity = controller.get();
	}
	
	/** Opens a question through the main menu's Go To picker. */
	void goTo(String number) {
		click(R.id.mainGoTo);
		((EditText) activity.findViewById(R.id.etQuest)).setText(number);
		click(R.id.qpGo);
	}
	
	SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}
	
	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
	
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}
	
	/** Taps the answer button that holds the correct text, or, with right false, the first that does not. */
	void answer(boolean right) {
		Question q = activity.questionBank.getQuestion(activity.questionId);
		for (int id : ANSWERS) {
			if (text(id).substring(4).equals(q.getCorrectOptionText()) == right && activity.findViewById(id).isEnabled()) {
				click(id);
				return;
			}
		}
		throw new AssertionError("no such answer");
	}
}
