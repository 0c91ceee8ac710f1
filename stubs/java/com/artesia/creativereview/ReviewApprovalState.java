// Stand-in for the asset platform's approval state of a review: called members only.
package com.artesia.creativereview;

public class ReviewApprovalState
{
	private final int id;

	public ReviewApprovalState(int id) { this.id = id; }

	public int getId() { return id; }
}
