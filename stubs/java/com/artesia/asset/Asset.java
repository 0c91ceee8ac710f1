// Stand-in for the asset platform's asset, which its server hands in at run time: called members only.
package com.artesia.asset;

import com.artesia.entity.TeamsIdentifier;

public class Asset
{
	private final String name;
	private final TeamsIdentifier originalAssetId;
	private final int version;
	private final AssetContentInfo assetContentInfo;

	public Asset(String name, TeamsIdentifier originalAssetId, int version, AssetContentInfo assetContentInfo)
	{
		this.name = name;
		this.originalAssetId = originalAssetId;
		this.version = version;
		this.assetContentInfo = assetContentInfo;
	}

	public String getName() { return name; }
	public TeamsIdentifier getOriginalAssetId() { return originalAssetId; }
	public int getVersion() { return version; }
	public AssetContentInfo getAssetContentInfo() { return assetContentInfo; }
}
