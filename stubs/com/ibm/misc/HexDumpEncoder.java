// Stand-in for the runtime's own com.ibm.misc.HexDumpEncoder, which no registry serves: only the member that the tracers call, handing the dump to commons-io.
package com.ibm.misc;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.HexDump;

public class HexDumpEncoder {

    /**
     * Returns the hex dump of the given bytes, one line for each 16 bytes.
     *
     * @param buf the bytes to dump
     * @return the dump, empty for an empty array
     */
    public String encodeBuffer(byte[] buf) {
        if (buf.length == 0) {
            return "";
        }
        StringBuilder dump = new StringBuilder();
        try {
            HexDump.dump(buf, dump);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dump.toString();
    }
}
