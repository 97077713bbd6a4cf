/*
 * Single-method callback with no arguments and no result, run through perform.
 */
package com.daltaro.callback;

public interface ActionHandler
{
	public void perform();
}
