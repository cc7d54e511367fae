/*
 * Checks how Question.parse turns tilde-separated lines into questions, and how the bank's section
 * filters choose from the loaded database. Parse takes fourteen fixed fields plus up to three
 * optional ones for picture, rule and explanation, and returns null for any other count.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class QuestionBankTest extends AppTest {
	
	@Test
	public void parseTakesFourteenToSeventeenFieldsAndRejectsOtherCounts() {
		// The number is trimmed of spaces to "7". In the heading, '*' becomes a degree sign and
		// "INLAND ONLY - " is put in front.
		String line = " 7 ~B~1~0~Steer 10* to port~a~b~c~d~1~0~0~1~0";
		Question q = Question.parse(line);
		assertEquals("7", q.number);
		assertEquals("INLAND ONLY - Steer 10\u00B0 to port", q.getQuestionHeading());
		assertTrue(q.inland && q.annex && q.sailing);
		assertFalse(q.international || q.dredge || q.greatLakes || q.westernRivers);
		assertEquals("", q.picture + q.rule + q.explanation);
		q = Question.parse(line + "~64,65");
		assertEquals("64,65", q.picture);
		// Empty optional fields give empty strings, and an empty explanation means hasExplanation
		// is false.
		q = Question.parse(line + "~~Rule 5~~");
		assertEquals("Rule 5", q.rule);
		assertFalse(q.hasExplanation());
		q = Question.parse(line + "~9~Rule 9~Because");
		assertEquals("9 Rule 9 Because", q.picture + " " + q.rule + " " + q.explanation);
		// Five fields and eighteen fields both give null.
		assertNull(Question.parse("1~A~1~1~Too short"));
		assertNull(Question.parse(line + "~9~Rule 9~Because~extra"));
	}
	
	@Test
	public void sectionFlagsFilterTheDrawnQuestions() {
		start();
		for (int i = 0; i < 30; i++) {
			Question q = activity.questionBank.getRandomQuestionFromFlags(new boolean[]{true, false, true, true, true, true, false});
			assertTrue(q.inland && !q.westernRivers);
			q = activity.questionBank.getRandomQuestionFiltered(true, true, false, false, false, false, true);
			assertFalse(q.annex || q.dredge || q.greatLakes || q.sailing);
		}
		// Deleting every non-sailing row and then disabling section 5 leaves nothing to draw, so
		// Start stays on the menu.
		SQLiteDatabase.openDatabase(activity.getDatabasePath("rorDB").getPath(), null, 0).delete("questions", "isSailing=0", null);
		activity.sectionEnabled[5] = false;
		click(R.id.mainBtnStart);
		assertEquals(R.layout.main, activity.currentScreen);
	}
}
