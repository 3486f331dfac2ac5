// Stand-in for the NDS API's case-ignore string attribute value.
package com.novell.service.nds;

public class NdsCaseIgnoreString
{
	String m_sValue;

	public NdsCaseIgnoreString(String value)
	{
		m_sValue = value;
	}

	public String toString()
	{
		return m_sValue;
	}
}
