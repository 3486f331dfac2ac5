// Stand-in for the installer framework's tool kit: the install log (install.log in the working
// folder), the install mode and the installation mode ("Install" or "Uninstall") the host set, and
// the flag a product raises to have the host reset Apache when the run ends.
package com.novell.application.install.util;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class ToolKit
{
	static ToolKit s_toolKit = new ToolKit();
	LogFile m_logFile = new LogFile();
	int m_nInstallMode = 1;
	String m_sInstallationMode = "Install";
	boolean m_bResetApache = false;

	public static ToolKit getDefaultToolKit()
	{
		return s_toolKit;
	}

	public LogFile getLogFile()
	{
		return m_logFile;
	}

	public void setResetApache(boolean reset)
	{
		m_bResetApache = reset;
	}

	public boolean getResetApache()
	{
		return m_bResetApache;
	}

	public int getInstallMode()
	{
		return m_nInstallMode;
	}

	public void setInstallMode(int mode)
	{
		m_nInstallMode = mode;
	}

	public String getInstallationMode()
	{
		return m_sInstallationMode;
	}

	public void setInstallationMode(String mode)
	{
		m_sInstallationMode = mode;
	}

	public static class LogFile
	{
		/** Appends one line: date, source, kind, level and text. */
		public void writeLogFile(Object source, int kind, int level, String text)
		{
			String name = (source == null) ? "-" : source.getClass().getName();
			try (FileWriter log = new FileWriter("install.log", true))
			{
				log.write(new Date() + " " + name + " kind=" + kind + " level=" + level + ": " + text + "\n");
			}
			catch (IOException e)
			{
				System.err.println("install.log: " + e.getLocalizedMessage());
			}
		}
	}
}
