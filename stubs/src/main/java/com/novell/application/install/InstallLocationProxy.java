// Stand-in for the installer framework's destination location as a product sees it: where its files go.
package com.novell.application.install;

import com.novell.application.install.util.FileLocation;

import java.io.Serializable;

public class InstallLocationProxy implements Serializable
{
	FileLocation m_fileLocation;

	public InstallLocationProxy(FileLocation fileLocation)
	{
		m_fileLocation = fileLocation;
	}

	public FileLocation getFileLocation()
	{
		return m_fileLocation;
	}

	public FileLocation getFileLocationObject()
	{
		return m_fileLocation;
	}
}
