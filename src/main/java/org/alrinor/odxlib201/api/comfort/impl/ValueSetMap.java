/*
 * Parses text such as Key1=3|4|5;Key2=8|1 into a map from each key string to a DelimitedSet of its
 * value tokens. Here Key1 maps to {3,4,5} and Key2 to {8,1}, and getSet reads one set back by key.
 */
package org.alrinor.odxlib201.api.comfort.impl;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

class ValueSetMap extends HashMap {
	private static final long serialVersionUID = 4829105976364092584L;

	/**
	 * Constructor of class ValueSetMap
	 * 
	 * empty map
	 * 
	 */
	public ValueSetMap() {
		super();
	}

	/**
	 * Constructor of class ValueSetMap
	 * 
	 * @param text
	 * <br/>String representing a map of sets<br/>
	 *            Key1=3|4|5;Key2=8|1;...
	 * 
	 */
	public ValueSetMap(String text) {
		super();
		parse(text,"=","|",";");
	}
	
	/**
	 * Constructor of class ValueSetMap
	 * 
	 * @param text
	 *          String representing a map of sets
	 * @param keyValueDelimiter
	 *          (separates key and values)       
	 * @param valueDelimiters
	 *          (separate values)
	 * @param entryDelimiters
	 *          (delimit entries)
	 */
    public ValueSetMap(String text, String keyValueDelimiter, String valueDelimiters,
    				  String entryDelimiters) { 
       super();
	   parse(text,keyValueDelimiter,valueDelimiters,entryDelimiters);
	}
	
	/**
	 * Clears the map and fills it from the given text.
	 * 
	 * @param text
	 *          String representing a map of sets
	 * @param keyValueDelimiter
	 *          (separates key and values)       
	 * @param valueDelimiters
	 *          (separate values)
	 * @param entryDelimiters
	 *          (delimit entries)
	 */
	public void parse(String text, String keyValueDelimiter, String valueDelimiters,
			  String entryDelimiters) { 
		super.clear();
		String entry = null;
		// Entry delimiters form a set of single characters, and StringTokenizer skips empty runs
		// between them.
		StringTokenizer st1 = new StringTokenizer(text, entryDelimiters);
		while (st1.hasMoreTokens()) {
			entry = st1.nextToken();
			if (entry.length() != 0) {
				String keyStr = null;
				String valStr = null;
				// The key/value delimiter is matched as a whole string, and only its first
				// occurrence splits the entry.
				int i = entry.indexOf(keyValueDelimiter);
				// An entry without the delimiter becomes a key with an empty set, e.g. Flag maps
				// to {}.
				if (i < 0) {
					keyStr = entry;
					valStr = "";
				} else {
					keyStr = entry.substring(0, i);
					valStr = entry.substring(i + keyValueDelimiter.length());
				}
				// A repeated key replaces the set stored for it earlier.
				super.put(keyStr,new DelimitedSet(valStr, valueDelimiters));
			}
		}
	}
	
	public Set getSet(String key) {
		// Returns null for an unknown key.
		return (Set) super.get(key);
	}
}
