/*
 * Shared unit constants: byte sizes (a kilobyte is 1024 bytes, a megabyte 1,048,576 bytes),
 * millisecond durations, and period sentinels. PersistenceManager implements this interface and
 * uses TIME_FOREVER as its default period.
 */
package com.lordedex.pharmacy.manager;

/**
 * A month counts as 30 days and a year as 360 days; TIME_YEAR comes to 31,104,000,000 ms, which
 * needs a long.
 */
public interface Constants {

    int NUM_KILO = 1024;
    /**
     * 零秒；
     */
    long TIME_NO = 0;
    /**
     * 无效时间；
     */
    long TIME_INVALID = -2;
    /**
     * 永久； 
     */
    long TIME_FOREVER = -1;
    /**
     * 字节； 
     */
    int IO_BYTE = 1;
    /**
     * 千字节； 
     */
    int IO_KILOBYTE = IO_BYTE * NUM_KILO;
    /**
     * 兆字节；
     */
    int IO_MEGABYTE = IO_KILOBYTE * NUM_KILO;

    /**
     * 一秒；
     */
    long TIME_SECOND = 1000;
    /**
     * 一分钟；
     */
    long TIME_MINUTE = TIME_SECOND * 60;
    /**
     * 一小时；
     */
    long TIME_HOUR = TIME_MINUTE * 60;
    /**
     * 一天；
     */
    long TIME_DAY = TIME_HOUR * 24;
    /**
     * 一个月；
     */
    long TIME_MONTH = TIME_DAY * 30;
    /**
     * 一年；
     */
    long TIME_YEAR = TIME_DAY * 360;
}
