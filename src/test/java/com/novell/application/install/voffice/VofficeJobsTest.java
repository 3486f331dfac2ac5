/*
 * Runs the installer jobs end to end against a standin.Server child process that is started once
 * before all tests and destroyed after them. Each test takes the shared Driver singleton, has it
 * build a voffice product from the installer settings, and drives install or uninstall. Results
 * are checked through the eGuide files under EGUIDE, the imcacerts key store, and LDAPS binds made
 * by bind. Tests that change process-wide state (products.dat, System.in, the "installed" system
 * property) restore it in finally blocks, so later tests start from the same setup.
 */
package com.novell.application.install.voffice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.novell.application.install.Driver;
import com.novell.application.install.util.ToolKit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs, through voffice as the installer start joins it, against the server stand-in. */
class VofficeJobsTest
{
	/**
	 * Backslash path resolved against the working folder; eGuideFile and eGuideFiles read from
	 * here the settings that install writes.
	 */
	static final String EGUIDE = "sys:\\tomcat\\4\\webapps\\eGuide\\WEB-INF\\properties";
	/**
	 * After install this entry must hold a userPassword; after uninstall it and PUBLIC_USER must
	 * both be gone.
	 */
	static final String PCO = "cn=pco,ou=VirtualOffice,ou=servers,o=acme";
	static final String PUBLIC_USER = "cn=publicUser,ou=VirtualOffice,ou=servers,o=acme";
	/**
	 * The products list that selection overwrites for one install and then writes back byte for
	 * byte.
	 */
	static final Path PRODUCTS = Paths.get("sys:/system/products.dat");
	static Process s_server;

	/**
	 * Runs standin.Server on this JVM and class path with the working folder as its argument.
	 * Stderr is merged into stdout so one reader sees all output, and the method blocks until a
	 * line starting "standin.Server ready" appears. If the process ends first, readLine returns
	 * null and the assertion fails, printing all output gathered so far.
	 */
	@BeforeAll
	static void startServer()
	throws Exception
	{
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		s_server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.Server", ".").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(s_server.getInputStream()));
		String output = "";
		String line = out.readLine();
		while (line != null && !line.startsWith("standin.Server ready"))
		{
			output += line + "\n";
			line = out.readLine();
		}
		assertNotNull(line, "the server stand-in did not start:\n" + output);
	}

	@AfterAll
	static void stopServer()
	throws Exception
	{
		// Waiting after destroy makes sure the process has ended before the test run finishes.
		s_server.destroy();
		s_server.waitFor();
	}

	static DirContext bind(String dn, String password)
	throws Exception
	{
		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", "ldap://127.0.0.1:636");
		env.put("java.naming.security.protocol", "ssl");
		env.put("java.naming.security.authentication", "simple");
		env.put("java.naming.security.principal", dn);
		env.put("java.naming.security.credentials", password);
		return new InitialDirContext(env);
	}

	static Properties eGuideFile(String name)
	throws Exception
	{
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(EGUIDE, name)))
		{
			p.load(in);
		}
		return p;
	}

	static String eGuideFiles()
	throws Exception
	{
		String all = "";
		// Fixed order, so the concatenation of the same files always compares equal; a missing
		// file throws instead of counting as empty.
		String[] names = { "directories.properties", "eGuide.properties", "New_Data_Source_DIR_SCHEME.xml" };
		for (int i = 0; i < names.length; i++) all += Files.readString(Paths.get(EGUIDE, names[i]));
		return all;
	}

	@Test
	void installThenUninstall()
	throws Exception
	{
		Driver driver = Driver.getInstance();
		assertTrue(driver.install(driver.createProduct()));
		String xml = Files.readString(Paths.get(EGUIDE, "New_Data_Source_DIR_SCHEME.xml"));
		assertTrue(xml.contains("<Host>127.0.0.1</Host>"));
		// The Port element must come after the closing ExcludeFilter tag; the leading space
		// matches the indented element.
		assertTrue(xml.indexOf("</ExcludeFilter>") < xml.indexOf(" <Port>"));
		Properties eGuide = eGuideFile("eGuide.properties");
		Properties directories = eGuideFile("directories.properties");
		assertEquals("cn=admin,o=acme", eGuide.getProperty("AdminUsers"));
		// The proxy identity eGuide uses must equal the address book credentials in
		// directories.properties.
		assertEquals(eGuide.getProperty("ContextProxyDN"), directories.getProperty("BookUserNameKey"));
		assertEquals(eGuide.getProperty("ContextProxyPassword"), directories.getProperty("BookPasswordKey"));
		KeyStore imcacerts = load(new File("SYS:\\TOMCAT\\4\\WEBAPPS\\VO\\WEB-INF\\imcacerts"));
		assertTrue(imcacerts.isCertificateEntry("vofficetrustedcert"));
		// The generated proxy credentials must really bind; the context is closed at once.
		bind(eGuide.getProperty("ContextProxyDN"), eGuide.getProperty("ContextProxyPassword")).close();
		DirContext admin = bind("cn=admin,o=acme", "Tree4Admin");
		assertNotNull(admin.getAttributes(PCO).get("userPassword"));
		// A bind as PCO with this literal password must now be rejected, so install has set a
		// different password.
		assertThrows(AuthenticationException.class, () -> bind(PCO, "novell"));
		// The product raised this flag so that Driver.install ran the Apache reset command;
		// createProduct clears it on every call.
		assertTrue(ToolKit.getDefaultToolKit().getResetApache());

		driver.uninstall(driver.createProduct());
		// The admin context opened before uninstall is reused to confirm both entries were
		// deleted.
		assertThrows(NameNotFoundException.class, () -> admin.getAttributes(PCO));
		assertThrows(NameNotFoundException.class, () -> admin.getAttributes(PUBLIC_USER));
		admin.close();
	}

	/**
	 * A normal selection is accepted. Then, with products.dat listing only AP2WEB and "n" fed to
	 * the console message box, install must be refused. It must also leave all three eGuide files
	 * unchanged.
	 */
	@Test
	void selection()
	throws Exception
	{
		Driver driver = Driver.getInstance();
		voffice product = driver.createProduct();
		product.initialize();
		assertTrue(product.validateSelectionState(true, false));

		byte[] products = Files.readAllBytes(PRODUCTS);
		String before = eGuideFiles();
		InputStream stdin = System.in;
		try
		{
			Files.writeString(PRODUCTS, "AP2WEB\n");
			System.setIn(new ByteArrayInputStream("n\n".getBytes()));
			assertFalse(driver.install(driver.createProduct()));
		}
		finally
		{
			System.setIn(stdin);
			Files.write(PRODUCTS, products);
		}
		assertEquals(before, eGuideFiles());
	}

	@Test
	void upgradeEditsNoFile()
	throws Exception
	{
		String before = eGuideFiles();
		// createProduct lets this property override the installer.properties key, so the product
		// is seen as already installed. Install must succeed yet change no eGuide file; clearing
		// the property restores the file value for later runs.
		System.setProperty("installed", "Virtual Office/VOffice");
		try
		{
			Driver driver = Driver.getInstance();
			assertTrue(driver.install(driver.createProduct()));
		}
		finally
		{
			System.clearProperty("installed");
		}
		assertEquals(before, eGuideFiles());
	}

	/**
	 * importCert with bytes stores them under vofficetrustedcert in a new store. Given null after
	 * the store is deleted, it still stores the same root certificate. removeCert must drop only
	 * that alias and keep "other".
	 */
	@Test
	void keyStoreCalls()
	throws Exception
	{
		byte[] rootCert = Files.readAllBytes(Paths.get("SYS:\\PUBLIC", "RootCert.der"));
		File store = new File("test-store.p12");
		voffice product = new voffice();
		product.importCert(store, rootCert);
		KeyStore keyStore = load(store);
		assertArrayEquals(rootCert, keyStore.getCertificate("vofficetrustedcert").getEncoded());

		store.delete();
		product.importCert(store, null);
		keyStore = load(store);
		assertArrayEquals(rootCert, keyStore.getCertificate("vofficetrustedcert").getEncoded());

		keyStore.setCertificateEntry("other", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(rootCert)));
		try (FileOutputStream out = new FileOutputStream(store))
		{
			keyStore.store(out, "changeit".toCharArray());
		}
		product.removeCert(store);
		keyStore = load(store);
		assertFalse(keyStore.containsAlias("vofficetrustedcert"));
		assertTrue(keyStore.isCertificateEntry("other"));
	}

	static KeyStore load(File store)
	throws Exception
	{
		// Store of the JVM default type, opened with the same "changeit" password used when it is
		// written back; a missing file throws.
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(store))
		{
			keyStore.load(in, "changeit".toCharArray());
		}
		return keyStore;
	}
}
