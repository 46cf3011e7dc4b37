/*
 * Selects entries of a PDX archive by name. ODX accepts ODX files: names ending in .odx or in a
 * category extension such as .odx-d, .odx-c, .odx-cs or .odx-fd, in any case.
 */
package com.torvatec.odxchecker.impl;

import java.util.regex.Pattern;

public enum FileFilter {
	ODX(".*\\.odx(-[a-z]+)?");

	private final Pattern pattern;

	FileFilter(String regex) {
		pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	}

	public boolean accept(String name) {
		return pattern.matcher(name).matches();
	}
}
