/*
 * Shifts a millisecond time by the difference of two zone offsets at that instant; UTC to UTC+8
 * adds 28,800,000 ms.
 */
package com.evrotia.commerce.utils;

import java.util.TimeZone;

/**
 * <br>类描述: 时间工具
 */
public class AdTimer {

    /**
     * 把from时区的时间换算成to时区同一时刻的钟点时间
     */
    public static long convertTimeZone(long time, TimeZone from, TimeZone to) {
        return time - from.getOffset(time) + to.getOffset(time);
    }
}
