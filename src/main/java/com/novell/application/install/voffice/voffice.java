/*
 * Installs and removes a web portal product on a directory-backed server. applySettings collects
 * the server address, the directory's trusted root certificate, the web server's listen addresses
 * and the admin names. It then edits three webapp property files, creates a proxy user with a
 * random password, waits for LDAP and runs a directory configuration wizard, and finally restarts
 * the web server and servlet container. nodeRemove gathers the same information with m_bUninstall
 * set, so silentConfigure unconfigures instead. The transient fields carry state between these
 * steps, so getServerInformation (which sets the address and trust store) must run before
 * getAdminInformation and before any file edit or configure call.
 */
package com.novell.application.install.voffice;

import com.novell.application.install.Driver;
import com.novell.application.install.InstallLocation;
import com.novell.application.install.InstallLocationProxy;
import com.novell.application.install.InstallNodeProxy;
import com.novell.application.install.InstallProduct;
import com.novell.application.install.Profile;
import com.novell.application.install.netware.NInPDB;
import com.novell.application.install.server.cobra.ServerProxy;
import com.novell.application.install.util.CpData;
import com.novell.application.install.util.FileLocation;
import com.novell.application.install.util.InstallException;
import com.novell.application.install.util.InstallLocale;
import com.novell.application.install.util.MessageBox;
import com.novell.application.install.util.NSIAuthenticator;
import com.novell.application.install.util.PropertiesMsgFile;
import com.novell.application.install.util.RemoteNLMProxy;
import com.novell.application.install.util.ToolKit;
import com.novell.application.install.util.Util;
import com.novell.java.security.Authenticator;
import com.novell.java.security.Identity;
import com.novell.java.security.LoginException;
import com.novell.service.nds.NdsCaseIgnoreString;
import com.novell.service.nds.NdsDistinguishedName;
import com.novell.service.nds.NdsOctetString;
import com.novell.service.security.NdsPasswordIdentity;
import com.novell.service.security.Password;
import com.novell.service.session.Authenticatable;
import com.novell.service.session.Session;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionManager;
import com.novell.service.session.SessionManagerFactory;
import com.novell.vo.configManager.directoryConfig.DirectoryConfigWizard;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

/**
 * Product node driven by the installer through initialize, validateSelectionState, applySettings,
 * nodeRemove and remove. Instance fields are transient, so gathered server data and credentials
 * are excluded from Java serialization of the node.
 */
public class voffice extends InstallProduct
{
	static final long serialVersionUID = -8752207049140614853L;
	/**
	 * Set in initialize when the destination is not a local path; then every file path is built in
	 * UNC form from m_sServerIPAddress instead of the SYS: volume.
	 */
	transient boolean m_bIsRemoteInstall = false;
	/**
	 * Switches modifySystemFile to removing its block and silentConfigure to unconfigure;
	 * applySettings resets it to false, nodeRemove and remove set it to true.
	 */
	transient boolean m_bUninstall = false;
	transient boolean m_bFatalError = false;
	transient boolean m_bError = false;
	transient boolean m_standalone = false;
	transient String m_sServerName = null;
	transient String m_sServerContext = null;
	/**
	 * Typed LDAP form of the server's context, filled by getServerInformation; it is never null
	 * after that method returns, because the method throws instead.
	 */
	transient String m_sLdapServerContext = null;
	transient String m_sTreeName = null;
	transient String m_sServerIPAddress = null;
	/**
	 * These four stay null unless getApacheServerInfo finds matching lines; silentConfigure then
	 * falls back to the server IP and ports 443 and 80.
	 */
	transient String m_sApacheIPAddress = null;
	transient String m_sApachePort = null;
	transient String m_sApacheIPAddressNonSecure = null;
	transient String m_sApachePortNonSecure = null;
	transient String m_sAdminUser = null;
	/**
	 * Read from CpData keyed by the admin user name and may stay null; it is used as the LDAP bind
	 * credential and the admin login password.
	 */
	transient String m_sAdminPass = null;
	/**
	 * Holds the admin name in turn as given, with any leading dot removed, and finally as a typed
	 * LDAP name from getTypedLdapName.
	 */
	transient String m_sLdapAdminUser = null;
	transient String m_sLdapAdminContext = null;
	/**
	 * Assigned only when the admin name starts with a dot; setPassword builds the admin identity
	 * from it.
	 */
	transient String m_sNdapAdminUser = null;
	/**
	 * Written as a side effect of separateNdsName, so it holds the dotted context of whichever
	 * name was converted last, in applySettings the admin user.
	 */
	transient String m_sNdapAdminContext = null;
	transient ServerProxy m_serverProxy = null;
	/**
	 * Trust store property value from before processCert replaced it; applySettings puts it back
	 * at the end, but only when it was non-null.
	 */
	transient String m_oldCacerts = null;
	transient String m_sConfigurePropertiesFile = null;
	static double dRandomNum = Math.random() * 100000;
	/**
	 * Fixed once per class load, so all instances in one JVM share it; a value of 4321.7 gives the
	 * user name suffix 4321 after the int cast.
	 */
	static double dRandomNum2 = Math.random() * 100000;
	final static String m_sEGuideUser = "eGuidePublicUser" + (int) dRandomNum2;
	static String m_sNdapEGuideUser = null;
	/**
	 * Also generated once at class load, 20 characters drawn from the 62 letters and digits; the
	 * same value is written into the property files and set as the proxy's password.
	 */
	static String m_sEGuidePass = randomAlphanumeric(20);
	static final boolean bDebug = false;
	static final String APACHE2_NODE_NAME = "Apache2 Webserver";
	static final String APACHE2_PRODUCT_ID = "AP2WEB";
	static final String TOMCAT4_NODE_NAME = "Tomcat4";
	static final String TOMCAT4_PRODUCT_ID = "Tomcat";
	static final String VOFFICE_NODE_NAME = "Virtual Office";
	static final String VOFFICE_PRODUCT_ID = "VOffice";
	static final String VOFFICEPATTERN_NODE_NAME = "Virtual Office Bundle";
	static final String[] CONFIGUREPROPERTIES_LINES =
	{
	  "PARAMETER_INSTALL_DIRECTORY=",
	  "PARAMETER_SERVER_WEB_SCHEME=",
	  "PARAMETER_SERVER_WEB=",
	  "PARAMETER_SERVER_WEB_PORT=",
	  "PARAMETER_SERVER_LDAP=",
	  "PARAMETER_SERVER_LDAP_PORT=",
	  "PARAMETER_SERVER_LDAP_SSL=",
	  "PARAMETER_PCO_DN=",
	  "PARAMETER_WEB_APP_SERVER_CONTEXT_PATH=",
	  "PARAMETER_PORTAL_CONTAINERS=",
	  "PARAMETER_PUBLIC_USER_DN=",
	  "PARAMETER_JSP_PATH=",
	  "DEBUG=",
	  "DEBUG_OUT=",
	  "Custom_Backend_Renderer_Portal_Location="
	};
	/**
	 * Line prefixes that applySettings completes by appending values to the elements in place;
	 * because the arrays are static, their contents depend on how often that branch has run in
	 * this JVM.
	 */
	static String[] EGUIDE_DP_BOOKSERVER = { "BookServerKey=", "BookUserNameKey=cn=", "BookPasswordKey=" };
	static String[] EGUIDE_EP_LINES = { "AdminUsers=", "ProxyAuthenticationSearchBase=", "ContextProxyDN=cn=", "ContextProxyPassword=" };
	/**
	 * The first element becomes a Host element holding the server IP; modifySystemFile inserts all
	 * five lines just before the line beginning " <Port>".
	 */
	static String[] DIR_SCHEMA_HOST = {
	  "<Host>",
	  "<ExcludeFilter>",
	  "	<Value attrName=\"sn\" attrValue=\"eGuidePublicUser\" attrCriteria=\"nco\">(!(sn=*eGuidePublicUser*))</Value>",
	  "	<Value attrName=\"sn\" attrValue=\"Portal Public User\" attrCriteria=\"neq\">(!(sn=Portal Public User))</Value>",
	  "</ExcludeFilter>"
	};
	static final String CACERTS_FILE = "imcacerts";
	static final String CACERTS_PASSWORD = "changeit";
	/**
	 * Alias under which importCert stores the root certificate and which removeCert deletes.
	 */
	static final String CACERTS_ALIAS = "vofficetrustedcert";
	static final int OVERALL_DEFAULT_DELAY = 0;
	/**
	 * waitForLdap sleeps this long after each failed bind; with NUMBER_OF_LDAP_RETRY at 2 it makes
	 * at most two attempts and sleeps at most 60 seconds.
	 */
	static final int WAIT_TIME_FOR_LDAP = 30000;
	static final int NUMBER_OF_LDAP_RETRY = 2;
	/**
	 * Milliseconds between the Tomcat stop and start commands in restartTomcat.
	 */
	static final int TOMCAT_WAIT_TIME = 90000;
	/**
	 * Extra rename attempts in modifySystemFile, each after a 5 second sleep.
	 */
	static final int RETRY_EDIT_FILE = 5;
	/**
	 * Extra name conversions after a null result, each after 10 seconds: the loops test i++ < 5,
	 * so there are up to 6 calls and 50 seconds of waiting.
	 */
	static final int RETRY_LDAP = 5;
	
	/**
	 * Runs the whole install: gathers information (errors here skip to the outer catch), then
	 * configures only when the product is not yet in the installed profile, then restarts
	 * services; configuration errors are logged and the restarts still run.
	 */
	public void applySettings()
	{
		TimeStamp("Start Virtual Office Installation");
		// The base class settings are applied before any of this product's work.
		super.applySettings();
		try
		{
			InstallLocale locale = new InstallLocale();
			new PropertiesMsgFile(locale, "voffice");
			System.out.println("voffice debug: getUserWithAdminRights");
			// The admin name must be known before getAdminInformation, which looks up its password
			// and converts it to LDAP form.
			m_sAdminUser = new NSIAuthenticator().getUserWithAdminRights(null, null);
			System.out.println("voffice debug: getServerInformation");
			// Must come before getAdminInformation: it sets the server IP and installs the trust
			// store that the anonymous LDAPS name lookups need.
			getServerInformation();
			System.out.println("voffice debug: getApacheServerInfo");
			getApacheServerInfo("sys:/Apache2/conf");
			System.out.println("voffice debug: getAdminInformation");
			getAdminInformation();
			// Sleeps for the number of seconds in SetDelay.txt, or not at all when the file is
			// missing.
			Delay();
			try
			{
				// Only isVOinProfile chooses the branch below; inProductsDat is only logged.
				boolean inProductsDat = isProductInProductsDatFile(VOFFICE_PRODUCT_ID);
				boolean isVOinProfile = isProductInInstalledProfile(VOFFICE_PRODUCT_ID);
				System.out.println("voffice debug: isVoinDat: " + inProductsDat + " isVOinProfile: " + isVOinProfile);
				m_bUninstall = false;
				// A fresh install edits the files, creates the proxy user and configures; when the
				// product is already in the installed profile the run is treated as an upgrade and
				// nothing is reconfigured.
				if (!isVOinProfile)
				{
					TimeStamp("voffice debug: Start modify system files");
					// Dotted name of the proxy object: with the admin "admin.staff.corp" the
					// context is "staff.corp", giving "cn=" plus the user name plus ".staff.corp".
					m_sNdapEGuideUser = "cn=" + m_sEGuideUser + "." + m_sNdapAdminContext;
					EGUIDE_DP_BOOKSERVER[0] += m_sServerIPAddress;
					// Typed LDAP form for the property files: with m_sLdapAdminContext
					// "ou=staff,o=corp" the element ends with the user name plus
					// ",ou=staff,o=corp".
					EGUIDE_DP_BOOKSERVER[1] += m_sEGuideUser + "," + m_sLdapAdminContext;
					EGUIDE_DP_BOOKSERVER[2] += m_sEGuidePass;
					DIR_SCHEMA_HOST[0] += m_sServerIPAddress + "</Host>";
					EGUIDE_EP_LINES[0] += m_sLdapAdminUser;
					EGUIDE_EP_LINES[1] += m_sLdapAdminContext;
					EGUIDE_EP_LINES[2] += m_sEGuideUser + "," + m_sLdapAdminContext;
					EGUIDE_EP_LINES[3] += m_sEGuidePass;
					System.out.println("voffice debug: Updating eGuide preconfiguration files");
					// The first two calls pass a null header, so their lines are appended at the
					// end of the file; the third inserts its lines before the " <Port>" line.
					modifySystemFile("sys:/tomcat/4/webapps/eGuide/WEB-INF/properties/directories.properties", null, EGUIDE_DP_BOOKSERVER);
					modifySystemFile("sys:/tomcat/4/webapps/eGuide/WEB-INF/properties/eGuide.properties", null, EGUIDE_EP_LINES);
					modifySystemFile("sys:/tomcat/4/webapps/eGuide/WEB-INF/properties/New_Data_Source_DIR_SCHEME.xml", " <Port>", DIR_SCHEMA_HOST);
					TimeStamp("voffice debug: Finish modify system files");
					TimeStamp("voffice debug: Configure eGuide proxy user.");
					// deleteUser is false, so an existing object with this name is reported as
					// already bound and the call still returns true.
					createUser(m_sEGuideUser, m_sEGuidePass, false);
					// Sets the new proxy object's password to m_sEGuidePass using the admin's
					// login; failures here are only logged.
					setPassword();
					// The wizard needs a working admin bind over LDAPS; without one the configure
					// step is skipped and the log tells the operator to run the web configure
					// page.
					if (waitForLdap())
					{
						TimeStamp("voffice debug:Start silent configure");
						silentConfigure();
						TimeStamp("voffice debug:Finish silent configure");
					}
					else
					{
						System.err.println("voffice debug: Could not communicate with ldap - silent configure not run!");
						ToolKit.getDefaultToolKit().getLogFile().writeLogFile(this, 1, 1, "Could not communicate with ldap - silent configure not run!\nPlease run - http://" + m_sServerIPAddress + "/nps/servlet/configure - to configure iManager");
					}
				}
				else
				{
					System.out.println("voffice debug: Upgade = true; inProductsDat = " + isProductInProductsDatFile(VOFFICE_PRODUCT_ID) + "; inInstalledProfile = " + isProductInInstalledProfile(VOFFICE_PRODUCT_ID) + ";");
				}
			}
			catch (Exception e2)
			{
				// Only messages that begin with "Fatal" are written with the second code 3;
				// everything else uses 1.
				if ((e2.getMessage() != null) && (e2.getMessage().startsWith("Fatal")))
				{
					e2.printStackTrace();
					ToolKit.getDefaultToolKit().getLogFile().writeLogFile(this, 1, 3, e2.getMessage());
				}
				else
				{
					e2.printStackTrace();
					ToolKit.getDefaultToolKit().getLogFile().writeLogFile(this, 1, 1, e2.getMessage());
				}
			}
			ToolKit myToolKit = ToolKit.getDefaultToolKit();
			Class tkClass = myToolKit.getClass();
			Method[] tkMethods = tkClass.getMethods();
			// Older tool kits have no setResetApache, so apache is restarted directly
			boolean hasResetApache = false;
			for (int i = 0; i < tkMethods.length; i++) if (tkMethods[i].getName().equals("setResetApache"))
				{
					hasResetApache = true;
				}
			// When the toolkit has the flag, the web server restart is left to the toolkit;
			// otherwise restartApache sends the restart console command now.
			if (hasResetApache)
			{
				myToolKit.setResetApache(true);
			}
			else
			{
				restartApache();
			}
			// Tomcat is restarted only when getInstallMode returns 2.
			if (ToolKit.getDefaultToolKit().getInstallMode() == 2)
			{
				TimeStamp("Start restart tomcat");
				restartTomcat();
				TimeStamp("Finish restart tomcat");
			}
			// Restores the JVM-wide trust store setting that processCert changed.
			if (m_oldCacerts != null) System.setProperty("javax.net.ssl.trustStore", m_oldCacerts);
			TimeStamp("Finish Virtual Office Install");
		}
		catch (Exception e)
		{
			if ((e.getMessage() != null) && (e.getMessage().startsWith("Fatal")))
			{
				System.err.println("voffice debug: Fatal exception in applySettings: " + e.getLocalizedMessage());
				e.printStackTrace();
				ToolKit.getDefaultToolKit().getLogFile().writeLogFile(this, 1, 3, e.getMessage());
			}
			else
			{
				System.err.println("voffice debug: exception in applySettings: " + e.getLocalizedMessage());
				e.printStackTrace();
				ToolKit.getDefaultToolKit().getLogFile().writeLogFile(this, 1, 1, e.getMessage());
			}
		}
	}
	
	/**
	 * Returns true unless the product is absent from the selection, the installed profile and the
	 * product database and a question id is given; in that case the message box decides.
	 */
	private boolean checkIfProductIsInstalled(String nodeId, String productId, String questionNumber, int buttonOptions)
	{
		if ((!isProductSelectedForInstall(nodeId)) && (!isProductInInstalledProfile(nodeId)) && (!isProductInProductsDatFile(productId)) && (questionNumber.length() > 0)) return showProductDependenceMessage(questionNumber, buttonOptions);
		return true;
	}
	
	/**
	 * Connects to the directory tree through JNDI and creates a User object named by
	 * m_sNdapEGuideUser, not by _userName; when deleteUser is true the old object is destroyed
	 * first. Returns false for naming errors other than an existing name.
	 */
	public boolean createUser(String _userName, String _password, boolean deleteUser)
	{
		try
		{
			System.out.println("voffice debug: Create eGuide proxy user");
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial", "com.novell.service.nds.naming.NdsInitialContextFactory");
			env.put("java.naming.provider.url", m_sTreeName);
			InitialDirContext ctx = new InitialDirContext(env);
			if (deleteUser) ctx.destroySubcontext(m_sNdapEGuideUser);
			BasicAttributes matchAttrs = new BasicAttributes();
			matchAttrs.put("Object Class", new NdsCaseIgnoreString("User"));
			// _userName fills only the Surname, which is what the exclude filter in
			// DIR_SCHEMA_HOST matches on.
			matchAttrs.put("Surname", new NdsCaseIgnoreString(_userName));
			ctx.createSubcontext(m_sNdapEGuideUser, matchAttrs);
			ctx.close();
			System.out.println("voffice debug: Create eGuide proxy user successfull!");
		}
		catch (NameAlreadyBoundException nb)
		{
			System.err.println("voffice debug:User Object " + m_sNdapEGuideUser + nb.getLocalizedMessage());
		}
		catch (NamingException ne)
		{
			System.err.println("voffice debug:createUser() NamingException Thrown:" + ne.getLocalizedMessage());
			ne.printStackTrace();
			return false;
		}
		catch (Exception e)
		{
			System.err.println("voffice debug:createUser() Exception = " + e.getLocalizedMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Waits before the LDAP-dependent steps; the Delay property is in seconds, so "Delay=45"
	 * sleeps 45000 ms. With no file the default of 0 applies. A missing or non-numeric Delay makes
	 * Long.valueOf throw NumberFormatException, which is caught, so there is no sleep at all.
	 */
	private void Delay()
	{
		long primaryDelay = OVERALL_DEFAULT_DELAY;
		String SetDelayPath = "";
		if (m_bIsRemoteInstall)
		{
			SetDelayPath = "\\\\" + m_sServerIPAddress + "\\sys\\tomcat\\4\\conf";
		}
		else
		{
			SetDelayPath = "SYS:/tomcat/4/conf";
		}
		try
		{
			File setDelayFile = new File(SetDelayPath, "SetDelay.txt");
			if (setDelayFile.exists())
			{
				FileInputStream propFile = new FileInputStream(setDelayFile);
				Properties p = new Properties();
				p.load(propFile);
				propFile.close();
				primaryDelay = Long.valueOf(p.getProperty("Delay")).longValue() * 1000L;
			}
			System.out.println("voffice debug: Waiting for: " + primaryDelay / 1000L + " seconds for ldap to initialize...");
			Thread.sleep(primaryDelay);
		}
		catch (FileNotFoundException e)
		{
			System.err.println("voffice debug: Delay: " + e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			System.err.println("voffice debug: Delay: " + e.getLocalizedMessage());
		}
		catch (InterruptedException e)
		{
			System.err.println("voffice debug: Delay: " + e.getLocalizedMessage());
		}
		catch (NumberFormatException e)
		{
			System.err.println("voffice debug: Delay: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Searches one level below the tree root for cn=Security, follows its tree CA DN attribute to
	 * the CA object, and returns the octets of that object's Cross Certificate Pair. Returns null
	 * when nothing is found or on any exception.
	 */
	public byte[] exportCert()
	{
		System.out.println("voffice debug: exportCert method");
		byte[] trustdRootCert = null;
		try
		{
			Hashtable env = new Hashtable();
			System.out.println("voffice debug: Hashtabl.put");
			env.put("java.naming.factory.initial", "com.novell.service.nds.naming.NdsInitialContextFactory");
			env.put("java.naming.provider.url", m_sTreeName);
			System.out.println("voffice debug: InitialDirContext");
			DirContext ctx = new InitialDirContext(env);
			System.out.println("voffice debug: SearchControls");
			SearchControls ctls = new SearchControls();
			ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			System.out.println("voffice debug: ctx.search");
			for (NamingEnumeration ne = ctx.search("", "(cn=Security)", ctls); (ne != null) && (ne.hasMore());)
			{
				SearchResult sr = (SearchResult)ne.next();
				String dn = sr.getName();
				System.out.println("voffice debug: Attributes.getAttributes(dn)");
				Attributes attrs = ctx.getAttributes(dn);
				System.out.println("voffice debug: attrs = " + attrs);
				NdsDistinguishedName caDn = null;
				if (attrs != null)
				{
					System.out.println("voffice debug: attrs != null");
					Attribute caAttr = attrs.get("NDSPKI:Tree CA DN");
					if (caAttr != null)
					{
						System.out.println("voffice debug: attrs != null");
						// When the attribute has several values, the last one read is the one
						// used.
						for (Enumeration values = caAttr.getAll(); values.hasMoreElements();)
						{
							caDn = (NdsDistinguishedName)values.nextElement();
							System.out.println("voffice debug: CA dn = " + caDn.getDistinguishedName());
						}
					}
				}
				System.out.println("voffice debug: Get trusted root certificate");
				Attributes certAttrs = null;
				NdsOctetString rootCert = null;
				certAttrs = ctx.getAttributes(caDn.getDistinguishedName());
				if (certAttrs != null)
				{
					Attribute caAttr2 = certAttrs.get("Cross Certificate Pair");
					if (caAttr2 != null)
					{
						Object val = null;
						// Again only the last value is kept.
						for (Enumeration e = caAttr2.getAll(); e.hasMoreElements();) val = e.nextElement();
						if (val != null)
						{
							rootCert = (NdsOctetString)val;
							trustdRootCert = new byte[rootCert.getLength()];
							trustdRootCert = rootCert.getOctetString();
						}
					}
				}
			}
			ctx.close();
		}
		catch (NamingException e)
		{
			System.err.println("\nvoffice debug: Naming Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.err.println("\nvoffice debug: Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return trustdRootCert;
	}
	
	/**
	 * Runs a one-level search under context for name=<name> with no attributes returned and gives
	 * back the first result's relative name, such as "ou=staff"; with no match the bare name is
	 * returned unchanged.
	 */
	public String getNameFromLdap(String name, String context, InitialLdapContext ctx)
	throws NamingException
	{
		String newName = name;
		SearchControls sc = new SearchControls();
		String[] attributeList = new String[0];
		sc.setReturningAttributes(attributeList);
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		String ldapName = "name=" + name;
		NamingEnumeration results = ctx.search(context, ldapName, sc);
		if (results.hasMoreElements())
		{
			SearchResult sr = (SearchResult)results.nextElement();
			newName = sr.getName();
		}
		return newName;
	}
	
	/**
	 * Binds anonymously over LDAPS on port 636 and builds the typed name one part at a time from
	 * the root down, searching each part under what has been built so far. "staff.corp" gives
	 * ["corp","staff"], then "o=corp", then "ou=staff,o=corp". Returns null on any NamingException
	 * so that callers can retry.
	 */
	public String getTypedLdapName(String ndapFullName)
	throws Exception
	{
		String newLdapName = "";
		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.ldap.derefAliases", "never");
		env.put("java.naming.security.authentication", "simple");
		// LDAPS only works after processCert has pointed the trust store at the exported root
		// certificate.
		env.put("java.naming.provider.url", "ldap://" + m_sServerIPAddress + ":636");
		env.put("java.naming.security.protocol", "ssl");
		env.put("java.naming.security.principal", "anonymous");
		env.put("java.naming.security.credentials", "");
		try
		{
			InitialLdapContext ctx = new InitialLdapContext(env, null);
			Vector ndapObjList = separateNdsName(ndapFullName);
			for (int i = 0; i < ndapObjList.size(); i++)
			{
				String newNameFromLdap = getNameFromLdap((String)ndapObjList.elementAt(i), newLdapName, ctx);
				String c = "";
				// The first part is the root and gets no comma; each later part is prefixed with a
				// comma because names read leaf first.
				if (i != 0) c = ",";
				newLdapName = newNameFromLdap + c + newLdapName;
			}
			ctx.close();
		}
		catch (NamingException ne)
		{
			System.err.println("voffice debug: getTypedLdapName: " + ne.getLocalizedMessage());
			ne.printStackTrace();
			newLdapName = null;
		}
		System.out.println("voffice debug: getTypedLdapName: return value: " + newLdapName);
		return newLdapName;
	}
	
	/**
	 * Fills the tree, server name, context and IP from destination location 0, installs the trust
	 * store, and converts the context to LDAP form with retries; an InstallException is turned
	 * into a fatal error message.
	 */
	private void getServerInformation()
	throws Exception
	{
		try
		{
			InstallLocation il = (InstallLocation)getDestinationLocation(0);
			m_sTreeName = il.getTreeName();
			m_sServerName = il.getServerName();
			m_sServerContext = il.getServerContext();
			// A quoted context such as "\"staff.corp\"" is reduced to staff.corp before it is
			// split.
			if ((m_sServerContext.startsWith("\"")) && (m_sServerContext.endsWith("\"")))
			{
				m_sServerContext = m_sServerContext.substring(1, m_sServerContext.length() - 1);
			}
			m_sServerIPAddress = getIPAddress();
			// When the proxy and DNS lookups all fail, the loopback address is used.
			if (m_sServerIPAddress == null) m_sServerIPAddress = "127.0.0.1";
			// Has to run before getTypedLdapName, since that method's SSL bind needs the trust
			// store it sets.
			processCert();
			m_sLdapServerContext = getTypedLdapName(m_sServerContext);
			int i = 0;
			while ((m_sLdapServerContext == null) && (i++ < RETRY_LDAP))
			{
				Thread.sleep(10000L);
				m_sLdapServerContext = getTypedLdapName(m_sServerContext);
			}
			if (m_sLdapServerContext == null) throw new Exception("voffice debug: Fatal Error - Could not convert " + m_sServerContext + " to a fully typed ldap name");
		}
		catch (InstallException ie)
		{
			ie.printStackTrace();
			throw new Exception("voffice debug:Fatal Error - Could not get server information");
		}
	}
	
	/**
	 * Looks up the admin password, strips a leading dot (".admin.staff.corp" becomes
	 * "admin.staff.corp"), converts the name to typed LDAP form with the same retry rule as the
	 * server context, and derives the admin's LDAP context.
	 */
	private void getAdminInformation()
	throws Exception
	{
		if (m_sAdminUser != null)
		{
			m_sAdminPass = CpData.getData(m_sAdminUser);
			if (m_sAdminPass == null) System.err.println("voffice debug: m_sAdminPass is null--this may cause problems later on.");
		}
		else
		{
			System.err.println("voffice debug: m_sAdminUser is null--this may cause problems later on.");
		}

		m_sLdapAdminUser = m_sAdminUser;
		if ((m_sLdapAdminUser != null) && (m_sLdapAdminUser.startsWith(".")))
		{
			m_sLdapAdminUser = m_sLdapAdminUser.substring(1);
			m_sNdapAdminUser = m_sLdapAdminUser;
		}
		String ndapAdminUser = m_sLdapAdminUser;
		m_sLdapAdminUser = getTypedLdapName(ndapAdminUser);
		int i = 0;
		while ((m_sLdapAdminUser == null) && (i++ < RETRY_LDAP))
		{
			Thread.sleep(10000L);
			m_sLdapAdminUser = getTypedLdapName(ndapAdminUser);
		}
		if (m_sLdapAdminUser == null) throw new Exception("voffice debug: Fatal Error - Could not convert " + ndapAdminUser + " to a fully typed ldap name");
		// For "cn=admin,ou=staff,o=corp" this gives "ou=staff,o=corp".
		m_sLdapAdminContext = getContextFromFullUserName(m_sLdapAdminUser);
	}
	
	/**
	 * Returns the text after the first comma, or the input unchanged when there is no comma; a
	 * null input makes indexOf throw, which is caught, and null is returned.
	 */
	public String getContextFromFullUserName(String newLdapName)
	{
		try
		{
			int divider = newLdapName.indexOf(',');
			if (divider != -1)
			{
				newLdapName = newLdapName.substring(divider + 1);
			}
		}
		catch (Exception e)
		{
			System.err.println("voffice debug: getContextFromFullUserName: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return newLdapName;
	}
	
	/**
	 * Tries three sources in order (the proxy's host name list, the proxy's primary IP, then DNS
	 * for the server name), treating null or empty as a miss.
	 */
	private String getIPAddress()
	{
		String returnIP = null;
		returnIP = getIPAddressUsingServerProxy();
		if ((returnIP == null) || (returnIP.length() == 0))
		{
			returnIP = getIPAddressThroughNIS();
			if ((returnIP == null) || (returnIP.length() == 0)) returnIP = getIPAddressThroughJava();
		}
		return returnIP;
	}
	
	/**
	 * If m_serverProxy was never opened the call throws, is caught, and null is returned.
	 */
	private String getIPAddressThroughNIS()
	{
		String ipAddress = null;
		try
		{
			ipAddress = m_serverProxy.getPrimaryIpAddress();
		}
		catch (Exception e)
		{
			System.err.println("voffice debug: getIPAddressThroughNIS: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return ipAddress;
	}
	
	private String getIPAddressThroughJava()
	{
		InetAddress addr = null;
		String ipAddress = null;
		try
		{
			addr = InetAddress.getByName(m_sServerName);
			ipAddress = addr.getHostAddress();
		}
		catch (UnknownHostException une)
		{
			System.err.println("voffice debug: Failed to get IP Address: servername = " + m_sServerName);
			System.err.println("voffice debug: Exception: " + une.getLocalizedMessage());
			une.printStackTrace();
		}
		return ipAddress;
	}
	
	private String getIPAddressUsingServerProxy()
	{
		String primaryHostName = null;
		String primaryIPAddress = null;
		if (m_serverProxy == null) m_serverProxy = ServerProxy.open(m_sServerName);
		if (m_serverProxy != null)
		{
			try
			{
				Vector v = m_serverProxy.getAllHostNames();
				if ((v != null) && (v.size() != 0))
				{
					Vector vLine1 = parseHostNames((String)v.elementAt(0), true);
					if (vLine1 != null)
					{
						if (vLine1.size() > 0) primaryIPAddress = (String)vLine1.elementAt(0);
						if (vLine1.size() > 1) primaryHostName = (String)vLine1.elementAt(1);
					}
					if (((primaryIPAddress == null) || (primaryIPAddress.equals(""))) && (v.size() > 1))
					{
						Vector vLast = parseHostNames((String)v.elementAt(v.size() - 1), true);
						if (vLast.size() > 0) primaryIPAddress = (String)vLast.elementAt(0);
						if (vLast.size() > 1) primaryHostName = (String)vLast.elementAt(1);
					}
				}
			}
			catch (Exception e)
			{
				System.err.println("voffice debug: getAllHostNames: exception" + e.getLocalizedMessage());
				e.printStackTrace();
			}
			System.out.println("voffice debug: serverName        = " + m_sServerName + "\n" + "primaryHostName   = " + primaryHostName + "\n" + "primaryIPAddress  = " + primaryIPAddress + "\n");
		}
		return primaryIPAddress;
	}
	
	/**
	 * Each character is drawn uniformly from the 62 letters and digits with SecureRandom.
	 */
	private static String randomAlphanumeric(int length)
	{
		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		SecureRandom r = new SecureRandom();
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) sb.append(chars.charAt(r.nextInt(chars.length())));
		return sb.toString();
	}
	
	/**
	 * Maps each draw in 0..61 to a character: 0 to 9 stay digits, 10 to 35 map to 'A' plus x-10,
	 * and 36 to 61 map to 'a' plus x-36. For example 37 gives 'b'.
	 */
	public String generatePassword(int digits)
	{
		String myString = "";
		SecureRandom r1 = new SecureRandom();
		for (int i = 0; i < digits; i++)
		{
			int x1 = r1.nextInt(62);
			if (x1 < 10) myString = myString + x1;
			else if (x1 < 36) myString = myString + (char)(65 + x1 - 10);
			else if (x1 < 62) myString = myString + (char)(97 + (x1 - 36));
		}
		return myString;
	}
	
	public void getApacheServerInfo(String prefix)
	{
		try
		{
			FileLocation defaultFileLocation = new FileLocation(prefix);
			defaultFileLocation.validate(true, true);
			InputStream propFile = defaultFileLocation.getInputStream("httpd.conf");
			BufferedReader br = new BufferedReader(new InputStreamReader(propFile));
			String textLine = br.readLine();
			while (textLine != null)
			{
				textLine = textLine.trim();
				if (textLine.startsWith("Listen"))
				{
					int index = textLine.indexOf(':');
					if (index != -1)
					{
						m_sApachePortNonSecure = textLine.substring(index + 1);
						m_sApacheIPAddressNonSecure = textLine.substring(textLine.indexOf(' ') + 1, index);
					}
					else
					{
						m_sApachePortNonSecure = textLine.substring(textLine.indexOf(' ') + 1);
						m_sApacheIPAddressNonSecure = null;
					}
				}
				if (textLine.startsWith("SecureListen"))
				{
					int index = textLine.indexOf(':');
					if (index != -1)
					{
						// The port ends at the first space after the colon, so the secure line
						// must carry text after the port.
						m_sApachePort = textLine.substring(index + 1, textLine.indexOf(' ', index));
						m_sApacheIPAddress = textLine.substring(textLine.indexOf(' ') + 1, index);
					}
					else
					{
						// Without an address the port runs from the first space to the next one, so
						// SecureListen 443 "x" and SecureListen 443 x both give "443".
						m_sApachePort = textLine.substring(textLine.indexOf(' ') + 1, textLine.indexOf(' ', textLine.indexOf(' ') + 1));
					}
					// Reading stops at the first SecureListen line, so Listen lines after it are
					// never seen.
					break;
				}
				textLine = br.readLine();
			}
			propFile.close();
		}
		catch (IOException ie)
		{
			System.err.println("\nvoffice debug: getApacheServerInfo: IOException");
		}
		catch (NullPointerException ne)
		{
			System.err.println("\nvoffice debug: getApacheServerInfo: NullPointerException");
		}
		catch (InstallException ie)
		{
			System.err.println("\nvoffice debug: getApacheServerInfo: InstallException");
		}
	}
	
	/**
	 * Writes a key store containing only the directory's root certificate under CACERTS_ALIAS. The
	 * certificate comes from the given bytes, or else from RootCert.der in the public folder (UNC
	 * when remote). With neither, the method returns without writing; store and certificate errors
	 * are wrapped in InstallException.
	 */
	public void importCert(File certStore, byte[] rootCertArray)
	throws InstallException
	{
		System.out.println("voffice debug: importCert(" + certStore + "," + rootCertArray + ")");
		try
		{
			char[] password = new char[CACERTS_PASSWORD.length()];
			CACERTS_PASSWORD.getChars(0, CACERTS_PASSWORD.length(), password, 0);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate rootCert = null;
			ByteArrayInputStream inBuf = null;
			if ((rootCertArray != null) && (rootCertArray.length > 0))
			{
				System.out.println("voffice debug: rootCertArray != null && rootCertArray.length > 0");
				inBuf = new ByteArrayInputStream(rootCertArray);
			}
			else
			{
				System.out.println("voffice debug: rootCertArray = null || rootCertArray.length <= 0");
				File myFile = null;
				String certfilefullpath = null;
				if (m_bIsRemoteInstall)
				{
					certfilefullpath = "\\\\" + m_sServerIPAddress + "\\sys\\public";
				}
				else
				{
					certfilefullpath = "SYS:\\PUBLIC";
				}
				myFile = new File(certfilefullpath, "RootCert.der");
				if (myFile.exists())
				{
					FileInputStream in = new FileInputStream(myFile);
					BufferedInputStream bIn = new BufferedInputStream(in);
					rootCertArray = new byte[bIn.available()];
					bIn.read(rootCertArray);
					bIn.close();
					in.close();
				}
				if ((rootCertArray != null) && (rootCertArray.length > 0))
				{
					System.out.println("voffice debug: rootCertArray != null && rootCertArray.length > 0 ");
					inBuf = new ByteArrayInputStream(rootCertArray);
				}
				else
				{
					System.err.println("\nvoffice debug: Error: Unable to get the Trusted Root Cert during the export process--Exiting method.");
					return;
				}
			}
			if (inBuf == null)
			{
				System.err.println("\nvoffice debug: inBuf is null, Exiting method.");
				return;
			}
			rootCert = cf.generateCertificate(inBuf);
			// Loading from null starts an empty store, so any earlier entries in certStore are
			// replaced, not merged.
			keyStore.load(null, password);
			if (rootCert != null)
			{
				keyStore.setCertificateEntry(CACERTS_ALIAS, rootCert);
			}
			else
			{
				System.err.println("\nvoffice debug: Error: Unable to create the Trusted Root Cert during the import process--Exiting method.");
				return;
			}
			OutputStream out = new FileOutputStream(certStore);
			if (out != null)
			{
				keyStore.store(out, password);
				out.close();
			}
			else
			{
				System.err.println("\nvoffice debug: Error: Unable to create an out stream for the Trusted Root Cert import process.");
			}
		}
		catch (FileNotFoundException fne)
		{
			System.err.println("\nvoffice debug: File Not Found exception: " + fne.getLocalizedMessage());
			throw new InstallException(fne);
		}
		catch (KeyStoreException kse)
		{
			System.err.println("\nvoffice debug: Key Store exception: " + kse.getLocalizedMessage());
			kse.printStackTrace();
			throw new InstallException(kse);
		}
		catch (CertificateException ce)
		{
			System.err.println("\nvoffice debug: Certificate exception: " + ce.getLocalizedMessage());
			ce.printStackTrace();
			throw new InstallException(ce);
		}
		catch (NoSuchAlgorithmException nsa)
		{
			System.err.println("\nvoffice debug:No Such Algorithm exception: " + nsa.getLocalizedMessage());
			nsa.printStackTrace();
			throw new InstallException(nsa);
		}
		catch (IOException ioe)
		{
			System.err.println("\nvoffice debug: IO exception: " + ioe.getLocalizedMessage());
			ioe.printStackTrace();
			throw new InstallException(ioe);
		}
	}
	
	/**
	 * After the base initialization, marks the install as remote when destination location 0 is
	 * not a local path, falling back to getFileLocationObject when getFileLocation is null.
	 */
	public void initialize()
	{
		super.initialize();
		try
		{
			FileLocation fl = getDestinationLocation(0).getFileLocation();
			if (fl == null) fl = getDestinationLocation(0).getFileLocationObject();
			if (fl != null) m_bIsRemoteInstall = !fl.isLocalPath();
			if (Util.getOSType() == 1)
				System.out.println("voffice dubug:initialize:NETWARE==true");
			else System.out.println("voffice debug:initialize:NETWARE==false");
		}
		catch (InstallException ie)
		{
			System.err.println("voffice debug: getDestinationLocation(0).getFileLocation(): exception");
			ie.printStackTrace();
		}
	}
	
	/**
	 * True only when the node exists in the shipping profile and is selected; any Throwable counts
	 * as not selected.
	 */
	private boolean isProductSelectedForInstall(String prodName)
	{
		try
		{
			InstallNodeProxy node = (InstallNodeProxy)Profile.findNode(Driver.getInstance().getShippingProfile(), prodName);
			if (node == null) return false;
			System.out.println("voffice debug: " + prodName + " node found, is it selected for install: " + node.selected());
			return node.selected();
		}
		catch (Throwable t)
		{
			System.err.println("voffice debug: isProductSelectedForInstall Exception: " + t.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * True when the node is found in the installed profile for destination location 0; errors
	 * count as not found.
	 */
	private boolean isProductInInstalledProfile(String prodName)
	{
		try
		{
			InstallNodeProxy node = (InstallNodeProxy)Profile.findNode(Driver.getInstance().getInstalledProfile(getDestinationLocation(0)), prodName);
			if (node != null) return true;
		}
		catch (Throwable t)
		{
			System.err.println("voffice debug: isProductInInstalledProfile Exception: " + t.getLocalizedMessage());
		}
		return false;
	}
	
	/**
	 * Consults the product database on m_sServerName, so that name must already be set; a return
	 * of 0 from open and from getProductInfo is taken as success.
	 */
	private boolean isProductInProductsDatFile(String prodName)
	{
		boolean inDatFile = false;
		try
		{
			NInPDB db = new NInPDB(m_sServerName);
			if (db.open() == 0)
			{
				if (db.getProductInfo(prodName) == 0)
				{
					inDatFile = true;
					System.out.println("voffice debug:Found " + prodName + " in PDB database");
					if (db.close() != 0) System.out.println("voffice debug:Could not close PDB database");
				}
				else System.out.println("voffice debug:Did not find " + prodName + " in PDB database");
			}
			else System.out.println("voffice debug:Could not open PDB database");
		}
		catch (Throwable t)
		{
			System.err.println("voffice debug: isProductInProductsDatFile Exception: " + t.getLocalizedMessage());
		}
		return inDatFile;
	}
	
	/**
	 * Rewrites a file in place by renaming it to name.old and copying it back with an edit. On
	 * install, headerAddition is inserted before the first line starting with setHeaderLine, or
	 * appended at the end when setHeaderLine is null. On uninstall, the block is removed starting
	 * at the first line containing its first element. Returns false when an I/O, null or install
	 * error is caught.
	 */
	public boolean modifySystemFile(String ssFileFullPath, String setHeaderLine, String[] headerAddition)
	throws Exception
	{
		String ssFileName = ssFileFullPath;
		String ssFilePath = ssFileFullPath;
		String ssFilePathForUNC = ssFileFullPath;
		int separatorLocation = ssFilePath.lastIndexOf("/");
		if (separatorLocation != -1)
		{
			ssFileName = ssFileFullPath.substring(separatorLocation + 1);
			// "sys:/tomcat/.../properties/eGuide.properties" splits into the name
			// "eGuide.properties" and the path "sys:\tomcat\...\properties"; for UNC use the first
			// colon is dropped, giving "sys\tomcat\...".
			ssFilePath = ssFilePath.substring(0, separatorLocation).replace('/', '\\');
			ssFilePathForUNC = ssFilePath;
			separatorLocation = ssFilePathForUNC.indexOf(':');
			if (separatorLocation != -1) ssFilePathForUNC = ssFilePathForUNC.substring(0, separatorLocation) + ssFilePathForUNC.substring(separatorLocation + 1);
		}
		String ssFileFullPathForUNC = "";
		if (m_bIsRemoteInstall)
		{
			// A remote path becomes \\<server IP>\sys\tomcat\... so the file is reached through
			// the network share.
			ssFileFullPathForUNC = "\\\\" + m_sServerIPAddress + "\\" + ssFilePathForUNC;
		}
		else
		{
			ssFileFullPathForUNC = ssFilePath;
		}
		boolean status = true;
		int nRemoveLines = 0;
		InputStream propFile = null;
		OutputStream outPropFile = null;
		try
		{
			System.out.println("voffice debug: Modify " + ssFileName);
			FileLocation defaultFileLocation = new FileLocation(ssFileFullPathForUNC);
			boolean validate1 = defaultFileLocation.validate(true, true);
			boolean validate2 = defaultFileLocation.validateAuthentication(true);
			System.out.println("voffice debug:Validate = " + validate1 + ", ValidateAuth = " + validate2);
			// A stale .old left from an earlier run is removed first so that the rename can
			// succeed.
			boolean flRet = defaultFileLocation.delete(ssFileName + ".old");
			boolean fileExists = defaultFileLocation.fileExists(ssFileName);
			if (fileExists)
			{
				System.out.println("voffice debug:Renaming " + ssFileName + " to " + ssFileName + ".old");
				flRet = defaultFileLocation.rename(ssFileName, ssFileName + ".old");
			}
			else
			{
				System.out.println("voffice debug: file did not exists--creating");
				// A missing file is created empty and renamed, so the copy loop still has a .old
				// source to read.
				File file = new File(ssFileFullPathForUNC, ssFileName);
				boolean newFile = file.createNewFile();
				System.out.println("voffice debug:Renaming " + ssFileName + " to " + ssFileName + ".old");
				if (newFile) flRet = defaultFileLocation.rename(ssFileName, ssFileName + ".old");
				else { flRet = true;
				}
			}
			int numInterrupts = 0;
			// A failed rename is retried up to RETRY_EDIT_FILE times, 5 seconds apart.
			while ((!flRet) && (numInterrupts < RETRY_EDIT_FILE))
			{
				try
				{
					System.out.println("voffice debug: Waiting 5 seconds to attempt rename again");
					Thread.sleep(5000L);
					flRet = defaultFileLocation.rename(ssFileName, ssFileName + ".old");
				}
				catch (InterruptedException ie)
				{
					System.err.println("voffice debug: modifySystemFile Exception: " + ie.getLocalizedMessage());
					ie.printStackTrace();
				}
				numInterrupts++;
			}
			if (flRet)
			{
				propFile = defaultFileLocation.getInputStream(ssFileName + ".old");
				outPropFile = defaultFileLocation.getOutputStream(ssFileName);
				if (outPropFile == null) System.err.println("voffice debug:FileLocation did not create output stream: " + ssFileName);
				PrintWriter outFile = new PrintWriter(outPropFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(propFile));
				String textLine = br.readLine();
				while (textLine != null)
				{
					boolean outputTextLine = true;
					// On uninstall, drop the previously added block starting at its first line
					if (m_bUninstall)
					{
						if ((nRemoveLines == 0) && (((textLine.equalsIgnoreCase(headerAddition[0])) || (textLine.indexOf(headerAddition[0]) != -1))))
						{
							System.out.println("voffice debug: indexOf?: " + textLine.indexOf(headerAddition[0]));
							System.out.println("voffice debug: Equal?: " + textLine.equalsIgnoreCase(headerAddition[0]));
							outputTextLine = false;
							// Removal covers exactly headerAddition.length lines: for three lines
							// the match line takes the count from 3 to 2 and the next two lines
							// take it to 0.
							nRemoveLines = headerAddition.length;
						}
					}
					if (setHeaderLine != null)
					{
						if (textLine.startsWith(setHeaderLine))
						{
							System.out.println("vOffice debug: iRemoveLine: " + nRemoveLines);
							// On install nRemoveLines stays 0, so the block is written each time a
							// line starts with setHeaderLine, just before that line.
							if ((!m_bUninstall) && (nRemoveLines == 0))
							{
								for (int j = 0; j < headerAddition.length; j++)
								{
									outFile.println(headerAddition[j]);
									System.out.println("vOffice debug: Adding: " + headerAddition[j]);
								}
							}
							else
							{
								System.out.println("voffice debug: Match found in file--removing " + textLine);
							}
						}
					}
					if ((outputTextLine) && (nRemoveLines == 0))
					{
						outFile.println(textLine);
					}
					else
					{
						nRemoveLines--;
						System.out.println("voffice debug: iRemoveLines = " + nRemoveLines);
					}
					textLine = br.readLine();
				}

				// With no header line the block goes after the last copied line, but only on
				// install.
				if ((setHeaderLine == null) && (!m_bUninstall))
				{
					for (int j = 0; j < headerAddition.length; j++) outFile.println(headerAddition[j]);
				}
				outFile.flush();
				outFile.close();
				outPropFile.close();
				propFile.close();
				System.out.println("voffice debug:Successfully Modified file: " + ssFileName);
				// The .old copy is deleted only after both streams are closed, once the rewrite
				// has finished.
				if (defaultFileLocation.fileExists(ssFileName + ".old")) defaultFileLocation.delete(ssFileName + ".old");
				status = true;
			}
		}
		catch (IOException ie)
		{
			System.err.println("voffice debug: modifySystemFile IOException: " + ie.getLocalizedMessage());
			status = false;
		}
		catch (NullPointerException ne)
		{
			System.err.println("voffice debug: modifySystemFile NullPointerException: " + ne.getLocalizedMessage());
			status = false;
		}
		catch (InstallException ie)
		{
			System.err.println("voffice debug: modifySystemFile InstallException: " + ie.getLocalizedMessage());
			status = false;
		}
		if (!status)
		{
			// On install, the log names the file, the lines to add and where they belong, so they
			// can be added by hand.
			if (!m_bUninstall)
			{
				String msg = "voffice debug:Unable to modify " + ssFileFullPathForUNC + "\\" + ssFileName + ".\n\r" + "Please manually add the following lines to this file:";
				for (int j = 0; j < headerAddition.length; j++) msg = msg + "\n\r" + headerAddition[j];
				if (setHeaderLine == null) msg = msg + " \n\r At the end of the document";
				else msg = msg + "\n\r Just before this line in the document: " + setHeaderLine;
				System.err.println("voffice debug: Error - " + msg);
			}
			else
			{
				String msg = "voffice debug:Unable to modify " + ssFileFullPathForUNC + "\\" + ssFileName + ".\n\r" + "Please manually remove the following lines from this file:";
				for (int j = 0; j < headerAddition.length; j++) msg = msg + "\n\r" + headerAddition[j];
			}
		}
		return status;
	}
	
	/**
	 * Uninstall path: sets m_bUninstall, gathers server and admin information again, and lets
	 * silentConfigure unconfigure the directory. Errors there are logged and removal continues.
	 * When the installation mode is not "Uninstall", super.nodeRemove runs both before and after;
	 * the result is always 0.
	 */
	public int nodeRemove(byte driverStatus, InstallLocationProxy proxy)
	throws InstallException
	{
		System.out.println(" ");
		TimeStamp("Start Virtual Office uninstallation...");
		if (!ToolKit.getDefaultToolKit().getInstallationMode().equals("Uninstall"))
		{
			super.nodeRemove(driverStatus, proxy);
		}
		m_bUninstall = true;
		try
		{
			System.out.println("voffice debug: nodeRemove: start getUserWithAdminRights");
			m_sAdminUser = new NSIAuthenticator().getUserWithAdminRights(null, null);
			System.out.println("voffice debug: nodeRemove: getServerInformation");
			getServerInformation();
			System.out.println("voffice debug: nodeRemove: done w/getUserWithAdminRights");
			getAdminInformation();
			System.out.println("voffice debug: nodeRemove: Perform a directory unconfigure.");
			silentConfigure();
		}
		catch (Exception e)
		{
			System.err.println("voffice debug: nodeRemove Exception " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		System.out.println("voffice debug: Calling super.nodeRemove to remove rpm.");
		super.nodeRemove(driverStatus, proxy);
		System.out.println("voffice debug: nodeRemove: Finish");
		return 0;
	}

	
	/**
	 * With bIgnoreComma true, tokens split on any whitespace; otherwise they split only on
	 * newlines. Null input, or input with no tokens, returns null because the Vector is created
	 * only for the first token.
	 */
	static Vector parseHostNames(String hostNames, boolean bIgnoreComma)
	{
		Vector v = null;
		if (hostNames == null) return null;
		StringTokenizer tk = null;
		if (!bIgnoreComma) tk = new StringTokenizer(hostNames, "\n");
		else tk = new StringTokenizer(hostNames);
		try
		{
			while (tk.hasMoreTokens())
			{
				if (v == null) v = new Vector();
				v.addElement(tk.nextToken());
			}
		}
		catch (NoSuchElementException nse)
		{
			System.err.println("voffice debug: parseHostNames Exception: " + nse.getLocalizedMessage());
			v = null;
		}
		return v;
	}
	
	/**
	 * Exports the tree's root certificate, writes it into the key store file under the webapp's
	 * WEB-INF, and sets javax.net.ssl.trustStore JVM-wide to that file. The old value is kept in
	 * m_oldCacerts; an import failure becomes a plain Exception.
	 */
	public void processCert()
	throws Exception
	{
		System.out.println("voffice debug: processCert");
		String CacertsPath = "";
		if (m_bIsRemoteInstall)
		{
			CacertsPath = "\\\\" + m_sServerIPAddress + "\\sys\\tomcat\\4\\webapps\\vo\\web-inf";
		}
		else
		{
			CacertsPath = "SYS:\\TOMCAT\\4\\WEBAPPS\\VO\\WEB-INF";
		}
		File certStore = new File(CacertsPath, CACERTS_FILE);
		String path = CacertsPath + "\\" + CACERTS_FILE;
		try
		{
			byte[] trustedRootCert = exportCert();
			importCert(certStore, trustedRootCert);
			m_oldCacerts = System.getProperty("javax.net.ssl.trustStore");
			System.out.println("voffice debug: processCert: path = " + path);
			System.out.println("voffice debug: processCert: setProperty");
			System.setProperty("javax.net.ssl.trustStore", path);
			System.out.println("voffice debug: processCert: done");
		}
		catch (InstallException ie)
		{
			System.err.println("voffice debug: processCert Exception: " + ie.getLocalizedMessage());
			ie.printStackTrace();
			throw new Exception("Error - Unable to import trusted certificate into cacerts file.");
		}
	}
	
	/**
	 * Calls the base removal first; the uninstall flag and the closing timestamp apply only when
	 * the installation mode is "Uninstall". It always returns 0.
	 */
	public int remove(InstallLocationProxy location)
	{
		System.out.println("voffice debug: remove: Start");
		System.out.println("voffice debug: Calling super.remove to remove rpm.");
		super.remove(location);
		if (!ToolKit.getDefaultToolKit().getInstallationMode().equals("Uninstall")) return 0;
		m_bUninstall = true;
		TimeStamp("Finishing Virtual Office uninstallation...");
		System.out.println(" ");
		return 0;
	}
	
	/**
	 * Loads the existing store, deletes the CACERTS_ALIAS entry and writes the store back to the
	 * same file; every error is logged and none is rethrown.
	 */
	public void removeCert(File certStore)
	throws InstallException
	{
		try
		{
			FileInputStream inCertFile = new FileInputStream(certStore);
			char[] password = new char[CACERTS_PASSWORD.length()];
			CACERTS_PASSWORD.getChars(0, CACERTS_PASSWORD.length(), password, 0);
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(inCertFile, password);
			keyStore.deleteEntry(CACERTS_ALIAS);
			inCertFile.close();
			OutputStream out = new FileOutputStream(certStore);
			if (out != null)
			{
				keyStore.store(out, password);
				out.close();
			}
			else
			{
				System.err.println("\nvoffice debug: Error: Unable to create an out stream for the Trusted Root Cert import process.");
			}
		}
		catch (FileNotFoundException fne)
		{
			System.err.println("\nvoffice debug: File Not Found exception: " + fne.getLocalizedMessage());
			fne.printStackTrace();
		}
		catch (KeyStoreException kse)
		{
			System.err.println("\nvoffice debug: Key Store exception: " + kse.getLocalizedMessage());
			kse.printStackTrace();
		}
		catch (CertificateException ce)
		{
			System.err.println("\nvoffice debug: Certificate exception: " + ce.getLocalizedMessage());
			ce.printStackTrace();
		}
		catch (NoSuchAlgorithmException nsa)
		{
			System.err.println("\nvoffice debug: No Such Algorithm exception: " + nsa.getLocalizedMessage());
			nsa.printStackTrace();
		}
		catch (IOException ioe)
		{
			System.err.println("\nvoffice debug: IO exception: " + ioe.getLocalizedMessage());
			ioe.printStackTrace();
		}
	}
	
	public void restartApache()
	throws Exception
	{
		try
		{
			RemoteNLMProxy proxy = new RemoteNLMProxy(m_sServerName);
			// Runs the restart script as a console command on m_sServerName; an InstallException
			// becomes a message asking for a manual restart.
			proxy.executeConsoleCommand("ap2webrs.ncf");
		}
		catch (InstallException ie)
		{
			System.err.println("voffice debug: restartApache Exception: " + ie.getLocalizedMessage());
			throw new Exception("Error - Could not restart apache. Please restart the apache manually.");
		}
	}
	
	public void restartTomcat()
	throws Exception
	{
		try
		{
			RemoteNLMProxy proxy = new RemoteNLMProxy(m_sServerName);
			// Stops Tomcat, waits TOMCAT_WAIT_TIME, then starts it; an interrupt during the wait
			// is logged and the start still runs.
			proxy.executeConsoleCommand("sys:/tomcat/4/bin/tomcat4 stop");
			try
			{
				Thread.sleep(TOMCAT_WAIT_TIME);
			}
			catch (InterruptedException ie)
			{
				System.err.println("voffice debug: restartTomcat: " + ie.getLocalizedMessage());
			}
			proxy.executeConsoleCommand("sys:/tomcat/4/bin/tomcat4 start");
		}
		catch (InstallException ie)
		{
			System.err.println("voffice debug: restartTomcat: " + ie.getLocalizedMessage());
			throw new Exception("Error - Could not restart tomcat. Please restart the tomcat manually.");
		}
	}
	
	/**
	 * Splits a dotted directory name into parts ordered from the root down: "admin.staff.corp"
	 * becomes [corp, staff, admin]. An escaped dot keeps its part whole, so "a\.b.c" becomes [c,
	 * a\.b].
	 */
	public Vector separateNdsName(String ndap)
	{
		System.out.println("voffice debug: seperatNdsName(" + ndap + ") Start");
		Vector myVector = new Vector();
		int i = ndap.indexOf('.');
		while (i != -1)
		{
			// A dot preceded by a backslash is escaped and does not separate name parts
			if (ndap.charAt(i - 1) == '\\')
			{
				i = ndap.indexOf('.', i + 2);
				continue;
			}
			String tmpString = ndap.substring(0, i);
			ndap = ndap.substring(i + 1);
			// The first split sets this field to the text after the first separating dot:
			// "admin.ou.org" leaves "ou.org".
			if (myVector.isEmpty()) m_sNdapAdminContext = ndap;
			// Inserting at the front reverses the leaf-first order of the dotted name.
			myVector.add(0, tmpString);
			i = ndap.indexOf('.');
		}
		// The text after the last separating dot is the root part and goes first.
		myVector.add(0, ndap);
		return myVector;
	}
	
	/**
	 * Opens a session to the tree and builds password identities for the admin (with m_sAdminPass)
	 * and the proxy user (with m_sEGuidePass). It logs in as admin, then passes both identities to
	 * Authenticator.createTokens. The session is closed in finally; every failure is logged and
	 * the method always returns true.
	 */
	public boolean setPassword()
	{
		try
		{
			System.out.println("voffice debug: setPassword: Start");
			SessionManager manager = null;
			SessionEnv config = new SessionEnv();
			Hashtable env = null;
			manager = SessionManagerFactory.getSessionManager(config);
			env = new Hashtable();
			env.put("java.naming.factory.initial", "com.novell.service.nds.naming.NdsInitialContextFactory");
			env.put("java.naming.provider.url", "nds://" + m_sTreeName);
			env.put("java.naming.session.manager", manager);
			Session session = manager.getSession(m_sTreeName);
			Identity adminIdentity = ((Authenticatable)session).createIdentity(m_sNdapAdminUser);
			NdsPasswordIdentity adminPasswordIdentity = new NdsPasswordIdentity(adminIdentity);
			adminPasswordIdentity.setUseExtendedCharacterPasswords(true);
			if (m_sAdminPass == null) System.err.println("voffice debug: Admin Password is null, this may cause configure problems.");
			Password adminPass = new Password(m_sAdminPass);
			adminPasswordIdentity.setPassword(adminPass);
			System.out.println("voffice debug: create eGuide Proxy identity");
			Identity eGuideIdentity = ((Authenticatable)session).createIdentity(m_sNdapEGuideUser);
			NdsPasswordIdentity eGuidePasswordIdentity = new NdsPasswordIdentity(eGuideIdentity);
			Password eGuidePass = new Password(m_sEGuidePass);
			System.out.println("voffice debug: Calling setPassword for eGuide Proxy");
			eGuidePasswordIdentity.setPassword(eGuidePass);
			try
			{
				System.out.println("voffice debug: setpassword(): login with identity");
				Authenticator.login(adminPasswordIdentity);
				System.out.println("voffice debug: setpassword(): createTokens");
				Authenticator.createTokens(adminPasswordIdentity, eGuidePasswordIdentity);
				System.out.println("voffice debug: setpassword(): close");
			}
			catch (LoginException le)
			{
				System.err.println("voffice debug: setPassword LoginException: " + le.getLocalizedMessage());
				System.err.println("voffice debug: eGuide will not be preconfigured");
				le.printStackTrace();
			}
			finally
			{
				if (session != null)
				{
					System.out.println("voffice debug: Close the password session");
					session.close();
				}
			}
		}
		catch (Throwable t)
		{
			System.err.println("voffice debug: setPassword Exception: " + t.getLocalizedMessage());
			System.err.println("voffice debug: eGuide will not be preconfigured");
			t.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Shows the localized dependency question. Style 3 returns false without displaying anything;
	 * otherwise a displayed result of 3 returns false and anything else returns true. Errors also
	 * return true.
	 */
	private boolean showProductDependenceMessage(String message_id, int message_style)
	{
		try
		{
			InstallLocale locale = new InstallLocale();
			PropertiesMsgFile propMsgFile = new PropertiesMsgFile(locale, "voffice");
			String message_text = propMsgFile.getMessage(message_id);
			String title_text = propMsgFile.getMessage("InstallProduct.DescriptiveName");
			MessageBox myMessageBox = new MessageBox(Driver.getInstance().getDriverUI(), title_text, message_text, message_style, 2);
			int msgBoxStatus = 0;
			if (message_style == 3)
			{
				myMessageBox.dispose();
				return false;
			}
			msgBoxStatus = myMessageBox.display();
			myMessageBox.dispose();
			if (msgBoxStatus == 3) return false;
		}
		catch (Exception e)
		{
			System.err.println("voffice debug: showProductDependenceMessage Exception: " + e.getLocalizedMessage());
		}
		return true;
	}
	
	/**
	 * Builds the wizard settings from the gathered fields and either configures (local install
	 * only), skips (remote install) or unconfigures (uninstall); exceptions are logged and not
	 * rethrown.
	 */
	public void silentConfigure()
	{
		try
		{
			if (m_sApacheIPAddress == null) m_sApacheIPAddress = m_sServerIPAddress;
			if (m_sApachePort == null) m_sApachePort = "443";
			if (m_sApacheIPAddressNonSecure == null) m_sApacheIPAddressNonSecure = m_sServerIPAddress;
			if (m_sApachePortNonSecure == null) m_sApachePortNonSecure = "80";
			Properties dirConfigProps = new Properties();
			dirConfigProps.put("PARAMETER_INSTALL_DIRECTORY", "SYS:/tomcat/4/webapps/vo");
			dirConfigProps.put("PARAMETER_SERVER_WEB_SCHEME", "https");
			dirConfigProps.put("PARAMETER_SERVER_WEB", m_sApacheIPAddress);
			dirConfigProps.put("PARAMETER_SERVER_WEB_PORT", m_sApachePort);
			dirConfigProps.put("PARAMETER_SERVER_LDAP", m_sServerIPAddress);
			dirConfigProps.put("PARAMETER_SERVER_LDAP_PORT", "636");
			dirConfigProps.put("PARAMETER_SERVER_LDAP_SSL", "true");
			dirConfigProps.put("PARAMETER_PCO_DN", "cn=pco,ou=VirtualOffice," + m_sLdapServerContext);
			// A new random password is generated on every call, so the configure and unconfigure
			// runs never share one.
			dirConfigProps.put("PARAMETER_PCO_PASSWORD", generatePassword(20));
			dirConfigProps.put("PARAMETER_WEB_APP_SERVER_CONTEXT_PATH", "/vo");
			// Server context first, then the admin context only when it differs:
			// "ou=srv,o=corp;ou=staff,o=corp", or "o=corp;" when both are o=corp.
			String containers = m_sLdapServerContext + ";";
			if (!m_sLdapServerContext.equalsIgnoreCase(m_sLdapAdminContext))
			{
				containers += m_sLdapAdminContext;
			}
			dirConfigProps.put("PARAMETER_PORTAL_CONTAINERS", containers);
			dirConfigProps.put("PARAMETER_PUBLIC_USER_DN", "cn=publicUser,ou=VirtualOffice," + m_sLdapServerContext);
			dirConfigProps.put("PARAMETER_PUBLIC_USER_PASSWORD", generatePassword(20));
			dirConfigProps.put("DEBUG", "3");
			Properties productConfigProps = new Properties();
			productConfigProps.put("Custom_Backend_Renderer_Portal_Location", "http://" + m_sApacheIPAddressNonSecure + ":" + m_sApachePortNonSecure + "/vo");
			DirectoryConfigWizard myConfigWizard = new DirectoryConfigWizard();
			if (!m_bUninstall)
			{
				if (!m_bIsRemoteInstall)
				{
					System.out.println("voffice debug: 18");
					myConfigWizard.configure(dirConfigProps, m_sLdapAdminUser, m_sAdminPass, productConfigProps);
				}
				else
				{
					System.out.println("voffice debug: Configuration for remote installs will be done via the web when you first attemp to login to Virtual Office.");
				}
			}
			else
			{
				System.out.println("voffice debug: Calling DirectoryConfigWizard.unconfigure for uninstall");
				DirectoryConfigWizard.unconfigure(dirConfigProps, m_sLdapAdminUser, m_sAdminPass);
			}
			System.out.println("voffice debug:Done with silentConfigure");
		}
		catch (Exception e)
		{
			System.err.println("voffice debug: silentConfigure Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * No selection is ever rejected here.
	 */
	public boolean validateSelection()
	{
		return true;
	}
	
	public void TimeStamp(String text)
	{
		Date theDate = new Date();
		System.out.println("voffice debug: " + theDate + ": " + text);
	}
	
	/**
	 * When the toolkit lacks setResetApache, the questions use style 3, which
	 * showProductDependenceMessage rejects without asking, so a missing dependency blocks the
	 * selection. The Apache dependency is checked first and a false result returns before Tomcat
	 * is checked.
	 */
	public boolean validateSelectionState(boolean selected, boolean installed)
	{
		int buttonOptions = 1;
		ToolKit toolKit = ToolKit.getDefaultToolKit();
		Class theClass = toolKit.getClass();
		Method[] tkMethods = theClass.getMethods();
		for (int i = 0; i < tkMethods.length; i++) if (tkMethods[i].getName().equals("setResetApache")) { buttonOptions = 0;
			}
		if (selected)
		{
			try
			{
				InstallLocation location = (InstallLocation)getDestinationLocation(0);
				// Needed by isProductInProductsDatFile, which opens the product database on this
				// server.
				m_sServerName = location.getServerName();
			}
			catch (InstallException ie)
			{
				ie.printStackTrace();
			}
			boolean a2SelectionStatus = true;
			boolean tomcatSelectionStatus = true;
			if (buttonOptions != 0) a2SelectionStatus = checkIfProductIsInstalled(APACHE2_NODE_NAME, APACHE2_PRODUCT_ID, "Product.apache2Question2", 3);
			else { a2SelectionStatus = checkIfProductIsInstalled(APACHE2_NODE_NAME, APACHE2_PRODUCT_ID, "Product.apache2Question", 6);
			}
			if (!a2SelectionStatus) { return false;
			}
			if (buttonOptions != 0) tomcatSelectionStatus = checkIfProductIsInstalled(TOMCAT4_NODE_NAME, TOMCAT4_PRODUCT_ID, "Product.tomcat4Question2", 3);
			else { tomcatSelectionStatus = checkIfProductIsInstalled(TOMCAT4_NODE_NAME, TOMCAT4_PRODUCT_ID, "Product.tomcat4Question", 6);
			}
			return tomcatSelectionStatus;
		}
		return true;
	}
	
	/**
	 * Binds as the admin over LDAPS on port 636 and returns true on the first successful bind;
	 * each failure sleeps WAIT_TIME_FOR_LDAP, for at most NUMBER_OF_LDAP_RETRY attempts.
	 */
	private boolean waitForLdap()
	{
		boolean bRetVal = false;
		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.ldap.derefAliases", "never");
		env.put("java.naming.security.authentication", "simple");
		env.put("java.naming.provider.url", "ldap://" + m_sServerIPAddress + ":636");
		env.put("java.naming.security.protocol", "ssl");
		env.put("java.naming.security.principal", m_sLdapAdminUser);
		env.put("java.naming.security.credentials", m_sAdminPass);
		int i = 0;
		while (i < NUMBER_OF_LDAP_RETRY)
		{
			try
			{
				System.out.println("voffice debug: Trying to authenticate to ldap");
				new InitialLdapContext(env, null).close();
				bRetVal = true;
				break;
			}
			catch (NamingException ne)
			{
				System.err.println("voffice debug: waitForLdap: " + ne.getLocalizedMessage());
				try
				{
					System.out.println("voffice debug: Waiting 30 seconds before trying to login again to ldap");
					Thread.sleep(WAIT_TIME_FOR_LDAP);
				}
				catch (InterruptedException ie)
				{
					System.err.println("voffice debug: waitForLdap: " + ie.getLocalizedMessage());
				}
				i++;
			}
		}
		return bRetVal;
	}
	
}
