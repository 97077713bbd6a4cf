/*
 * Three constants, NULL, TEXT and FILTER, with no fields or methods.
 */
package com.daltaro.fragments;

enum EditMode
{
	NULL, TEXT, FILTER
}
