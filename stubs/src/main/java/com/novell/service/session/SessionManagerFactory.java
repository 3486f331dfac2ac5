// Stand-in for the NDS API's session manager factory.
package com.novell.service.session;

public class SessionManagerFactory
{
	public static SessionManager getSessionManager(SessionEnv env)
	{
		return new SessionManager();
	}
}
