/*
 * Scores a password from 0 to 100 and publishes the result through static fields, so callers run
 * checkPasswordMeter and then read nScore, StrengthIndex, complexity, complexityImage,
 * complexityBgColor and pwdSuggestion. The score starts at four points per character and gains
 * points for each character class and for digits or symbols inside the password. It then loses
 * points for letter-only or digit-only input, repeated characters, runs of the same class and
 * three-character sequences. The result is clamped to 0..100 and mapped to a band that picks the
 * label, image name and colour. The fields are static, so each call overwrites the previous result
 * for every reader.
 */
package com.jalrator.msecure.util;

import android.content.Context;

import com.jalrator.msecure.R;

public class PasswordMeter {

	/**
	 * Final score of the last non-null check, clamped to 0..100; a null password leaves the
	 * previous value in place.
	 */
	public static int nScore = 0;

	public static String complexity;

	/**
	 * Band from 0 to 5 derived from nScore: 0 only for a score of 0, then one band per 20 points.
	 */
	public static int StrengthIndex;

	/**
	 * Localized hint naming the missing character kinds, or empty when nothing is missing.
	 */
	public static String pwdSuggestion;

	/**
	 * Image key and hex colour for the band; band 0 yields "none" and an empty colour.
	 */
	public static String complexityImage;
	public static String complexityBgColor;

	
	/**
	 * context is only used to look up the suggestion strings; when txt_pass is null, complexity is
	 * the only field updated.
	 */
	public static void checkPasswordMeter(Context context, String txt_pass) {

			// Counters start at zero; the nMult values are the per-item weights applied in the
			// bonus and deduction steps below.
			int nAlphaUC = 0, nAlphaLC = 0, nNumber = 0,
					nSymbol = 0, nMidChar = 0, nRepChar = 0, nRepInc = 0, nConsecAlphaUC = 0, nConsecAlphaLC = 0, nConsecNumber = 0, nConsecSymbol = 0, nConsecCharType = 0, nSeqAlpha = 0, nSeqNumber = 0, nSeqSymbol = 0, nSeqChar = 0, nReqChar = 0, nMultMidChar = 2, nMultConsecAlphaUC = 2, nMultConsecAlphaLC = 2, nMultConsecNumber = 2, nMultSeqAlpha = 3, nMultSeqNumber = 3, nMultSeqSymbol = 3, nMultLength = 4, nMultNumber = 4, nMultSymbol = 6, nTmpAlphaUC = 0, nTmpAlphaLC = 0, nTmpNumber = 0, nTmpSymbol = 0;

			String sAlphas = "abcdefghijklmnopqrstuvwxyz";
			String sNumerics = "01234567890";
			String sSymbols = ")!@#$%^&*()";
			int nMinPwdLen = 8;

			complexity = "Very Week";

			if (txt_pass != null) {
				// PASSWORD LENGTH
				nScore = txt_pass.length() * nMultLength;

				int nLength = txt_pass.length();

				String PasswordStr = txt_pass.toString();
				String TempPasswordStr = PasswordStr;
				String[] PasswordCharArray;
				int len = 0;
				int add = 0;

				// Count the non-space characters of the password
				for (int k = 0; k < nLength; k++) {
					// Each pass peels off the first character; once one character remains the
					// string is left as is, and because the loop runs exactly nLength times every
					// character is still visited once.
					String TempChar = TempPasswordStr.substring(0, 1);
					if (TempPasswordStr.length() > 1)
						TempPasswordStr = TempPasswordStr.substring(1);
					// Only the plain space character is skipped; tabs and other whitespace still
					// count.
					if (!TempChar.equals("") && !TempChar.equals(" "))
						len++;
				}

				// The array is sized by the first pass, so the second pass, which applies the same
				// test, fills every slot.
				PasswordCharArray = new String[len];

				for (int k = 0; k < nLength; k++) {
					String TempChar = PasswordStr.substring(0, 1);
					if (PasswordStr.length() > 1)
						PasswordStr = PasswordStr.substring(1);
					if (!TempChar.equals("") && !TempChar.equals(" ")) {
						PasswordCharArray[add] = TempChar;
						add++;
					}
				}
				
				String NewPasswordStr = "";
				// From here on nLength is the count of non-space characters, e.g. "a b" gives 2.
				nLength = PasswordCharArray.length;
				for(String str : PasswordCharArray) {
					NewPasswordStr = NewPasswordStr +","+str;
				}
				if (NewPasswordStr.startsWith(","))
					NewPasswordStr = NewPasswordStr.substring(1, NewPasswordStr.length());

				// loop through password to check for Symbol, Numeric, Lowercase
				// and Uppercase pattern matches
				int arrPwdLen = PasswordCharArray.length;
				for (int a = 0; a < arrPwdLen; a++) {
					// Each character falls into at most one class; an underscore matches none of
					// the four patterns, so it is counted in no class.
					if (PasswordCharArray[a].matches("^[A-Z]$")) {
						// The letter and digit trackers are only compared once an earlier match of the
						// same type has set them.
						if (nAlphaUC > 0 && (nTmpAlphaUC + 1) == a) {
							// A letter directly after another of the same case counts as one
							// consecutive pair, e.g. "ab" gives one.
							nConsecAlphaUC++;
							nConsecCharType++;
						}
						nTmpAlphaUC = a;
						nAlphaUC++;
					} else if (PasswordCharArray[a].matches("^[a-z]$")) {
						if (nAlphaLC > 0 && (nTmpAlphaLC + 1) == a) {
							nConsecAlphaLC++;
							nConsecCharType++;
						}
						nTmpAlphaLC = a;
						nAlphaLC++;
					} else if (PasswordCharArray[a].matches("^[0-9]$")) {
						// Digits and symbols earn a mid-character point only when they are neither
						// first nor last.
						if (a > 0 && (a < (arrPwdLen - 1)))
							nMidChar++;
						if (nNumber > 0 && (nTmpNumber + 1) == a) {
							nConsecNumber++;
							nConsecCharType++;
						}
						nTmpNumber = a;
						nNumber++;
					} else if (PasswordCharArray[a].matches("^[^a-zA-Z0-9_]$")) {
						if (a > 0 && (a < (arrPwdLen - 1)))
							nMidChar++;
						if (nTmpSymbol > 0 && (nTmpSymbol + 1) == a) {
							nConsecSymbol++;
							nConsecCharType++;
						}
						nTmpSymbol = a;
						nSymbol++;
					}
					// Internal loop through password to check for repeat
					// characters
					Boolean bCharExists = false;
					// Every other position holding the same character adds the length divided by
					// their distance, truncated before the absolute value, e.g. in "aa" each a
					// adds 2/1.
					for (int b = 0; b < arrPwdLen; b++) {
						if (PasswordCharArray[a].equals(PasswordCharArray[b]) && a != b) { // repeat
																	// char
																	// exists
							bCharExists = true;
							// Calculate increment deduction based on proximity
							// to identical characters
							// Deduction is incremented each time a new match is
							// discovered
							// Deduction amount is based on total password length
							// divided by the
							// difference of distance between currently selected
							// match
							nRepInc += Math.abs(arrPwdLen / (b - a));
						}
					}
					// The running deduction is divided by the count of characters not yet marked
					// repeated; for "aa" the first a leaves ceil(2/1)=2, the second adds 2 more
					// and, with no unique characters left, keeps 4.
					if (bCharExists) {
						nRepChar++;
						int nUnqChar = arrPwdLen - nRepChar;
						// The zero check covers the case where every character repeats.
						if (nUnqChar != 0)
							nRepInc = (int) Math.ceil((double) nRepInc
									/ nUnqChar);
						else
							nRepInc = (int) Math.ceil((double) nRepInc);
					}
				}

				// sequence computation of password
				int s;
				// Slides a three-letter window from abc to xyz and searches the lowercased
				// original text, spaces included, for it or its reverse; each window counts once
				// however often it occurs, so "abcd" gives two hits.
				for (s = 0; s <= 23; s++) { // loop
																	// through
																	// alphas
					String sFwd = sAlphas.substring(s, s + 3);
					// reversed alpha sequence
					char[] newsFwd=sFwd.toCharArray();
					String sRev = "";
					for(int i=newsFwd.length-1;i>-1;i--)
					{
						sRev=sRev+newsFwd[i];
					}
					
					if (txt_pass.toString().toLowerCase()
							.indexOf(sFwd.toString()) != -1
							|| txt_pass.toString().toLowerCase()
									.indexOf(sRev) != -1) { // check
																			// for
																			// sequential
																			// alpha
																			// string
																			// patterns
																			// (fwd
																			// and
																			// rev)
						nSeqAlpha++;
						nSeqChar++;
					}
				}
				// loop through numerics
				for (s = 0; s < 8; s++) {
					String sFwd = sNumerics.substring(s,s + 3);
					// reversed numeric sequence
					char[] newsFwd=sFwd.toCharArray();
					String sRev = "";
					for(int i=newsFwd.length-1;i>-1;i--)
					{
						sRev=sRev+newsFwd[i];
					}
					if (txt_pass.toString().toLowerCase()
							.indexOf(sFwd.toString()) != -1
							|| txt_pass.toString().toLowerCase()
									.indexOf(sRev) != -1) { // check for
																			// sequential
																			// numeric
																			// string
																			// patterns
																			// (fwd
																			// and
																			// rev)
						nSeqNumber++;
						nSeqChar++;
					}
				}
				// Same check over the symbol string, again eight windows.
				for (s = 0; s < 8; s++) {
					String sFwd = sSymbols.substring(s,s + 3);
					// reversed symbol sequence
					char[] newsFwd=sFwd.toCharArray();
					String sRev = "";
					for(int i=newsFwd.length-1;i>-1;i--)
					{
						sRev=sRev+newsFwd[i];
					}
					if (txt_pass.toString().toLowerCase()
							.indexOf(sFwd.toString()) != -1
							|| txt_pass.toString().toLowerCase()
									.indexOf(sRev) != -1) { // check for
																			// sequential
																			// symbol
																			// string
																			// patterns
																			// (fwd
																			// and
																			// rev)
						nSeqSymbol++;
						nSeqChar++;
					}
				}

				// Each missing item appends its text and ", "; trim drops the final space, the
				// next step drops the final comma, and the prefix is added only when something was
				// appended.
				pwdSuggestion = "";

				// This test uses the raw length, so spaces count toward the eight.
				if (txt_pass.length() < 8)
					pwdSuggestion += context.getString(R.string.MoreCharacters)+", ";

				if (nAlphaUC == 0)
					pwdSuggestion += context.getString(R.string.CapitalLetters)+", ";

				if (nAlphaLC == 0)
					pwdSuggestion += context.getString(R.string.LowerCaseLetters)+", ";

				if (nNumber == 0)
					pwdSuggestion += context.getString(R.string.Numbers)+", ";

				if (nSymbol == 0)
					pwdSuggestion += context.getString(R.string.SpecialCharacters)+", ";
				
					pwdSuggestion = pwdSuggestion.trim();
				if (pwdSuggestion.endsWith(","))
					pwdSuggestion = pwdSuggestion.substring(0, pwdSuggestion
							.length() - 1);
				if (!pwdSuggestion.equals(""))
					pwdSuggestion = context.getString(R.string.PleaseAdd)+" " + pwdSuggestion;

				
				// --------Point Allocation---------

				// ALPHA UPPERCASE
				if (nAlphaUC > 0 && nAlphaUC <= nLength) {
					// The case bonuses give two points for each character not of that case, e.g.
					// one capital in five characters adds 8.
					nScore = nScore + ((nLength - nAlphaUC) * 2);
					String temp= "+ " + ((nLength - nAlphaUC) * 2);
				}

				// ALPHA LOWERCASE
				if (nAlphaLC > 0 && nAlphaLC < nLength) {
					nScore = nScore + ((nLength - nAlphaLC) * 2);
					String temp= "+ " + ((nLength - nAlphaLC) * 2);
				}

				// NUMBERS
				if (nNumber > 0 && nNumber < nLength) {
					nScore += (nNumber * nMultNumber);					
					String temp= "+ " + (nNumber * nMultNumber);
				}

				// SYMBOLS
				if (nSymbol > 0) {
					nScore += (nSymbol * nMultSymbol);
					String temp= "+ " + (nSymbol * nMultSymbol);
				}

				// MID-CHARACTERS
				if (nMidChar > 0) {
					nScore += (nMidChar * nMultMidChar);					
					String temp= "+ " + (nMidChar * nMultMidChar);
				}

				// -------Point Deductions-------

				// LETTERS ONLY
				if ((nAlphaLC > 0 || nAlphaUC > 0) && nSymbol == 0
						&& nNumber == 0) {
					// A password of only letters, or below only digits, loses one point per
					// non-space character.
					nScore -= nLength;
					String temp= "- " + nLength;
				}

				// NUMBERS ONLY
				if (nAlphaLC == 0 && nAlphaUC == 0 && nSymbol == 0
						&& nNumber > 0) {
					nScore -= nLength;
					String temp= "- " + nLength;
				}

				// REPEAT CHARACTERS
				if (nRepChar > 0) {
					// Subtracts the accumulated repeat value from the loop above, not a
					// per-character count.
					nScore -= nRepInc;					
					String temp= "- " + nRepInc;
				}

				// CONSECUTIVE UPPERCASE
				if (nConsecAlphaUC > 0) {
					// Each consecutive same-class pair costs 2 points, and each sequence window
					// below costs 3.
					nScore -= (nConsecAlphaUC * nMultConsecAlphaUC);
					String temp= "- " + (nConsecAlphaUC * nMultConsecAlphaUC);
				}

				// CONSECUTIVE LOWERCASE
				if (nConsecAlphaLC > 0) {
					nScore -= (nConsecAlphaLC * nMultConsecAlphaLC);
					String temp= "- " + (nConsecAlphaLC * nMultConsecAlphaLC);
				}

				// CONSECUTIVE NUMBERS
				if (nConsecNumber > 0) {
					nScore -= (nConsecNumber * nMultConsecNumber);
					String temp= "- " + (nConsecNumber * nMultConsecNumber);
				}

				// SEQUENTIAL ALPHA
				if (nSeqAlpha > 0) {
					nScore -= (nSeqAlpha * nMultSeqAlpha);
					String temp= "- " + (nSeqAlpha * nMultSeqAlpha);
				}

				// SEQUENTIAL NUMBERS
				if (nSeqNumber > 0) {
					nScore -= (nSeqNumber * nMultSeqNumber);
					String temp= "- " + (nSeqNumber * nMultSeqNumber);
				}

				// SEQUENTIAL SYMBOLS
				if (nSeqSymbol > 0) {
					nScore -= (nSeqSymbol * nMultSeqSymbol);
					String temp= "- " + (nSeqSymbol * nMultSeqSymbol);
				}

				// A requirement is met when the length reaches nMinPwdLen or a class has at least
				// one character; both branches below count alike, so the test is value >= minVal +
				// 1.
				int[] arrChars = { nLength, nAlphaUC, nAlphaLC, nNumber, nSymbol };

				String[] arrCharsIds = { "nLength", "nAlphaUC", "nAlphaLC",
						"nNumber", "nSymbol" };

				int arrCharsLen = arrChars.length;
				for (int c = 0; c < arrCharsLen; c++) {
					int minVal = 0;
					if (arrCharsIds[c].equals("nLength"))
						minVal = (nMinPwdLen - 1);
					if (arrChars[c] == minVal + 1)
						nReqChar++;
					else if (arrChars[c] > (minVal + 1))
						nReqChar++;
				}

				// With a raw length of 8 or more the bonus needs four of five requirements; below
				// that it needs all five, but the length one cannot then be met, so short
				// passwords never get it.
				int nMinReqChars = (txt_pass.length() >= nMinPwdLen) ? 3 : 4;

				if (nReqChar > nMinReqChars) // More than the minimum number of
											// requirements are met
				{
					nScore += (nReqChar * 2);
					String temp= "+ " + (nReqChar * 2);
				}

				// Clamp the score to 0..100
				if (nScore >= 100)
					nScore = 100;
				else if (nScore < 0)
					nScore = 0;

				// "Abc1!" traces as 20 for length, +8 uppercase, +6 lowercase, +4 digit, +6
				// symbol, +2 mid digit, -2 for the bc pair, -3 for abc, no requirement bonus,
				// giving 41 and band 3.
				StrengthIndex = 0;
				if (nScore >= 1 && nScore <= 20)
					StrengthIndex = 1;
				else if (nScore > 20 && nScore <= 40)
					StrengthIndex = 2;
				else if (nScore > 40 && nScore <= 60)
					StrengthIndex = 3;
				else if (nScore > 60 && nScore <= 80)
					StrengthIndex = 4;
				else if (nScore > 80 && nScore <= 100)
					StrengthIndex = 5;

				complexityBgColor = "";
				complexityImage = "";
				// Bands 2 and 3 share a colour, as do 4 and 5; only the label and image name tell
				// them apart.
				switch (StrengthIndex) {
				case 0:
					complexity = "Very Weak";
					complexityImage = "none";
					complexityBgColor = "";
					break;
				case 1:
					complexity = "Very Weak";
					complexityImage = "veryweak";
					complexityBgColor = "#FF0000";
					break;
				case 2:
					complexity = "Weak";
					complexityImage = "weak";
					complexityBgColor = "#FFFF00";
					break;
				case 3:
					complexity = "Good";
					complexityImage = "good";
					complexityBgColor = "#FFFF00";
					break;
				case 4:
					complexity = "Strong";
					complexityImage = "strong";
					complexityBgColor = "#008000";
					break;
				case 5:
					complexity = "Very Strong";
					complexityImage = "verystrong";
					complexityBgColor = "#008000";
					break;
				default:
					complexity = "Very Weak";
					complexityImage = "none";
					complexityBgColor = "#FF0000";
				}
			}

	}
}
