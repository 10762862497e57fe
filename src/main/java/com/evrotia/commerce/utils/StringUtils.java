/*
 * Conversions that accept null: toInteger trims and parses, so " 42 " gives 42, while null or
 * "4.2" gives defValue; toString maps null to null.
 */
package com.evrotia.commerce.utils;

/**
 * <br>类描述: 字符串工具
 */
public class StringUtils {

    public static int toInteger(String value, int defValue) {
        try {
            return value == null ? defValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String toString(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
