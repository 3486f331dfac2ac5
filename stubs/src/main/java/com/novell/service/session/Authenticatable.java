// Stand-in for the NDS API's authenticatable session: it makes identities of objects in its tree.
package com.novell.service.session;

import com.novell.java.security.Identity;

public interface Authenticatable
{
	Identity createIdentity(String name);
}
