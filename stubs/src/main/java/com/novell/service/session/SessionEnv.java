// Stand-in for the NDS API's session environment: the settings a session manager is made with.
package com.novell.service.session;

public class SessionEnv
{
}
