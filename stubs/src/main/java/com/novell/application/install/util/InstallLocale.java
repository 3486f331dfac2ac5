// Stand-in for the installer framework's locale: the locale the installer runs in.
package com.novell.application.install.util;

import java.util.Locale;

public class InstallLocale
{
	Locale m_locale = Locale.getDefault();

	public Locale getLocale()
	{
		return m_locale;
	}
}
