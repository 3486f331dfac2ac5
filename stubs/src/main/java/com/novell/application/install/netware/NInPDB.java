// Stand-in for the server's products database: the file sys:/system/products.dat on the volume
// (the working folder), one product id per line. Each call returns 0 on success.
package com.novell.application.install.netware;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class NInPDB
{
	static final String PRODUCTS_FILE = "sys:/system/products.dat";
	List m_products = null;

	/** The database of the server whose volume is the working folder. */
	public NInPDB(String serverName)
	{
	}

	public int open()
	{
		try
		{
			m_products = Files.readAllLines(new File(PRODUCTS_FILE).toPath());
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public int getProductInfo(String productId)
	{
		if (m_products == null) return -1;
		for (int i = 0; i < m_products.size(); i++)
		{
			if (((String)m_products.get(i)).trim().equalsIgnoreCase(productId)) return 0;
		}
		return -1;
	}

	public int close()
	{
		if (m_products == null) return -1;
		m_products = null;
		return 0;
	}
}
