/*
 * Holds one multiple-choice question: four options, a letter answer, an optional picture name,
 * flags for the rule sets it applies to, and optional rule and explanation text. parse builds one
 * from a '~'-separated line. getQuestionText and describe build display strings, adding a scope
 * prefix unless the clean form is asked for.
 */
package com.lanvirel.rorp;

@SuppressWarnings("SameParameterValue")
public class Question {
	public String number;
	/**
	 * Held without any scope prefix; getQuestionHeading adds one when read, and toContentValues
	 * stores this clean form.
	 */
	private String questionText;
	public String optionA, optionB, optionC, optionD;
	/**
	 * Expected to be 'A' to 'D' in upper case; getOptionText returns an empty string for any other
	 * char.
	 */
	public char answer;
	public String picture;
	public boolean inland, international, annex, dredge, greatLakes, sailing, westernRivers;
	public String rule, explanation;
	
	/**
	 * Every '*' in the question and the four options becomes a degree sign, so a literal asterisk
	 * cannot survive there; number, picture, rule and explanation are kept as given. A null
	 * question or option text throws NullPointerException.
	 */
	public Question(String number, String questionText, String optionA, String optionB, String optionC, String optionD, char answer, String picture, boolean inland, boolean international, boolean annex, boolean dredge,
	                boolean greatLakes, boolean sailing, boolean westernRivers, String rule, String explanation) {
		this.number = number;
		
		// restore degree symbols that are stored as '*'
		this.questionText = questionText.replace('*', '\u00B0');
		this.optionA = optionA.replace('*', '\u00B0');
		this.optionB = optionB.replace('*', '\u00B0');
		this.optionC = optionC.replace('*', '\u00B0');
		this.optionD = optionD.replace('*', '\u00B0');
		
		this.answer = answer;
		this.picture = picture;
		this.inland = inland;
		this.international = international;
		this.annex = annex;
		this.dredge = dredge;
		this.greatLakes = greatLakes;
		this.sailing = sailing;
		this.westernRivers = westernRivers;
		
		this.rule = rule;
		this.explanation = explanation;
	}
	
	/**
	 * Token layout after splitting on '~' and trimming: 0 number, 1 answer (first char only), 2
	 * inland, 3 international, 4 question, 5 to 8 options A to D, 9 to 13 annex, dredge, Great
	 * Lakes, sailing and Western Rivers, then optional 14 picture, 15 rule and 16 explanation. A
	 * flag is true only when its token is "1". split drops trailing empty strings, so a line
	 * ending in empty fields yields fewer tokens. Any count outside 14 to 17 returns null, and an
	 * empty answer token throws.
	 */
	public static Question parse(String line) {
		String[] tokens = line.trim().split("~");
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokens[i].trim();
		}
		switch (tokens.length) {
			case 14:
				return new Question(tokens[0], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[1].charAt(0), "", tokens[2].equalsIgnoreCase("1"), tokens[3].equalsIgnoreCase("1"),
				                    tokens[9].equalsIgnoreCase("1"), tokens[10].equalsIgnoreCase("1"), tokens[11].equalsIgnoreCase("1"), tokens[12].equalsIgnoreCase("1"), tokens[13].equalsIgnoreCase("1"), "",
				                    "");
			case 15:
				return new Question(tokens[0], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[1].charAt(0), tokens[14], tokens[2].equalsIgnoreCase("1"), tokens[3].equalsIgnoreCase("1"),
				                    tokens[9].equalsIgnoreCase("1"), tokens[10].equalsIgnoreCase("1"), tokens[11].equalsIgnoreCase("1"), tokens[12].equalsIgnoreCase("1"), tokens[13].equalsIgnoreCase("1"), "",
				                    "");
			case 16:
				return new Question(tokens[0], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[1].charAt(0), tokens[14], tokens[2].equalsIgnoreCase("1"), tokens[3].equalsIgnoreCase("1"),
				                    tokens[9].equalsIgnoreCase("1"), tokens[10].equalsIgnoreCase("1"), tokens[11].equalsIgnoreCase("1"), tokens[12].equalsIgnoreCase("1"), tokens[13].equalsIgnoreCase("1"),
				                    tokens[15], "");
			case 17:
				return new Question(tokens[0], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[1].charAt(0), tokens[14], tokens[2].equalsIgnoreCase("1"), tokens[3].equalsIgnoreCase("1"),
				                    tokens[9].equalsIgnoreCase("1"), tokens[10].equalsIgnoreCase("1"), tokens[11].equalsIgnoreCase("1"), tokens[12].equalsIgnoreCase("1"), tokens[13].equalsIgnoreCase("1"),
				                    tokens[15], tokens[16]);
			default:
				return null;
		}
	}
	
	public final String getCorrectOptionText() {
		return getOptionText(answer);
	}
	
	public final String getOptionText(char option) {
		switch (option) {
			case 'A':
				return optionA;
			case 'B':
				return optionB;
			case 'C':
				return optionC;
			case 'D':
				return optionD;
			default:
				return "";
		}
	}
	
	public final String getQuestionText(boolean clean) {
		if (!clean) {
			// With neither flag set, the text comes back unprefixed even when clean is false.
			if (inland && international) {
				return "BOTH INTERNATIONAL & INLAND - " + questionText;
			}
			else if (inland) {
				return "INLAND ONLY - " + questionText;
			}
			else if (international) {
				return "INTERNATIONAL ONLY - " + questionText;
			}
		}
		return questionText;
	}
	
	public final String describe(boolean showOptions, boolean showDetails) {
		StringBuilder sb = new StringBuilder();
		sb.append(number).append("\n");
		sb.append(getQuestionHeading()).append("\n");
		if (showOptions) {
			sb.append("(A) ").append(optionA).append("\n");
			sb.append("(B) ").append(optionB).append("\n");
			sb.append("(C) ").append(optionC).append("\n");
			sb.append("(D) ").append(optionD).append("\n");
		}
		// An empty picture name shows as None.
		sb.append("Pic(s): ").append(picture.equals("") ? "None" : picture).append("\n");
		// Each set flag adds its label and a space, so inland plus sailing gives "Cats: Inland
		// Sailing "; no newline follows unless showDetails is true.
		sb.append("Cats: ").append(inland ? "Inland " : "").append(international ? "International " : "").append(annex ? "Annex " : "").append(dredge ? "Dredge Pipeline " : "").append(greatLakes ? "Great Lakes " : "")
				.append(sailing ? "Sailing " : "").append(westernRivers ? "Western Rivers " : "");
		
		if (showDetails) {
			sb.append("\n");
			if (hasRule())
				sb.append("Rules: ").append(rule).append("\n");
			if (hasExplanation())
				sb.append("Explanation:").append(explanation);
		}
		return sb.toString();
	}
	
	public final String getQuestionHeading() {
		return getQuestionText(false);
	}
	
	public final boolean hasExplanation() {
		// Null and empty both count as absent; questions parsed from fewer than 17 tokens get an
		// empty string here.
		return explanation != null && !explanation.equalsIgnoreCase("");
	}
	
	public final boolean hasRule() {
		return rule != null && !rule.equalsIgnoreCase("");
	}
	
	public final String toFullString() {
		return describe(true, true);
	}
	
}
