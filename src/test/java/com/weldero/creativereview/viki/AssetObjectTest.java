/*
 * Checks how AssetObject reads an Asset. Name, id and version pass through, while path and content
 * manager id come from the master content; without master content both are null and the metadata
 * string is empty.
 */
package com.weldero.creativereview.viki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.artesia.asset.Asset;
import com.artesia.asset.AssetContentInfo;
import com.artesia.content.ContentInfo;
import com.artesia.entity.TeamsIdentifier;

import java.util.List;

import org.junit.Test;

public class AssetObjectTest
{
	@Test
	public void describesAnAssetForAProofFile()
	{
		AssetObject poster = new AssetObject(new Asset("poster.jpg", new TeamsIdentifier("a1"), 4,
				new AssetContentInfo(new ContentInfo("/assets/poster.jpg", new TeamsIdentifier("a.b")))));
		poster.setMetaDataFields(List.of("Campaign: Spring", "Owner: Ann"));
		assertEquals("poster.jpg", poster.getName());
		assertEquals("a1", poster.getId());
		assertEquals(4, poster.getVersion());
		assertEquals("/assets/poster.jpg", poster.getContentPath());
		// The dot in a.b comes back as an underscore.
		assertEquals("a_b", poster.getContentManagerId());
		// Each field is followed by a newline, the last one too.
		assertEquals("Campaign: Spring\nOwner: Ann\n", poster.getMetaDataFieldsAsString());

		// No master content, and no metadata fields set.
		AssetObject logo = new AssetObject(new Asset("logo.png", new TeamsIdentifier("a2"), 1, new AssetContentInfo(null)));
		assertNull(logo.getContentPath());
		assertNull(logo.getContentManagerId());
		assertEquals("", logo.getMetaDataFieldsAsString());
	}
}
