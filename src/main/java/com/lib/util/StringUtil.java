/*
 * Formats durations, timestamps and URL query strings for display, mostly as Chinese relative or
 * calendar labels. Most date methods first parse an ISO-8601 timestamp with an offset, then retry
 * with a plainer date or date-time pattern, and if both fail they return the input, an empty
 * string or 0. The methods share no state, and each call builds its own SimpleDateFormat
 * instances, so no formatter is shared between threads. Calendar-field checks use the deprecated
 * Date getters, which read fields in the device's default time zone. The two attachParam overloads
 * append query parameters through the private encode helper.
 */
package com.lib.util;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StringUtil {

    /**
     * Turns a millisecond duration into "HH:mm:ss" when it reaches an hour, else "mm:ss". For
     * example 3,725,000 ms becomes 3725 s, giving hour 1, minute 2, second 5, so "01:02:05";
     * 125,000 ms gives "02:05". Hours are not reduced by whole days, so 90,000 s prints as
     * "25:00:00".
     */
    public static String formatPlayTime(long ms) {
        // Integer division drops the sub-second part before any field is derived.
        ms /= 1000;
        final int day = (int) ms / (60 * 60 * 24);
        final int hour = (int) ms / (60 * 60);
        // Minutes and seconds come from the remainder within the current hour, so they stay in
        // 0..59.
        final int minu = (int) ms % (60 * 60 * 24) % (60 * 60) / 60;
        final int sec = (int) ms % (60 * 60 * 24) % (60 * 60) % 60 % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minu, sec);
        }
        return String.format("%02d:%02d", minu, sec);
    }

    /**
     * Treats null and "" as equal to each other, so ("", null) is true. When str1 is empty and
     * str2 is not, str2.equals(str1) returns false.
     */
    public static boolean isEqualString(String str1,String str2){
        if(TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) return true;
        if(!TextUtils.isEmpty(str1)) return str1.equals(str2);
        return str2.equals(str1);
    }
    /**
     输入 yyyy-MM-dd'T'HH:mm:ssXXX 或 yyyy-MM-dd HH:mm:ss
     输出 yyyy-MM-dd HH:mm:ss，解析失败返回原字符串
     */
    public static String formatTime(String strDate) {
        // The first pattern's offset (for example "+08:00") fixes the instant, and the output is
        // written in the device's default zone.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(strDate);
            return outfmt.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback reads the text as GMT+8 and formats it in the default zone, so a device
            // on UTC turns "2016-05-09 10:00:00" into "2016-05-09 02:00:00".
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                SimpleDateFormat outfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(strDate);
                return outfmt.format(date);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return strDate;
        }
    }


    /**
     当天：30秒前 / 2分钟前 / 1小时前
     其他：2016年5月9日
     */
    public static String formatTimeByHour(String strDate) {
        // Gives a relative label only when the time falls on today's calendar day in the default
        // zone; otherwise it gives a date such as "2016年5月9日".
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            // The checks compare only clock fields, not elapsed time. If hours match and minutes
            // match, the seconds are subtracted and clamped to at least 1, so an equal second
            // still reads "1秒前".
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
                if (date.getHours() == now.getHours()) {
                    if (now.getMinutes() == date.getMinutes()) {
                        return Math.max(1, now.getSeconds()-date.getSeconds()) + "秒前";
                    }
                    return now.getMinutes()-date.getMinutes() + "分钟前";
                }
                return now.getHours()-date.getHours() + "小时前";
            } else {
                // Removes a leading zero from month and day: "2016年05月09日" becomes "2016年5月9日".
                return outfmt.format(date).replaceAll("年0", "年").replaceAll("月0", "月");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     12小时内   5分钟前 / 3小时前
     超过12小时 2016年5月9日
     */
    public static String formatTimeByHour2(String strDate) {
        // Unlike formatTimeByHour, this uses the elapsed milliseconds, so it can cross midnight.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(strDate);
            Date now = new Date();

            long nowMs = now.getTime();
            long date2Ms = date.getTime();
            long temp = nowMs-date2Ms;
            // 43,200,000 ms is 12 hours. Results are floored, so 90 minutes (5,400,000 ms) reads
            // "1小时前".
            if(temp<12*60*60*1000){
                if(temp < 60 * 60 * 1000){
                    // Times in the future give a negative difference, which falls into this branch
                    // and is clamped to "1分钟前".
                    return Math.max(temp / (60 * 1000), 1) + "分钟前";
                }else{
                    return Math.max(temp / (60 * 60 * 1000), 1) + "小时前";
                }
            }else{
                return outfmt.format(date).replaceAll("年0", "年").replaceAll("月0", "月");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     12小时内   5分钟前 / 3小时前
     超过12小时 23:00
     */
    public static String formatTimeByHour3(String strDate) {
        // Beyond 12 hours this returns only the clock time "HH:mm", with no date.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat sdf3 = new SimpleDateFormat("M月d日");
            SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            final long nowMs = now.getTime();
            final long date2Ms = date.getTime();
            if (nowMs - date2Ms < 12 * 60 * 60 * 1000) {
                if (nowMs - date2Ms < 60 * 60 * 1000) {
                    return Math.max(1, (int)((nowMs - date2Ms) /(60 * 1000))) + "分钟前";
                }
                return Math.max(1, (int)((nowMs - date2Ms) /(60 * 60 * 1000))) + "小时前";
            } else {
                return  sdf4.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback accepts a bare "yyyy-MM-dd" read as midnight GMT+8, then applies the same
        // 1-hour and 12-hour thresholds.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat sdf3 = new SimpleDateFormat("M月d日");
            SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            final long nowMs = now.getTime();
            final long date2Ms = date.getTime();
            if (nowMs - date2Ms < 12 * 60 * 60 * 1000) {
                if (nowMs - date2Ms < 60 * 60 * 1000) {
                    return Math.max(1, (int)((nowMs - date2Ms) /(60 * 1000))) + "分钟前";
                }
                return Math.max(1, (int)((nowMs - date2Ms) /(60 * 60 * 1000))) + "小时前";
            } else {
                return sdf4.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     今年   12月
     其他年 2016年12月
     */
    public static String formatTimeByMonth(String strDate) {
        // Prints the month alone for the current year and year plus month otherwise.
        // Date.getMonth() is zero-based, so December (11) prints as "12月".
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            if (date.getYear() == now.getYear()) {
                return String.format("%s月", date.getMonth() + 1);
            } else {
                // getYear() 返回的是相对 1900 的年数
                return String.format("%s年%s月", date.getYear() + 1900, date.getMonth() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This fallback parses a bare date in the device's default zone rather than a fixed
        // offset.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            if (date.getYear() == now.getYear()) {
                return String.format("%s月", date.getMonth() + 1);
            } else {
                return String.format("%s年%s月", date.getYear() + 1900, date.getMonth() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }
    /**
     今天
     5月20日
     */
    public static String formatTimeByDay(String strDate) {
        // Returns "今天" for the current calendar day, else an unpadded date such as "5月20日".
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat out2fmt = new SimpleDateFormat("M月d日");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
                return "今天";
            } else {
                return out2fmt.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy年MM月dd日");
            SimpleDateFormat out2fmt = new SimpleDateFormat("M月d日");
            Date date = sdf.parse(strDate);
            Date now = new Date();
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
                return "今天";
            } else {
                return out2fmt.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDate;
    }
    /**
     2016-5-1
     */
    public static String getYearMonthToday() {
        // "2016-05-01" becomes "2016-5-1" because each "-0" collapses to "-"; "2010-10-01" becomes
        // "2010-10-1".
        try {
            SimpleDateFormat outfmt = new SimpleDateFormat("yyyy-MM-dd");
            Date now = new Date();
            return outfmt.format(now).replaceAll("-0", "-");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     05月01日
     */
    public static String getMonthToday() {
        try {
            SimpleDateFormat outfmt = new SimpleDateFormat("MM月dd日");
            Date now = new Date();
            return outfmt.format(now).replaceAll("-0", "-");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     输入 yyyy-MM-dd'T'HH:mm:ssXXX 或 yyyy-MM-dd，返回毫秒数，解析失败返回 0
     */
    public static long formatTimeLong(String strDate) {
        // Returns epoch milliseconds. A date-only input maps to midnight of that day, and 0
        // signals failure, which cannot be told apart from the epoch itself.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            Date date = sdf.parse(strDate);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            Date date = sdf.parse(strDate);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //输出星期几
    public static String formatTimeDayInWeek(String strDate) {
        // Date.getDay() runs from 0 for Sunday to 6 for Saturday, so every parsed date matches one
        // branch.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            Date date = sdf.parse(strDate);

            if(date.getDay()==0) return "星期日";
            else if(date.getDay()==1) return "星期一";
            else if(date.getDay()==2) return "星期二";
            else if(date.getDay()==3) return "星期三";
            else if(date.getDay()==4) return "星期四";
            else if(date.getDay()==5) return "星期五";
            else if(date.getDay()==6) return "星期六";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the fallback parse fails, the catch returns "" without logging, unlike the first
        // attempt.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());
            Date date = sdf.parse(strDate);

            if(date.getDay()==0) return "星期日";
            else if(date.getDay()==1) return "星期一";
            else if(date.getDay()==2) return "星期二";
            else if(date.getDay()==3) return "星期三";
            else if(date.getDay()==4) return "星期四";
            else if(date.getDay()==5) return "星期五";
            else if(date.getDay()==6) return "星期六";
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Prints month and day unpadded with a slash, so 9 May becomes "5/9", and returns "" when both
     * parses fail.
     */
    public static String formatTimeDayInMonth(String strDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Beijing"));
            Date date = sdf.parse(strDate);

            return String.format("%s/%s",date.getMonth() + 1,date.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setTimeZone(TimeZone.getDefault());
            Date date = sdf.parse(strDate);

            return String.format("%s/%s",date.getMonth() + 1,date.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Gson skips null fields by default, so they add no parameter. The object must serialize to a
     * JSON object, and each field should be a primitive for getAsString to render it.
     */
    public static String attachParam(String url, Object o) {
        if(o == null) return url;
        JsonObject jsonParam = new Gson().toJsonTree(o).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : jsonParam.entrySet()) {
            // The first parameter gets "?" and later ones "&". For example, "a?x=1" with {y:2}
            // gives "a?x=1&y=2". Values are URL-encoded from what getAsString renders, so a
            // double field 2.0 becomes "2.0".
            url += (url.contains("?") ? "&" : "?") + entry.getKey() + "=" + encode(entry.getValue().getAsString());
        }
        return url;
    }

    /**
     * Keys are added unencoded. A null value becomes the text "null" through String.valueOf, and a
     * "?" anywhere in url switches the separator to "&".
     */
    public static String attachParam(String url, List<Pair<String, String>> params) {
        if(params == null) return url;
        for (Pair<String, String> p:params) {
            url += (url.contains("?") ? "&" : "?") + p.first + "=" + encode(String.valueOf(p.second));
        }
        return url;
    }

    /**
     * URLEncoder writes spaces as "+" and other non-alphanumeric characters as UTF-8 percent
     * escapes. UTF-8 is always supported, so the raw-value fallback does not run in practice.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
