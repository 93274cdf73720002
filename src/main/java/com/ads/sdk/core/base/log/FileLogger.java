/*
 * Writes formatted messages to Android logcat at debug, info, warn or error level, and only when
 * Env.DEBUG is true. Each public method hands its template and arguments to emitFormatted.
 * emitFormatted turns every argument into text, fills the template's {} placeholders in order and
 * passes the result to emitChunked. Messages longer than MAX_CHUNK_BYTES bytes are split into
 * numbered pieces, and emit sends each piece to the Log method for its level under the fixed TAG.
 * No state is kept apart from constants.
 */
package com.ads.sdk.core.base.log;

import android.util.Log;

import com.ads.display.Env;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日志工具类
 */
public class FileLogger {

    private static final String TAG = "<FileM>";

    private static final int LEVEL_DEBUG = 0;

    private static final int LEVEL_INFO = 1;

    private static final int LEVEL_WARN = 2;

    private static final int LEVEL_ERROR = 3;

    /**
     * 拆分日志的最大字节数
     */
    private static final int MAX_CHUNK_BYTES = 3584;

    /**
     * 是否启用调试模式
     */
    private static final boolean DEBUG_ENABLED = Env.DEBUG;

    /**
     * 输出调试日志
     *
     * @param content 日志内容
     * @param args    格式化参数
     */
    public static void debug(String content, Object... args) {
        if (!DEBUG_ENABLED) {
            return;
        }

        emitFormatted(LEVEL_DEBUG, TAG, content, args);
    }

    /**
     * 输出信息日志
     *
     * @param content 日志内容
     * @param args    格式化参数
     */
    public static void info(String content, Object... args) {
        if (!DEBUG_ENABLED) {
            return;
        }

        emitFormatted(LEVEL_INFO, TAG, content, args);
    }

    /**
     * 输出警告日志
     *
     * @param content 日志内容
     * @param args    格式化参数
     */
    public static void warn(String content, Object... args) {
        if (!DEBUG_ENABLED) {
            return;
        }

        emitFormatted(LEVEL_WARN, TAG, content, args);
    }

    /**
     * 输出错误日志
     *
     * @param content 日志内容
     * @param args    格式化参数
     */
    public static void error(String content, Object... args) {
        if (!DEBUG_ENABLED) {
            return;
        }

        emitFormatted(LEVEL_ERROR, TAG, content, args);
    }

    /**
     * A null template is dropped without a trace. Placeholders take the arguments in order, extra
     * arguments are appended after the text, and unfilled placeholders stay as {}. For example,
     * "a{} b{}" with 1, 2, 3 gives "a1 b23", and "x{} y{}" with only 1 gives "x1 y{}".
     */
    private static void emitFormatted(int level, String tag, String content, Object... args) {
        if (content == null) {
            return;
        }

        List<String> formatArgs = formatArgs(args);
        // With no arguments, including a null varargs array, the template is logged unchanged,
        // braces and all.
        if (formatArgs == null || formatArgs.isEmpty()) {
            emitChunked(level, tag, content);
            return;
        }

        StringBuffer buffer = new StringBuffer();
        Matcher matcher = Pattern.compile("\\{\\}").matcher(content);

        for (int i = 0; i < formatArgs.size(); i++) {
            // Once a search has failed, hitEnd is true, and each remaining argument is appended
            // directly.
            if (matcher.hitEnd()) {
                buffer.append(formatArgs.get(i));
            } else {
                if (matcher.find()) {
                    String substitute = formatArgs.get(i);
                    // Arguments are escaped because appendReplacement treats $ and backslash as
                    // group references and escapes.
                    matcher.appendReplacement(buffer, escapeForReplacement(substitute));
                } else {
                    matcher.appendTail(buffer);
                    buffer.append(formatArgs.get(i));
                }
            }
        }
        // Copies the text after the last filled placeholder, unless the search has already reached
        // the end of the template.
        if (!matcher.hitEnd()) {
            matcher.appendTail(buffer);
        }

        emitChunked(level, tag, buffer.toString());
    }

    private static void emitChunked(int level, String tag, String content) {
        // Counted in bytes of the platform default charset, so a multi-byte character counts more
        // than once toward the limit.
        int byteCount = content.getBytes().length;
        if (byteCount > MAX_CHUNK_BYTES) {
            // Rounds up: 8000 bytes is 2 full chunks of 3584 plus 832 left over, so 3 chunks.
            int chunkCount = (byteCount / MAX_CHUNK_BYTES) + ((byteCount % MAX_CHUNK_BYTES) > 0 ? 1 : 0);
            // Splits by characters, not bytes. For 4000 characters over 3 chunks, each of the
            // first two pieces gets 1333 and the last takes the remaining 1334.
            int charCount = content.length() / chunkCount;
            int offset = 0;
            for (int i = 0; i < chunkCount - 1; i++) {
                // Each piece is prefixed with its position, such as (@1/3), so the pieces can be
                // read back in order.
                String chunk = String.format("(@%d/%d)%s", i + 1, chunkCount, content.substring(offset, offset + charCount));
                emit(level, tag, chunk);
                offset += charCount;
            }

            String chunk = String.format("(@%d/%d)%s", chunkCount, chunkCount, content.substring(offset));
            emit(level, tag, chunk);
        } else {
            emit(level, tag, content);
        }
    }

    /**
     * The tag argument is not used, and every line goes out under TAG. An unknown level is logged
     * as debug.
     */
    private static void emit(int level, String tag, String chunk) {
        switch (level) {
            case LEVEL_INFO:
                Log.i(TAG, chunk);
                break;
            case LEVEL_WARN:
                Log.w(TAG, chunk);
                break;
            case LEVEL_ERROR:
                Log.e(TAG, chunk);
                break;
            case LEVEL_DEBUG:
            default:
                Log.d(TAG, chunk);
                break;
        }
    }

    /**
     * Returns null only for a null array, which emitFormatted treats the same as having no
     * arguments.
     */
    private static List<String> formatArgs(Object... args) {
        if (args != null) {
            final List<String> formatArgList = new ArrayList<String>();
            for (final Object arg : args) {
                formatArgList.add(stringify(arg));
            }
            return formatArgList;
        }
        return null;
    }

    /**
     * Null becomes "null" through String.valueOf. Elements inside collections, maps and arrays
     * also go through String.valueOf and are not expanded any further.
     */
    private static String stringify(Object obj) {
        if (obj != null) {
            if (obj instanceof Throwable) {
                return stackTraceToString((Throwable) obj);
            }

            if (obj instanceof Collection) {
                return collectionToString((Collection<?>) obj);
            }

            if (obj instanceof Map) {
                return mapToString((Map<?, ?>) obj);
            }

            if (obj.getClass().isArray()) {
                return arrayToString(obj);
            }
        }

        return String.valueOf(obj);
    }

    private static String stackTraceToString(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        printWriter.flush();

        // The leading newline starts the stack trace on its own line after the message text.
        return "\n" + stringWriter.toString();
    }

    private static String collectionToString(final Collection<?> collection) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[").append("\n");

        for (Object obj : collection) {
            stringBuilder.append("\t").append(String.valueOf(obj)).append("\n");
        }

        return stringBuilder.append("]").toString();
    }

    private static String mapToString(final Map<?, ?> map) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[").append("\n");

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            stringBuilder.append("\t")
                    .append("(")
                    .append(String.valueOf(entry.getKey()))
                    .append(", ")
                    .append(String.valueOf(entry.getValue()))
                    .append(")")
                    .append("\n");
        }

        return stringBuilder.append("]").toString();
    }

    /**
     * Uses reflection, so primitive arrays such as int[] are also listed element by element.
     */
    private static String arrayToString(Object obj) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[").append("\n");

        int length = Array.getLength(obj);
        for (int i = 0; i < length; i++) {
            stringBuilder.append("\t").append(String.valueOf(Array.get(obj, i))).append("\n");
        }
        return stringBuilder.append("]").toString();
    }

    /**
     * For example, an argument "$1" becomes "\$1", so it is inserted as literal text rather than
     * as a group reference.
     */
    private static String escapeForReplacement(String content) {
        int length = content.length();
        StringBuilder replacement = new StringBuilder();

        for (int i = 0; i < length; i++) {
            char ch = content.charAt(i);
            switch (ch) {
                case '$':
                    replacement.append("\\$");
                    break;
                case '\\':
                    replacement.append("\\\\");
                    break;
                default:
                    replacement.append(ch);
            }
        }

        return replacement.toString();
    }
}
