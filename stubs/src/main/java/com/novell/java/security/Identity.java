// Stand-in for the NDS API's identity: an object in the tree, by its NDS name.
package com.novell.java.security;

public class Identity
{
	String m_sName;
	boolean m_bLoggedIn = false;

	public Identity(String name)
	{
		m_sName = name;
	}

	public String getName()
	{
		return m_sName;
	}
}
