/*
 * Walks the study screens reached from the menu. These are the glossary and its definition page,
 * the hierarchy list and its memory-aid view, the two sound-signal pages, and the diagram gallery.
 * The helpers read strings, visibility and the drawable resource behind an ImageView.
 * assertDefinition checks the definition screen that both the glossary and the hierarchy open.
 * Back from a definition returns to whichever list opened it.
 */
package com.lanvirel.rorp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;

public class StudyTest extends AppTest {
	
	String string(int id) {
		return activity.getString(id);
	}
	
	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}
	
	int image(int id) {
		// getCreatedFromResId gives the drawable resource the image was loaded from, so images can
		// be compared by resource id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	
	void openTerm(int position) {
		((ListView) activity.findViewById(R.id.termsList)).performItemClick(null, position, 0);
		idle();
	}
	
	void assertDefinition(String term, int region, String source, String text) {
		assertEquals(R.layout.definition, activity.currentScreen);
		assertEquals(term, text(R.id.defTitle));
		assertEquals(string(region), text(R.id.defReg));
		assertEquals(source, text(R.id.defSource));
		assertEquals(text, text(R.id.defDefinition));
	}
	
	@Test
	public void glossaryOpensEachTermsDecodedDefinitionAndComesBack() {
		start();
		click(R.id.mainBtnTerms);
		String[] terms = activity.getResources().getStringArray(R.array.term), definitions = activity.getResources().getStringArray(R.array.definition);
		assertEquals(terms.length, definitions.length);
		assertEquals(terms.length, ((ListView) activity.findViewById(R.id.termsList)).getAdapter().getCount());
		openTerm(7);
		// The shown body is the array entry without its first three characters. Entry 7 is
		// expected to show internOnly as its region and "Rule 3" as its source.
		assertDefinition(terms[7], R.string.internOnly, "Rule 3", definitions[7].substring(3));
		// Opened from the glossary, the back button reads gBack; from the hierarchy it reads
		// hBack.
		assertEquals(string(R.string.gBack), text(R.id.defBack));
		click(R.id.defBack);
		openTerm(12);
		assertDefinition(terms[12], R.string.inlandOnly, "Rule 3", definitions[12].substring(3));
		activity.onBackPressed();
		openTerm(13);
		assertDefinition(terms[13], R.string.both, "Rule 32", definitions[13].substring(3));
		activity.onBackPressed();
		openTerm(16);
		assertDefinition(terms[16], R.string.both, "Annex II", definitions[16].substring(3));
		activity.onBackPressed();
		assertEquals(R.layout.terms, activity.currentScreen);
		
		// With nightMode set before the list is rebuilt, each row comes from the layout whose root
		// id is diTermL.
		activity.nightMode = true;
		click(R.id.termsBack);
		click(R.id.mainBtnTerms);
		ListView list = activity.findViewById(R.id.termsList);
		assertEquals(R.id.diTermL, list.getAdapter().getView(0, null, list).getId());
	}
	
	@Test
	public void hierarchyFlipsToTheMemoryAidAndOpensDefinitions() {
		start();
		click(R.id.mainBtnHier);
		String[] real = activity.getResources().getStringArray(R.array.hReal), aid = activity.getResources().getStringArray(R.array.hPnem1), definitions = activity.getResources().getStringArray(R.array.hDef);
		// The eight category views show the real names, and each transition view shows
		// hDownTransition.
		for (int i = 0; i < 8; i++) assertEquals(real[i], text(activity.heirarchyCat[i]));
		for (int id : activity.heirarchyTran) assertEquals(string(R.string.hDownTransition), text(id));
		click(R.id.hierarchySwitchBtn);
		assertEquals(string(R.string.hPnem1T), text(R.id.hierarchySubTitle));
		assertEquals(string(R.string.hBtnReal), text(R.id.hierarchySwitchBtn));
		for (int i = 0; i < 8; i++) assertEquals(aid[i], text(activity.heirarchyCat[i]));
		// In the memory-aid view the categories show hPnem1 and the transitions are blanked to a
		// single space.
		for (int id : activity.heirarchyTran) assertEquals(" ", text(id));
		// Tapping the subtitle flips back to the real names.
		click(R.id.hierarchySubTitle);
		assertEquals(real[7], text(R.id.hierarchyCat8));
		click(R.id.hierarchyCat3);
		// hierarchyCat3 opens entry 2, since the arrays are zero-based.
		assertDefinition(real[2], R.string.internOnly, "Rule 18", definitions[2]);
		assertEquals(string(R.string.hBack), text(R.id.defBack));
		click(R.id.defBack);
		click(R.id.hierarchyCat5);
		assertDefinition(real[4], R.string.both, "Rule 18", definitions[4]);
		activity.onBackPressed();
		assertEquals(R.layout.heirarchy, activity.currentScreen);
		click(R.id.hierarchyBackToMain);
		assertEquals(R.layout.main, activity.currentScreen);
	}
	
	@Test
	public void maneuveringSignalsShowTheEnabledRuleSetAndSwitch() {
		start();
		click(R.id.mainBtnMWss);
		assertEquals(string(R.string.inter), text(R.id.ssRegion));
		assertEquals(string(R.string.inter1S), text(R.id.ssOneShort));
		assertEquals(string(R.string.noSSrequired), text(R.id.agreeText));
		assertEquals(View.VISIBLE, visibility(R.id.prolongedBlast1) & visibility(R.id.ssInternationalOvertakeAgreementSS) & visibility(R.id.ssUnderwayText));
		// VISIBLE is 0, INVISIBLE is 4 and GONE is 8, so an AND of visibilities equals GONE only
		// when every view is GONE.
		assertEquals(View.GONE, visibility(R.id.ssOverAgreeText) & visibility(R.id.ssGetUnderwaySS));
		// The switch shows the inland set: its own two-short text, sameSound for agreement, and
		// the overtaking-agreement and get-underway views.
		click(R.id.ssRegionSwitch);
		assertEquals(string(R.string.inland), text(R.id.ssRegion));
		assertEquals(string(R.string.inland2S), text(R.id.ssTwoShort));
		assertEquals(string(R.string.sameSound), text(R.id.agreeText));
		assertEquals(View.GONE, visibility(R.id.prolongedBlast4) & visibility(R.id.blank4) & visibility(R.id.ssInternationalOvertakeAgreementSS) & visibility(R.id.ssUnderwayText));
		assertEquals(View.VISIBLE, visibility(R.id.ssOverAgreeText) & visibility(R.id.ssGetUnderwaySS));
		// Tapping the region label also switches, here back to international.
		click(R.id.ssRegion);
		assertEquals(string(R.string.inter), text(R.id.ssRegion));
		click(R.id.ssBack);
		// With sectionEnabled[1] false, the page opens on the inland set.
		activity.sectionEnabled[1] = false;
		click(R.id.mainBtnMWss);
		assertEquals(string(R.string.inland), text(R.id.ssRegion));
	}
	
	@Test
	public void restrictedVisibilitySignalsPageShowsAndGoesBack() {
		start();
		click(R.id.mainBtnRVss);
		assertEquals(R.layout.rvsoundsignals, activity.currentScreen);
		assertEquals(R.drawable.blast_long, image(R.id.rvProlonged1));
		assertEquals(R.drawable.blast_short, image(R.id.rvShort1));
		click(R.id.rvBack);
		assertEquals(R.layout.main, activity.currentScreen);
	}
	
	void assertPicture(int index) {
		// The strip shows five images centred on the index, wrapping modulo n. Adding n keeps the
		// sum non-negative, so at index 0 the left-most view shows entry n-2.
		int n = RulesOfTheRoadActivity.diagramEntries.length;
		assertEquals(index, activity.pictureIndex);
		assertEquals(string(RulesOfTheRoadActivity.diagramEntries[index][1]), text(R.id.tvPic));
		int[] views = {R.id.ivPicM2, R.id.ivPicM1, R.id.ivPic, R.id.ivPicP1, R.id.ivPicP2};
		for (int i = 0; i < 5; i++) assertEquals(RulesOfTheRoadActivity.diagramEntries[(index + n + i - 2) % n][0], image(views[i]));
	}
	
	@Test
	public void galleryStepsThroughTheDiagramsAndWraps() {
		start();
		click(R.id.mainPicGal);
		assertPicture(0);
		// Index 0's left neighbour is the last entry. Clicking it lands on 27, so this gallery has
		// 28 entries.
		assertEquals(R.drawable.d83, image(R.id.ivPicM1));
		click(R.id.ivPicM1);
		assertPicture(27);
		// From 27, the image two to the right wraps to (27+2)%28 = 1.
		click(R.id.ivPicP2);
		assertPicture(1);
		// The two forward text arrows together move from 1 to 3. After the image at -2 returns to
		// 1, the two back arrows wrap to 27.
		click(R.id.tvPicN);
		click(R.id.tvPicN2);
		assertPicture(3);
		click(R.id.ivPicM2);
		click(R.id.tvPicP);
		click(R.id.tvPicP2);
		assertPicture(27);
		click(R.id.ivPicP1);
		assertPicture(0);
		SeekBar bar = activity.findViewById(R.id.sbSelect);
		// The seek bar sets the index directly; entry 18 carries the d64b caption.
		bar.setProgress(18);
		assertPicture(18);
		assertEquals(string(R.string.d64b), text(R.id.tvPic));
		// Setting the bar to its maximum wraps to index 0.
		bar.setProgress(bar.getMax());
		assertPicture(0);
		click(R.id.tvPicBack);
		assertEquals(R.layout.main, activity.currentScreen);
	}
}
