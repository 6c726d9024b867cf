/*
 * Provides category-based debug logging. A static BitSet of enabled categories is shared by all
 * instances and static methods; it is filled once at class load from a configuration value read
 * under AccessController.doPrivileged. Each instance adds its own prefix and hex encoder. The out
 * and exception methods check a category against that set, then print the category's entry from
 * prefixes, the instance prefix and the message to standard output. set and unset change the
 * shared flags and rebuild the static description that toString returns. A failure inside any
 * output method replaces flags with an empty set, turning every category off.
 */
package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Krb5Debug {

    /**
     * Category numbers serve both as BitSet indices and as indices into prefixes; they run from 1
     * to LAST, so no constant uses index 0.
     */
    public static final int ALL = 1;

    public static final int OFF = 2;

    public static final int CCACHE = 3;

    public static final int AS = 4;

    public static final int CONFIG = 5;

    public static final int EXCEPTION = 6;

    public static final int CRYPTO = 7;

    public static final int KTAB = 8;

    public static final int KDC = 9;

    public static final int RCACHE = 10;

    public static final int TGS = 11;

    public static final int TOOL = 12;

    public static final int UTIL = 13;

    /**
     * Upper bound checked by isValidFlag; FLAG_COUNT and the length of prefixes depend on it
     * matching the highest category.
     */
    public static final int LAST = 13;

    /**
     * One more than LAST because indices start at 0: with LAST 13 the BitSet covers bits 0 to 13.
     */
    private static final int FLAG_COUNT = LAST + 1;

    /**
     * Output methods replace this set with a fresh empty one after a failure instead of clearing
     * it in place.
     */
    private static BitSet flags = new BitSet(FLAG_COUNT);

    /**
     * When this is null, parseConfig sets only the OFF bit.
     */
    private static String configValue = null;

    private static String helpMessage = null;

    /**
     * Cached text returned by toString; updateDescription rebuilds it after every flag change.
     */
    private static String description = null;

    /**
     * Indexed directly by category number, so it holds FLAG_COUNT (14) entries even though index 0
     * has no category.
     */
    private static final String[] prefixes = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Fragments used by fixed index: tokens matched in parseConfig, pieces of the description
     * built by updateDescription, placeholders for null byte arrays and labels printed by the
     * catch handlers.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    static {
        // Assigned before parseConfig runs, because parseConfig may print this text and exit.
        helpMessage = decodeString(decodeChars(""));
        try {
            // Runs the read with this class's permissions rather than those of the code that first
            // loads it.
            configValue = AccessController.doPrivileged(new Krb5DebugConfigAction());
            parseConfig();
            // Built after parsing so toString reflects the configured categories from the start.
            updateDescription();
        } catch (Exception exc) {
            System
                    .err
                    .println(decodeString(decodeChars("")) + exc.toString());
            // Adds KDC to whatever bits parseConfig had set before the failure.
            flags.set(KDC);
            configValue = null;
        }
    }

    private HexDumpEncoder hexEncoder = new HexDumpEncoder();

    private String prefix;

    /**
     * Constructor: Create a debugging logger. With no prefix.
     */

    public Krb5Debug() {
        this(null);
    }

    /**
     * Constructor: Create a debugging logger. With a prefix.
     * 
     * @param str
     *            Must be <code>null</code> if unneeded.
     *            <p>
     *            <b>This variable <code>prefix</code> is prepended to the
     *            String passed into
     *            <code>{@link #out out(int, String)}</code>. If
     *            <code>prefix</code> is not <code>null</code>, it is
     *            prepended to the String
     *            <code>msg</code> in <code>out</code> after this array
     *            element <code>prefixes[val]</code>, where <code>val</code>
     *            is the integer
     *            passed in as the first argument of <code>out()</code>, and
     *            before <code>msg</code> itself, e.g.</b>
     *            <p>
     *            <code>prefixes[val] + prefix + msg + EOL</code>.
     */

    public Krb5Debug(String str) {
        // A null argument becomes the empty string, so concatenating the prefix never inserts the
        // text null.
        if (str != null) {
            prefix = str;
        } else {
            prefix = "";
        }
    }

    public void out(int type, String value) {
        try {
            // ALL and OFF are control values rather than categories, so messages tagged with them
            // are dropped. For example, out(TGS, s) prints only when bit 11 or the ALL bit is set.
            if (type == ALL) {
                return;
            }
            if (type == OFF) {
                return;
            }
            if (!on(type)) {
                return;
            }

            String str = null;

            if (prefix != null) {
                // Output format is prefixes[type] + prefix + value; a type outside 0 to 13 throws
                // inside the try and lands in the catch.
                str = prefixes[type] + prefix + value;
            } else {
                str = prefixes[type] + value;
            }

            System.out.println(str);
            // Flushed after each message so it is not held back in the buffer.
            System.out.flush();
        } catch (Exception e) {
            // A logging failure prints a notice, switches all categories off by installing an
            // empty set, and refreshes the description.
            System.out.println(strings[0] + e.toString());
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    public void out(int type, byte[] value) {
        try {
            if (type == ALL) {
                return;
            }
            if (type == OFF) {
                return;
            }
            if (!on(type)) {
                return;
            }

            String str = null;

            // A null array prints a fixed placeholder from strings instead of a dump.
            if (value == null) {
                if (prefix != null) {
                    str = prefixes[type] + prefix + strings[22];

                } else {
                    str = prefixes[type] + strings[21];
                }
            } else {
                // A non-null array is rendered by this instance's hex encoder.
                String hexDump = hexEncoder.encodeBuffer(value);
                if (prefix != null) {
                    str = prefixes[type] + prefix + hexDump;
                } else {
                    str = prefixes[type] + hexDump;
                }
            }
            System.out.println(str);
            System.out.flush();
        } catch (Throwable e) {
            // Unlike the String overload, this catches any Throwable and prints nothing before
            // turning all categories off.
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    void outWithLabel(int type, byte[] value, String valueLabel) {
        out(type, value);
    }

    /**
     * Tests every category bit from ALL through UTIL but not OFF, so a set holding only OFF (the
     * result of a null configuration) reads as off.
     */
    public static boolean on() {
        return flags.get(ALL) || flags.get(KDC) || flags.get(CCACHE)
                || flags.get(CONFIG) || flags.get(EXCEPTION)
                || flags.get(CRYPTO) || flags.get(AS) || flags.get(TGS)
                || flags.get(KTAB) || flags.get(RCACHE) || flags.get(UTIL)
                || flags.get(TOOL);
    }

    public static boolean on(int type) {
        // ALL works as a wildcard that enables every category.
        return flags.get(type) || flags.get(ALL);
    }

    /**
     * set(OFF) clears everything by replacing the set. Values outside 1 to LAST are ignored, but
     * the description is still rebuilt.
     */
    public synchronized void set(int type) {

        if (type == OFF) {

            flags = new BitSet(FLAG_COUNT);

        } else if (isValidFlag(type)) {

            flags.set(type);
        }
        updateDescription();
    }

    private boolean isValidFlag(int type) {
        return ((type >= ALL) && (type <= LAST));
    }

    /**
     * unset(OFF) does nothing, while unset(ALL) clears every category, not only the ALL bit.
     */
    public void unset(int type) {

        if (type == OFF) {

            return;
        }
        if (type == ALL) {

            flags = new BitSet(FLAG_COUNT);

        } else if (isValidFlag(type)) {

            flags.clear(type);
        }
        updateDescription();
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Starts from strings[36]. With ALL set it adds one fixed suffix, and with nothing on it adds
     * another. Otherwise it appends one fragment per enabled category in the fixed order KDC,
     * CONFIG, EXCEPTION, CCACHE, AS, TGS, CRYPTO, KTAB, RCACHE, UTIL, TOOL.
     */
    private static synchronized void updateDescription() {

        String string = strings[36];

        if (flags.get(ALL)) {
            description = string + strings[34];
            return;
        }

        if (!on()) {
            description = string + strings[31];
            return;
        }

        StringBuffer stringBuffer = new StringBuffer(string);

        if (flags.get(KDC)) {
            stringBuffer.append(strings[29]);
        }

        if (flags.get(CONFIG)) {
            stringBuffer.append(strings[27]);
        }

        if (flags.get(EXCEPTION)) {
            stringBuffer.append(strings[26]);
        }

        if (flags.get(CCACHE)) {
            stringBuffer.append(strings[25]);
        }

        if (flags.get(AS)) {
            stringBuffer.append(strings[24]);
        }

        if (flags.get(TGS)) {
            stringBuffer.append(strings[37]);
        }

        if (flags.get(CRYPTO)) {
            stringBuffer.append(strings[35]);
        }

        if (flags.get(KTAB)) {
            stringBuffer.append(strings[33]);
        }

        if (flags.get(RCACHE)) {
            stringBuffer.append(strings[32]);
        }

        if (flags.get(UTIL)) {
            stringBuffer.append(strings[30]);
        }

        if (flags.get(TOOL)) {
            stringBuffer.append(strings[28]);
        }

        // A trailing space left by the last fragment becomes the closing bracket.
        int length = stringBuffer.length() - 1;

        // lets close the string
        if (length >= 0 && stringBuffer.charAt(length) == ' ') {
            stringBuffer.setCharAt(length, ']');
        } else {
            stringBuffer.append("");
        }

        description = stringBuffer.toString();
    }

    /**
     * Calls tagged EXCEPTION print whatever the flags are. This overload prints only
     * exc.toString(), without the category prefix or instance prefix.
     */
    public void out(int type, Exception exc) {
        try {
            if (exc == null) {
                return;
            }
            if (((type != EXCEPTION)) && (!on(type))) {
                return;
            }
            System.out.println(exc.toString());
            System.out.flush();
        } catch (Exception e) {
            System.out.println(strings[23] + e.toString());
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    /**
     * Prints the prefixes as a header line, then the stack trace through printStackTrace, which
     * writes to System.err rather than System.out.
     */
    public void exception(int type, Exception exc) {
        try {
            if (exc == null) {
                return;
            }
            if (((type != EXCEPTION)) && (!on(type))) {
                return;
            }
            String str = null;
            if (prefix != null) {
                str = prefixes[type] + prefix;
            } else {
                str = prefixes[type];
            }
            System.out.println(str);
            exc.printStackTrace();
            System.out.flush();
        } catch (Exception e) {
            System.out.println(strings[38] + e.toString());
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    /**
     * Splits the configuration on the delimiters in strings[18] and compares each token
     * case-insensitively. The strings[4] token discards all bits, including those set by earlier
     * tokens, and returns before the KDC default, leaving logging fully off. The strings[16] token
     * sets ALL and stops reading. Help tokens print helpMessage and end the JVM with status 0.
     * Unrecognised tokens are ignored.
     */
    private static void parseConfig() {
        if (configValue == null) {
            flags.set(OFF);
            return;
        }

        String onString = null;
        StringTokenizer onTokens = new StringTokenizer(configValue,
                strings[18]);
        while (onTokens.hasMoreTokens()) {
            onString = onTokens.nextToken();
            if (onString.equalsIgnoreCase(strings[4])) {
                flags = new BitSet(FLAG_COUNT);
                return;
            }

            if (onString.equalsIgnoreCase(strings[16])) {
                flags.set(ALL);
                break;
            }

            if (onString.equalsIgnoreCase(strings[14])) {
                flags.set(KDC);
            } else if (onString.equalsIgnoreCase(strings[13])) {
                flags.set(CCACHE);
            } else if (onString.equalsIgnoreCase(strings[9])) {
                flags.set(AS);
            } else if (onString.equalsIgnoreCase(strings[7])) {
                flags.set(TGS);
            } else if (onString.equalsIgnoreCase(strings[5])) {
                flags.set(CRYPTO);
            } else if (onString.equalsIgnoreCase(strings[2])
                    || onString.equalsIgnoreCase(strings[10])) {
                flags.set(CONFIG);
            } else if (onString.equalsIgnoreCase(strings[11])) {
                flags.set(KTAB);
            } else if (onString.equalsIgnoreCase(strings[8])
                    || onString.equalsIgnoreCase(strings[6])) {
                flags.set(EXCEPTION);
            } else if (onString.equalsIgnoreCase(strings[3])) {
                flags.set(RCACHE);
            } else if (onString.equalsIgnoreCase(strings[1])) {
                flags.set(UTIL);
            } else if (onString.equalsIgnoreCase(strings[20])
                    || onString.equalsIgnoreCase(strings[19])) {
                flags.set(TOOL);
            } else if (onString.equalsIgnoreCase(strings[17])
                    || onString.equalsIgnoreCase(strings[15])
                    || onString.equalsIgnoreCase("")
                    || onString.equalsIgnoreCase(strings[12])) {
                System.out.println(helpMessage);
                System.out.flush();
                System.exit(0);
            }
        }

        // For example, a value containing only unrecognised tokens leaves the set empty, so KDC
        // (bit 9) is enabled by default.
        if (flags.isEmpty()) {
            flags.set(KDC);
        }
    }

    /**
     * toCharArray returns a new array that is changed in place. A one-character input gets an
     * extra XOR with 0x44 here before decodeString applies its positional key.
     */
    private static char[] decodeChars(String encodedStringChars) {
        char[] arCode = encodedStringChars.toCharArray();
        char[] decodedCharArray = arCode;
        // single-character strings carry an extra mask on their only char
        if (decodedCharArray.length == 1) {
            decodedCharArray[0] = (char) (arCode[0] ^ 0x44);
        }
        return decodedCharArray;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 (0x35, 0x53, 0x5d, 0x37,
     * 0x44), then interns the result. For example, index 6 uses 0x53.
     */
    private static String decodeString(char[] decodedCharArray) {
        for (int i = 0; i < decodedCharArray.length; i++) {
            switch (i % 5) {
                case 0:
                    decodedCharArray[i] = (char) (decodedCharArray[i] ^ 0x35);
                    break;
                case 1:
                    decodedCharArray[i] = (char) (decodedCharArray[i] ^ 0x53);
                    break;
                case 2:
                    decodedCharArray[i] = (char) (decodedCharArray[i] ^ 0x5d);
                    break;
                case 3:
                    decodedCharArray[i] = (char) (decodedCharArray[i] ^ 0x37);
                    break;
                default:
                    decodedCharArray[i] = (char) (decodedCharArray[i] ^ 0x44);
                    break;
            }
        }
        return new String(decodedCharArray).intern();
    }

}
