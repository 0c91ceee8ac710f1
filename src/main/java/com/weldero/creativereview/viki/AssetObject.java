/*
 * Holds a flat copy of an asset's name, original id, version, master content location and optional
 * metadata lines. VikiServiceImpl reads these values when it builds each proof file sent to the
 * review service.
 */
package com.weldero.creativereview.viki;

import com.artesia.asset.Asset;
import com.artesia.content.ContentInfo;

import java.util.List;

public class AssetObject 
{
    private String name;
    private String id;
    private String contentPath;
    private int version;
    private String contentManagerId;
    private List<String> metaDataFields;

    
	public AssetObject() {}
	/**
	 * Takes the id from the original asset id rather than the version's own id, so every version
	 * of one asset yields the same id. Content path and content manager id stay null when the
	 * asset has no master content.
	 */
	public AssetObject(Asset obj)
	{
		this.setName(obj.getName());
		this.setId(obj.getOriginalAssetId().getId());
		this.setVersion(obj.getVersion());
		ContentInfo contentInfo = obj.getAssetContentInfo().getMasterContent();
		if(contentInfo != null)
		{
			this.setContentPath(contentInfo.getContentPath());
			this.setContentManagerId(contentInfo.getContentManagerId().getId());
		}
	}
	
	public String getContentManagerId() {
		return contentManagerId;
	}
	public void setContentManagerId(String contentManagerId) 
	{
		// Dots become underscores, e.g. "a.b" becomes "a_b". The stored form is the key looked up
		// in the content-manager-to-datastore preference map, and the argument must not be null.
		contentManagerId = contentManagerId.replace(".", "_");
		this.contentManagerId = contentManagerId;
	}
	
	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getId() 
	{
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentPath() 
	{
		return contentPath;
	}

	public void setContentPath(String contentPath) 
	{
		this.contentPath = contentPath;
	}

	public int getVersion() 
	{
		return version;
	}

	public void setVersion(int version) 
	{
		this.version = version;
	}

	public List<String> getMetaDataFields() {
		return metaDataFields;
	}
	
	/**
	 * Appends a newline after every item, so ["a","b"] gives "a\nb\n". A null or empty list gives
	 * an empty string. The result becomes the proof file description.
	 */
	public String getMetaDataFieldsAsString()
	{
		String output = "";
		if(metaDataFields!=null && metaDataFields.size()>0)
		{
			for(String item : metaDataFields)
			{
				output += item+"\n";
			}
		}
		return output;
	}

	public void setMetaDataFields(List<String> metaDataFields) 
	{
		this.metaDataFields = metaDataFields;
	}
}
