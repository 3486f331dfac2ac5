// Stand-in for the NDS API's session manager: hands out a session to a tree.
package com.novell.service.session;

public class SessionManager
{
	SessionEnv m_env;

	SessionManager(SessionEnv env)
	{
		m_env = env;
	}

	public Session getSession(String treeName)
	{
		return new Session(treeName);
	}
}
