/*
 * Drives a quiz and study app for navigation rules from one activity that swaps whole layouts with
 * setContentView instead of starting other activities. On a first start, or when the stored
 * question database version is below 19, a background loader fills the database from a bundled
 * asset before the main menu appears. From the menu the user can run a scored game, review missed
 * questions, jump to one question, or browse diagrams, glossary terms, a hierarchy and
 * sound-signal charts. Shared fields hold the current mode, score counters, missed question ids
 * and the current and previous screen, which back handling and definition pages use to choose
 * where to return. Options and the five high scores persist in two preference files that the
 * backup agent also copies.
 */
package com.lanvirel.rorp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RulesOfTheRoadActivity extends Activity {
	
	/**
	 * View ids of the eight hierarchy category labels, in the same order as the hReal, hPnem1 and
	 * hDef string arrays that showHierarchy indexes with them.
	 */
	int[] heirarchyCat=new int[]{
			R.id.hierarchyCat1,R.id.hierarchyCat2,R.id.hierarchyCat3,R.id.hierarchyCat4,
			R.id.hierarchyCat5,R.id.hierarchyCat6,R.id.hierarchyCat7,R.id.hierarchyCat8
	};
	/**
	 * Seven transition labels sit between the eight categories, so loops bounded by this array
	 * touch categories 0 to 6 only, and category index 7 is set on its own.
	 */
	int[] heirarchyTran=new int[]{
			R.id.hierarchyTrans1,R.id.hierarchyTrans2,R.id.hierarchyTrans3,R.id.hierarchyTrans4,R.id.hierarchyTrans5,R.id.hierarchyTrans6,R.id.hierarchyTrans7
	};
	
	/**
	 * Ids of questions missed on the first try. Review pops from the front, so misses come back
	 * oldest first, and the list is kept across restarts through the saved state.
	 */
	ArrayList<Integer> missedIds;
	/**
	 * Quiz mode: 'N' before any quiz, 'G' for a scored game, 'R' for reviewing missed questions
	 * and 'S' for a single question reached through Go To. checkAnswer, the back key and the
	 * report form all branch on it.
	 */
	char mode;
	boolean nightMode, showWhenRight, showWhenWrong, showTips, showStats, oneChance, online, analyticsEnabled;
	/**
	 * Question filter flags passed to getRandomQuestionFromFlags; savePreferences stores them
	 * index by index under fInl, fInt, fAnx, fDrp, fGrl, fSlg and fWrv. The options screen exposes
	 * indexes 0, 1, 5 and 6 only.
	 */
	boolean[] sectionEnabled = new boolean[]{true, true, true, true, true, true, true};
	/**
	 * questionPoints is the score still available for the question on screen, starting at 10 and
	 * halved on each wrong pick; correctCount counts first-try hits, askedCount counts settled
	 * questions, and a questionLimit of 0 means no limit.
	 */
	int score, currentScreen, previousScreen, questionId, logoRes, iconRes, questionPoints, correctCount, askedCount, questionLimit, pictureIndex;
	/**
	 * Five rows of {Integer score, String date}, best first; a row with an empty date is treated
	 * as an unused slot.
	 */
	Object[][] highScores;
	SeekBar pictureSeekBar;
	BackupManager backupManager;
	QuestionDatabase questionBank;
	/**
	 * Set when a game starts and subtracted in showResults to report how long the quiz took.
	 */
	long startTime;
	private FirebaseAnalytics analytics;
	
	/**
	 * Gallery contents in display order, each row a drawable and its caption string. Drawable d64
	 * appears twice with two different captions, so rows, not drawables, are what the gallery
	 * steps through.
	 */
	static final int[][] diagramEntries = new int[][]{
			{R.drawable.d06, R.string.d06},
			{R.drawable.d07, R.string.d07},
			{R.drawable.d10, R.string.d10},
			{R.drawable.d11, R.string.d11},
			{R.drawable.d13, R.string.d13},
			{R.drawable.d18, R.string.d18},
			{R.drawable.d22, R.string.d22},
			{R.drawable.d35, R.string.d35},
			{R.drawable.d34, R.string.d34},
			{R.drawable.d45, R.string.d45},
			{R.drawable.d46, R.string.d46},
			{R.drawable.d47, R.string.d47},
			{R.drawable.d56, R.string.d56},
			{R.drawable.d57, R.string.d57},
			{R.drawable.d58, R.string.d58},
			{R.drawable.d59, R.string.d59},
			{R.drawable.d60, R.string.d60},
			{R.drawable.d64, R.string.d64a},
			{R.drawable.d64, R.string.d64b},
			{R.drawable.d65, R.string.d65},
			{R.drawable.d66, R.string.d66},
			{R.drawable.d68, R.string.d68},
			{R.drawable.d70, R.string.d70},
			{R.drawable.d71, R.string.d71},
			{R.drawable.d73, R.string.d73},
			{R.drawable.d75, R.string.d75},
			{R.drawable.d81, R.string.d81},
			{R.drawable.d83, R.string.d83}
	};
	
	/**
	 * Fills the question database from the bundled asset on a background thread while a loading
	 * screen shows progress, then hands control back to showMainMenu.
	 */
	private class QuestionLoader extends AsyncTask<Void, Integer, Boolean>{
		/**
		 * Used as the progress bar maximum until the asset header supplies the real count.
		 */
		int totalQuestions = 1050;
		private TextView titleView, timeView;
		private ProgressBar progressBar;
		private long loadStartTime;
		String progressText;
		
		@SuppressWarnings("resource")
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			try {
				// Only an empty database is loaded, so rows are never inserted on top of existing
				// ones; a database that already has rows just reports success.
				if(questionBank.isEmpty()){
					InputStream is = getAssets().open("ror");
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line;
					// Counts lines starting at 1, so the progress shown runs one ahead of the
					// lines actually processed.
					int numQuestions = 1;
					//version
					line = reader.readLine();
					// The database is marked as version 1 while loading and the real version is
					// written only after every line is read, so a load that stops partway leaves a
					// version below 19, which showMainMenu treats as needing another load.
					questionBank.setDatabaseVersion(1);
					int version = Integer.parseInt(line.trim());
					line = reader.readLine();
					totalQuestions = Integer.parseInt(line.trim());
					reader.readLine();
					
					while ((line=reader.readLine()) != null) {
						try {
							// A line that throws while parsing, or parses to null, is skipped
							// without stopping the load.
							Question q = Question.parse(line);
							if (q!=null) questionBank.insertQuestion(q);
						} catch (Exception e) {}
						numQuestions++;
						// Progress is posted every fifth line to limit UI updates; with 1050
						// questions the bar moves about 210 times.
						if((numQuestions % 5) == 0) publishProgress(numQuestions);
					}
					reader.close();
					// The count is refreshed before the final version is written, so the version
					// acts as the marker of a complete load.
					questionBank.refreshCount();
					questionBank.setDatabaseVersion(version);
				}
				success = true;
			} catch(IOException e) {
				e.printStackTrace();
			}
			return success;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before loading starts. This screen is set directly rather than
			// through showScreen, so currentScreen keeps its previous value.
			setContentView(R.layout.loading);
			loadStartTime=System.currentTimeMillis();
			titleView = (TextView) findViewById(R.id.loadTitle);
			timeView = (TextView) findViewById(R.id.loadTime);
			progressBar = (ProgressBar) findViewById(R.id.loadPBpercent);
			titleView.setText(R.string.loadText);
		}
		
		@Override
		protected void onPostExecute(Boolean done) {
			// Elapsed load time in milliseconds is sent under the parameter cp1 when analytics is
			// on.
			long loadTime = System.currentTimeMillis()-loadStartTime;
			if (analyticsEnabled) {
				Bundle bundle = new Bundle();
				bundle.putString("cp1", String.valueOf(loadTime));
				analytics.logEvent("Database_Loading_Time", bundle);
			}
			// Passing true lets the tip dialog appear after a fresh load, just as on a normal
			// start.
			showMainMenu(true);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The maximum is set on every update because totalQuestions is only known once
			// doInBackground has read the header. For example, 500 of 1050 shows as "500 / 1050".
			progressBar.setMax(totalQuestions);
			progressBar.setProgress(progress[0]);
			progressText = progress[0]+" / "+totalQuestions;
			timeView.setText(progressText);
		}
	}

	/**
	 * Copies prefsOPS (options) and prefsHS (high scores) through the platform backup service;
	 * savePreferences and saveHighScores call dataChanged after each write to ask for a new
	 * backup.
	 */
	public static class MyBackupAgent extends BackupAgentHelper {
        @Override
        public void onCreate() {
            SharedPreferencesBackupHelper helper =
                new SharedPreferencesBackupHelper(this, "prefsOPS", "prefsHS");
            // Add the backup agents for both preference files to the backup set
            addHelper(getString(R.string.proBackupKey), helper);
        }
    }
	
	/**
	 * Maps a diagram number, given as text with optional spaces, to its drawable. Empty text, text
	 * that is not an integer, and numbers with no case (such as 4, 19, 21, 25 or anything above
	 * 87) all give the blank drawable.
	 */
	private int diagramResource(String dName){
		if (dName.equalsIgnoreCase("")) return R.drawable.blank;
		int d;
		try{
			d=Integer.parseInt(dName.trim());
		} catch(Exception e){
			return(R.drawable.blank);
		}
		switch(d){
			case 1:return R.drawable.d01;
			case 2:return R.drawable.d02;
			case 3:return R.drawable.d03;
			case 5:return R.drawable.d05;
			case 6:return R.drawable.d06;
			case 7:return R.drawable.d07;
			case 8:return R.drawable.d08;
			case 9:return R.drawable.d09;
			case 10:return R.drawable.d10;
			case 11:return R.drawable.d11;
			case 12:return R.drawable.d12;
			case 13:return R.drawable.d13;
			case 14:return R.drawable.d14;
			case 15:return R.drawable.d15;
			case 16:return R.drawable.d16;
			case 17:return R.drawable.d17;
			case 18:return R.drawable.d18;
			case 20:return R.drawable.d20;
			case 22:return R.drawable.d22;
			case 23:return R.drawable.d23;
			case 24:return R.drawable.d24;
			case 26:return R.drawable.d26;
			case 27:return R.drawable.d27;
			case 28:return R.drawable.d28;
			case 29:return R.drawable.d29;
			case 30:return R.drawable.d30;
			case 31:return R.drawable.d31;
			case 32:return R.drawable.d32;
			case 33:return R.drawable.d33;
			case 34:return R.drawable.d34;
			case 35:return R.drawable.d35;
			case 36:return R.drawable.d36;
			case 37:return R.drawable.d37;
			case 38:return R.drawable.d38;
			case 39:return R.drawable.d39;
			case 40:return R.drawable.d40;
			case 41:return R.drawable.d41;
			case 42:return R.drawable.d42;
			case 43:return R.drawable.d43;
			case 44:return R.drawable.d44;
			case 45:return R.drawable.d45;
			case 46:return R.drawable.d46;
			case 47:return R.drawable.d47;
			case 48:return R.drawable.d48;
			case 49:return R.drawable.d49;
			case 50:return R.drawable.d50;
			case 51:return R.drawable.d51;
			case 52:return R.drawable.d52;
			case 53:return R.drawable.d53;
			case 54:return R.drawable.d54;
			case 55:return R.drawable.d55;
			case 56:return R.drawable.d56;
			case 57:return R.drawable.d57;
			case 58:return R.drawable.d58;
			case 59:return R.drawable.d59;
			case 60:return R.drawable.d60;
			case 61:return R.drawable.d61;
			case 62:return R.drawable.d62;
			case 63:return R.drawable.d63;
			case 64:return R.drawable.d64;
			case 65:return R.drawable.d65;
			case 66:return R.drawable.d66;
			case 67:return R.drawable.d67;
			case 68:return R.drawable.d68;
			case 69:return R.drawable.d69;
			case 70:return R.drawable.d70;
			case 71:return R.drawable.d71;
			case 72:return R.drawable.d72;
			case 73:return R.drawable.d73;
			case 74:return R.drawable.d74;
			case 75:return R.drawable.d75;
			case 76:return R.drawable.d76;
			case 77:return R.drawable.d77;
			case 78:return R.drawable.d78;
			case 79:return R.drawable.d79;
			case 80:return R.drawable.d80;
			case 81:return R.drawable.d81;
			case 82:return R.drawable.d82;
			case 83:return R.drawable.d83;
			case 84:return R.drawable.d84;
			case 85:return R.drawable.d85;
			case 86:return R.drawable.d86;
			case 87:return R.drawable.d87;
		}
		return(R.drawable.blank);
	}
	
	/**
	 * Appends three children to vg per diagram: the image, a centered caption and an empty text
	 * line that serves as a spacer below it.
	 */
	private void addDiagram(ViewGroup vg,int id,String title){
		ImageView iv = new ImageView(this);
		// The blank drawable keeps its natural size, while a real diagram gets a fixed square.
		if(id==R.drawable.blank) {
			iv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			));
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int h = dm.heightPixels;
			int w = dm.widthPixels;
			// The square's side is three fifths of the shorter screen edge: a 1080 by 1920 screen
			// gives 1080 * 3 = 3240, then 3240 / 5 = 648 pixels. The division is on ints, so
			// Math.round receives a value that is already truncated.
			int s = (h<w?h:w)*3;
			s=Math.round(s/5);
			iv.setLayoutParams(new ViewGroup.LayoutParams(s, s));
		}
		iv.setImageResource(id);
		// Night mode darkens real diagrams with the diagram night color; the blank image is never
		// tinted.
		if(id!=R.drawable.blank){
			if (nightMode) iv.setColorFilter(
				getResources().getColor(R.color.diagramNightBack,getTheme()),
				PorterDuff.Mode.DARKEN
			);
			else iv.clearColorFilter();
		}
		vg.addView(iv);
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		tv.setTextColor(getResources().getColor((
				nightMode?
						R.color.nightText:
						R.color.dayText
		),getTheme()));
		vg.addView(tv);
		tv=new TextView(this);
		tv.setText("");
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		vg.addView(tv);
	}
	
	/**
	 * Replaces the container's contents with the diagrams named in a comma-separated string, so
	 * "12, 13" gives images captioned DIAGRAM 12 and DIAGRAM 13.
	 */
	private void setDiagrams(int diagramView, String diagrams) {
		int d;
		ViewGroup vg = (ViewGroup) findViewById(diagramView);
		// Clearing first keeps the diagrams of a previous question from piling up.
		vg.removeAllViews();
		// An empty list still adds a blank image with an empty caption, so the container is never
		// left without children.
		if(diagrams.length()==0){
			d=R.drawable.blank;
			addDiagram(vg,d,"");
		} else {
			String[] dStrings = diagrams.trim().split(",");
			if(dStrings.length>1) {
				for(String dName:dStrings){
					d = diagramResource(dName.trim());
					addDiagram(vg,d,"DIAGRAM "+dName.trim());
				}
			} else {
				// A single entry is passed untrimmed; diagramResource trims it for parsing, while
				// the caption keeps the text as given.
				d=diagramResource(diagrams);
				addDiagram(vg,d,"DIAGRAM "+diagrams);
			}
		}
	}

	/**
	 * The order of the first steps matters: the analytics instance must exist before
	 * loadPreferences, which calls setAnalyticsEnabled, and backupManager must exist before any
	 * preference or score is saved.
	 */
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		backupManager = new BackupManager(this);
		iconRes = R.drawable.ic_launcherp;
		logoRes = R.drawable.logop;
		if (analytics == null) analytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The database is opened at version 19, the same number showMainMenu compares the stored
        // version against.
        questionBank = new QuestionDatabase(this, 19);
		missedIds=new ArrayList<>();
		loadHighScores();
		loadPreferences();
		// A fresh start resets the counters and mode; a restart restores them from the keys
		// written in onSaveInstanceState.
		if(savedInstanceState==null){
			score=correctCount=askedCount=0;
			mode='N';
			pictureIndex=0;
		} else {
			questionPoints=savedInstanceState.getInt("q",0);
			score=savedInstanceState.getInt("s", 0);
			correctCount=savedInstanceState.getInt("r", 0);
			askedCount=savedInstanceState.getInt("n", 0);
			mode=savedInstanceState.getChar("m",'N');
			missedIds=savedInstanceState.getIntegerArrayList("miss");
			currentScreen=savedInstanceState.getInt("cS", R.layout.main);
			previousScreen=savedInstanceState.getInt("pS", R.layout.main);
			pictureIndex=savedInstanceState.getInt("ig",0);
			// A restart on the quiz screen resumes the saved question instead of showing the menu:
			// startGame with an id other than -1 keeps the restored score, and startReview with an
			// id does not pop missedIds. In other modes the question is shown again only if an id
			// was saved.
			if(currentScreen == R.layout.flashcard){
				if(mode=='G'){
					startGame(savedInstanceState.getInt("c",-1));
				} else if(mode=='R'){
					startReview(savedInstanceState.getInt("c",-1));
				} else{
					if(savedInstanceState.getInt("c",-1)!=-1) showQuestion(questionBank.getQuestion(savedInstanceState.getInt("c")));
				}
				// Returning here skips showMainMenu, which would otherwise replace the quiz
				// screen.
				return;
			}
		}
		showMainMenu(true);
    }
    
	/**
	 * Only platforms older than API level 5 route the back key to onBackPressed by hand; newer
	 * ones call onBackPressed themselves. Every key still goes on to the superclass.
	 */
	@SuppressLint("ObsoleteSdkInt")
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            onBackPressed();
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Back depends on the screen recorded in currentScreen: it leaves the app from the main menu,
	 * returns to the question from the report form and to the hierarchy or glossary from a
	 * definition, and otherwise falls through to the main menu.
	 */
	@Override
    public final void onBackPressed() {
    	switch(currentScreen){
    		case R.layout.main: {
    			// Clears this activity's own preference file, which is separate from prefsOPS and
    			// prefsHS, and saves high scores before finishing.
    			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	            SharedPreferences.Editor ed = preferences.edit();
	            ed.clear();
	            ed.apply();
    			saveHighScores();
    			finish();
    		}
    		return;
    		case R.layout.flashcard: {
    			// Leaving a running game offers its score to the high-score table; the results
    			// dialog is skipped in night mode.
    			if (mode =='G') {
	    			stampCurrentTime();
	    			if(!nightMode) showResults("Back");
    			}
    		}
			break;
    		case R.layout.flagform : {
    			// Rebuilds the question being reported; showQuestion resets its available points
    			// to 10 and reshuffles its answers.
    			showQuestion(questionBank.getQuestion(questionId));
    		}
    		return;
			case R.layout.options1 : {
				// At least one of the first two question sets must stay selected, so if both are
				// off both are turned back on before the options are saved.
				if((!sectionEnabled[0]) && (!sectionEnabled[1])){
					sectionEnabled[0]=true;
					sectionEnabled[1]=true;
				}
				savePreferences();
				showLayout(currentScreen);
			}
			break;
			case R.layout.definition : {
				// A definition returns to the list it was opened from; any other source falls
				// through to the main menu.
				if(previousScreen == R.layout.heirarchy){
					showHierarchy();
					return;
				}
				if(previousScreen == R.layout.terms){
					showGlossary();
					return;
				}
			}
    	}
    	showMainMenu(false);
    	return;
    }
    
    /**
     * Keys must match those read in onCreate: q points, s score, r correct, n asked, c question
     * id, m mode, cS and pS the screens, miss the missed ids and ig the gallery index.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
    	savedInstanceState.putInt("q",questionPoints);
    	savedInstanceState.putInt("s", score);
    	savedInstanceState.putInt("r",correctCount);
    	savedInstanceState.putInt("n",askedCount);
    	savedInstanceState.putInt("c",questionId);
    	savedInstanceState.putChar("m",mode);
    	savedInstanceState.putInt("cS",currentScreen);
    	savedInstanceState.putInt("pS",previousScreen);
    	savedInstanceState.putIntegerArrayList("miss",missedIds);
    	savedInstanceState.putInt("ig",pictureIndex);
    }
    
    /**
     * Sends one Question_Guess event per tap when analytics is on, with the question number, "1"
     * or "0" for success and the chosen letter in cp1.
     */
    private void logGuess(String itemId, boolean isCorrect, char answer) {
        if (analyticsEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemId);
            bundle.putString("success", isCorrect ? "1" : "0");
            bundle.putString("cp1", Character.toString(answer));
            analytics.logEvent("Question_Guess", bundle);
        }
    }

    /**
     * Records that a contact or link action was used, as the standard generate_lead event.
     */
    private void logContactEvent(String action) {
        if (analyticsEnabled) {	
            Bundle bundle = new Bundle();
            bundle.putString("item_name", action);
            analytics.logEvent("generate_lead", bundle);
        }
    }

    /**
     * Records a navigation choice as a select_content event carrying a name and a category.
     */
    private void logSelectContent(String action, String category) {
        if (analyticsEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", action);
            bundle.putString("item_category", category);
            analytics.logEvent("select_content", bundle);
        }
    }

    /**
     * Both toggle helpers reduce to logOptionSelect with the boolean as text; they differ only in
     * the source recorded as method.
     */
    private void logOptionToggle(String id, Boolean toggle) {
        logOptionSelect(id, Boolean.toString(toggle), "Options Page");
    }

    private void logOptionToggleFrom(String id, Boolean toggle, String source) {
        logOptionSelect(id, Boolean.toString(toggle), source);
    }

    private void logOptionSelect(String id, String cp1, String method) {
        if (analyticsEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString("item_category", "Option");
            bundle.putString("item_name", id);
            bundle.putString("cp1", cp1);
            bundle.putString("method", method);
            analytics.logEvent("select_content", bundle);
        }
    }

    /**
     * Logs the button that started a quiz, the mode read at call time and the question limit. The
     * start buttons call it after startGame or startReview, so mode already holds the new value.
     */
    private void logQuizStart(String button) {
        
        if (analyticsEnabled) {
            String mName = (mode == 'G') ? "Game" : (mode == 'R') ? "Review" : "Unknown";
            Bundle bundle = new Bundle();
            bundle.putString("campaign", mName);
            bundle.putString("method", button);
            bundle.putString("cp1", String.valueOf(questionLimit));
            analytics.logEvent("Quiz_Start", bundle);
        }
    }

	/**
	 * Keeps the local flag and the analytics library's collection setting in step; the flag gates
	 * every log helper in this class.
	 */
	private void setAnalyticsEnabled(boolean enable){
		analyticsEnabled = enable;
        analytics.setAnalyticsCollectionEnabled(enable);
	}
    
    /**
     * Scores a tap on one of the four answer buttons. In game and review modes a right pick moves
     * to the next question, and a wrong pick either moves on (one chance) or disables that button
     * and halves the points; in other modes a right pick, or any pick with one chance, returns to
     * the menu.
     */
    private void checkAnswer(final Question q,View view,final char selected, final char answer){
		logGuess(q.number, selected == answer, selected);
    	if (mode=='G' || mode=='R'){
	    	if (selected==answer) {
	    		if(mode=='G'){
	    			// With one chance every right pick is a first try, so it always earns the full
	    			// 10.
	    			if(oneChance){
	    				score+=10;
	    				askedCount++;
	    				correctCount++;
	    			} else {
	    				// Adds whatever points are left after earlier misses. Only a first-try
	    				// hit, with points still at 10, counts as asked and correct, because the
	    				// first miss on a question has already counted it as asked.
	    				score+=questionPoints;
	    				if (questionPoints==10) {
	    					askedCount++;
	    					correctCount++;
	    				}
	    			}
	    			// The dialog is shown first; showQuestion then replaces the screen behind it
	    			// while the dialog stays open.
	    			if (showWhenRight) showAnswerDialog(q,selected,view,true);
	    			// A limit of 0 never ends the game here; with a limit of 20 the game ends when
	    			// the twentieth question is settled, recording the score and showing results.
	    			if ((questionLimit>0) && (askedCount==questionLimit)){
	    				stampCurrentTime();
	    				showResults("Done");
	    				showMainMenu(false);
	    			} else showQuestion(questionBank.getRandomQuestionFromFlags(sectionEnabled));
	    		} else{
	    			if (showWhenRight) showAnswerDialog(q,selected,view,true);
	    			// Review takes the next missed question from the front of the list and returns
	    			// to the menu when the list is empty.
	    			if (missedIds.size()>0) showQuestion(questionBank.getQuestion(missedIds.remove(0)));
	    			else showMainMenu(false);
	    		}
	    	} else {
	    		if(oneChance){
	    			if(mode=='G'){
	    				askedCount++;
	    				// A wrong one-chance pick settles the question at once and queues it for
	    				// review.
	    				missedIds.add(questionId);
	    				if (showWhenWrong) showAnswerDialog(q,selected,view,false);
	    				if ((questionLimit>0) && (askedCount==questionLimit)){
	    					stampCurrentTime();
	    					showResults("Done");
	    					showMainMenu(false);
	    				} else showQuestion(questionBank.getRandomQuestionFromFlags(sectionEnabled));
	    			} else{
	    				// In review a missed question goes back to the end of the list; since one
	    				// was just added, the list is never empty at the next check and review
	    				// continues.
	    				missedIds.add(questionId);
	    				if (showWhenWrong) showAnswerDialog(q,selected,view,false);
	    				if (missedIds.size()>0) showQuestion(questionBank.getQuestion(missedIds.remove(0)));
	    				else showMainMenu(false);
	    			}
	    		} else {
	    			if(mode=='G'){
	    				// Without one chance the wrong button is disabled, and dimmed at night, so
	    				// the user can try again on the same question.
	    				view.setEnabled(false);
	    				if(nightMode)((Button)view).setTextColor(getResources().getColor(R.color.buttonNightTextD,getTheme()));
	    				// Only the first miss counts the question as asked and adds it to
	    				// missedIds; later misses on it only shrink the points.
	    				if(questionPoints==10){
	    					askedCount++;
	    					missedIds.add(questionId);
	    				}
	    				// Points halve and round down on each miss: 10, then 5, then 2, then 1, so
	    				// a hit after three misses still earns 1.
	    				questionPoints=(int) Math.floor(questionPoints/2.0);
	    			} else{
	    				view.setEnabled(false);
	    				if(nightMode)((Button)view).setTextColor(getResources().getColor(R.color.buttonNightTextD,getTheme()));
	    				if(questionPoints==10){
	    					missedIds.add(questionId);
	    				}
	    				questionPoints=(int) Math.floor(questionPoints/2.0);
	    			}
	    		}
	    	}
    	} else{
    		// In Go To mode no score or counts are kept.
    		if(selected==answer) {
    			if(showWhenRight) showAnswerDialog(q,selected,view,true);
    			showMainMenu(false);
			} else {
				if(oneChance){
					if(showWhenWrong) showAnswerDialog(q,selected,view,false);
					showMainMenu(false);
				} else {
					view.setEnabled(false);
    				if(nightMode)((Button)view).setTextColor(getResources().getColor(R.color.buttonNightTextD,getTheme()));
				}
			}
    	}
    }
    
    /**
     * Shuffles the option texts and reports which displayed letter now holds the right one,
     * returning {letter, text for A, B, C, D}. An option D containing "of the above" is kept in
     * the last slot, after the shuffled others.
     */
    private String[] shuffleAnswers(char correctAnswer,String A,String B,String C,String D){
    	final boolean allAbove = (D.contains("of the above"));
    	List<String> answers = new ArrayList<>(); 
    	answers.add(A);
    	answers.add(B);
    	answers.add(C);
    	if (!allAbove) answers.add(D);
    	Collections.shuffle(answers);
    	String aKey;
    	// The right answer is found again by its text after the shuffle, so if two options have
    	// identical text the first slot holding that text is reported.
    	switch(correctAnswer){
			case 'A': aKey=A;break;
			case 'B': aKey=B;break;
			case 'C': aKey=C;break;
			case 'D': aKey=D;break;
			default: aKey="";break;
    	}
    	// c is '?' until the correct slot has been found. When D is an "of the above" option and
    	// is also the correct one, its slot is already known, so no search is needed.
    	char c='?';
    	if (allAbove){
    		answers.add(D);
    		c='?';
    		if (correctAnswer=='D') {
    			c='D';
    		}
    	}
    	// Worked example with plain options and correct answer 'B': a shuffle to [C, A, B, D]
    	// finds B's text at index 2 and returns 'C'.
    	for(int i=0;(c=='?');i++){
    		if(answers.get(i).equals(aKey)) {
    			switch(i){
    				case 0: c='A';break;
    				case 1: c='B';break;
    				case 2: c='C';break;
    				case 3: c='D';
    			}
    		}
    	}
    	return(new String[]{Character.toString(c),answers.get(0),answers.get(1),answers.get(2),answers.get(3)});
    }
    
    /**
     * Applies day or night styling to a layout that must already be set with setContentView, since
     * every case looks up its views by id.
     */
    private void showLayout(int layout){
    	// Night mode runs full screen; the Go To picker leaves the flag as it was.
    	if (layout != R.layout.qpick) {
    		if (nightMode) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		else this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    	switch(layout){
    		case R.layout.qpick:{
    			applyTheme(
	    			R.layout.qpick,
	    			new int[]{R.id.qpCancel, R.id.qpGo
	    			},
	    			new int[]{R.id.qpTitle, R.id.qpLimits
	    			},
	    			new int[]{R.id.qpLogo
	    			},
	    			null
    			);
    		}
    		break;
    		case R.layout.main:{
    			applyTheme(
    				R.layout.main,
    				new int[]{R.id.mainBtnReview, R.id.mainBtnStart
	    			},
    				new int[]{R.id.mainTxtTitle, R.id.mainTxtWebsite,
	    				R.id.mainTxtHS, R.id.mainTxtReport,
	    				R.id.mainTxtHStitle, R.id.mainPicGal,
	    				R.id.mainBtnHier, R.id.mainBtnTerms,
	    				R.id.mainBtnMWss, R.id.mainBtnRVss,
	    				R.id.mainOpt, R.id.mainGoTo, R.id.mainRoRlink
	    			},
    				new int[]{R.id.mainLogo
	    			},
    				null
    			);
				// The main screen shows the low-light warning text only at night.
				TextView mainWarn = (TextView) findViewById(R.id.mainWarn);
				mainWarn.setText(nightMode?R.string.llWarn:R.string.space);
    		}
    		break;
    		case R.layout.heirarchy:{
    			applyTheme(
	    			R.layout.heirarchy,
	    			null,
	    			new int[]{R.id.hierarchyBackToMain, R.id.hierarchyCat1, R.id.hierarchyCat2, R.id.hierarchyCat3,
	    				R.id.hierarchyCat4, R.id.hierarchyCat5, R.id.hierarchyCat6, R.id.hierarchyCat7, R.id.hierarchyCat8,
	    				R.id.hierarchySubTitle, R.id.hierarchyTitle,
	    				R.id.hierarchyTrans1, R.id.hierarchyTrans2, R.id.hierarchyTrans3, R.id.hierarchyTrans4,
	    				R.id.hierarchyTrans5, R.id.hierarchyTrans6, R.id.hierarchyTrans7, R.id.hierarchySwitchBtn
	    			},
    				null,
    				null
    			);
    		}
    		break;
    		case R.layout.options1:{
    			applyTheme(
	    			R.layout.options1,
	    			new int[]{R.id.qoNumMinus, R.id.qoNumPlus, R.id.qoOneChance,
	    				R.id.qoShowStats, R.id.qoLL, R.id.qoTips, R.id.qoAnaly
	    			},
    				new int[]{R.id.expTitle, R.id.textView16, R.id.TextView01,
	    				R.id.textView31, R.id.textView21, R.id.TextView22, R.id.textView23,
	    				R.id.fcSpacer3, R.id.qoNumQuest, R.id.fcExplain, R.id.textView4,
	    				R.id.expAnsC, R.id.expSpace1, R.id.TextView04, R.id.qoWarn1, R.id.qoWarn2,
	    				R.id.qoUpdates, R.id.qoAnalytics, R.id.qoAnalyticsExp,
	    				R.id.textView11, R.id.qoTxtRight, R.id.qoTxtWrong
	    			},
	    			new int[]{R.id.qoLogo
	    			},
    				new int[]{R.id.ProgressBar01, R.id.ProgressBar08, R.id.progressBar1, R.id.ProgressBar06,
	    				R.id.ProgressBar05, R.id.ProgressBar04, R.id.ProgressBar02, R.id.ProgressBar07,
	    				R.id.ProgressBar071, R.id.ProgressBar013
	    			}
    			);
    		}
    		break;
    		case R.layout.manusoundsignals:{
    			applyTheme(
	    			R.layout.manusoundsignals,
	    			null,
	    			new int[]{R.id.ssTitle, R.id.ssSource,
	    				R.id.ssRegion, R.id.ssOneShort, R.id.ssTwoShort,
	    				R.id.ssThreeShort, R.id.crossAgree, R.id.agreeText,
	    				R.id.ssFiveShort, R.id.ssOverOne, R.id.ssOverTwo,
	    				R.id.ssOverAgreeText, R.id.ssOvertakeAgree, R.id.ssNearingBend,
	    				R.id.ssLeaving, R.id.ssUnderwayText, R.id.ssBack
	    			},
    				new int[]{R.id.shortBlast1, R.id.shortBlast2, R.id.shortBlast3, R.id.shortBlast4,
	    				R.id.shortBlast5, R.id.shortBlast6, R.id.shortBlast7, R.id.shortBlast8,
	    				R.id.shortBlast9, R.id.shortBlast10, R.id.shortBlast11, R.id.shortBlast12,
	    				R.id.shortBlast13, R.id.shortBlast14, R.id.shortBlast15, R.id.shortBlast16,
	    				R.id.prolongedBlast1, R.id.prolongedBlast2, R.id.prolongedBlast3, R.id.prolongedBlast4,
	    				R.id.prolongedBlast5, R.id.prolongedBlast6, R.id.prolongedBlast7, R.id.prolongedBlast8,
	    				R.id.hr1,R.id.hr2,R.id.hr3
	    			},
    				null
    			);
    		}
    		break;
    		case R.layout.picturesscrolling:{
    			applyTheme(
	    			R.layout.picturesscrolling,
	    			null,
	    			new int[]{R.id.tvPicBack, R.id.tvPicP, R.id.tvPic, R.id.tvPicN
	    			},
    				new int[]{R.id.ivPicM2, R.id.ivPicM1, R.id.ivPic, R.id.ivPicP1, R.id.ivPicP2
	    			},
    				new int[]{R.id.igHR1,R.id.igHR2
	    			}
    			);
				// The gallery seek bar is hidden at night.
				findViewById(R.id.sbSelect).setVisibility(nightMode?View.INVISIBLE:View.VISIBLE);
    		}
    		break;
    		case R.layout.rvsoundsignals:{
    			applyTheme(
    				R.layout.rvsoundsignals,
    				null,
    				new int[]{R.id.rvTitle,R.id.rvSource,
    					R.id.rvRegion,
    					R.id.rvUWtitle,R.id.rvUWinterval,R.id.rvP,R.id.rvPP,R.id.rvPSS,R.id.rvPSSS,R.id.rvTowedInt,R.id.rvPilotUW,
    					R.id.rvAAtitle,R.id.rvAAdef,
    					R.id.rvLT100txt,R.id.rvBell,R.id.rvAAint1,
						R.id.rvMT100txt,R.id.rvBellGong,R.id.rvAAint2,
						R.id.rvWarn,R.id.rvAAint3,R.id.rvAAram,R.id.rvAAint4,R.id.rvPilotAA,R.id.rvAAint5,
						R.id.rvText6,R.id.rvText5,R.id.rvText4,R.id.rvText3,R.id.rvText2,R.id.rvTxt1,
						R.id.rvBack
    				},
    				new int[]{R.id.rvHR1,R.id.rvProlonged1,R.id.rvProlonged2,R.id.rvProlonged3,R.id.rvProlonged4,
    					R.id.rvShort1,R.id.rvShort2,R.id.rvShort3,R.id.rvShort4,R.id.rvShort5,R.id.rvShort6,R.id.rvShort7,R.id.rvShort8,R.id.rvShort9,R.id.rvShort10,
    					R.id.rvHR3,R.id.rvRR1,R.id.rvRR2,R.id.rvRR3, R.id.rvImage23,
    					R.id.rvProlonged6,R.id.rvImage22,R.id.rvProlonged5,R.id.rvImage21,R.id.rvImage5,R.id.rvImage1,R.id.rvImage2,R.id.rvImage3,R.id.rvImage4,R.id.rvHR2,R.id.rvImage6,R.id.rvImage7,R.id.rvImage8,R.id.rvImage9,R.id.rvImage10,R.id.rvImage11,R.id.rvImage12,R.id.rvImage13,R.id.rvImage14,R.id.rvImage15,R.id.rvImage16,R.id.rvImage17,R.id.rvImage18,R.id.rvImage19,R.id.rvImage20
                	},
    				null
    			);
    		}
    		break;
    		case R.layout.flashcard:{
    			applyTheme(
    				R.layout.flashcard,
    				new int[]{R.id.fcBtnA, R.id.fcBtnB, R.id.fcBtnC, R.id.fcBtnD},
    				new int[]{R.id.fcTxtTitle, R.id.fcTxtScore, R.id.fcTxtSessPct, R.id.fcTxtQuestion, R.id.fcFlagQuestion, R.id.fcOptions, R.id.fcQuit
                	},
	    			null,
	    			null
    			);
    			((TextView)findViewById(R.id.fcWarn)).setText((nightMode)?R.string.llWarn:R.string.space);
    		}
    		break;
    		case R.layout.flagform:{
    			applyTheme(
    				R.layout.flagform,
    				new int[]{R.id.fqSubmit},
    				new int[]{R.id.fqTVtitle,R.id.fqTVInstruName,R.id.fqTVInstru,R.id.fqTVInstruRule,R.id.fqTVqheader,R.id.fqTVquestion
    				},
    				null,
    				null
    			);
    		}
    		break;
    		case R.layout.explain:{
    			applyTheme(
	    			R.layout.explain,
	    			null,
	    			new int[]{R.id.expTitle, R.id.expQuest, R.id.expAnsA, R.id.expAnsB,
	    				R.id.expAnsC, R.id.expAnsD, R.id.expGotIt, R.id.expHelp, R.id.expExplain,
	    				R.id.expRules, R.id.expAppRules
	    			},
    				null,
    				null
    			);
    		}
    		break;
    		case R.layout.definition:{
    			applyTheme( 
    				R.layout.definition,
					null,
    				new int[]{R.id.defTitle, R.id.defDefinition, R.id.defSource, R.id.defReg, R.id.defBack
    				},
    				null,
    				null
    			);
    		}
    		break;
    		case R.layout.textpage:{
    			applyTheme(
	    			R.layout.textpage,
	    			null,
	    			new int[]{R.id.tpTitle, R.id.tpSubtitle, R.id.tpContent
	    			},
    				null,
    				null
    			);
    		}
    		break;
    		case R.layout.terms:{
    			applyTheme(R.layout.terms,
    				null,
    				new int[]{R.id.termsTitle, R.id.termsBack},
    				null,
    				null
    			);
    		}
    	}
    	
    }
    
    /**
     * Builds a month/day/two-digit-year hour:minute stamp on a 24-hour clock, padding minutes
     * below 10 so 7 minutes shows as :07, and offers the current score to the high-score table
     * with it.
     */
    private void stampCurrentTime(){
		Calendar c = Calendar.getInstance();
		int hour, min, month;
		// Calendar months start at 0, hence the added 1.
		month=c.get(Calendar.MONTH)+1;
		hour=c.get(Calendar.HOUR_OF_DAY);
		min=c.get(Calendar.MINUTE);
		String dateStamp = month+"/"+c.get(Calendar.DATE)+"/"+(String.valueOf(c.get(Calendar.YEAR)).substring(2));
		dateStamp+=" "+hour+":"+((min<10)?("0"+min):min);
		addHighScore(score,dateStamp);
    }
    
    /**
     * Restyles the listed views of the current screen: buttons, text views and images get night
     * colors or have them cleared, and the views in hiddens are made invisible at night and
     * visible by day. Any of the lists may be null.
     */
    private void applyTheme(int screen, int[] buttons, int[] textviews, int[] imageviews, int[] hiddens){
    	if (nightMode){
    		if(buttons!=null){
	    		for(int b:buttons){
	    			Button bTmp=((Button)findViewById(b));
	    			Drawable dTmp=bTmp.getBackground();
	    			dTmp.setColorFilter(getResources().getColor(R.color.buttonNightBack,getTheme()),PorterDuff.Mode.SRC_ATOP);
	        		bTmp.setBackground(dTmp);
	        		bTmp.setTextColor(getResources().getColor(R.color.buttonNightText,getTheme()));
	        		// Buttons that are already disabled get the dimmed night text color instead.
	        		if(!bTmp.isEnabled())bTmp.setTextColor(getResources().getColor(R.color.buttonNightTextD,getTheme()));
	    		}
    		}
    		if(textviews!=null){
	    		for(int tv:textviews){
					((TextView)findViewById(tv)).setTextColor(getResources().getColor(R.color.nightText,getTheme()));
				}
    		}
    		if(imageviews!=null)for(int iv:imageviews){
    			((ImageView)findViewById(iv)).setColorFilter(getResources().getColor(R.color.buttonNightBack,getTheme()),PorterDuff.Mode.SRC_ATOP);
    		}
    		if(hiddens!=null)for(int h:hiddens){
    			findViewById(h).setVisibility(View.INVISIBLE);
    		}
    		// At night the option checkboxes are tinted with the btn color list.
    		if(screen == R.layout.options1){
    			int[] optionCheckboxes = new int[]{R.id.qoLinl,R.id.qoLint,R.id.qoSail,R.id.qoWest,R.id.qoSaRight,R.id.qoSaWrong};
    			for(int i:optionCheckboxes){
    				((CheckBox)findViewById(i)).setButtonTintList(getResources().getColorStateList(R.color.btn,getTheme()));
    			}
    		}
    		if(screen == R.layout.flagform){
    			int[] editTexts = new int[]{R.id.fqETname, R.id.fqETcomments, R.id.fqETrule};
    			for(int i:editTexts) {
    				EditText etTmp = ((EditText) findViewById(i));
    				etTmp.setBackgroundColor(getResources().getColor(R.color.editTextBackNight, getTheme()));
    				etTmp.setHintTextColor(getResources().getColor(R.color.editTextHintNight, getTheme()));
    				etTmp.setTextColor(getResources().getColor(R.color.editTextFontNight, getTheme()));
    			}
    		}
    	} else {
    		if(buttons!=null){
	    		for(int b:buttons){
	    			Button bTmp=((Button)findViewById(b));
	    			Drawable dTmp=bTmp.getBackground();
	    			// By day only disabled buttons get a text color; enabled ones keep the color
	    			// their layout gives them.
	    			dTmp.clearColorFilter();
	        		bTmp.setBackground(dTmp);
	        		if(!bTmp.isEnabled())bTmp.setTextColor(getResources().getColor(R.color.buttonDayTextD,getTheme()));
	    		}
    		}
    		if(textviews!=null){
	    		for(int tv:textviews){
					((TextView)findViewById(tv)).setTextColor(getResources().getColor(R.color.dayText,getTheme()));
				}
    		}
    		if(imageviews!=null)for(int iv:imageviews){
    			((ImageView)findViewById(iv)).clearColorFilter();
    		}
    		if(hiddens!=null)for(int h:hiddens){
    			findViewById(h).setVisibility(View.VISIBLE);
    		}
    		if(screen == R.layout.flagform) {
    			int[] editTexts = new int[]{R.id.fqETname, R.id.fqETcomments, R.id.fqETrule};
    			for (int i : editTexts) {
    				EditText etTmp = ((EditText) findViewById(i));
    				etTmp.setBackgroundColor(getResources().getColor(R.color.editTextBackDay, getTheme()));
    				etTmp.setHintTextColor(getResources().getColor(R.color.editTextHintDay, getTheme()));
    				etTmp.setTextColor(getResources().getColor(R.color.editTextFontDay, getTheme()));
    			}
    		}
    	}
    }
    
    /**
     * An id of -1 starts a new game and zeroes score and counts; any other id resumes after a
     * restart with the restored counts. The timer restarts in both cases.
     */
    private void startGame(int qId){
		mode='G';
		startTime = System.currentTimeMillis();
    	Question question;
    	if(qId == -1) {
			score=correctCount=askedCount=0;
	    	question=questionBank.getRandomQuestionFromFlags(sectionEnabled);
    	} else question = questionBank.getQuestion(qId);    	
    	showQuestion(question);
    }
    
    /**
     * Pops the oldest missed question, or returns to the menu when none are left. A given id, from
     * a restart, is shown without touching the list.
     */
    private void startReview(int qId){
		mode='R';
    	Question question;
    	if(qId == -1) if (missedIds.size() > 0) question = questionBank.getQuestion(missedIds.remove(0));
    	else {
    		showMainMenu(false);
    		return;
    	} else question = questionBank.getQuestion(qId);
    	showQuestion(question);
    }
    
    private void reportQuestion(final Question q){
    	showReport(q,false);
    }
    
    /**
     * Opens the report form for a question and, on submit, builds an email with the question, the
     * user's comment, the rule they cite and system data, handing it to the platform chooser.
     * needsHelp switches the wording and subject from an error report to a request for help.
     */
    private void showReport(final Question q,final Boolean needsHelp){
		showScreen(R.layout.flagform, "Question Report");
		final String questionText = q.toFullString();
		((TextView)findViewById(R.id.fqTVquestion)).setText(questionText);
		findViewById(R.id.fqSubmit).setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				String msg=((EditText)findViewById(R.id.fqETcomments)).getText().toString().trim(),
						name=((EditText)findViewById(R.id.fqETname)).getText().toString().trim();
				// A blank name is replaced by a generic one, but a blank comment blocks sending
				// with a toast.
				if(name.equalsIgnoreCase(""))name="A user";
				if(msg.equalsIgnoreCase("")) showToast("Please tell me what is wrong with this question!");
				else {
					msg=name+(needsHelp?" still doesn't understand the following question:\n" : " has found an issue with the following question:\n")+
							questionText+"\n~~~~~~~~~~~~~~~~~~\n"+
							"Comments:  "+msg+"\n~~~~~~~~~~~~~~~~~~\n"+
							"Applicable Rules:  "+((EditText)findViewById(R.id.fqETrule)).getText().toString().trim()+"\n~~~~~~~~~~~~~~~~~~\n"+
							systemInfo()+
							"\n~~~~~~~~~~~~~~~~~~\n";
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ getString(R.string.fqEmail)});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(needsHelp?R.string.fqSubjectB:R.string.fqSubjectA));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, "Send your email using:"));
					// After sending, a Go To question returns to the menu; other modes carry on
					// with a random question from the enabled sets.
					if(mode == 'S') showMainMenu(false);
					else showQuestion(questionBank.getRandomQuestionFromFlags(sectionEnabled));
				}
			}
			
		});
    }
    
    /**
     * Inserts a score into the five-slot table, best first, by writing it into the last slot and
     * moving it up one comparison at a time. With [50, 40, 30, 20, 10] and 35 it replaces 10,
     * passes 20 and 30 and stops under 40, giving [50, 40, 35, 30, 20]. Ties do not displace an
     * older score, and a score that does not beat the fifth is neither stored nor saved.
     */
    private void addHighScore(int newScore, String date){
    	if (newScore>(Integer)highScores[4][0]) {
    		highScores[4][0]=newScore;
    		highScores[4][1]=date;
    		if (newScore > (Integer)highScores[3][0]) {
    			highScores[4][0]=highScores[3][0];
    			highScores[4][1]=highScores[3][1];
    			highScores[3][0]=newScore;
    			highScores[3][1]=date;
    			if (newScore > (Integer)highScores[2][0]) {
    				highScores[3][0]=highScores[2][0];
    				highScores[3][1]=highScores[2][1];
    				highScores[2][0]=newScore;
    				highScores[2][1]=date;
    				if (newScore > (Integer)highScores[1][0]) {
    					highScores[2][0]=highScores[1][0];
    					highScores[2][1]=highScores[1][1];
    					highScores[1][0]=newScore;
    					highScores[1][1]=date;
    					if (newScore > (Integer)highScores[0][0]) {
    						highScores[1][0]=highScores[0][0];
    						highScores[1][1]=highScores[0][1];
    						highScores[0][0]=newScore;
    						highScores[0][1]=date;
    					}
    				}
    			}
    		}
    		saveHighScores();
    	}    			
    }
    
    /**
     * Reads the table from prefsHS; missing entries default to score 0 and an empty date, so a new
     * install has five unused slots.
     */
    private void loadHighScores(){
    	SharedPreferences preferences = getSharedPreferences("prefsHS", MODE_PRIVATE);
    	if(preferences!=null) {
	    	highScores=new Object[5][2];
	    	highScores[0][0]=preferences.getInt("hs1",0);
	    	highScores[0][1]=preferences.getString("d1", "");
	    	
	    	highScores[1][0]=preferences.getInt("hs2",0);
	    	highScores[1][1]=preferences.getString("d2", "");
	    	
	    	highScores[2][0]=preferences.getInt("hs3",0);
	    	highScores[2][1]=preferences.getString("d3", "");
	    	
	    	highScores[3][0]=preferences.getInt("hs4",0);
	    	highScores[3][1]=preferences.getString("d4", "");
	    	
	    	highScores[4][0]=preferences.getInt("hs5",0);
	    	highScores[4][1]=preferences.getString("d5", "");
    	} else {
    		highScores=new Object[5][2];
    	}
    }
    
    /**
     * Writes all five rows back and asks the backup service to copy the file.
     */
    private void saveHighScores(){
    	SharedPreferences preferences = getSharedPreferences("prefsHS", MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("hs1", (Integer)highScores[0][0]);
		ed.putInt("hs2", (Integer)highScores[1][0]);
		ed.putInt("hs3", (Integer)highScores[2][0]);
		ed.putInt("hs4", (Integer)highScores[3][0]);
		ed.putInt("hs5", (Integer)highScores[4][0]);
		ed.putString("d1", (String)highScores[0][1]);
		ed.putString("d2", (String)highScores[1][1]);
		ed.putString("d3", (String)highScores[2][1]);
		ed.putString("d4", (String)highScores[3][1]);
		ed.putString("d5", (String)highScores[4][1]);
		ed.apply();
		backupManager.dataChanged();
    }
    
    /**
     * Writes every option to prefsOPS together with the app's version code, or -1 if that lookup
     * fails, and removes the fRun key.
     */
    private void savePreferences(){
    	SharedPreferences preferences = getSharedPreferences("prefsOPS", MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		int currentVersion;
		try {
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (Exception e) {
			currentVersion = -1;
		}
		
		ed.putInt("nq", questionLimit);
		ed.putBoolean("LL", nightMode);
		ed.putBoolean("fInl", sectionEnabled[0]);
		ed.putBoolean("fInt", sectionEnabled[1]);
		ed.putBoolean("fAnx", sectionEnabled[2]);
		ed.putBoolean("fDrp", sectionEnabled[3]);
		ed.putBoolean("fGrl", sectionEnabled[4]);
		ed.putBoolean("fSlg", sectionEnabled[5]);
		ed.putBoolean("fWrv", sectionEnabled[6]);
		ed.putBoolean("saR", showWhenRight);
		ed.putBoolean("saW", showWhenWrong);
		ed.putBoolean("st", showTips);
		ed.putBoolean("ss", showStats);
		ed.putBoolean("oc", oneChance);
		ed.putBoolean("An", analyticsEnabled);
		ed.putInt("cV", currentVersion);
		ed.remove("fRun");
		ed.apply();
		backupManager.dataChanged();
    }
		
    /**
     * Builds the quiz screen for a question, resetting its points to 10 and wiring each answer
     * button to checkAnswer with its displayed letter. A null question returns to the menu.
     */
    private void showQuestion(final Question question){
		if (question != null) {
			// questionId is what missedIds, the report form's back path and the saved state use to
			// find this question again.
			questionId=Integer.parseInt(question.number.trim());
			showScreen(R.layout.flashcard, null);
			TextView number = (TextView)findViewById(R.id.fcTxtTitle),
					score = (TextView) findViewById(R.id.fcTxtScore),
					sessionPct = (TextView) findViewById(R.id.fcTxtSessPct),
					quest = (TextView)findViewById(R.id.fcTxtQuestion),
					a = (TextView)findViewById(R.id.fcBtnA),
					b = (TextView)findViewById(R.id.fcBtnB),
					c = (TextView)findViewById(R.id.fcBtnC),
					d = (TextView)findViewById(R.id.fcBtnD),
					flag = (TextView)findViewById(R.id.fcFlagQuestion),
					options = (TextView)findViewById(R.id.fcOptions),
					quit = (TextView)findViewById(R.id.fcQuit);
			number.setText(question.number);
			number.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (!nightMode) showToast("Question #"+((TextView)v).getText());
				}
			});
			questionPoints=10;
    		if ((mode=='G')&&(showStats)){
    			score.setText(Integer.toString(this.score));
    			// Stats show only in a game with stats on. With 7 of 9 right, 7 / 9 * 100 = 77.8
    			// rounds to 78, shown as "7/9" and "78%" on two lines; before any question only
    			// "0/0" shows, so no division by zero happens.
    			sessionPct.setText((askedCount==0)?correctCount+"/"+askedCount:correctCount+"/"+askedCount+"\n"+(int) Math.round(((double)correctCount/askedCount)*100)+"%");
    		} else {
    			score.setText("");
    			sessionPct.setText("");
    		}
			sessionPct.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The toast turns the two-line text into one line, such as "7/9 (78%) of
					// questions correct on the first attempt".
					if (!nightMode) if((mode=='G')&&(showStats)) showToast(((TextView)v).getText().toString().replace("\n", " (").replace("%", "%)")+" of questions correct on the first attempt");
				}
			});
			score.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showScoreExplanation(true);
				}
			});
			quest.setText(question.getQuestionHeading());
			setDiagrams(R.id.fcDiagramList,question.picture);
			// The stored answer letter is uppercased before shuffling; answer is the letter where
			// the right text landed on screen, and that is what checkAnswer compares each tap
			// against.
			final String[] answers = shuffleAnswers(Character.toUpperCase(question.answer),question.optionA,question.optionB,question.optionC,question.optionD);
    		final char answer = answers[0].charAt(0);
    		a.setText("(A) "+answers[1]);
    		a.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				checkAnswer(question,v,'A',answer);
				}
    		});
    		b.setText("(B) "+answers[2]);
    		b.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				checkAnswer(question,v,'B',answer);
				}
    		});
    		c.setText("(C) "+answers[3]);
    		c.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				checkAnswer(question,v,'C',answer);
				}
    		});
    		d.setText("(D) "+answers[4]);
    		d.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				checkAnswer(question,v,'D',answer);
				}
    		});
    		flag.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					logContactEvent("Question Contact");
					reportQuestion(question);
				}
    			
    		});
			options.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					logSelectContent("Opt from Quiz", "Options");
					showOptions(R.layout.flashcard);
				}
    			
    		});
    		quit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Quitting records the score only in a game, but the results are shown in any
					// mode.
					if (mode=='G') stampCurrentTime();
					showResults("Manual");
					showMainMenu(false);
				}
    		});
		} else {
			showMainMenu(false);
		}
    }
    
    /**
     * Sets the layout, keeps the old screen in previousScreen for back handling and definition
     * pages, then themes the new layout. The analytics screen name is sent only when a name is
     * given.
     */
    private void showScreen(int screen, String sName){
		if (analyticsEnabled)
			if (sName != null)
				analytics.setCurrentScreen(this, sName, null);
    	setContentView(screen);
		previousScreen=currentScreen;
		currentScreen=screen;
		showLayout(screen);
    }
    
    /**
     * Shows a statistics dialog when not at night and at least one question was asked, and logs an
     * End_Quiz event with score, counts and milliseconds since startTime whenever analytics is on.
     */
    private void showResults(String method){
        long endTime = System.currentTimeMillis();
    	if(!nightMode){
	        if(askedCount>0){
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	// The percentage rounds correct over asked: 3 of 4 gives 75%.
	        	builder.setMessage("Score: "+score+
	        			"\n\nPercentage: "+(int) Math.round(((double)correctCount/askedCount)*100)+"%"+
	        			"\n\nNumber Correct: "+correctCount+
	        			"\n\nNumber Asked: "+askedCount);
	        	builder.setIcon(iconRes);
	        	builder.setTitle("Your Statistics");
	        	DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener(){
	        		@Override
	        		public void onClick(DialogInterface dialog, int which) {
	        			dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                showScoreExplanation(true);
                                break;
                        }
	        			return;
	        		}
	        	};
	        	builder.setPositiveButton(R.string.ok, listener);
	        	builder.setNegativeButton(R.string.scrExpHow, listener);
	        	AlertDialog alert = builder.create();
	        	// The dialog can be dismissed with back or by touching outside it.
	        	alert.setCancelable(true);
	            alert.setCanceledOnTouchOutside(true);
	        	alert.show();
	        }
    	}
		if (analyticsEnabled) {
			Bundle params = new Bundle();
			params.putString("score", String.valueOf(score));
			params.putString("Total_Questions", String.valueOf(askedCount));
			params.putString("Right_Questions", String.valueOf(correctCount));
			params.putString("Quiz_Time", String.valueOf(endTime-startTime));
			analytics.logEvent("End_Quiz", params);
		}
    }
    
    /**
     * Lists glossary terms with a filter on typed text; tapping a term passes its encoded rule
     * string to showRule.
     */
    private void showGlossary(){
    	showScreen(R.layout.terms, "Glossary");
    	findViewById(R.id.termsBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showMainMenu(false);
			}
    	});
    	ListView lv = (ListView) findViewById(R.id.termsList);
    	final String[] terms = getResources().getStringArray(R.array.term);
    	final String[] definitions = getResources().getStringArray(R.array.definition);
    	// The night-mode row layout uses a different text view id, so the layout and the id change
    	// together.
    	lv.setAdapter(nightMode
    			?new ArrayAdapter<>(this, R.layout.defiteml,R.id.diTermL,terms)
    			:new ArrayAdapter<>(this, R.layout.defitem,R.id.diTerm,terms)
    	);
    	lv.setTextFilterEnabled(true); // enables filter search
    	lv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The term and definition arrays must stay aligned index for index.
				showRule(terms[position],definitions[position]);
			}
    	});
    }
	
	/**
	 * Generic titled text screen; the changelog uses it.
	 */
	private void showTextPage(String title, String subtitle, String pageText){
		showScreen(R.layout.textpage, "Text-"+title);
		((TextView)findViewById(R.id.tpTitle)).setText(title);
		((TextView)findViewById(R.id.tpSubtitle)).setText(subtitle);
		((TextView)findViewById(R.id.tpContent)).setText(pageText);
	}
	
	/**
	 * Reads options from prefsOPS. Each default used for a missing key matches the else branch, so
	 * a fresh install starts with every section on, answer dialogs and tips on, no question limit,
	 * stats on and one chance off.
	 */
	private void loadPreferences(){
    	SharedPreferences preferences = getSharedPreferences("prefsOPS", MODE_PRIVATE);
    	if(preferences!=null) {
	    	nightMode = preferences.getBoolean("LL", false);
	    	sectionEnabled[0] = preferences.getBoolean("fInl", true);
	    	sectionEnabled[1] = preferences.getBoolean("fInt", true);
	    	sectionEnabled[2] = preferences.getBoolean("fAnx", true);
	    	sectionEnabled[3] = preferences.getBoolean("fDrp", true);
	    	sectionEnabled[4] = preferences.getBoolean("fGrl", true);
	    	sectionEnabled[5] = preferences.getBoolean("fSlg", true);
	    	sectionEnabled[6] = preferences.getBoolean("fWrv", true);
	    	showWhenRight = preferences.getBoolean("saR", true);
	    	showWhenWrong = preferences.getBoolean("saW", true);
	    	showTips = preferences.getBoolean("st", true);
	    	questionLimit = preferences.getInt("nq", 0);
	    	showStats = preferences.getBoolean("ss", true);
	    	oneChance = preferences.getBoolean("oc", false);
			// Goes through setAnalyticsEnabled so the analytics library's collection setting
			// matches the stored choice on every start.
			setAnalyticsEnabled(preferences.getBoolean("An", true));
    	} else {
    		//defaults
    		nightMode = false;
	    	sectionEnabled[0] = true;
	    	sectionEnabled[1] = true;
	    	sectionEnabled[2] = true;
	    	sectionEnabled[3] = true;
	    	sectionEnabled[4] = true;
	    	sectionEnabled[5] = true;
	    	sectionEnabled[6] = true;
	    	showWhenRight = true;
	    	showWhenWrong = true;
	    	showTips = true;
	    	questionLimit = 0;
			showStats = true;
			oneChance = false;
			setAnalyticsEnabled(true);
    	}
    }
    
    private void showToast(String message){
    	Toast.makeText(this,message, Toast.LENGTH_LONG).show();
    }
    
    private void showToastResource(int resource){
    	showToast(getResources().getString(resource));
    }
    
    /**
     * The subtitle reads "Rules of the Road Pro - " plus the version name and code in parentheses,
     * or just the prefix if the package lookup fails. The body joins the current update notes and
     * the history with newlines, with a blank line between the two.
     */
    private void showChangelog(){
		String title = getResources().getString(R.string.changePage);
		StringBuilder text = new StringBuilder("Rules of the Road ").append("Pro");
		try {text.append(" - ").append(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName)
		.append(" (").append(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode).append(")");
		} catch (Exception e) {}
		String subTitle = text.append("\n").toString();
		text = new StringBuilder();
		String[] updateText = getResources().getStringArray(R.array.updateText);
    	for(int i=0;i!=updateText.length;i++){
    		text.append(updateText[i]);
    		if(i+1!=updateText.length)text.append("\n");
    	}
    	text.append("\n\n");
    	String[] updateHistory = getResources().getStringArray(R.array.updateHistory);
    	for(int i=0;i!=updateHistory.length;i++){
    		text.append(updateHistory[i]);
    		if(i+1!=updateHistory.length)text.append("\n");
    	}
    	showTextPage(title,subTitle,text.toString());
    }
    
    /**
     * Shows the main menu, or first starts the loader when the database is empty or older than
     * version 19; the loader comes back here when done. fromStart allows the tip dialog, which
     * appears only then and only when tips are on.
     */
    private void showMainMenu(boolean fromStart){
    	if (questionBank.isEmpty() || (questionBank.getDatabaseVersion() < 19)){
    		// The loader only fills an empty database. Rows left below version 19 are dropped by
    		// opening the database again, as a start does (onUpgrade).
    		if (!questionBank.isEmpty()) questionBank = new QuestionDatabase(this, 19);
    		new QuestionLoader().execute();
    	} else{
    		if (fromStart && showTips) showTip();
			// Connectivity is checked each time the menu is shown and cached in online for the
			// handbook link.
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			//return true if the network is online
			online = (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
    		showScreen(R.layout.main, "Main Page");
    		((ImageView)findViewById(R.id.mainLogo)).setImageResource(logoRes);
    		findViewById(R.id.mainLogo).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Logo Change Page", "Options");
					showChangelog();
				}
    		});
    		findViewById(R.id.mainVersion).setVisibility(View.GONE);
    		findViewById(R.id.mainPicGal).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Gallery", "Study");
					showPictures(currentScreen);
				}
    		});
    		findViewById(R.id.mainBtnStart).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					startGame(-1);
					logQuizStart("Main Button");
					
				}
    		});
    		findViewById(R.id.mainBtnHier).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Hierarchy", "Study");
					showHierarchy();
				}
    		});
    		findViewById(R.id.mainRoRlink).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logContactEvent("Handbook");
					if(online){
						Intent i = new Intent(Intent.ACTION_VIEW).setData(
								Uri.parse(getString(R.string.rorHandbook))
						);
						startActivity(i);
					} else {
						showToastResource(R.string.notOnline);
					}
				}
    		});
    		findViewById(R.id.mainBtnMWss).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Man Sounds", "Study");
					toggleSoundSignals();
				}
    		});
    		findViewById(R.id.mainBtnRVss).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Res Vis", "Study");
					showRvSignals();
				}
    		});
    		Button b = (Button)findViewById(R.id.mainBtnReview);
    		// Review is enabled only when there are missed questions, and its text color is set by
    		// hand for the enabled or disabled state in day or night.
    		b.setEnabled(!missedIds.isEmpty());
    		b.setTextColor(b.isEnabled()?getResources().getColor((nightMode?R.color.buttonNightText:R.color.dayText),getTheme()):getResources().getColor((nightMode?R.color.buttonNightTextD:R.color.buttonDayTextD),getTheme()));
    		b.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					startReview(-1);
					logQuizStart("Review Button");
				}
    		});
    		findViewById(R.id.mainBtnTerms).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Glossary", "Study");
					showGlossary();
				}
    		});
    		findViewById(R.id.mainTxtReport).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logContactEvent("Main Contact");
					// The general contact email starts with blank lines for the user's text,
					// followed by the system data block.
					String solidMsg="\n\n\n~~~~~~~~~~~~~~~~~~\n"+systemInfo();
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ getString(R.string.helpEmail)});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Issue with the Rules of the Road App");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, solidMsg);
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
				}
    		});
    		TextView gotoBtn = (TextView)findViewById(R.id.mainGoTo);
    		// Go To is hidden in night mode.
    		if (nightMode) gotoBtn.setVisibility(View.GONE);
			else {
    			gotoBtn.setVisibility(View.VISIBLE);
    			gotoBtn.setOnClickListener(new OnClickListener(){
    				public void onClick(View v) {
							logQuizStart("Go To");
						showGoTo();
    				}
        		});
    		}
    		findViewById(R.id.mainOpt).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					logSelectContent("Options", "Options");
					showOptions(R.layout.main);
				}
    		});
    		TextView tv = (TextView)findViewById(R.id.mainTxtHS);
    		// Scores are reloaded from preferences before display; slots with an empty date are
    		// skipped, so only filled entries are listed, one per line.
    		loadHighScores();
    		StringBuilder hs=new StringBuilder();
    		if(!((String)highScores[0][1]).equalsIgnoreCase(""))hs.append(highScores[0][0]).append(" - ").append(highScores[0][1]).append("\n");
    		if(!((String)highScores[1][1]).equalsIgnoreCase(""))hs.append(highScores[1][0]).append(" - ").append(highScores[1][1]).append("\n");
    		if(!((String)highScores[2][1]).equalsIgnoreCase(""))hs.append(highScores[2][0]).append(" - ").append(highScores[2][1]).append("\n");
    		if(!((String)highScores[3][1]).equalsIgnoreCase(""))hs.append(highScores[3][0]).append(" - ").append(highScores[3][1]).append("\n");
    		if(!((String)highScores[4][1]).equalsIgnoreCase(""))hs.append(highScores[4][0]).append(" - ").append(highScores[4][1]);
    		tv.setText(hs.toString());
    		tv.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					showScoreExplanation(false);
				}
    		});
    	}
    }
    
    /**
     * Plain-text block of database version, app variant and version, device maker and product, and
     * platform codename and release, appended to emails. A failed package lookup just leaves the
     * version numbers out.
     */
    private String systemInfo(){
    	StringBuilder msg = new StringBuilder("System Data\nDB Version: ").append(questionBank.getDatabaseVersion()).append("\nApp Version: ").append("Pro").append(" ");
    	try {
			msg.append(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode)
				.append(" ").append(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName).append("\n");
		} catch (Exception e) {}
    	msg.append("Phone Type: ")
    		.append(Build.MANUFACTURER).append(" ").append(Build.PRODUCT)
    		.append("\nAndroid Version: ")
    		.append(Build.VERSION.CODENAME).append(" ").append(Build.VERSION.RELEASE);
    	return msg.toString();
    }
    
    /**
     * Decodes a glossary rule string of at least three characters: character 0 is the region
     * letter, characters 1 and 2 the rule code, and the rest the definition. A code starting with
     * 0 is a rule number, so "07" gives "Rule 7"; 'A' followed by 1 to 5 gives a Roman-numbered
     * annex, so "A3" gives "Annex III"; any other code is printed after "Rule" as it stands.
     */
    private void showRule(String term, String ruleString){
    	final String region = ruleString.substring(0,1);
    	String rule = ruleString.substring(1,3);
    	final String r;
    	if (rule.charAt(0) == '0')r = "Rule "+rule.substring(1);
    	else if (rule.charAt(0) == 'A') {
    		if(rule.charAt(1)=='1')r = "Annex I";
			else if(rule.charAt(1)=='2')r = "Annex II";
			else if(rule.charAt(1)=='3')r = "Annex III";
			else if(rule.charAt(1)=='4')r = "Annex IV";
			else if(rule.charAt(1)=='5')r = "Annex V";
			else r = "Annex "+rule.charAt(1);
		} else r = "Rule "+rule;
    	String definition = ruleString.substring(3);
    	showDefinition(term,region.charAt(0),r,definition);
    }
    
    /**
     * Dialog explaining scoring, optionally with the average points per question. The average is
     * rounded to three places: 47 points over 6 questions is 7.8333, times 1000 rounds to 7833,
     * giving 7.833, and the bar is set to round(78.33) = 78.
     */
    @SuppressWarnings("boxing")
	private void showScoreExplanation(boolean showPct){
    	if (!nightMode) {
	    	DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener(){
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
	    			return;
	    		}};
	    	LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.scoreexp,
                                           (ViewGroup) findViewById(R.id.scrExpRoot));
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    			.setTitle(getString(R.string.scrExpTitle))
	    			.setIcon(iconRes)
	    			.setView(layout);
	    	StringBuilder expText = new StringBuilder();
	    	expText.append(getString(R.string.scrExp1))
	    			.append("\n")
	    			.append(getString(R.string.scrExp2))
	    			.append("\n")
	    			.append(getString(R.string.scrExp3))
	    			.append("\n")
	    			.append(getString(R.string.scrExp4));
	    	double avg = 0;
	    	if(showPct && (askedCount>0)) {
	    		expText.append("\n\n")
	    				.append(getString(R.string.scrExpAvg))
	    				.append("  ");
	    		avg=Math.round(((double)score/askedCount) * 1000);
	    		avg/=1000;
	    		expText.append(avg);
	    	}
	    	builder.setPositiveButton(R.string.ok, listener); 
    		AlertDialog alert =  builder.create();
    		alert.setCancelable(true);
            alert.setCanceledOnTouchOutside(true);
    		TextView explain = ((TextView)layout.findViewById(R.id.scrExpText));
	    	explain.setText(expText.toString());
	    	ProgressBar pb = ((ProgressBar)layout.findViewById(R.id.scrExpPbar));
	    	int v = (showPct && (askedCount>0))?View.VISIBLE:View.GONE;
	    	if (showPct && (askedCount > 0)) pb.setProgress((int) Math.round(avg*10));
	    	pb.setVisibility(v);
	    	layout.findViewById(R.id.scrExpPbarScale).setVisibility(v);
    		alert.show();
    	}
    }
    /**
     * Shows the restricted-visibility sound signal chart with a back link to the menu.
     */
    private void showRvSignals(){
    	showScreen(R.layout.rvsoundsignals, "RV Sound Signals");
		findViewById(R.id.rvBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showMainMenu(false);
			}});
    }
    /**
     * Opens the diagram gallery at the first picture: a center image with two neighbors on each
     * side, arrows and neighbor taps to step, and a seek bar to jump.
     */
    private void showPictures(int screen){
    	showScreen(R.layout.picturesscrolling, "Gallery");
		((ImageView)findViewById(R.id.ivPicSpace)).setImageAlpha(0);
		pictureSeekBar = (SeekBar) findViewById(R.id.sbSelect);
		// The maximum is one past the last index, 28 for 28 entries; the change listener maps that
		// end position back to picture 0.
		pictureSeekBar.setMax(diagramEntries.length);
		ImageView iv = new ImageView(this);
		iv.setImageResource(iconRes);
		iv.setAdjustViewBounds(true);
		iv.setMaxHeight(10);
		iv.setMaxWidth(10);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		// The app icon is used as the seek bar thumb.
		pictureSeekBar.setThumb(iv.getDrawable());
    	setPicture(0);
    	findViewById(R.id.tvPicBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMainMenu(false);
			}
    		
    	});
    	OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.ivPicM2:{
						// Steps wrap around the list: from index 0, two back is (0 + 28 - 2) % 28
						// = 26. Adding the length before subtracting keeps the operand of % from
						// going negative.
						setPicture((pictureIndex+diagramEntries.length-2)%diagramEntries.length);
						return;
					}
					case R.id.ivPicM1:
					case R.id.tvPicP:
					case R.id.tvPicP2: {
						setPicture((pictureIndex+diagramEntries.length-1)%diagramEntries.length);
						return;
					}
					case R.id.ivPicP1:
					case R.id.tvPicN:
					case R.id.tvPicN2: {
						setPicture((pictureIndex+1)%diagramEntries.length);
						return;
					}
					case R.id.ivPicP2: {
						setPicture((pictureIndex+2)%diagramEntries.length);
						return;
					}
				}	
			}		
    	};
    	findViewById(R.id.ivPicM2).setOnClickListener(listener);
		findViewById(R.id.ivPicM1).setOnClickListener(listener);
		findViewById(R.id.ivPicP1).setOnClickListener(listener);
		findViewById(R.id.ivPicP2).setOnClickListener(listener);
    	findViewById(R.id.tvPicP).setOnClickListener(listener);
		findViewById(R.id.tvPicN).setOnClickListener(listener);
		findViewById(R.id.tvPicP2).setOnClickListener(listener);
		findViewById(R.id.tvPicN2).setOnClickListener(listener);
    	pictureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// The end position equals the maximum and wraps to the first picture; any
				// exception while setting a picture also falls back to 0.
				if (progress == seekBar.getMax()) setPicture(0);
				else
					try {
						setPicture(progress);
					} catch (Exception e) {
						setPicture(0);
					}
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {}
			@Override
			public void onStopTrackingTouch(SeekBar sb) {}
    	});
    	
    }
    
    /**
     * Shows picture as the center image with the two before and two after it, wrapping at both
     * ends, sets its caption and moves the seek bar to match. Theming is reapplied on every step
     * because night mode tints these images.
     */
    private void setPicture(int picture){
    	pictureIndex=picture;
		showLayout(R.layout.picturesscrolling);
		ImageView iv2 = (ImageView) findViewById(R.id.ivPicM2);
		ImageView iv1 = (ImageView) findViewById(R.id.ivPicM1);
		ImageView ivCur = (ImageView) findViewById(R.id.ivPic);
		ImageView ivP1 = (ImageView) findViewById(R.id.ivPicP1);
		ImageView ivP2 = (ImageView) findViewById(R.id.ivPicP2);
		TextView tvi = (TextView)findViewById(R.id.tvPic);
		if(nightMode){
			iv2.setColorFilter(getResources().getColor(R.color.nightText,getTheme()), PorterDuff.Mode.DARKEN);
			iv1.setColorFilter(getResources().getColor(R.color.nightText,getTheme()), PorterDuff.Mode.DARKEN);
			ivCur.setColorFilter(getResources().getColor(R.color.nightText,getTheme()), PorterDuff.Mode.DARKEN);
			ivP1.setColorFilter(getResources().getColor(R.color.nightText,getTheme()), PorterDuff.Mode.DARKEN);
			ivP2.setColorFilter(getResources().getColor(R.color.nightText,getTheme()), PorterDuff.Mode.DARKEN);
			pictureSeekBar.setVisibility(View.INVISIBLE);			
		} else {
			iv2.clearColorFilter();
			iv1.clearColorFilter();
			ivCur.clearColorFilter();
			ivP1.clearColorFilter();
			ivP2.clearColorFilter();
			pictureSeekBar.setVisibility(View.VISIBLE);
		}
		iv2.setImageResource(diagramEntries[(picture+diagramEntries.length-2)%diagramEntries.length][0]);
		iv1.setImageResource(diagramEntries[(picture+diagramEntries.length-1)%diagramEntries.length][0]);
		ivCur.setImageResource(diagramEntries[picture][0]);
		ivP1.setImageResource(diagramEntries[(picture+1)%diagramEntries.length][0]);
		ivP2.setImageResource(diagramEntries[(picture+2)%diagramEntries.length][0]);
		tvi.setText(diagramEntries[picture][1]);
		pictureSeekBar.setProgress(picture);
    }
    
    /**
     * Shows the eight categories with their real names first. The subtitle or the switch button
     * flips between real names with transition labels and the first mnemonic with blank
     * transitions, deciding by the subtitle's current text. Tapping a category opens its
     * definition.
     */
    private void showHierarchy(){
    	showScreen(R.layout.heirarchy, "Hierarchy");
    	final String[] rl = getResources().getStringArray(R.array.hReal);
    	final String[] p1 = getResources().getStringArray(R.array.hPnem1);
    	final String[] defs = getResources().getStringArray(R.array.hDef);
    	// The loop covers the seven categories that have a transition label after them; the
    	// eighth, which has none, is set after it.
    	for(int i=0;i!=heirarchyTran.length;i++){
    		((TextView)findViewById(heirarchyCat[i])).setText(rl[i]);
    		((TextView)findViewById(heirarchyTran[i])).setText(R.string.hDownTransition);
    	}
    	((TextView)findViewById(heirarchyCat[7])).setText(rl[7]);
    	OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				TextView tvLanguage; //this will either read 'real' or 'pnemonic 1'
				//click category to show definitions
				switch (v.getId()){
					case R.id.hierarchySubTitle:
					case R.id.hierarchySwitchBtn:
						tvLanguage=(TextView)findViewById(R.id.hierarchySubTitle);
						if(tvLanguage.getText().toString().equalsIgnoreCase(getString(R.string.hPnem1T))) {
							//switch from pnem1 to REAL
							((TextView)findViewById(R.id.hierarchySubTitle)).setText(R.string.hRealT);
							for(int i=0;i!=heirarchyTran.length;i++){
								((TextView)findViewById(heirarchyCat[i])).setText(rl[i]);
								((TextView)findViewById(heirarchyTran[i])).setText(R.string.hDownTransition);
							}
							((TextView)findViewById(heirarchyCat[7])).setText(rl[7]);
							tvLanguage=(TextView)findViewById(R.id.hierarchySwitchBtn);
							tvLanguage.setText(R.string.hBtnPnem1);
						} else {
							//switch from REAL to pnem1
							((TextView)findViewById(R.id.hierarchySubTitle)).setText(R.string.hPnem1T);
							for(int i=0;i!=heirarchyTran.length;i++){
								((TextView)findViewById(heirarchyCat[i])).setText(p1[i]);
								((TextView)findViewById(heirarchyTran[i])).setText(R.string.space);
							}
							((TextView)findViewById(heirarchyCat[7])).setText(p1[7]);
							tvLanguage=(TextView)findViewById(R.id.hierarchySwitchBtn);
							tvLanguage.setText(R.string.hBtnReal);
						}
					break;
					case R.id.hierarchyBackToMain: {
						showMainMenu(false);
					}
					break;
					case R.id.hierarchyCat1: {
						// Categories 3 and 8 are marked international only ('I'); the others apply
						// to both rule sets ('B').
						showDefinition(rl[0],'B',getString(R.string.hSource),defs[0]);
					}
					break;
					case R.id.hierarchyCat2: {
						showDefinition(rl[1],'B',getString(R.string.hSource),defs[1]);}
					break;
					case R.id.hierarchyCat3: {
						showDefinition(rl[2],'I',getString(R.string.hSource),defs[2]);
					}
					break;
					case R.id.hierarchyCat4: {
						showDefinition(rl[3],'B',getString(R.string.hSource),defs[3]);
					}
					break;
					case R.id.hierarchyCat5: {
						showDefinition(rl[4],'B',getString(R.string.hSource),defs[4]);
					}
					break;
					case R.id.hierarchyCat6: {
						showDefinition(rl[5],'B',getString(R.string.hSource),defs[5]);
					}
					break;
					case R.id.hierarchyCat7: {
						showDefinition(rl[6],'B',getString(R.string.hSource),defs[6]);
					}
					break;
					case R.id.hierarchyCat8: {
						showDefinition(rl[7],'I',getString(R.string.hSource),defs[7]);
					}
				}
			}
    	};
		for(int i=0;i!=heirarchyCat.length;i++){
			findViewById(heirarchyCat[i]).setOnClickListener(listener);
		}
		findViewById(R.id.hierarchyBackToMain).setOnClickListener(listener);
		findViewById(R.id.hierarchySwitchBtn).setOnClickListener(listener);
		findViewById(R.id.hierarchySubTitle).setOnClickListener(listener);
		findViewById(R.id.hierarchyBackToMain).setOnClickListener(listener);
    }
    
    /**
     * Shows a term with its region label ('B' both, 'I' international only, 'U' inland only,
     * anything else blank) and source. showScreen has just moved the caller into previousScreen,
     * so the back label and target point to the hierarchy, the glossary or the main menu.
     */
    private void showDefinition(String term, char region, String source, String definition){
		showScreen(R.layout.definition, "Def-"+term);
		((TextView)findViewById(R.id.defTitle)).setText(term);
		((TextView)findViewById(R.id.defReg)).setText((region=='B')?R.string.both:(region=='I')?R.string.internOnly:(region=='U')?R.string.inlandOnly:R.string.space);
		((TextView)findViewById(R.id.defSource)).setText(source);
		((TextView)findViewById(R.id.defDefinition)).setText(definition);
		TextView back = (TextView)findViewById(R.id.defBack);
		back.setText((previousScreen==R.layout.heirarchy)?R.string.hBack:(previousScreen==R.layout.terms)?R.string.gBack:R.string.defaultBack);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(previousScreen==R.layout.heirarchy){
					showHierarchy();
				} else if(previousScreen==R.layout.terms){
					showGlossary();
				} else showMainMenu(false);
			}
		});
	}
    
    /**
     * Asks for a question number from 1 to the current count. A valid number sets mode 'S' and
     * shows that question; an out-of-range number redisplays the picker, and unparseable text
     * first shows the exception message.
     */
    private void showGoTo() {
    	final int limit = questionBank.refreshCount();
		showScreen(R.layout.qpick, "GoTo");
		showLayout(R.layout.qpick);
    	OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.qpGo : {
						mode='S';
						try {
							int qId=Integer.parseInt(((EditText)findViewById(R.id.etQuest)).getText().toString());
							if (qId>0 && qId<=limit) showQuestion(questionBank.getQuestion(qId));
							else showGoTo();
						} catch (Exception e) {
							showToast(e.getMessage());
							showGoTo();
						}
					}
					break;
					case R.id.qpCancel :
					default: {
						showMainMenu(false);
					}
					break;
				}
			}
    	};
    	findViewById(R.id.qpGo).setOnClickListener(listener);
    	findViewById(R.id.qpCancel).setOnClickListener(listener);
    	((TextView)findViewById(R.id.qpLimits)).setText(getResources().getString(R.string.gotoText)+" "+limit);
    	showLayout(R.layout.qpick);
    }
    
    /**
     * Applies the low-light toggle: shows the warnings and disables the answer-dialog and tip
     * options, whose dialogs are not shown in night mode, then saves at once.
     */
    private void setLowLight(boolean lowLight) {
    	findViewById(R.id.qoWarn1).setVisibility(lowLight?View.VISIBLE:View.GONE);
    	findViewById(R.id.qoWarn2).setVisibility(lowLight?View.VISIBLE:View.GONE);
    	findViewById(R.id.qoSaRight).setEnabled(!lowLight);
    	findViewById(R.id.qoSaWrong).setEnabled(!lowLight);
    	findViewById(R.id.qoTips).setEnabled(!lowLight);
		nightMode = ((ToggleButton) findViewById(R.id.qoLL)).isChecked();
		logOptionToggle("Low Light", nightMode);
    	savePreferences();
    }
    
    /**
     * Builds the options screen from the current fields. Values are set before the listeners are
     * attached, so filling the controls does not log or save anything.
     */
    private void showOptions(int lastScreen){
    	showScreen(R.layout.options1, "Options");
    	final ToggleButton tbLowLight = ((ToggleButton)findViewById(R.id.qoLL));
		final CheckBox cbDomestic = ((CheckBox)findViewById(R.id.qoLinl));
    	final CheckBox cbInternational = ((CheckBox)findViewById(R.id.qoLint));
    	final CheckBox cbSail = ((CheckBox)findViewById(R.id.qoSail));
    	final CheckBox cbWest = ((CheckBox)findViewById(R.id.qoWest));
    	final TextView tvQuestionLimit = ((TextView)findViewById(R.id.qoNumQuest));
    	final Button bMinus = ((Button)findViewById(R.id.qoNumMinus));
    	final Button bPlus = ((Button)findViewById(R.id.qoNumPlus));
		final ToggleButton tbOneChance = ((ToggleButton)findViewById(R.id.qoOneChance));
		final ToggleButton tbShowStats = ((ToggleButton)findViewById(R.id.qoShowStats));
    	final CheckBox cbAnswerRight = ((CheckBox)findViewById(R.id.qoSaRight));
    	final CheckBox cbAnswerWrong = ((CheckBox)findViewById(R.id.qoSaWrong));
		final ToggleButton tbAnalytics = ((ToggleButton)findViewById(R.id.qoAnaly));
    	final ToggleButton tbTips = ((ToggleButton)findViewById(R.id.qoTips));
    	final TextView tv1 = ((TextView) findViewById(R.id.qoWarn1));
    	final TextView tv2 = ((TextView) findViewById(R.id.qoWarn2));
    	final TextView updates = ((TextView) findViewById(R.id.qoUpdates));
    	bMinus.setEnabled(true);
    	tvQuestionLimit.setEnabled(true);
    	bPlus.setEnabled(true);
		tbOneChance.setEnabled(true);
		tbShowStats.setEnabled(true);
    	tbLowLight.setEnabled(true);
    	cbDomestic.setEnabled(true);
    	cbInternational.setEnabled(true);
    	cbSail.setEnabled(true);
    	cbWest.setEnabled(true);
    	tbTips.setEnabled(true);
    	((ImageView) findViewById(R.id.qoLogo)).setImageResource(iconRes);
    	tvQuestionLimit.setText(String.valueOf(questionLimit));
		tbOneChance.setChecked(oneChance);
		tbShowStats.setChecked(showStats);
    	cbAnswerRight.setChecked(showWhenRight);
    	cbAnswerWrong.setChecked(showWhenWrong);
    	tbLowLight.setChecked(nightMode);
		tbAnalytics.setChecked(analyticsEnabled);
    	cbDomestic.setChecked(sectionEnabled[0]);
    	cbInternational.setChecked(sectionEnabled[1]);
    	cbSail.setChecked(sectionEnabled[5]);
    	cbWest.setChecked(sectionEnabled[6]);
    	tbTips.setChecked(showTips);
    	
    	// The limit moves in steps of 5 and stops at 0, where minus is disabled: 10 goes to 5 and
    	// then 0. questionLimit takes the new value at once.
    	OnClickListener listener = new OnClickListener(){
    		@Override
    		public void onClick(View v){
    			TextView tv = ((TextView)findViewById(R.id.qoNumQuest));
    			int d = Integer.parseInt(tv.getText().toString().trim());
    			switch(v.getId()){
	    			case R.id.qoNumMinus:{
	    				if (d > 0) d -= 5;
	    				if (d < 0) d = 0;
	    				if (d == 0) v.setEnabled(false);
	    			}
	    			break;
	    			case R.id.qoNumPlus:{
	    				if (d == 0) findViewById(R.id.qoNumMinus).setEnabled(true);
	    				d += 5;
	    			}
    			}
    			tv.setText(String.valueOf(d));
    			questionLimit = d;
    		}
    	};
    	bMinus.setOnClickListener(listener);
    	bMinus.setEnabled(questionLimit != 0);
    	bPlus.setOnClickListener(listener);
    	
    	// Each toggle updates its field and logs the change. Only low light saves immediately; the
    	// other values are written by savePreferences when Back leaves the options screen.
    	OnCheckedChangeListener listener2 = new OnCheckedChangeListener(){
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
    			switch(buttonView.getId()){
					case R.id.qoTips: {
						showTips = ((ToggleButton) findViewById(R.id.qoTips)).isChecked();
						logOptionToggle( "Show Tips", showTips);
					}
					break;
					case R.id.qoAnaly: {
						setAnalyticsEnabled(((ToggleButton) findViewById(R.id.qoAnaly)).isChecked());
					}
					break;
					case R.id.qoOneChance: {
						oneChance = ((ToggleButton) findViewById(R.id.qoOneChance)).isChecked();
						logOptionToggle( "One Shot", oneChance);
					}
					break;
					case R.id.qoShowStats: {
						showStats = ((ToggleButton) findViewById(R.id.qoShowStats)).isChecked();
						logOptionToggle( "Show Stats", showStats);
					}
					break;
					case R.id.qoSaRight: {
						showWhenRight = ((CheckBox) findViewById(R.id.qoSaRight)).isChecked();
						logOptionToggle( "Show When Right", showWhenRight);
					}
					break;
					case R.id.qoSaWrong: {
						showWhenWrong = ((CheckBox) findViewById(R.id.qoSaWrong)).isChecked();
						logOptionToggle( "Show When Wrong", showWhenWrong);
						showTips = ((ToggleButton) findViewById(R.id.qoTips)).isChecked();
						logOptionToggle( "Show Tips", showTips);
					}
					break;
					case R.id.qoLinl: {
						sectionEnabled[0] = ((CheckBox) findViewById(R.id.qoLinl)).isChecked();
					}
					break;
					case R.id.qoLint: {
						sectionEnabled[1] = ((CheckBox) findViewById(R.id.qoLint)).isChecked();
					}
					break;
					case R.id.qoSail: {
						sectionEnabled[5] = ((CheckBox) findViewById(R.id.qoSail)).isChecked();
					}
					break;
					case R.id.qoWest: {
						sectionEnabled[6] = ((CheckBox) findViewById(R.id.qoWest)).isChecked();
					}
					break;
					case R.id.qoLL: {
						setLowLight(isChecked);
					}
					break;
					default: {
						savePreferences();
					}
					break;
    			}
    		}
    	};
    	tbLowLight.setOnCheckedChangeListener(listener2);
    	cbDomestic.setOnCheckedChangeListener(listener2);
    	cbInternational.setOnCheckedChangeListener(listener2);
    	cbSail.setOnCheckedChangeListener(listener2);
    	cbWest.setOnCheckedChangeListener(listener2);
		tbOneChance.setOnCheckedChangeListener(listener2);
		tbShowStats.setOnCheckedChangeListener(listener2);
    	cbAnswerRight.setOnCheckedChangeListener(listener2);
    	cbAnswerWrong.setOnCheckedChangeListener(listener2);
    	tbTips.setOnCheckedChangeListener(listener2);
		tbAnalytics.setOnCheckedChangeListener(listener2);
    	updates.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showChangelog();	
			}
    		
    	});
    	// The low-light warnings show only while the toggle is on.
    	tv1.setVisibility((tbLowLight.isChecked())?View.VISIBLE:View.GONE);
    	tv2.setVisibility((tbLowLight.isChecked())?View.VISIBLE:View.GONE);
		findViewById(R.id.lineAnalytics).setVisibility(View.VISIBLE);
    }

	/**
	 * Shows the maneuvering signal chart for inland rules when inland is true and international
	 * rules otherwise, swapping the labels and the prolonged-blast, overtaking and
	 * getting-underway rows that differ. Tapping either region label redraws the screen for the
	 * other set.
	 */
	private void showSignals(boolean inland){
		showScreen(R.layout.manusoundsignals, "Manuevering Signals");

		((TextView)findViewById(R.id.ssRegion)).setText(inland?R.string.inland:R.string.inter);
		((TextView)findViewById(R.id.ssRegionSwitch)).setText(inland?R.string.inlandSwitch:R.string.interSwitch);

		((TextView)findViewById(R.id.ssOneShort)).setText(inland?R.string.inland1S:R.string.inter1S);
		((TextView)findViewById(R.id.ssTwoShort)).setText(inland?R.string.inland2S:R.string.inter2S);

		((TextView)findViewById(R.id.agreeText)).setText(inland?R.string.sameSound:R.string.noSSrequired);
		
		findViewById(R.id.blank1).setVisibility(inland?View.GONE:View.VISIBLE);
		findViewById(R.id.prolongedBlast1).setVisibility(inland?View.GONE:View.VISIBLE);
		
		findViewById(R.id.blank2).setVisibility(inland?View.GONE:View.VISIBLE);
		findViewById(R.id.prolongedBlast2).setVisibility(inland?View.GONE:View.VISIBLE);
		
		findViewById(R.id.blank3).setVisibility(inland?View.GONE:View.VISIBLE);
		findViewById(R.id.prolongedBlast3).setVisibility(inland?View.GONE:View.VISIBLE);
		
		findViewById(R.id.blank4).setVisibility(inland?View.GONE:View.VISIBLE);
		findViewById(R.id.prolongedBlast4).setVisibility(inland?View.GONE:View.VISIBLE);
		
		findViewById(R.id.ssInternationalOvertakeAgreementSS).setVisibility(inland?View.GONE:View.VISIBLE);
		findViewById(R.id.ssOverAgreeText).setVisibility(inland?View.VISIBLE:View.GONE);
		findViewById(R.id.ssGetUnderwaySS).setVisibility(inland?View.VISIBLE:View.GONE);
		findViewById(R.id.ssUnderwayText).setVisibility((!inland)?View.VISIBLE:View.GONE);
		findViewById(R.id.ssRegion).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showSignals(!inland);
			}
		});
		findViewById(R.id.ssRegionSwitch).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showSignals(!inland);
			}
		});
		findViewById(R.id.ssBack).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showMainMenu(false);
			}
		});
	}
	
    /**
     * Opens the inland chart when the international question set (index 1) is off, and the
     * international chart otherwise.
     */
    private void toggleSoundSignals(){
		showSignals(!sectionEnabled[1]);
	}
    
    /**
     * Shows a random tip unless at night. Next opens another random tip, so the same one can come
     * up again; Disable turns showTips off in memory, and the change is stored the next time
     * savePreferences runs.
     */
    private void showTip(){
    	if (!nightMode) {
    		final String[] tips = getResources().getStringArray(R.array.tip);
    		int i = new Random().nextInt(tips.length);
    		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
                    switch(which){
                        case DialogInterface.BUTTON_POSITIVE: showTip(); 
                            break; //Next Tip             
                        case DialogInterface.BUTTON_NEUTRAL: //Do nothing
                            break;
                        case DialogInterface.BUTTON_NEGATIVE: showTips = false;
                            logOptionToggleFrom("Show Tips", showTips, "Tip Window");
                            break;    
                    }
    			}
    		};
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(tips[i]);
    		builder.setPositiveButton(R.string.tipNext, listener);
    		builder.setNeutralButton(R.string.tipClose, listener);
    		builder.setNegativeButton(R.string.tipDisable, listener);
    		builder.setIcon(iconRes);
    		builder.setTitle(R.string.tipTitle);
    		AlertDialog alert = builder.create();
    		alert.show();
    	}
    }
    
    /**
     * Dialog with the question and its options in stored order rather than the shuffled order,
     * plus the rule and explanation when the question has a rule; without one the explanation
     * views are hidden. Help opens the report form in help mode.
     */
    private void showExplanationDialog(final Question q){
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(R.layout.explain);
    	dialog.setTitle(R.string.expTitle);
    	
    	TextView tvRules,tvExp,tvQuest,tvAnsA,tvAnsB,tvAnsC,tvAnsD,tvGotIt,tvHelp;
    	tvRules=(TextView)dialog.findViewById(R.id.expRules);
    	tvExp=(TextView)dialog.findViewById(R.id.expExplain);
    	tvQuest=(TextView)dialog.findViewById(R.id.expQuest);
    	tvAnsA=(TextView)dialog.findViewById(R.id.expAnsA);
    	tvAnsB=(TextView)dialog.findViewById(R.id.expAnsB);
    	tvAnsC=(TextView)dialog.findViewById(R.id.expAnsC);
    	tvAnsD=(TextView)dialog.findViewById(R.id.expAnsD);
    	tvGotIt=(TextView)dialog.findViewById(R.id.expGotIt);
    	tvHelp=(TextView)dialog.findViewById(R.id.expHelp);
    	
    	tvQuest.setText(q.getQuestionHeading());
    	tvAnsA.setText("(A) "+q.optionA);
    	tvAnsB.setText("(B) "+q.optionB);
    	tvAnsC.setText("(C) "+q.optionC);
    	tvAnsD.setText("(D) "+q.optionD);
    	
    	if (q.hasRule()){
    		tvRules.setText(q.rule);
    		tvExp.setText(q.hasExplanation()?q.explanation:getString(R.string.expExpNotYet));
    	}
    	else {
    		tvRules.setText(R.string.expRulesNotYet);
    		dialog.findViewById(R.id.expAppRules).setVisibility(View.GONE);
    		dialog.findViewById(R.id.expSpace1).setVisibility(View.GONE);
    		dialog.findViewById(R.id.expExplain).setVisibility(View.GONE);
    	}
    	
    	tvGotIt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
    	});
		tvHelp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showReport(q, true);
				dialog.dismiss();
			}
		});
    	
    	dialog.show();
    }
    
    /**
     * Shown after an answer unless night mode is on. Next only closes the dialog, because
     * checkAnswer has already moved on. Stop records a running game's score and ends the
     * session. The neutral button explains when the question has a rule and otherwise opens a
     * help request.
     */
    private void showAnswerDialog(final Question q,final char input,View view, final boolean correct){
    	if (!nightMode){
	    	DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener(){
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            break;
                        case DialogInterface.BUTTON_NEGATIVE: if (mode=='G' && currentScreen==R.layout.flashcard) stampCurrentTime();
                            showResults("Done"); showMainMenu(false);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL: if(q.hasRule())showExplanationDialog(q);
                        else showReport(q, true);
                    }
	    			return;
	    		}
	    	};
	    	// Your pick is listed only for a wrong answer; the correct option text follows in both
	    	// cases.
	    	StringBuilder responseText = new StringBuilder("Question: ").append(q.describe(false, false));
	    	if(!correct) responseText.append("\n\nYour Answer:  ").append(q.getOptionText(input));
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    			.setTitle(correct?"Correct!":"Incorrect")
	    			.setIcon(iconRes)
	    			.setMessage(responseText.append(correct?"\n\nAnswer:  ":"\n\nCorrect Answer:  ").append(q.getCorrectOptionText()).toString())
	    			.setPositiveButton(R.string.ansNext, listener)
	    			.setNegativeButton(R.string.ansStop, listener)
					.setNeutralButton(q.hasRule()?R.string.ansExplain:R.string.ansReqExp, listener);
    		AlertDialog alert =  builder.create();
    		alert.show();
    	}
    }
}
