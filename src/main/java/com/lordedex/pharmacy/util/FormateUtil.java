/*
 * Groups stateless helpers for reading asset files as text, checking input strings against
 * patterns, counting substrings, grouping consecutive numbers and logging map entries. It also
 * builds red text in a SpannableTextView with digits drawn larger and bold. Each validator
 * compiles its pattern on every call. SizChange depends on isNumber to choose the style for each
 * character.
 */
package com.lordedex.pharmacy.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.mpt.android.stv.Slice;
import com.mpt.android.stv.SpannableTextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class FormateUtil {
    Pattern pattern = Pattern.compile(REGEX_ID_CARD2);
    public static final String REGEX_ID_CARD = "(^\\d{18}$)|(^\\d{15}$)";
    /**
     * Accepts 17 digits followed by a digit or a lowercase x, or else exactly 15 digits. With
     * matches() the whole string must fit, so an uppercase X fails.
     */
    public static final String REGEX_ID_CARD2 = "\\d{17}[\\dx]|\\d{15}";

    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    public static String getFromAssets(Context context, String fileName) {
        String result = "";
        // available() is taken as the full file size, the buffer is filled completely and then
        // decoded as UTF-8; any failure returns the empty string.
        try (InputStream in = context.getResources().getAssets().open(fileName)) {
            //获取文件的字节数
            int length = in.available();
            //创建byte数组
            byte[] buffer = new byte[length];
            //将文件中的数据读到byte数组中
            new DataInputStream(in).readFully(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 时间格式化 yyyy/MM/dd
     */
    public static String formatTime(String time) {
        // new Date(String) accepts only the deprecated Date.parse formats and throws
        // IllegalArgumentException on anything else. The output uses the default time zone.
        Date d = new Date(time);//初始化Date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(d);
    }

    /**
     * 验证手机格式
     */
    public static boolean isPhone(String mobiles) {
        // Requires exactly eleven digits: 1, then a digit from 3 to 9, then nine more digits.
        // Spaces or a +86 prefix fail.
        Pattern p = Pattern.compile("^1(3|4|5|6|7|8|9)[0-9]\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 验证輸入数字
     */
    public static boolean isInteger(String str) {
        // An optional sign followed by any number of digits, so "", "-" and "+" also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return Pattern.compile(strPattern).matcher(strEmail).matches();
    }

    /**
     * 验证标题
     */
    public static boolean isTitle(String str) {
        boolean isHtml = str.contains("html");
        boolean iscom = str.contains(".com");
        boolean iswww = str.contains("www.");
        boolean state = isHtml || iscom || iswww;
        return !state;
    }


    /**
     * 验证姓名
     */
    public static boolean isName(String str) {
        // Both patterns must match the whole string. The first rejects the listed ASCII and
        // full-width punctuation, the second any ASCII letter or digit, so an empty string passes.
        Pattern pattern = Pattern.compile("[^`~!@#$%^&\\*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]*");
        Pattern alphanumericPattern = Pattern.compile("[^a-zA-Z0-9]*");
        Matcher m = pattern.matcher(str);

        Matcher alphanumericMatcher = alphanumericPattern.matcher(str);
        return m.matches() && alphanumericMatcher.matches();
    }

    /**
     * 是否没有特殊字符和汉字
     */
    public static boolean isVipCode(String str) {
        Pattern pattern = Pattern.compile("[^`~!@#$%^&\\*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]*");
        Pattern cjkPattern = Pattern.compile("[^\\u4e00-\\u9fa5]*");
        // Null is rejected up front; otherwise the string must contain none of the listed
        // punctuation and no character in the CJK range 4E00–9FA5.
        if (str == null) {
            return false;
        }
        Matcher m = pattern.matcher(str);
        Matcher cjkMatcher = cjkPattern.matcher(str);
        return m.matches() && cjkMatcher.matches();
    }

    /**
     * 验证身份证格式
     */
    public static boolean isID(String val) {
        if (val.length() == 15) {
            Pattern pattern = Pattern.compile(REGEX_ID_CARD2);
            return pattern.matcher(val).matches();
        } else {
            Pattern pattern = Pattern.compile(REGEX_ID_CARD2);
            return pattern.matcher(val).matches();
        }

    }

    /**
     * 是否是合法的日期时间
     *
     * @param strDate
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean isValidDate(String strDate) {
        android.icu.text.SimpleDateFormat simpleDateFormat = new android.icu.text.SimpleDateFormat("yyyy/MM/dd HH:mm");
        boolean convertSuccess = false;// 指定日期格式为四位年/两位月份/两位日期，注意yyyy/MM/dd区分大小写；
        try {
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over into the next unit.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(strDate);
            convertSuccess = true;
        } catch (ParseException e) {
            // 如果throw java.text.ParseException，就说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * 描述：获取字符串中出现subStr的次数.
     *
     * @param sourceString 原字符串
     * @param subStr       要查找的字符串
     * @return int 出现的次数
     */
    public static int findCount(String sourceString, String subStr) {
        int count = 0, start = 0;
        // Matches never overlap, because each search resumes past the last hit. For example,
        // "aaaa" with "aa" finds index 0, then index 2, and returns 2.
        while ((start = sourceString.indexOf(subStr, start)) >= 0 && start <= sourceString.length()) {
            start += subStr.length();
            count++;
        }
        return count;
    }

    /**
     * 描述：获取数组里面连续数字.
     *
     * @param sourceArr 原数组
     * @return 连续的数字
     */
    public static int[][] getContinuousNumber(int[] sourceArr) {
        // Returns an n×n array whose rows hold runs in which each value is one more than the last,
        // padded with zeros; an empty input throws on sourceArr[0].
        int[][] finalArr = new int[sourceArr.length][sourceArr.length];
        // n starts one below the first value, so the first element always extends row 0.
        int n = sourceArr[0] - 1, x = 0, y = 0;
        for (int m = 0; m < sourceArr.length; m++) {
            // A break in the +1 sequence starts a new row. For example, [1,2,3,5,6,9] yields the
            // rows [1,2,3], [5,6] and [9].
            if (sourceArr[m] != ++n) {
                ++x;
                n = sourceArr[m];
                y = 0;
            }
            finalArr[x][y] = sourceArr[m];
            n = sourceArr[m];
            ++y;
        }
        return finalArr;
    }

    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Lines are joined without separators, so line breaks are lost. The reader uses the
        // platform default charset, and an IOException returns whatever was read so far.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static void printMap(Map<String, String> map) {
        // Logs each key and each value on its own error-level line.
        Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> ma = entries.next();
            LogUtils.e("ma.getKey() == " + ma.getKey());
            LogUtils.e("ma.getValue() == " + ma.getValue());

        }
    }

    /**
     * Draws single digits in bold at digitSize sp and every other character at textSize sp, all in
     * the same red. Per-character checks mean "." and "-" use textSize.
     */
    public static void SizChange(SpannableTextView spannableTextView, String s, int textSize, int digitSize) {
        // Sizes are converted from sp to pixels once, before any slice is built.
        int textSizePx = ConvertUtils.sp2px(textSize);
        int digitSizePx = ConvertUtils.sp2px(digitSize);
        char[] chars = s.toCharArray();

        // reset clears earlier slices, so a repeated call replaces the text instead of appending
        // to it.
        spannableTextView.reset();
        for (int p = 0; p < chars.length; p++) {

            if (isNumber(chars[p] + "")) {
                spannableTextView.addSlice(new Slice.Builder(chars[p] + "").
                        textColor(Color.parseColor("#FF3F3F"))
                        .textSize(digitSizePx)
                        .style(Typeface.BOLD)
                        .build());
            } else {
                spannableTextView.addSlice(new Slice.Builder(chars[p] + "").
                        textColor(Color.parseColor("#FF3F3F"))
                        .textSize(textSizePx)
                        .build());
            }
            // display runs after every slice, so the view is redrawn once per character.
            spannableTextView.display();
        }
    }

    public static boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        // Allows an optional minus, then digits, then an optional fraction: "1.5" and "-3" match,
        // while ".5", "1." and "+3" do not.
        Pattern pattern = Pattern.compile("^-?\\d+(\\.\\d+)?$");
        return pattern.matcher(str).matches();
    }

}
