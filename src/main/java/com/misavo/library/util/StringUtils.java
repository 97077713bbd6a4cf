package com.misavo.library.util;

import com.misavo.library.logging.Logger;
import java.security.MessageDigest;
import java.util.Set;

/**
 * Static string helpers. The parse methods never throw NumberFormatException; unparseable text
 * comes back as zero.
 */
public class StringUtils {
    
    public static String join(Set<String> stringSet, String separator) {
        final StringBuilder buf = new StringBuilder();
        for (final String cur : stringSet) {
            buf.append(cur).append(separator);
        }
        // Trims the single trailing separator. For {"a","b"} with ", " the buffer holds "a, b, "
        // and "a, b" is returned. An empty set gives "".
        return buf.length() > 0 ? buf.substring(0, buf.length() - separator.length()) : "";
    }
    
    public static boolean isTrue(final String value) {
        // Only "true", "1" and "yes" count, in any letter case; any other text is false. A null
        // value throws.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes")) {
            return true;
        }
        return false;
    }
    
    public static float parseNonNegativeFloat(String input) {
        float n = 0.0f;
        try {
            n = Float.parseFloat(input);
        } catch (NumberFormatException exc) {
            
        }
        
        // Written as !(n >= 0) so that NaN is caught along with negatives, since every comparison
        // with NaN is false.
        if (!(n >= 0)) {
            return 0.0f;
        }
        
        return n;
    }
    
    /**
     * Returns 0 when the text can't be parsed. Negative values, infinities and NaN pass through
     * unchanged.
     */
    public static float parseFloat(String input) {
        float n = 0.0f;
        try {
            n = Float.parseFloat(input);
        } catch (NumberFormatException exc) {
            
        }
        
        return n;
    }

    public static String nullToEmpty(String input) {
        return input == null ? "" : input;
    }
    
    /**
     * Unparseable or negative input yields 0.
     */
    public static int parseNonNegativeInt(String input) {
        int n = 0;
        try {
            n = Integer.parseInt(input);
        } catch (NumberFormatException exc) {
            
        }
        
        if (n < 0) {
            return 0;
        }
        
        return n;
    }
    
    /**
     * Parse an integer from a string in a lenient fashion. If we can't parse
     * it as an int directly, try to parse it as a float. If we couldn't parse
     * it as either, return 0.
     */
    public static int parseIntLenient(String input) {
        int n = 0;
        try {
            n = Integer.parseInt(input);
        } catch (NumberFormatException exc) {
            // Try parsing as a float
            try {
                // The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3. NaN
                // becomes 0 and out-of-range values clamp to Integer.MIN_VALUE or MAX_VALUE.
                n = (int)Float.parseFloat(input);
            } catch (NumberFormatException exc2) {
                // Do nothing here - we want to return 0 if this doesn't work out.
            }
        }
        
        return n;
    }

    /**
     * Gets the SHA-1 hash for the given string, or null if it can't be computed.
     */
    public static String sha1Hex(final String s) {
        String result = null;
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Hashing UTF-8 bytes keeps the digest the same on every platform default charset.
            final byte[] sBytes = s.getBytes("UTF-8");
            sha1.update(sBytes, 0, sBytes.length);
            final byte[] sSha1 = sha1.digest();
            final StringBuilder sSha1Buf = new StringBuilder();
            for (final byte element : sSha1) {
                // Two uppercase hex digits per byte, so the 20-byte digest becomes 40 characters.
                sSha1Buf.append(String.format("%02X", element));
            }
            result = sSha1Buf.toString();
        } catch (final Exception e) {
            // Any failure, including a null input, is logged and null is returned.
            Logger.error("Failed to convert to SHA-1 string=" + s + "\n" + e);
        }
        return result;
    }

}
