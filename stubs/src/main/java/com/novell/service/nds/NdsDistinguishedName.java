// Stand-in for the NDS API's distinguished name attribute value: an NDS name (parts joined by dots).
package com.novell.service.nds;

public class NdsDistinguishedName
{
	String m_sName;

	public NdsDistinguishedName(String name)
	{
		m_sName = name;
	}

	public String getDistinguishedName()
	{
		return m_sName;
	}

	public String toString()
	{
		return m_sName;
	}
}
