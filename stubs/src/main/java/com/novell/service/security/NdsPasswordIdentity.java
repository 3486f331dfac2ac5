// Stand-in for the NDS API's password identity: an NDS identity together with its password.
package com.novell.service.security;

import com.novell.java.security.Identity;

public class NdsPasswordIdentity extends Identity
{
	Password m_password = null;

	public NdsPasswordIdentity(Identity identity)
	{
		super(identity.getName());
	}

	/** Passwords here are plain Java strings, so this changes nothing. */
	public void setUseExtendedCharacterPasswords(boolean extended)
	{
	}

	public void setPassword(Password password)
	{
		m_password = password;
	}

	public Password getPassword()
	{
		return m_password;
	}
}
