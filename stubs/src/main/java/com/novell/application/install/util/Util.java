// Stand-in for the installer framework's utilities: the operating system type, 1 for NetWare.
package com.novell.application.install.util;

public class Util
{
	public static final int NETWARE = 1;
	public static final int OTHER = 0;

	public static int getOSType()
	{
		return System.getProperty("os.name").equalsIgnoreCase("NetWare") ? NETWARE : OTHER;
	}
}
