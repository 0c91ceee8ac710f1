// Stand-in for the asset platform's checked exception: a message id and a text, both in its message.
package com.artesia.common.exception;

public class BaseTeamsException extends Exception
{
	public BaseTeamsException(String messageId, String text)
	{
		super(text == null ? messageId : messageId + ": " + text);
	}
}
