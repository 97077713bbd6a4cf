package com.daltaro.activities;

/**
 * Opens and closes an activity's create sheet.
 */
public interface ProgressListener
{
	/**
	 * Called by BaseActivity.openCreateSheet and closeCreateSheet when a listener is set.
	 */
	public void openCreateSheet();
	public void closeCreateSheet();
}
