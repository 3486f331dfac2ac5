// Stand-in for the server voffice installs onto, run in a JVM of its own: its SYS volume (a folder,
// laid out fresh at each start), its tree CA, and the directory tree it holds, served by UnboundID's
// in-memory directory server over LDAPS on port 636 and, as the NDS port, plain LDAP on port 524.
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.schema.AttributeTypeDefinition;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class Server
{
	static final String EGUIDE_FOLDER = "sys:\\tomcat\\4\\webapps\\eGuide\\WEB-INF\\properties";
	static final String CACERTS_FOLDER = "SYS:\\TOMCAT\\4\\WEBAPPS\\VO\\WEB-INF";
	/** Template in resources/volume, and the folder voffice or a stand-in opens it in. */
	static final String[][] VOLUME =
	{
		{ "hosts", "sys:/etc" },
		{ "products.dat", "sys:/system" },
		{ "httpd.conf", "sys:/Apache2/conf" },
		{ "directories.properties", EGUIDE_FOLDER },
		{ "eGuide.properties", EGUIDE_FOLDER },
		{ "New_Data_Source_DIR_SCHEME.xml", EGUIDE_FOLDER }
	};
	static final String KEYSTORE = "treeca.p12";
	static final String KEYSTORE_PASSWORD = "changeit";
	static final String CA_ALIAS = "treeca";
	static final String CA_DN = "cn=Organizational CA,cn=Security";

	public static void main(String[] args)
	throws Exception
	{
		File volume = new File((args.length > 0) ? args[0] : ".").getAbsoluteFile();
		layOutVolume(volume);
		String keystore = new File(volume, KEYSTORE).getPath();
		manageCertificates("generate-self-signed-certificate", "--keystore", keystore, "--keystore-password", KEYSTORE_PASSWORD, "--keystore-type", "PKCS12", "--alias", CA_ALIAS, "--subject-dn", "CN=Organizational CA,O=acme", "--basic-constraints-is-ca", "true", "--subject-alternative-name-ip-address", "127.0.0.1", "--subject-alternative-name-dns", "localhost");
		File rootCert = new File(new File(volume, "SYS:\\PUBLIC"), "RootCert.der");
		rootCert.getParentFile().mkdirs();
		manageCertificates("export-certificate", "--keystore", keystore, "--keystore-password", KEYSTORE_PASSWORD, "--alias", CA_ALIAS, "--output-format", "DER", "--output-file", rootCert.getPath());

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=acme", "cn=Security");
		config.setSchema(null);
		config.addInMemoryOperationInterceptor(new TreeInterceptor());
		SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keystore, KEYSTORE_PASSWORD.toCharArray(), "PKCS12", CA_ALIAS), null);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", loopback, 636, ssl.createSSLServerSocketFactory(), null), InMemoryListenerConfig.createLDAPConfig("NDS", loopback, 524, null));
		InMemoryDirectoryServer tree = new InMemoryDirectoryServer(config);
		try (InputStream ldif = Server.class.getResourceAsStream("/tree.ldif"))
		{
			tree.importFromLDIF(true, new LDIFReader(ldif));
		}
		tree.modify(CA_DN, new Modification(ModificationType.ADD, "crossCertificatePair", Files.readAllBytes(rootCert.toPath())));
		tree.startListening();
		System.out.println("standin.Server ready: volume " + volume + ", LDAPS " + loopback.getHostAddress() + ":636, NDS " + loopback.getHostAddress() + ":524");
		// The listeners serve until the process is stopped.
		Thread.currentThread().join();
	}

	/**
	 * Empties the folder, keeping the folder itself (the installer's JVM may already have it as its
	 * working folder), then copies the templates to their folders and makes the imcacerts folder
	 * with a link from the name the trust store property uses to the file voffice writes.
	 */
	static void layOutVolume(File volume)
	throws Exception
	{
		volume.mkdirs();
		Path root = volume.toPath();
		try (Stream<Path> all = Files.walk(root))
		{
			List<Path> paths = new ArrayList<>();
			all.filter(p -> !p.equals(root)).sorted(Comparator.reverseOrder()).forEach(paths::add);
			for (Path p : paths) Files.delete(p);
		}
		for (int i = 0; i < VOLUME.length; i++)
		{
			Path folder = root.resolve(VOLUME[i][1]);
			Files.createDirectories(folder);
			try (InputStream in = Server.class.getResourceAsStream("/volume/" + VOLUME[i][0]))
			{
				Files.copy(in, folder.resolve(VOLUME[i][0]), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.createDirectories(root.resolve("SYS:/tomcat/4/conf"));
		Files.createDirectories(root.resolve(CACERTS_FOLDER));
		Files.createSymbolicLink(root.resolve(CACERTS_FOLDER + "\\imcacerts"), Paths.get(CACERTS_FOLDER, "imcacerts"));
	}

	static void manageCertificates(String... args)
	throws Exception
	{
		ResultCode result = ManageCertificates.main(null, OutputStream.nullOutputStream(), System.err, args);
		if (result != ResultCode.SUCCESS) throw new Exception("manage-certificates " + args[0] + ": " + result);
	}

	/** What the tree's LDAP server does and the in-memory server does not. */
	static class TreeInterceptor extends InMemoryOperationInterceptor
	{
		/** A simple bind with an empty password is anonymous, whatever name it gives. */
		public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request)
		throws LDAPException
		{
			SimpleBindRequest bind = request.getRequest();
			if (bind.getPassword() == null || bind.getPassword().getValueLength() == 0) request.setRequest(new SimpleBindRequest());
		}

		/** An equality filter on a super type, such as name, also matches its sub types (cn, ou, o). */
		public void processSearchRequest(InMemoryInterceptedSearchRequest request)
		throws LDAPException
		{
			Filter filter = request.getRequest().getFilter();
			if (filter.getFilterType() != Filter.FILTER_TYPE_EQUALITY) return;
			Schema schema = Schema.getDefaultStandardSchema();
			AttributeTypeDefinition type = schema.getAttributeType(filter.getAttributeName());
			if (type == null) return;
			List<Filter> any = new ArrayList<>();
			any.add(filter);
			for (AttributeTypeDefinition sub : schema.getSubordinateAttributeTypes(type))
			{
				any.add(Filter.createEqualityFilter(sub.getNameOrOID(), filter.getAssertionValueBytes()));
			}
			if (any.size() == 1) return;
			SearchRequest search = request.getRequest().duplicate();
			search.setFilter(Filter.createORFilter(any));
			request.setRequest(search);
		}
	}
}
