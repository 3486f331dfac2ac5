// Stand-in for the installer program that loads this product: it plays the installer's part and no
// more. It reads the installer settings (resource installer.properties, each overridden by a -D
// system property of the same name), makes the destination location, creates the product and
// calls it the way the installer does: "install" or "uninstall".
package com.novell.application.install;

import com.novell.application.install.util.FileLocation;
import com.novell.application.install.util.InstallException;
import com.novell.application.install.util.NSIAuthenticator;
import com.novell.application.install.util.RemoteNLMProxy;
import com.novell.application.install.util.ToolKit;
import com.novell.application.install.voffice.voffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public class Driver
{
	static Driver s_driver = new Driver();
	Profile m_shippingProfile = new Profile(null, true);
	Profile m_installedProfile = new Profile(null, false);
	String m_sServerName = null;

	public static Driver getInstance()
	{
		return s_driver;
	}

	/** The products chosen for install in this run. */
	public Profile getShippingProfile()
	{
		return m_shippingProfile;
	}

	/** The products already installed on the server. */
	public Profile getInstalledProfile(InstallLocationProxy location)
	{
		return m_installedProfile;
	}

	/** The installer's user interface: its console. */
	public Object getDriverUI()
	{
		return System.out;
	}

	/** Reads the settings, logs the admin in and makes the product at its server location. */
	public voffice createProduct()
	throws IOException
	{
		Properties settings = new Properties();
		try (InputStream in = Driver.class.getResourceAsStream("/installer.properties"))
		{
			settings.load(in);
		}
		for (Iterator keys = settings.stringPropertyNames().iterator(); keys.hasNext();)
		{
			String key = (String)keys.next();
			settings.setProperty(key, System.getProperty(key, settings.getProperty(key)));
		}
		m_shippingProfile = new Profile(settings.getProperty("chosen"), true);
		m_installedProfile = new Profile(settings.getProperty("installed"), false);
		m_sServerName = settings.getProperty("server");
		ToolKit toolKit = ToolKit.getDefaultToolKit();
		toolKit.setInstallMode(Integer.parseInt(settings.getProperty("mode")));
		toolKit.setResetApache(false);
		NSIAuthenticator.login(settings.getProperty("admin"), settings.getProperty("password"));
		voffice product = new voffice();
		FileLocation volume = new FileLocation(settings.getProperty("location"));
		product.addDestinationLocation(new InstallLocation(volume, settings.getProperty("tree"), m_sServerName, settings.getProperty("context")));
		return product;
	}

	/** Returns false when the product refused its selection; then nothing is installed. */
	public boolean install(InstallProduct product)
	throws InstallException
	{
		ToolKit toolKit = ToolKit.getDefaultToolKit();
		toolKit.setInstallationMode("Install");
		product.initialize();
		if (!product.validateSelectionState(true, false) || !product.validateSelection())
		{
			System.out.println("Installer: the product refused its selection; nothing is installed.");
			return false;
		}
		product.applySettings();
		if (toolKit.getResetApache()) new RemoteNLMProxy(m_sServerName).executeConsoleCommand("ap2webrs.ncf");
		System.out.println("Installer: install finished.");
		return true;
	}

	public void uninstall(InstallProduct product)
	throws InstallException
	{
		ToolKit.getDefaultToolKit().setInstallationMode("Uninstall");
		product.initialize();
		InstallLocationProxy location = product.getDestinationLocation(0);
		product.nodeRemove((byte)0, location);
		product.remove(location);
		System.out.println("Installer: uninstall finished.");
	}

	public static void main(String[] args)
	throws Exception
	{
		String job = (args.length == 1) ? args[0] : "";
		if (!job.equals("install") && !job.equals("uninstall"))
		{
			System.err.println("usage: Driver install|uninstall");
			System.exit(2);
		}
		Driver driver = getInstance();
		voffice product = driver.createProduct();
		if (job.equals("install")) driver.install(product);
		else driver.uninstall(product);
	}
}
