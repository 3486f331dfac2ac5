// Stand-in for the NDS API's login failure.
package com.novell.java.security;

public class LoginException extends Exception
{
	public LoginException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
