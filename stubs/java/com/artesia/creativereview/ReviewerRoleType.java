// Stand-in for the asset platform's role of a reviewer: called members only.
package com.artesia.creativereview;

public class ReviewerRoleType
{
	private final int roleId;

	public ReviewerRoleType(int roleId) { this.roleId = roleId; }

	public int getRoleIdAsInteger() { return roleId; }
}
