// Stand-in for the portal's directory configuration wizard. Bound as the admin to the LDAP server the
// properties name (over SSL when they say so), configure creates the container above the PCO
// entry, the PCO entry and the public user entry with their passwords, and keeps the portal
// containers and the backend renderer location on the PCO entry; unconfigure deletes them.
package com.novell.vo.configManager.directoryConfig;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapName;

public class DirectoryConfigWizard
{
	public void configure(Properties dirConfigProps, String adminDn, String adminPassword, Properties productConfigProps)
	throws NamingException
	{
		DirContext ctx = bind(dirConfigProps, adminDn, adminPassword);
		try
		{
			String pcoDn = dirConfigProps.getProperty("PARAMETER_PCO_DN");
			String container = containerOf(pcoDn);
			try
			{
				BasicAttributes attrs = new BasicAttributes("objectClass", "organizationalUnit", true);
				attrs.put("ou", leaf(container));
				ctx.createSubcontext(container, attrs);
			}
			catch (NameAlreadyBoundException e)
			{
				// The container may already be there from another product; it is kept.
			}
			BasicAttributes pco = user(pcoDn, dirConfigProps.getProperty("PARAMETER_PCO_PASSWORD"));
			Attribute containers = new BasicAttribute("portalContainer");
			String[] list = dirConfigProps.getProperty("PARAMETER_PORTAL_CONTAINERS", "").split(";");
			for (int i = 0; i < list.length; i++) if (list[i].length() > 0) containers.add(list[i]);
			if (containers.size() > 0) pco.put(containers);
			pco.put("backendRendererLocation", productConfigProps.getProperty("Custom_Backend_Renderer_Portal_Location"));
			ctx.createSubcontext(pcoDn, pco);
			String publicDn = dirConfigProps.getProperty("PARAMETER_PUBLIC_USER_DN");
			ctx.createSubcontext(publicDn, user(publicDn, dirConfigProps.getProperty("PARAMETER_PUBLIC_USER_PASSWORD")));
			System.out.println("DirectoryConfigWizard: configured " + pcoDn + " and " + publicDn);
		}
		finally
		{
			ctx.close();
		}
	}

	public static void unconfigure(Properties dirConfigProps, String adminDn, String adminPassword)
	throws NamingException
	{
		DirContext ctx = bind(dirConfigProps, adminDn, adminPassword);
		try
		{
			String pcoDn = dirConfigProps.getProperty("PARAMETER_PCO_DN");
			ctx.destroySubcontext(dirConfigProps.getProperty("PARAMETER_PUBLIC_USER_DN"));
			ctx.destroySubcontext(pcoDn);
			ctx.destroySubcontext(containerOf(pcoDn));
			System.out.println("DirectoryConfigWizard: unconfigured " + pcoDn);
		}
		finally
		{
			ctx.close();
		}
	}

	static String containerOf(String dn)
	throws NamingException
	{
		LdapName name = new LdapName(dn);
		return name.getPrefix(name.size() - 1).toString();
	}

	/** The value of the leftmost part: "cn=pco,ou=x" gives "pco". */
	static Object leaf(String dn)
	throws NamingException
	{
		LdapName name = new LdapName(dn);
		return name.getRdn(name.size() - 1).getValue();
	}

	static BasicAttributes user(String dn, String password)
	throws NamingException
	{
		BasicAttributes attrs = new BasicAttributes("objectClass", "inetOrgPerson", true);
		attrs.put("cn", leaf(dn));
		attrs.put("sn", leaf(dn));
		attrs.put("userPassword", password);
		return attrs;
	}

	static DirContext bind(Properties props, String adminDn, String adminPassword)
	throws NamingException
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + props.getProperty("PARAMETER_SERVER_LDAP") + ":" + props.getProperty("PARAMETER_SERVER_LDAP_PORT"));
		if (Boolean.parseBoolean(props.getProperty("PARAMETER_SERVER_LDAP_SSL"))) env.put(Context.SECURITY_PROTOCOL, "ssl");
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, adminDn);
		env.put(Context.SECURITY_CREDENTIALS, adminPassword);
		return new InitialDirContext(env);
	}
}
