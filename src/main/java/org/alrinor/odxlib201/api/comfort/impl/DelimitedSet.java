/*
 * Splits text into a set of distinct string tokens, and toString writes them back joined by |,
 * which ValueSetMap uses as its default value delimiter.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

class DelimitedSet extends HashSet {
	private static final long serialVersionUID = -6508850716869566451L;

	/**
	 * Constructor of class DelimitedSet<br/>
	 * 
	 * empty set
	 * 
	 */
	public DelimitedSet() {
		super();
	}

	/**
	 * Constructor of class DelimitedSet<br/>
	 * 
	 * @param text
	 *            String representing a set, delimited by ";"
	 */
	public DelimitedSet(String text) {
		super();
		parse(text,";");
	}
	/**
	 * Constructor of class DelimitedSet<br/>
	 * 
	 * @param text
	 *            String representing a set
	 * @param delimiters
	 *            the delimiter characters
	 */
	public DelimitedSet(String text, String delimiters) {
		super();
		parse(text,delimiters);
	}
	/**
	 * Clears the set and fills it from the given text.
	 * 
	 * @param text
	 *            String representing a set
	 * @param delimiters
	 *            the delimiter characters
	 */
	public void parse(String text, String delimiters) {
		super.clear();
		// Each character of delimiters separates tokens, runs of delimiters yield no empty tokens,
		// and a repeated token is stored once, so a;b;;a gives {a, b}.
		StringTokenizer st = new StringTokenizer(text, delimiters);
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			super.add(str);
		}
	}

	@Override
	public String toString() {
		String result = "";
		Object tmp;
		// Iteration follows HashSet order, so the joined order need not match the input order; an
		// empty set gives an empty string.
		for (Iterator it = super.iterator(); it.hasNext();) {
			tmp = it.next();
			result += tmp.toString() + "|";
		}
		// Drops the trailing | the loop leaves after the last token.
		if (result.endsWith("|"))
			result = result.substring(0, result.length() - 1);
		return result;
	}
	
}
