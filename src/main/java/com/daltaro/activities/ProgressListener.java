package com.daltaro.activities;

/**
 * This allows the progress bar to be shown and hidden by the Activity.
 */
public interface ProgressListener
{
	/**
	 * Called by BaseActivity.showProgress and hideProgress when a listener is set.
	 */
	public void showLoading();
	public void hideLoading();
}
