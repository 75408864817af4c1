/*
 * Handles the "|" separator (ID_SEPARATOR) that callers such as LogManager place between a message
 * id and the message text. Prefix and suffix extraction is delegated to StringUtil.
 */
package com.beltefen.iap.logging.internal;

import com.beltefen.iap.logging.IapLogRecord;

import dcx.tools.util.common.text.StringUtil;

import java.util.logging.LogRecord;

public class JSR47MessageId {

    public static final String ID_SEPARATOR = "|";

    /**
     * A null message, or one without the separator, is returned unchanged, so StringUtil is only
     * called when a separator is present.
     */
    public static String removeMessageId(String msg) {
        if (msg != null && msg.indexOf(ID_SEPARATOR) != -1) {
            return StringUtil.current().suffix(msg, ID_SEPARATOR);
        }

        return msg;
    }

    public static String extractMessageId(String msg) {
        return StringUtil.current().prefix(msg, ID_SEPARATOR);
    }

    public static boolean hasMessageId(String msg) {
        boolean hasMessageId = false;
        if (msg != null) {
            hasMessageId = msg.indexOf(ID_SEPARATOR) != -1;
        }
        return hasMessageId;
    }


    public static String getMessageId(LogRecord record) {
        if (record instanceof IapLogRecord) {
            return ((IapLogRecord)record).getMessageId();
        }
        // Records other than IapLogRecord fall back to the text before the separator.
        return extractMessageId(record.getMessage());
    }
}
