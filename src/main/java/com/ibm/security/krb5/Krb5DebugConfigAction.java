package com.ibm.security.krb5;

import java.security.PrivilegedAction;

/**
 * Reads the configuration of Krb5Debug, the system property
 * <code>com.ibm.security.krb5.Krb5Debug</code>.
 */
class Krb5DebugConfigAction implements PrivilegedAction<String> {

    /**
     * @return the configuration, or <code>null</code> when it is not set.
     */
    public String run() {
        // Read afresh at each run, so later changes to the property are seen.
        return System.getProperty("com.ibm.security.krb5.Krb5Debug");
    }
}
