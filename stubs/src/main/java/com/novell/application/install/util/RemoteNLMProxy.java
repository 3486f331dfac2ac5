// Stand-in for the server console: each command is printed and appended to console.log in the
// working folder (the server volume) instead of being run on a server.
package com.novell.application.install.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class RemoteNLMProxy
{
	String m_sServerName;

	public RemoteNLMProxy(String serverName)
	{
		m_sServerName = serverName;
	}

	public void executeConsoleCommand(String command)
	throws InstallException
	{
		System.out.println(m_sServerName + " console: " + command);
		try (FileWriter log = new FileWriter("console.log", true))
		{
			log.write(new Date() + " " + m_sServerName + ": " + command + "\n");
		}
		catch (IOException e)
		{
			throw new InstallException(e);
		}
	}
}
