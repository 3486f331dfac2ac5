// Stand-in for the installer framework's server location: a destination that also knows its
// directory tree, server name and the server's context in the tree.
package com.novell.application.install;

import com.novell.application.install.util.FileLocation;

public class InstallLocation extends InstallLocationProxy
{
	String m_sTreeName;
	String m_sServerName;
	String m_sServerContext;

	public InstallLocation(FileLocation fileLocation, String treeName, String serverName, String serverContext)
	{
		super(fileLocation);
		m_sTreeName = treeName;
		m_sServerName = serverName;
		m_sServerContext = serverContext;
	}

	public String getTreeName()
	{
		return m_sTreeName;
	}

	public String getServerName()
	{
		return m_sServerName;
	}

	public String getServerContext()
	{
		return m_sServerContext;
	}
}
