// Stand-in for the installer framework's product profile: a list of product nodes, written in the
// installer settings as "Node Name/ProductId" entries separated by commas.
package com.novell.application.install;

import java.util.Vector;

public class Profile
{
	Vector m_nodes = new Vector();

	public Profile(String products, boolean selected)
	{
		if (products == null) return;
		String[] entries = products.split(",");
		for (int i = 0; i < entries.length; i++)
		{
			String entry = entries[i].trim();
			if (entry.length() == 0) continue;
			int slash = entry.lastIndexOf('/');
			String nodeName = (slash == -1) ? entry : entry.substring(0, slash).trim();
			String productId = (slash == -1) ? entry : entry.substring(slash + 1).trim();
			m_nodes.addElement(new InstallNodeProxy(nodeName, productId, selected));
		}
	}

	/** Finds a node by its node name or by its product id; null when the profile has neither. */
	public static InstallNodeProxy findNode(Profile profile, String key)
	{
		if (profile == null) return null;
		for (int i = 0; i < profile.m_nodes.size(); i++)
		{
			InstallNodeProxy node = (InstallNodeProxy)profile.m_nodes.elementAt(i);
			if (node.m_sNodeName.equals(key) || node.m_sProductId.equals(key)) return node;
		}
		return null;
	}
}
