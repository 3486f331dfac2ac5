// Stand-in for the NDS API's JNDI provider. There is no NDS here: every call is handed on, as LDAP,
// to the tree server's NDS port (system property nds.server, host:port, this machine's port 524 by
// default). NDS names become DNs and back, NDS attribute names and values become LDAP ones and back.
package com.novell.service.nds.naming;

import com.novell.service.nds.NdsCaseIgnoreString;
import com.novell.service.nds.NdsDistinguishedName;
import com.novell.service.nds.NdsOctetString;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.naming.spi.InitialContextFactory;

public class NdsInitialContextFactory implements InitialContextFactory
{
	/** NDS attribute name, LDAP attribute name, value syntax. */
	static final String[][] ATTRIBUTES =
	{
		{ "Object Class", "objectClass", "string" },
		{ "Surname", "sn", "string" },
		{ "NDSPKI:Tree CA DN", "ndspkiTreeCADN", "dn" },
		{ "Cross Certificate Pair", "crossCertificatePair", "octet" }
	};

	public Context getInitialContext(Hashtable env)
	throws NamingException
	{
		return new NdsDirContext(connect(null, null));
	}

	/** An LDAP connection to the NDS port, bound as dn with password, or anonymous when dn is null. */
	public static DirContext connect(String dn, String password)
	throws NamingException
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + System.getProperty("nds.server", "localhost:524"));
		env.put("java.naming.ldap.attributes.binary", "crossCertificatePair");
		if (dn != null)
		{
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, dn);
			env.put(Context.SECURITY_CREDENTIALS, password);
		}
		return new InitialDirContext(env);
	}

	/**
	 * "cn=x.acme" gives "cn=x,o=acme". Parts are split at dots not escaped by a backslash; an
	 * untyped part follows NDS default typing: leftmost cn, rightmost o, the others ou.
	 */
	public static String toDn(String ndsName)
	{
		if (ndsName.startsWith(".")) ndsName = ndsName.substring(1);
		List parts = new ArrayList();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < ndsName.length(); i++)
		{
			char c = ndsName.charAt(i);
			if (c == '\\' && i + 1 < ndsName.length()) part.append(ndsName.charAt(++i));
			else if (c == '.')
			{
				parts.add(part.toString());
				part.setLength(0);
			}
			else part.append(c);
		}
		if (ndsName.length() > 0) parts.add(part.toString());
		StringBuilder dn = new StringBuilder();
		for (int i = 0; i < parts.size(); i++)
		{
			String p = (String)parts.get(i);
			int equals = p.indexOf('=');
			String type = (i == 0) ? "cn" : (i == parts.size() - 1) ? "o" : "ou";
			if (equals != -1)
			{
				type = p.substring(0, equals);
				p = p.substring(equals + 1);
			}
			if (i > 0) dn.append(',');
			dn.append(type).append('=').append(Rdn.escapeValue(p));
		}
		return dn.toString();
	}

	/** "cn=x,o=acme" gives the typed NDS name "cn=x.o=acme"; dots in values are escaped. */
	public static String toNds(String dn)
	throws NamingException
	{
		List rdns = new LdapName(dn).getRdns();
		StringBuilder nds = new StringBuilder();
		for (int i = rdns.size() - 1; i >= 0; i--)
		{
			Rdn rdn = (Rdn)rdns.get(i);
			if (nds.length() > 0) nds.append('.');
			nds.append(rdn.getType()).append('=').append(rdn.getValue().toString().replace(".", "\\."));
		}
		return nds.toString();
	}

	static String[] findAttribute(String name, int column)
	{
		for (int i = 0; i < ATTRIBUTES.length; i++) if (ATTRIBUTES[i][column].equalsIgnoreCase(name)) return ATTRIBUTES[i];
		return null;
	}

	static Attributes toLdap(Attributes ndsAttributes)
	throws NamingException
	{
		BasicAttributes ldap = new BasicAttributes(true);
		for (NamingEnumeration e = ndsAttributes.getAll(); e.hasMore();)
		{
			Attribute nds = (Attribute)e.next();
			String[] known = findAttribute(nds.getID(), 0);
			Attribute attr = new BasicAttribute((known == null) ? nds.getID() : known[1]);
			for (NamingEnumeration v = nds.getAll(); v.hasMore();)
			{
				Object value = v.next();
				if (value instanceof NdsOctetString) value = ((NdsOctetString)value).getOctetString();
				else if (value instanceof NdsDistinguishedName) value = toDn(((NdsDistinguishedName)value).getDistinguishedName());
				else if (value instanceof NdsCaseIgnoreString) value = value.toString();
				attr.add(value);
			}
			ldap.put(attr);
		}
		return ldap;
	}

	static Attributes toNds(Attributes ldapAttributes)
	throws NamingException
	{
		BasicAttributes nds = new BasicAttributes(true);
		if (ldapAttributes == null) return nds;
		for (NamingEnumeration e = ldapAttributes.getAll(); e.hasMore();)
		{
			Attribute ldap = (Attribute)e.next();
			String[] known = findAttribute(ldap.getID(), 1);
			Attribute attr = new BasicAttribute((known == null) ? ldap.getID() : known[0]);
			for (NamingEnumeration v = ldap.getAll(); v.hasMore();)
			{
				Object value = v.next();
				if (value instanceof byte[]) attr.add(new NdsOctetString((byte[])value));
				else if (known != null && known[2].equals("dn")) attr.add(new NdsDistinguishedName(toNds(value.toString())));
				else attr.add(new NdsCaseIgnoreString(value.toString()));
			}
			nds.put(attr);
		}
		return nds;
	}

	/** The NDS context: the calls voffice makes, each handed on to the LDAP connection. */
	static class NdsDirContext extends InitialDirContext
	{
		DirContext m_ldap;

		NdsDirContext(DirContext ldap)
		throws NamingException
		{
			super(true);
			m_ldap = ldap;
		}

		public NamingEnumeration search(String name, String filter, SearchControls cons)
		throws NamingException
		{
			// An ordered attribute keeps its values in order and enumerates them as a
			// NamingEnumeration, which is what a search returns.
			Attribute results = new BasicAttribute("results", true);
			for (NamingEnumeration e = m_ldap.search(toDn(name), filter, cons); e.hasMore();)
			{
				SearchResult sr = (SearchResult)e.next();
				results.add(new SearchResult(toNds(sr.getName()), null, toNds(sr.getAttributes())));
			}
			return results.getAll();
		}

		/** getAttributes(name), which voffice calls, comes here with no attribute ids. */
		public Attributes getAttributes(String name, String[] attrIds)
		throws NamingException
		{
			return toNds(m_ldap.getAttributes(toDn(name), attrIds));
		}

		public DirContext createSubcontext(String name, Attributes attrs)
		throws NamingException
		{
			return m_ldap.createSubcontext(toDn(name), toLdap(attrs));
		}

		public void destroySubcontext(String name)
		throws NamingException
		{
			m_ldap.destroySubcontext(toDn(name));
		}

		public void close()
		throws NamingException
		{
			m_ldap.close();
		}
	}
}
