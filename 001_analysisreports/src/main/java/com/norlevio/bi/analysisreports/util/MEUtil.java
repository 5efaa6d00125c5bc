/*
 * Static helpers for report code: turning query rows into a key/value map, building
 * time-plus-random IDs, MD5 hex digests, and formatting and parsing date strings. The
 * SimpleDateFormat instances are shared static state. The synchronized methods serialise their own
 * use of them because SimpleDateFormat is not thread-safe.
 */
package com.norlevio.bi.analysisreports.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

public abstract class MEUtil {

    public static final String DEFAULT_CHARSET = "utf-8";

    // keyKey 对应的值作为map的key（重复时后者覆盖），valueKey 对应的值作为value
    public static Map<String, Object> resultList2Map(List<Map> result, String keyKey, String valueKey) {
        // The map is presized to the row count, which is the most entries it can hold.
        Map<String, Object> map = new HashMap<>(result.size());
        if (result.size() > 0) {
            Iterator it = result.iterator();
            while (it.hasNext()) {
                Map m = (Map) it.next();
                Object o = m.get(keyKey);
                // A null key becomes the text "null", so it collides with a real "null" key, and
                // the later row wins.
                map.put(o == null ? "null" : o.toString(), m.get(valueKey));
            }
        }
        return map;
    }

    public static final Random random = new Random();

    /**
     * 获取由当前时间戳和随机数拼接而成的ID
     */
    public static String get16UUID() {
        // The millisecond count plus nextInt(999), which is 0 to 998, is appended without padding.
        // So 1234567890123 and 7 give "12345678901237", and the length varies from 14 to 16
        // characters.
        return "" + System.currentTimeMillis() + random.nextInt(999);
    }

    public static final SimpleDateFormat longsdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * 获取当前时间的字符串 格式yyyy-MM-dd-HH-mm-ss
     */
    public static synchronized String getTimeString() {
        return longsdf.format(new Date());
    }

    public static String getMD5(String str) {
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(str.getBytes());
            // 将摘要转换为十六进制字符串
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static final Pattern newLinePattern = Pattern.compile("\r?\n"); // 匹配换行符
    protected static final Pattern livespite = Pattern.compile("\"|,"); // 匹配双引号或逗号
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdf_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat sdf_datetime1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Length picks the pattern: 19 or more uses "yyyy-MM-dd HH:mm:ss", 16 to 18 uses "yyyy-MM-dd
     * HH:mm", 10 to 15 uses "yyyy-MM-dd", and under 10 yields null. Parsing reads from the start,
     * so trailing text is ignored.
     */
    public static synchronized Date parseDateTime(Object obj) {
        // Null or an empty string returns null before any parsing.
        if (StringUtils.isEmpty(obj)) {
            return null;
        }
        try {
            if (obj instanceof Date) {
                return (Date) obj;
            }
            String str = obj.toString().trim();
            if (str.length() >= 19) {
                return sdf_datetime.parse(str);
            }
            if (str.length() >= 16) {
                return sdf_datetime1.parse(str);
            }
            if (str.length() < 10) {
                return null;
            }
            return sdf.parse(str);
        } catch (ParseException ex) {
            System.err.print("error parse : " + obj);
            ex.printStackTrace();
            return null;
        }
    }
}
