// Stand-in for the NDS API's session manager: hands out a session to a tree.
package com.novell.service.session;

public class SessionManager
{
	public Session getSession(String treeName)
	{
		return new Session();
	}
}
