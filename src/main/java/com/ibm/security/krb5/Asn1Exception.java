/*
 * An exception subtype of KrbException that passes the caller's error code, together with one
 * message string shared by every instance, to the superclass constructor.
 */
package com.ibm.security.krb5;

public class Asn1Exception extends KrbException {

    private static final long serialVersionUID = -1976048972908891791L;
    /**
     * Built once when the class loads, so all instances carry the same message object.
     */
    private static final String message = decode("");

    public Asn1Exception(int errorCode) {
        super(message, errorCode);
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5 (18, 38, 24, 8, 58 in turn).
     * For example, index 5 uses 18 again. The result is interned, so equal texts share one
     * instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 18);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 38);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 24);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 8);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 58);
                    break;
            }
        }
        return new String(chars).intern();
    }

}
