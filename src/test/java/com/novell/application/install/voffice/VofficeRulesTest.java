/*
 * Checks the voffice helpers one at a time, without the installer: system file editing and its
 * undo, Apache listen parsing, NDS and LDAP name splitting, host name parsing and password
 * generation. Each test builds a fresh voffice and reads its fields after a call, because several
 * helpers store their results in fields.
 */
package com.novell.application.install.voffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on. */
class VofficeRulesTest
{
	/**
	 * Lines that modifySystemFile inserts and, in uninstall mode, removes again.
	 */
	static final String[] BLOCK = { "L1", "L2" };

	/**
	 * With a header, BLOCK goes before every line starting with it, so "HEAD 1" and "HEAD 2" each
	 * get a copy; with null it is appended at the end. With m_bUninstall set, the same calls
	 * restore the exact original text and leave no plain.txt.old behind.
	 */
	@Test
	void modifySystemFile()
	throws Exception
	{
		Path folder = Files.createDirectories(Paths.get("sys:\\rules"));
		Path headed = Files.writeString(folder.resolve("headed.txt"), "x\nHEAD 1\ny\nHEAD 2\n");
		Path plain = Files.writeString(folder.resolve("plain.txt"), "x\n");
		voffice product = new voffice();
		assertTrue(product.modifySystemFile("sys:/rules/headed.txt", "HEAD", BLOCK));
		assertEquals("x\nL1\nL2\nHEAD 1\ny\nL1\nL2\nHEAD 2\n", Files.readString(headed));
		assertTrue(product.modifySystemFile("sys:/rules/plain.txt", null, BLOCK));
		assertEquals("x\nL1\nL2\n", Files.readString(plain));

		product.m_bUninstall = true;
		assertTrue(product.modifySystemFile("sys:/rules/headed.txt", "HEAD", BLOCK));
		assertEquals("x\nHEAD 1\ny\nHEAD 2\n", Files.readString(headed));
		assertTrue(product.modifySystemFile("sys:/rules/plain.txt", null, BLOCK));
		assertEquals("x\n", Files.readString(plain));
		assertTrue(!Files.exists(folder.resolve("plain.txt.old")));
	}

	/**
	 * The first Listen line sets the non-secure pair and the first SecureListen line the secure
	 * pair, so "Listen 9999" is ignored. "ip:port" fills both fields, while a bare port leaves the
	 * address null. A missing httpd.conf keeps the earlier values, and an unquoted SecureListen
	 * still yields 8443.
	 */
	@Test
	void getApacheServerInfo(@TempDir Path dir)
	throws Exception
	{
		voffice product = new voffice();
		Files.writeString(dir.resolve("httpd.conf"), "# conf\nListen 10.1.1.1:8080\nSecureListen 10.1.1.1:8443 \"SSL x\"\nListen 9999\nSecureListen 7443 \"y\"\n");
		product.getApacheServerInfo(dir.toString());
		assertEquals("10.1.1.1", product.m_sApacheIPAddressNonSecure);
		assertEquals("8080", product.m_sApachePortNonSecure);
		assertEquals("10.1.1.1", product.m_sApacheIPAddress);
		assertEquals("8443", product.m_sApachePort);

		Files.writeString(dir.resolve("httpd.conf"), "Listen 80\nSecureListen 443 \"SSL x\"\n");
		product.getApacheServerInfo(dir.toString());
		assertNull(product.m_sApacheIPAddressNonSecure);
		assertEquals("80", product.m_sApachePortNonSecure);
		assertEquals("443", product.m_sApachePort);

		product.getApacheServerInfo(dir.resolve("missing").toString());
		assertEquals("80", product.m_sApachePortNonSecure);
		assertEquals("443", product.m_sApachePort);

		Files.writeString(dir.resolve("httpd.conf"), "SecureListen 8443 CertificateDNS\n");
		product.getApacheServerInfo(dir.toString());
		assertEquals("8443", product.m_sApachePort);
	}

	/**
	 * separateNdsName returns the parts from the root down, so "admin.servers.acme" gives acme,
	 * servers, admin. It stores the name without its first part in m_sNdapAdminContext, and an
	 * escaped dot stays within its part. getContextFromFullUserName drops the leading RDN but
	 * returns a single-RDN name unchanged.
	 */
	@Test
	void ndsAndLdapNames()
	{
		voffice product = new voffice();
		assertEquals(Arrays.asList("acme", "servers"), product.separateNdsName("servers.acme"));
		assertEquals("acme", product.m_sNdapAdminContext);
		assertEquals(Arrays.asList("acme", "servers", "admin"), product.separateNdsName("admin.servers.acme"));
		assertEquals("servers.acme", product.m_sNdapAdminContext);
		assertEquals(Arrays.asList("acme", "a\\.b"), product.separateNdsName("a\\.b.acme"));
		assertEquals("o=acme", product.getContextFromFullUserName("cn=admin,o=acme"));
		assertEquals("o=acme", product.getContextFromFullUserName("o=acme"));
	}

	/**
	 * Null or blank text gives null. With true, each line is split at whitespace and commas are
	 * kept inside a part; with false, each line stays whole.
	 */
	@Test
	void parseHostNames()
	{
		assertNull(voffice.parseHostNames(null, true));
		assertNull(voffice.parseHostNames(" \n ", true));
		assertEquals(Arrays.asList("127.0.0.1", "srv,alias", "next"), voffice.parseHostNames("127.0.0.1 srv,alias\nnext", true));
		assertEquals(Arrays.asList("127.0.0.1 srv,alias", "next"), voffice.parseHostNames("127.0.0.1 srv,alias\nnext", false));
	}

	/**
	 * At length 500 the result holds only ASCII letters and digits, with at least one digit, one
	 * upper case and one lower case letter.
	 */
	@Test
	void generatePassword()
	{
		String password = new voffice().generatePassword(500);
		assertEquals(500, password.length());
		assertTrue(password.matches("[0-9A-Za-z]+"));
		assertTrue(password.matches(".*[0-9].*") && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*"));
	}
}
