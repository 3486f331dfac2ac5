// Stand-in for the installer framework's credential store: the password of the admin the installer
// logged in as, and null for anyone else.
package com.novell.application.install.util;

public class CpData
{
	static String s_sPassword = null;

	public static String getData(String user)
	{
		return (user != null && user.equalsIgnoreCase(NSIAuthenticator.s_sUser)) ? s_sPassword : null;
	}
}
