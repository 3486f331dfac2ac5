// Stand-in for the NDS API's session to a tree. Logins bind and close their own connections (see
// Authenticator), so a session holds no connection to close.
package com.novell.service.session;

import com.novell.java.security.Identity;

public class Session implements Authenticatable
{
	public Identity createIdentity(String name)
	{
		return new Identity(name);
	}

	public void close()
	{
	}
}
