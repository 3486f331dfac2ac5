// Stand-in for the installer framework's checked exception; the framework itself is not available here.
package com.novell.application.install.util;

public class InstallException extends Exception
{
	public InstallException(String message)
	{
		super(message);
	}

	public InstallException(Throwable cause)
	{
		super(cause);
	}
}
