package com.ibm.security.jgss;

import java.security.PrivilegedAction;

/**
 * Reads the debug option list, the system property
 * <code>com.ibm.security.jgss.debug</code>, for the Debug class.
 */
class DebugOptionsAction implements PrivilegedAction<String> {

	/**
	 * @return the debug option list, or null when it is not set.
	 */
	public String run()
	{
		// The value is read at each run, not cached here.
		return System.getProperty("com.ibm.security.jgss.debug");
	}
}
