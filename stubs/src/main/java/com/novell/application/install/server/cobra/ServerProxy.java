// Stand-in for the server's management proxy: its host names are the lines of sys:/etc/hosts on the
// volume (the working folder) that name the server; its primary address is a DNS lookup.
package com.novell.application.install.server.cobra;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

public class ServerProxy
{
	static final String HOSTS_FILE = "sys:/etc/hosts";
	String m_sServerName;

	ServerProxy(String serverName)
	{
		m_sServerName = serverName;
	}

	public static ServerProxy open(String serverName)
	{
		return (serverName == null) ? null : new ServerProxy(serverName);
	}

	public Vector getAllHostNames()
	throws IOException
	{
		Vector lines = new Vector();
		List all = Files.readAllLines(new File(HOSTS_FILE).toPath());
		for (int i = 0; i < all.size(); i++)
		{
			String line = ((String)all.get(i)).trim();
			if (line.startsWith("#")) continue;
			String[] names = line.split("\\s+");
			for (int j = 1; j < names.length; j++)
			{
				if (names[j].equalsIgnoreCase(m_sServerName) || names[j].toLowerCase().startsWith(m_sServerName.toLowerCase() + "."))
				{
					lines.addElement(line);
					break;
				}
			}
		}
		return lines;
	}

	public String getPrimaryIpAddress()
	throws UnknownHostException
	{
		return InetAddress.getByName(m_sServerName).getHostAddress();
	}
}
