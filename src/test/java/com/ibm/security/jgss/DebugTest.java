/*
 * Unit tests that pin down the Debug tracer's visible rules by comparing printed output. Each test
 * gets System.out redirected into a buffer, and the stream is restored after it. The tests cover
 * default categories, flags given as a BitSet, OPTS_ALL and OPTS_OFF in set, unset and out, hex
 * dumps of byte arrays, and toString.
 */
package com.ibm.security.jgss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.BitSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DebugTest {

	private static final String EOL = System.lineSeparator();

	private final PrintStream original = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void captureOut()
	{
		// Autoflush makes each println show up in the buffer at once.
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void restoreOut()
	{
		System.setOut(original);
	}

	@Test
	void withNoOptionListApplicationIsTracedAndOtherCategoriesAreNot()
	{
		Debug debug = new Debug();
		debug.out(Debug.OPTS_CAT_APPLICATION, "app message");
		debug.out(Debug.OPTS_CAT_CONTEXT, "context message");
		// Relies on the option list property being unset, so the default traces only the
		// application category.
		assertEquals("app message" + EOL, out.toString());
	}

	@Test
	void outPrintsForEnabledCategoryOnlyAndNeverForAllOrOffAsCondition()
	{
		// An empty BitSet starts with every category off, unlike the no-argument constructor.
		Debug debug = new Debug(new BitSet());
		debug.set(Debug.OPTS_CAT_WRAP);
		debug.out(Debug.OPTS_CAT_MIC, "mic");
		debug.out(Debug.OPTS_CAT_WRAP, "wrap");
		debug.set(Debug.OPTS_ALL);
		debug.out(Debug.OPTS_ALL, "all");
		// With every category on, OPTS_ALL and OPTS_OFF are still never accepted as the condition
		// of out, for strings or bytes, so only wrap and qop appear.
		debug.out(Debug.OPTS_OFF, "off");
		debug.out(Debug.OPTS_ALL, new byte[] { 1 });
		debug.out(Debug.OPTS_CAT_QOP, "qop");
		assertEquals("wrap" + EOL + "qop" + EOL, out.toString());
	}

	@Test
	void outBytesPrintsHexDumpAndALineForNull()
	{
		Debug debug = new Debug(new BitSet());
		debug.set(Debug.OPTS_CAT_MARSHAL);
		debug.out(Debug.OPTS_CAT_MARSHAL, new byte[] { (byte) 0xCA, (byte) 0xFE });
		assertTrue(out.toString().startsWith("00000000 CA FE"), out.toString());
		out.reset();
		debug.out(Debug.OPTS_CAT_MARSHAL, (byte[]) null);
		// A null array prints just a line separator instead of failing.
		assertEquals(EOL, out.toString());
		out.reset();
		debug.out(Debug.OPTS_CAT_WRAP, new byte[] { 1 });
		assertEquals("", out.toString());
	}

	@Test
	void setAndUnsetWithCategoryAllAndOff()
	{
		Debug debug = new Debug(new BitSet());
		debug.set(Debug.OPTS_CAT_CONTEXT);
		assertTrue(debug.on(Debug.OPTS_CAT_CONTEXT));
		debug.unset(Debug.OPTS_CAT_CONTEXT);
		assertFalse(debug.on());

		debug.set(Debug.OPTS_ALL);
		assertTrue(debug.on(Debug.OPTS_CAT_CREDENTIAL));
		// Unsetting OPTS_OFF leaves the enabled categories alone.
		debug.unset(Debug.OPTS_OFF);
		assertTrue(debug.on(Debug.OPTS_CAT_CREDENTIAL));
		debug.unset(Debug.OPTS_ALL);
		assertFalse(debug.on());

		debug.set(Debug.OPTS_CAT_PROVIDER);
		// Setting OPTS_OFF clears every category, including ones set before it.
		debug.set(Debug.OPTS_OFF);
		assertFalse(debug.on());
	}

	@Test
	void flagsGivenAreUsedAndNullLoadsTheOptionList()
	{
		BitSet flags = new BitSet();
		flags.set(Debug.OPTS_CAT_UNMARSHAL);
		Debug given = new Debug(flags);
		assertTrue(given.on(Debug.OPTS_CAT_UNMARSHAL));
		assertFalse(given.on(Debug.OPTS_CAT_APPLICATION));

		// Null flags make the constructor load the option list, giving the same default as the
		// no-argument constructor.
		Debug loaded = new Debug(null);
		assertTrue(loaded.on(Debug.OPTS_CAT_APPLICATION));
		assertFalse(loaded.on(Debug.OPTS_CAT_UNMARSHAL));
	}

	@Test
	void toStringBeginsWithClassNameForAllNoneAndSome()
	{
		Debug debug = new Debug(new BitSet());
		assertTrue(debug.toString().startsWith(Debug.class.getName()));
		debug.set(Debug.OPTS_CAT_QOP);
		assertTrue(debug.toString().startsWith(Debug.class.getName()));
		debug.set(Debug.OPTS_ALL);
		assertTrue(debug.toString().startsWith(Debug.class.getName()));
	}
}
