/*
 * A gallery entry; a non-null `file` switches its row to the video-preview layout.
 */
package com.daltaro.adapter;

import java.io.File;

public class GalleryMediaItem
{
	public File file;
	public String[] urls;
	public long[] ids;

	public GalleryMediaItem( String[] sourceList, long[] mediaIds )
	{
		urls = sourceList;
		ids = mediaIds;
	}
}
