/*
 * Converts text to lowercase, toneless pinyin with pinyin4j. Each character above code 128 becomes
 * its first listed reading, and other characters are copied unchanged. Null or empty input gives
 * an empty string.
 */
package util;

import android.text.TextUtils;

import com.norsavo.blewatch.base.sdk.SdkClient;
import common.TopExceptionHandler;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtil {
    public static String toPinyin(String str) {
        if (!TextUtils.isEmpty(str)) {
            char[] charArray = str.toCharArray();
            StringBuffer pinyin = new StringBuffer();
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            try {
                for (int i = 0; i < charArray.length; i++) { // 遍历
                    // Code 128 itself fails the test and is copied as is. A non-ASCII character
                    // with no reading, such as a symbol, adds nothing and so disappears from the
                    // result.
                    if (charArray[i] > 128) { // 非 ASCII 字符按汉字处理
                        String[] readings = PinyinHelper.toHanyuPinyinStringArray(charArray[i], defaultFormat); // 取第一个读音
                        if (readings != null && readings.length > 0) {
                            // A character with several readings keeps only the first, regardless
                            // of its meaning in the surrounding text.
                            pinyin.append(readings[0]);
                        } else{
                            pinyin.append("");
                        }
                    } else {
                        pinyin.append(charArray[i]);
                    }
                }
            } catch (Exception e) {
                TopExceptionHandler.getInstance(SdkClient.mApplication).reportCrash(e, "getPinyin -->");
            }
            return pinyin.toString();
        }else {
            return "";
        }
    }
}
