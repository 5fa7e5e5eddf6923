package util;

/**
 * Byte-to-hex texts for logs and for matching frames and scan records.
 */
public class HexUtil {

    /**
     * One byte as lowercase "0x" text, e.g. 50 gives "0x32".
     */
    public static String byteToHex(byte b) {
        return String.format("0x%02x", b & 0xFF);
    }

    /**
     * All bytes as uppercase hex with no separators, e.g. {0xFF, 0xD6} gives "FFD6". Null gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
