// Stand-in for the installer framework's message box, as a console question: prints the title and
// text to the installer's output, reads one line from standard input; "n" or "no" answers No (3),
// anything else, or no input at all, gives the default button.
package com.novell.application.install.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class MessageBox
{
	public static final int NO = 3;
	PrintStream m_out;
	String m_sTitle;
	String m_sText;
	int m_nDefaultButton;

	public MessageBox(Object driverUI, String title, String text, int style, int defaultButton)
	{
		m_out = (driverUI instanceof PrintStream) ? (PrintStream)driverUI : System.out;
		m_sTitle = title;
		m_sText = text;
		m_nDefaultButton = defaultButton;
	}

	public int display()
	throws IOException
	{
		m_out.println("== " + m_sTitle + " ==");
		m_out.println(m_sText);
		m_out.print("[Y/n] ");
		m_out.flush();
		String answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
		if (answer != null && (answer.trim().equalsIgnoreCase("n") || answer.trim().equalsIgnoreCase("no"))) return NO;
		return m_nDefaultButton;
	}

	public void dispose()
	{
	}
}
