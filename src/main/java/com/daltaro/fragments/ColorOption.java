/*
 * Pairs a display name with a color; a null color marks the no-color choice.
 */
package com.daltaro.fragments;

class ColorOption
{
	private String name;
	private Integer color;

	public ColorOption(String name, Integer color)
	{
		this.name = name;
		this.color = color;
	}

	public String getName()
	{
		return name;
	}

	public Integer getColor()
	{
		return color;
	}
}
