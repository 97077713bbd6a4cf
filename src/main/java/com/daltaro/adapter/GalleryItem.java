/*
 * One gallery row's image paths, with their media ids at matching indices.
 */
package com.daltaro.adapter;

public class GalleryItem
{
	public String[] urls;
	public long[] ids;

	public GalleryItem( String[] urls, long[] mediaIds )
	{
		this.urls = urls;
		ids = mediaIds;
	}
}
