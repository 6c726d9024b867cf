/*
 * Unit tests of Krb5Debug's tracing rules that capture System.out and System.err around each test.
 * Calling set on an instance changes what the static on reports, so the enabled types are
 * class-wide state. For that reason each test starts and ends with set(OFF), which keeps state
 * from leaking between tests. The tests check prefixing, hex dumps, ALL, OFF and out-of-range
 * types in set and unset, and exception tracing. They also check that Asn1Exception carries its
 * code as a KrbException.
 */
package com.ibm.security.krb5;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class Krb5DebugTest {

    private static final String EOL = System.lineSeparator();

    private final PrintStream originalOut = System.out;
    private final PrintStream originalErr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final Krb5Debug debug = new Krb5Debug("pfx: ");

    @BeforeEach
    void capture() {
        // The reset comes first because enabled types outlive a test instance.
        debug.set(Krb5Debug.OFF);
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restore() {
        debug.set(Krb5Debug.OFF);
        System.setOut(originalOut);
        System.setErr(originalErr);
    }

    @Test
    void outPrintsPrefixAndMessageOnlyWhenTypeIsOn() {
        // Prints nothing, since KDC is still off after the reset.
        debug.out(Krb5Debug.KDC, "before");
        debug.set(Krb5Debug.KDC);
        debug.out(Krb5Debug.KDC, "message");
        debug.out(Krb5Debug.TGS, "other");
        assertEquals("pfx: message" + EOL, out.toString());
    }

    @Test
    void outBytesPrintsHexDumpAndALineForNull() {
        debug.set(Krb5Debug.CRYPTO);
        debug.out(Krb5Debug.CRYPTO, new byte[] { (byte) 0xCA, (byte) 0xFE });
        assertTrue(out.toString().startsWith("pfx: 00000000 CA FE"), out.toString());
        out.reset();
        debug.out(Krb5Debug.CRYPTO, (byte[]) null);
        // A null array prints the prefix followed by an empty line.
        assertEquals("pfx: " + EOL, out.toString());
        out.reset();
        debug.out(Krb5Debug.KTAB, new byte[] { 1 });
        assertEquals("", out.toString());
    }

    @Test
    void setAndUnsetWithTypeAllOffAndOutOfRange() {
        debug.set(Krb5Debug.CCACHE);
        assertTrue(Krb5Debug.on(Krb5Debug.CCACHE));
        debug.unset(Krb5Debug.CCACHE);
        assertFalse(Krb5Debug.on());

        debug.set(Krb5Debug.ALL);
        assertTrue(Krb5Debug.on(Krb5Debug.UTIL));
        debug.unset(Krb5Debug.OFF);
        assertTrue(Krb5Debug.on(Krb5Debug.UTIL));
        debug.unset(Krb5Debug.ALL);
        assertFalse(Krb5Debug.on());

        // A type above LAST is ignored by set and is never reported as on.
        debug.set(Krb5Debug.LAST + 1);
        assertFalse(Krb5Debug.on(Krb5Debug.LAST + 1));
        debug.set(Krb5Debug.AS);
        debug.unset(Krb5Debug.LAST + 1);
        // Unsetting LAST + 1 or 0 does not clear AS.
        debug.unset(0);
        assertTrue(Krb5Debug.on(Krb5Debug.AS));
        debug.set(Krb5Debug.OFF);
        assertFalse(Krb5Debug.on());
    }

    @Test
    void outExceptionPrintsForExceptionTypeAlwaysAndOtherTypesWhenOn() {
        Exception exc = new IllegalStateException("boom");
        // An EXCEPTION-typed exception prints without its type being enabled, while KDC needs its
        // type on.
        debug.out(Krb5Debug.EXCEPTION, exc);
        debug.out(Krb5Debug.KDC, new IllegalStateException("hidden"));
        // Exceptions print as their toString, with no prefix.
        assertEquals(exc + EOL, out.toString());
        out.reset();
        debug.set(Krb5Debug.KDC);
        debug.out(Krb5Debug.KDC, exc);
        assertEquals(exc + EOL, out.toString());
    }

    @Test
    void exceptionPrintsPrefixLineAndStackTrace() {
        debug.exception(Krb5Debug.RCACHE, new IllegalStateException("hidden"));
        assertEquals("", out.toString() + err.toString());
        debug.set(Krb5Debug.RCACHE);
        debug.exception(Krb5Debug.RCACHE, new IllegalStateException("boom"));
        // exception writes only the prefix line to out and sends the stack trace to err.
        assertEquals("pfx: " + EOL, out.toString());
        assertTrue(err.toString().startsWith("java.lang.IllegalStateException: boom"), err.toString());
        assertTrue(err.toString().contains("\tat "), err.toString());
    }

    @Test
    void asn1ExceptionIsAKrbExceptionCarryingItsCode() {
        // The code given to the constructor comes back from getErrorCode on the supertype.
        KrbException e = new Asn1Exception(906);
        assertEquals(906, e.getErrorCode());
    }
}
