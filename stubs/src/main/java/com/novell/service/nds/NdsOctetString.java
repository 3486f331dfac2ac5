// Stand-in for the NDS API's octet string attribute value.
package com.novell.service.nds;

public class NdsOctetString
{
	byte[] m_value;

	public NdsOctetString(byte[] value)
	{
		m_value = value;
	}

	public byte[] getOctetString()
	{
		return m_value;
	}

	public int getLength()
	{
		return m_value.length;
	}
}
