// Stand-in for the asset platform's launch object of a review session: the URL and the session id.
package com.artesia.creativereview;

public class CreativeReviewLaunchObject
{
	private final String url;
	private final String sessionId;

	public CreativeReviewLaunchObject(String url, String sessionId)
	{
		this.url = url;
		this.sessionId = sessionId;
	}

	public String getUrl() { return url; }
	public String getSessionId() { return sessionId; }
}
