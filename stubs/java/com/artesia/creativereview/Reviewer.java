// Stand-in for the asset platform's reviewer of a review: called members only.
package com.artesia.creativereview;

import com.artesia.entity.TeamsIdentifier;

public class Reviewer
{
	private final TeamsIdentifier userId;
	private final String firstName;
	private final String lastName;
	private final ReviewerRoleType roleType;

	/** A null role type marks a reviewer with no role. */
	public Reviewer(TeamsIdentifier userId, String firstName, String lastName, ReviewerRoleType roleType)
	{
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.roleType = roleType;
	}

	public TeamsIdentifier getUserId() { return userId; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public ReviewerRoleType getRoleType() { return roleType; }
}
