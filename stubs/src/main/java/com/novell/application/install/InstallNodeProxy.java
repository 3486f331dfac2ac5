// Stand-in for the installer framework's product node: a product's node name, product id and
// whether it is selected for install in this run.
package com.novell.application.install;

public class InstallNodeProxy
{
	String m_sNodeName;
	String m_sProductId;
	boolean m_bSelected;

	public InstallNodeProxy(String nodeName, String productId, boolean selected)
	{
		m_sNodeName = nodeName;
		m_sProductId = productId;
		m_bSelected = selected;
	}

	public boolean selected()
	{
		return m_bSelected;
	}
}
