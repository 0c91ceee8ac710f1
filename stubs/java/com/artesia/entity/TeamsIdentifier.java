// Stand-in for the asset platform's identifier: called members only.
package com.artesia.entity;

public class TeamsIdentifier
{
	private final String id;

	public TeamsIdentifier(String id) { this.id = id; }

	public String getId() { return id; }
	public String getTeamsId() { return id; }

	/** The id itself, so identifiers can be joined into strings. */
	@Override
	public String toString() { return id; }
}
