// Stand-in for the installer framework's message file: the ResourceBundle of that name for the locale.
package com.novell.application.install.util;

import java.util.ResourceBundle;

public class PropertiesMsgFile
{
	ResourceBundle m_bundle;

	public PropertiesMsgFile(InstallLocale locale, String name)
	{
		m_bundle = ResourceBundle.getBundle(name, locale.getLocale());
	}

	public String getMessage(String id)
	{
		return m_bundle.getString(id);
	}
}
