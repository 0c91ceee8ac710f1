// Stand-in for the asset platform's content info of an asset: called members only.
package com.artesia.asset;

import com.artesia.content.ContentInfo;

public class AssetContentInfo
{
	private final ContentInfo masterContent;

	public AssetContentInfo(ContentInfo masterContent) { this.masterContent = masterContent; }

	/** Null when the asset has no master content. */
	public ContentInfo getMasterContent() { return masterContent; }
}
