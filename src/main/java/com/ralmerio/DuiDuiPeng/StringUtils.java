package com.ralmerio.DuiDuiPeng;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Joins and splits the token-separated strings that Game keeps its saved goal counts in.
 */
public class StringUtils {

	public static String combineByToken(ArrayList<String> list, String token) {
		return String.join(token, list);
	}

	/**
	 * Empty pieces are skipped, so an empty string gives an empty list.
	 */
	public static ArrayList<String> splitByToken(String str, String token) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(str, token);
		while (st.hasMoreTokens())
			list.add(st.nextToken());
		return list;
	}
}
