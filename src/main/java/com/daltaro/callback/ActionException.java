/*
 * Checked exception type that declares no members of its own.
 */
package com.daltaro.callback;

public class ActionException extends Exception
{
}
