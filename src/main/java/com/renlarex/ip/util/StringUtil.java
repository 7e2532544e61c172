package com.renlarex.ip.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Display formatting of times, prices (in yuan), durations (in years) and counts.
 */
public class StringUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final int TEN_THOUSAND = 10000;
    private static final int HUNDRED_MILLION = 100000000;

    /**
     * How long ago something was published: "刚刚", "5分钟前", "3小时前", "2天前"; a month or more
     * ago (or in the future) gives the date, e.g. "2016-03-08".
     */
    public static String getPublishTimeString(long createdAt) {
        long delta = System.currentTimeMillis() - createdAt;
        if (delta < 0 || delta >= 30 * DAY) {
            return getReadableDateString(createdAt);
        } else if (delta < MINUTE) {
            return "刚刚";
        } else if (delta < HOUR) {
            return (delta / MINUTE) + "分钟前";
        } else if (delta < DAY) {
            return (delta / HOUR) + "小时前";
        } else {
            return (delta / DAY) + "天前";
        }
    }

    /**
     * Date only, e.g. "2016-03-08".
     */
    public static String getReadableDateString(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(timeMillis));
    }

    /**
     * A price in yuan as [number, unit] with two decimals: below a hundred million in 万
     * (150000 gives ["15.00", "万"], 0 gives ["0.00", "万"]), above it in 亿.
     */
    public static ArrayList<String> getReadablePriceString(long price) {
        ArrayList<String> result = new ArrayList<String>();
        if (Math.abs(price) < HUNDRED_MILLION) {
            result.add(String.format(Locale.US, "%.2f", price / (double) TEN_THOUSAND));
            result.add("万");
        } else {
            result.add(String.format(Locale.US, "%.2f", price / (double) HUNDRED_MILLION));
            result.add("亿");
        }
        return result;
    }

    /**
     * The number and unit of getReadablePriceString in one string, e.g. "15.00万".
     */
    public static String getReadablePriceStringEx(int price) {
        ArrayList<String> parts = getReadablePriceString(price);
        return parts.get(0) + parts.get(1);
    }

    /**
     * The exact price without rounding: "15.5万" for 155000, "8000元" below ten thousand.
     */
    public static String getAccurateReadablePriceString(int price) {
        if (Math.abs(price) < TEN_THOUSAND) {
            return price + "元";
        }
        BigDecimal value = new BigDecimal(price).divide(new BigDecimal(TEN_THOUSAND));
        return value.stripTrailingZeros().toPlainString() + "万";
    }

    /**
     * A copyright duration in years, e.g. "3年".
     */
    public static String getReadableDurationString(int years) {
        return years + "年";
    }

    /**
     * Subscriber count: as is below ten thousand, else in 万 with one decimal, e.g. "1.2万".
     */
    public static String getReadableSubscribeCount(int count) {
        if (count < TEN_THOUSAND) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f", count / (double) TEN_THOUSAND) + "万";
    }
}
