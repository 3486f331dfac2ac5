// Stand-in for the NDS API's authenticator, over LDAP on the tree server's NDS port: login binds as
// the identity with its password; createTokens sets a user's password through the admin's login.
package com.novell.java.security;

import com.novell.service.nds.naming.NdsInitialContextFactory;
import com.novell.service.security.NdsPasswordIdentity;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

public class Authenticator
{
	public static void login(NdsPasswordIdentity identity)
	throws LoginException
	{
		bind(identity, null);
		((Identity)identity).m_bLoggedIn = true;
	}

	public static void createTokens(NdsPasswordIdentity admin, NdsPasswordIdentity user)
	throws LoginException
	{
		if (!((Identity)admin).m_bLoggedIn) throw new LoginException(admin.getName() + " is not logged in", null);
		bind(admin, user);
	}

	/** Binds as identity with its password and, when a user is given, sets that user's password. */
	static void bind(NdsPasswordIdentity identity, NdsPasswordIdentity user)
	throws LoginException
	{
		String password = (identity.getPassword() == null) ? null : identity.getPassword().getPassword();
		// An empty password would be an anonymous bind, not a login.
		if (password == null || password.length() == 0) throw new LoginException("No password for " + identity.getName(), null);
		try
		{
			DirContext ctx = NdsInitialContextFactory.connect(NdsInitialContextFactory.toDn(identity.getName()), password);
			try
			{
				if (user != null) ctx.modifyAttributes(NdsInitialContextFactory.toDn(user.getName()), DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("userPassword", user.getPassword().getPassword()));
			}
			finally
			{
				ctx.close();
			}
		}
		catch (NamingException e)
		{
			throw new LoginException(identity.getName() + ": " + e.getLocalizedMessage(), e);
		}
	}
}
