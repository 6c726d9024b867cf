package com.ibm.security.krb5;

/**
 * An exception of the Kerberos code, carrying an error code.
 */
public class KrbException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * The only constructor, so subclasses such as Asn1Exception must supply a message and code.
     */
    public KrbException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * @return the error code given to the constructor.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
