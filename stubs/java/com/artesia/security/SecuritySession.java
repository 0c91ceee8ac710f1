// Stand-in for the asset platform's security session: called members only.
package com.artesia.security;

public class SecuritySession
{
	private final int id;

	public SecuritySession(int id) { this.id = id; }

	public int getId() { return id; }
}
