/*
 * Drives the jgss Debug tracer and the krb5 Krb5Debug tracer as a caller would, sending string and
 * byte-array messages under chosen categories. It then throws an Asn1Exception, catches it as its
 * KrbException supertype, traces it and prints its error code.
 */
import com.ibm.security.jgss.Debug;
import com.ibm.security.krb5.Asn1Exception;
import com.ibm.security.krb5.KrbException;
import com.ibm.security.krb5.Krb5Debug;

/**
 * Traces with both tracers as a caller would, and throws and catches an Asn1Exception.
 */
public class TraceExample {

    public static void main(String[] args) {
        byte[] token = "example token bytes".getBytes();

        Debug debug = new Debug();
        debug.out(Debug.OPTS_CAT_APPLICATION, "jgss: application message");
        debug.out(Debug.OPTS_CAT_APPLICATION, token);
        // Context messages are traced only once their category is on, unless the option list
        // enables it.
        debug.set(Debug.OPTS_CAT_CONTEXT);
        debug.out(Debug.OPTS_CAT_CONTEXT, "jgss: context message");

        Krb5Debug krb5Debug = new Krb5Debug("krb5 example: ");
        krb5Debug.set(Krb5Debug.KDC);
        krb5Debug.out(Krb5Debug.KDC, "KDC message");
        krb5Debug.out(Krb5Debug.KDC, token);

        try {
            throw new Asn1Exception(906);
        } catch (KrbException e) {
            // EXCEPTION-typed exceptions are printed even when that type was never set.
            krb5Debug.out(Krb5Debug.EXCEPTION, e);
            System.out.println("Asn1Exception error code: " + e.getErrorCode());
        }
    }
}
