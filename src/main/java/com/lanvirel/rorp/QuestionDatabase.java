/*
 * Stores questions in an SQLite table named questions and reads them back as Question objects. The
 * nested helper opens the rorDB database on construction, creating the table on first use and
 * dropping and recreating it on an upgrade. Reads pick a row by number or at random among rows
 * matching category flags. refreshCount caches the row count in questionCount, which getQuestion,
 * getRandomQuestionFiltered and isEmpty consult. insertQuestion writes rows built by
 * toContentValues, whose column names the readers use to rebuild each Question.
 */
package com.lanvirel.rorp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Random;

public class QuestionDatabase {
	
	private QuestionDbHelper dbhelper;
	/**
	 * Cached row count; -1 means unknown or a failed count, which makes isEmpty count again.
	 */
	private int questionCount = -1;
	
	public QuestionDatabase(Context context, int dbVersion) {
		dbhelper = new QuestionDbHelper(context, dbVersion);
	}
	
	public final Question getRandomQuestion() {
		
		return getRandomQuestionFiltered(true, true, true, true, true, true, true);
	}
	
	/**
	 * Numbers below 1, and numbers above the current count, fall back to a random question from
	 * the whole table.
	 */
	public final Question getQuestion(int number) {
		if (number < 1)
			return getRandomQuestion();
		else {
			// The count bounds the accepted numbers, so lookups rely on rows being numbered 1 to
			// the count; with 50 rows, 51 goes to a random question.
			int QCount = refreshCount();
			if (QCount <= 0 || number > QCount)
				return getRandomQuestion();
		}
		
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Matches the number column against the number quoted as text; only the first matching row
		// is read.
		Cursor cursor = db.query("questions", null, "number=\"" + number + "\"", null, null, null, null);
		cursor.moveToFirst();
		Question q = new Question(cursor.getString(cursor.getColumnIndex("number")), cursor.getString(cursor.getColumnIndex("question")), cursor.getString(cursor.getColumnIndex("optA")),
		                          cursor.getString(cursor.getColumnIndex("optB")), cursor.getString(cursor.getColumnIndex("optC")), cursor.getString(cursor.getColumnIndex("optD")),
		                          cursor.getString(cursor.getColumnIndex("answer")).charAt(0), cursor.getString(cursor.getColumnIndex("picture")), cursor.getInt(cursor.getColumnIndex("isInland")) == 1,
		                          cursor.getInt(cursor.getColumnIndex("isInternational")) == 1, cursor.getInt(cursor.getColumnIndex("isAnnex")) == 1, cursor.getInt(cursor.getColumnIndex("isDredge")) == 1,
		                          cursor.getInt(cursor.getColumnIndex("isGreatLakes")) == 1, cursor.getInt(cursor.getColumnIndex("isSailing")) == 1,
		                          cursor.getInt(cursor.getColumnIndex("isWesternRivers")) == 1, cursor.getString(cursor.getColumnIndex("rule")), cursor.getString(cursor.getColumnIndex("exp")));
		cursor.close();
		return q;
	}
	
	/**
	 * Each false flag adds one condition, joined with AND. For example, incLnd=false and
	 * incSail=false give "isInternational=1 AND isSailing=0". With all flags true the clause is
	 * empty and every row is selected.
	 */
	public final Question getRandomQuestionFiltered(boolean incLnd, boolean incInt, boolean incAnnex, boolean incDredge, boolean incLakes, boolean incSail, boolean incRivers) {
		// Counting first means an empty table, or a failed count of -1, returns null without
		// running the filtered query.
		int QCount = refreshCount();
		if (QCount > 0) {
			StringBuilder where = new StringBuilder();
			
			// Excluding inland keeps only rows flagged international, and excluding international
			// keeps only rows flagged inland. Clearing both gives "isInternational=1 AND
			// isInland=1", which still matches questions flagged for both. The other flags drop
			// rows that carry the category.
			if (!incLnd) {
				where.append("isInternational=1");
			}
			
			if (!incInt) {
				where.append(where.length() == 0 ? "" : " AND ").append("isInland=1");
			}
			
			if (!incAnnex) {
				where.append(where.length() == 0 ? "" : " AND ").append("isAnnex=0");
			}
			
			if (!incDredge) {
				where.append(where.length() == 0 ? "" : " AND ").append("isDredge=0");
				
			}
			
			if (!incLakes) {
				where.append(where.length() == 0 ? "" : " AND ").append("isGreatLakes=0");
				
			}
			
			if (!incSail) {
				where.append(where.length() == 0 ? "" : " AND ").append("isSailing=0");
				
			}
			
			if (!incRivers) {
				where.append(where.length() == 0 ? "" : " AND ").append("isWesternRivers=0");
			}
			
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			Cursor cursor = db.query("questions", null, where.toString(), null, null, null, null);
			// No row matches the flags: null, as for an empty table.
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			// A new Random per call picks a position from 0 to count-1 among the matching rows.
			int r = (new Random()).nextInt(cursor.getCount());
			cursor.moveToPosition(r);
			Question q = new Question(cursor.getString(cursor.getColumnIndex("number")), cursor.getString(cursor.getColumnIndex("question")), cursor.getString(cursor.getColumnIndex("optA")),
			                          cursor.getString(cursor.getColumnIndex("optB")), cursor.getString(cursor.getColumnIndex("optC")), cursor.getString(cursor.getColumnIndex("optD")),
			                          cursor.getString(cursor.getColumnIndex("answer")).charAt(0), cursor.getString(cursor.getColumnIndex("picture")), cursor.getInt(cursor.getColumnIndex("isInland")) == 1,
			                          cursor.getInt(cursor.getColumnIndex("isInternational")) == 1, cursor.getInt(cursor.getColumnIndex("isAnnex")) == 1, cursor.getInt(cursor.getColumnIndex("isDredge")) == 1,
			                          cursor.getInt(cursor.getColumnIndex("isGreatLakes")) == 1, cursor.getInt(cursor.getColumnIndex("isSailing")) == 1,
			                          cursor.getInt(cursor.getColumnIndex("isWesternRivers")) == 1, cursor.getString(cursor.getColumnIndex("rule")), cursor.getString(cursor.getColumnIndex("exp")));
			cursor.close();
			return q;
		}
		else
			return null;
	}
	
	public final Question getRandomQuestionFromFlags(boolean[] flags) {
		// Array order matches the parameters: inland, international, annex, dredge, Great Lakes,
		// sailing, Western Rivers. Any other length ignores the flags and picks from all rows.
		if (flags.length == 7)
			return getRandomQuestionFiltered(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5], flags[6]);
		else
			return getRandomQuestion();
	}
	
	public final void insertQuestion(Question q) {
		// questionCount takes the value insert returns, the new row id or -1 on failure; a -1
		// makes the next isEmpty count again.
		questionCount = dbhelper.insert(toContentValues(q));
	}
	
	/**
	 * Returns the number of questions in the database.<br> If an error occurs, returns -1.
	 */
	public final int refreshCount() {
		try {
			Cursor cursor = dbhelper.getReadableDatabase().rawQuery("Select COUNT(number) as number from questions;", null);
			cursor.moveToFirst();
			// The single result row holds the count in column 0; any exception, such as a missing
			// table, leaves -1.
			questionCount = cursor.getInt(0);
			cursor.close();
		}
		catch (Exception e) {
			questionCount = -1;
		}
		return questionCount;
	}
	
	public final ContentValues toContentValues(Question q) {
		ContentValues cv = new ContentValues();
		cv.put("number", q.number);
		// Stores the text without the scope prefix, so a question read back and shown through
		// getQuestionHeading is prefixed only once.
		cv.put("question", q.getQuestionText(true));
		cv.put("optA", q.optionA);
		cv.put("optB", q.optionB);
		cv.put("optC", q.optionC);
		cv.put("optD", q.optionD);
		// The char goes in as a one-character string, which the readers turn back into a char with
		// charAt(0).
		cv.put("answer", q.answer + "");
		cv.put("picture", q.picture);
		// Booleans are stored as 1 or 0, matching the getInt(...) == 1 checks in the readers.
		cv.put("isInland", q.inland);
		cv.put("isInternational", q.international);
		cv.put("isAnnex", q.annex);
		cv.put("isDredge", q.dredge);
		cv.put("isGreatLakes", q.greatLakes);
		cv.put("isSailing", q.sailing);
		cv.put("isWesternRivers", q.westernRivers);
		cv.put("rule", q.rule);
		cv.put("exp", q.explanation);
		return cv;
	}
	
	public final void setDatabaseVersion(int v) {
		// Writes the stored version directly; the helper compares it with its own version on a
		// later open, which can run onUpgrade and drop all questions.
		dbhelper.getWritableDatabase().setVersion(v);
	}
	
	public final int getDatabaseVersion() {
		return dbhelper.getReadableDatabase().getVersion();
	}
	
	public final boolean isEmpty() {
		// Counts only when no cached count exists, so a cached value is used as is even if rows
		// changed since.
		if (questionCount == -1)
			refreshCount();
		return questionCount <= 0;
	}
	
	/**
	 * Simple database set up
	 */
	public class QuestionDbHelper extends SQLiteOpenHelper {
		
		private SQLiteDatabase db;
		
		QuestionDbHelper(Context context, int version) {
			super(context, "rorDB", null, version);
			// Opening here runs onCreate or onUpgrade at once, so the table exists before any
			// outer method queries it.
			db = getWritableDatabase();
		}
		
		public final int insert(ContentValues cv) {
			// Returns the new row id, or -1 on failure, cast to int.
			return (int) db.insert("questions", null, cv);
		}
		
		@Override
		public final void onCreate(SQLiteDatabase db) {
			// Keeps the database passed in so insert writes to the one being created.
			this.db = db;
			db.execSQL("CREATE VIRTUAL TABLE questions USING fts3 " + "(number integer primary key asc," + " question text not null," + " optA text not null," + " optB text not null," + " optC text not null," +
			           " optD text not null," + " answer text not null," + " isInland integer not null," + " isInternational integer not null," + " isAnnex integer not null," + " isDredge integer not null," +
			           " isGreatLakes integer not null," + " isSailing integer not null," + " isWesternRivers integer not null," + " picture text," + " rule text," + " exp text" + ");");
		}
		
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			this.db = db;
			this.notifyAll();
			// An upgrade discards every stored question; the table stays empty until questions are
			// inserted again.
			db.execSQL("DROP TABLE IF EXISTS questions");
			onCreate(db);
		}
	}
	
}
