// Stand-in for the NDS API's password value.
package com.novell.service.security;

public class Password
{
	String m_sPassword;

	public Password(String password)
	{
		m_sPassword = password;
	}

	public String getPassword()
	{
		return m_sPassword;
	}
}
