/*
 * Encoding and decoding share one Guava BaseEncoding. Upper-casing under Locale.US avoids
 * locale-specific case rules, and any invalid character makes decode throw
 * IllegalArgumentException.
 */
package net.bralelor.mywot;

import com.google.common.io.BaseEncoding;

import java.util.Locale;

/**
 * RFC 4648 base 32 without padding; decoding ignores letter case.
 */
public class Base32 {

    private static final BaseEncoding BASE32 = BaseEncoding.base32().omitPadding();

    public static String encode(byte[] data) {
        return BASE32.encode(data);
    }

    public static byte[] decode(String encoded) {
        return BASE32.decode(encoded.toUpperCase(Locale.US));
    }
}
