package app.ble.connection;

/**
 * 字节数组转十六进制字符串 ( 小写 , 每字节两位 )
 */
public class HexUtils {

    public static String toHexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
