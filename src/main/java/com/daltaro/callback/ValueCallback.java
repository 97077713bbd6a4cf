/*
 * Generic single-method callback that receives one value of type T.
 */
package com.daltaro.callback;

public interface ValueCallback<T>
{
	void onValue(T pResult);
}
