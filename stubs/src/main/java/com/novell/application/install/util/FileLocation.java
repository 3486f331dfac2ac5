// Stand-in for the installer framework's file location on a server volume: plain java.io.File
// semantics on the path it is given, resolved against the working folder as voffice's own File
// paths are.
package com.novell.application.install.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class FileLocation implements Serializable
{
	String m_sPath;

	public FileLocation(String path)
	{
		m_sPath = path;
	}

	/** A UNC path (\\server\volume) is remote. */
	public boolean isLocalPath()
	{
		return !m_sPath.startsWith("\\\\");
	}

	/** True when the location exists, as a folder when folder is true. */
	public boolean validate(boolean mustExist, boolean folder)
	{
		File dir = new File(m_sPath);
		return folder ? dir.isDirectory() : dir.exists();
	}

	public boolean validateAuthentication(boolean write)
	{
		File dir = new File(m_sPath);
		return write ? dir.canWrite() : dir.canRead();
	}

	public boolean fileExists(String name)
	{
		return new File(m_sPath, name).exists();
	}

	public boolean delete(String name)
	{
		return new File(m_sPath, name).delete();
	}

	public boolean rename(String from, String to)
	{
		return new File(m_sPath, from).renameTo(new File(m_sPath, to));
	}

	public InputStream getInputStream(String name)
	throws InstallException
	{
		try
		{
			return new FileInputStream(new File(m_sPath, name));
		}
		catch (IOException e)
		{
			throw new InstallException(e);
		}
	}

	public OutputStream getOutputStream(String name)
	throws InstallException
	{
		try
		{
			return new FileOutputStream(new File(m_sPath, name));
		}
		catch (IOException e)
		{
			throw new InstallException(e);
		}
	}
}
