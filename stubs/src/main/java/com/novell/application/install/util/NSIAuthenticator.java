// Stand-in for the installer framework's authenticator: the admin the installer logged in as, an
// NDS name with a leading dot. The host start records the login here and in CpData.
package com.novell.application.install.util;

public class NSIAuthenticator
{
	static String s_sUser = null;

	public static void login(String user, String password)
	{
		s_sUser = user;
		CpData.s_sPassword = password;
	}

	public String getUserWithAdminRights(String tree, String server)
	{
		return s_sUser;
	}
}
