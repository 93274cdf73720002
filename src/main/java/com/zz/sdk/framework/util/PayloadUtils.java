/*
 * Both methods take the UTF-8 bytes of the same text, so an encoded payload and its checksum
 * describe identical data. NO_WRAP keeps the Base64 on one line with no line breaks.
 */
package com.zz.sdk.framework.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * 数据包工具: the wire form of the config/statistics protocol (Base64 of the UTF-8 text, CRC32 checksum of the same text).
 */
public class PayloadUtils {

    /** 根据传入的内容生成数据包 */
    public static String encode(String content) {
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** 根据传入的内容生成校验和 */
    public static long checksum(String content) {
        CRC32 crc = new CRC32();
        crc.update(content.getBytes(StandardCharsets.UTF_8));
        // CRC32 is an unsigned 32-bit value held in a long, from 0 to 4294967295.
        return crc.getValue();
    }

    public static long checkSum(String content) {
        return checksum(content);
    }
}
