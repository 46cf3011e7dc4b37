/*
 * Progress callback of a check run: told before each active rule runs, and asked whether the run
 * is to be cancelled.
 */
package com.torvatec.odxchecker;

public interface IProgress {

	void updateGUIInProgress(String ruleName, int current, int total);

	boolean isCanceled();
}
