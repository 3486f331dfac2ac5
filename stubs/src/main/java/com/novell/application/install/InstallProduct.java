// Stand-in for the installer framework's product base class: the host sets the destination
// locations, then calls the product's steps; the defaults here do nothing and accept.
package com.novell.application.install;

import com.novell.application.install.util.InstallException;

import java.io.Serializable;
import java.util.Vector;

public class InstallProduct implements Serializable
{
	Vector m_destinations = new Vector();

	public void addDestinationLocation(InstallLocationProxy location)
	{
		m_destinations.addElement(location);
	}

	public InstallLocationProxy getDestinationLocation(int index)
	throws InstallException
	{
		if (index < 0 || index >= m_destinations.size()) throw new InstallException("No destination location " + index);
		return (InstallLocationProxy)m_destinations.elementAt(index);
	}

	public void initialize()
	{
	}

	public void applySettings()
	{
	}

	public boolean validateSelection()
	{
		return true;
	}

	public boolean validateSelectionState(boolean selected, boolean installed)
	{
		return true;
	}

	public int nodeRemove(byte driverStatus, InstallLocationProxy location)
	throws InstallException
	{
		return 0;
	}

	public int remove(InstallLocationProxy location)
	{
		return 0;
	}
}
