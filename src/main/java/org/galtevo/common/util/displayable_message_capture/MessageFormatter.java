package org.galtevo.common.util.displayable_message_capture;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Formats and tags messages with the configured prefixes and suffixes; the
 * prefixes receive the current date as their {0} argument.
 *
 */
public class MessageFormatter {

    /**
     * Header and footer are returned as given, so their single quotes survive. Prefixes pass
     * through MessageFormat, where a single quote starts quoted text and braces are placeholders.
     */
    private String headerString;
    private String footerString;
    private String messagePrefix;
    private String messageSuffix;
    private String errorPrefix;
    private String errorSuffix;

    public void setHeaderString(String headerString) {
      this.headerString = headerString;
    } //end method

    public void setFooterString(String footerString) {
      this.footerString = footerString;
    } //end method

    public void setMessagePrefix(String prefix) {
        messagePrefix = formatPrecheck (prefix);
    } //end method

    public void setMessageSuffix(String suffix) {
        messageSuffix = suffix;
    } //end method

    public void setErrorPrefix(String prefix) {
        errorPrefix = formatPrecheck (prefix);
    } //end method

    public void setErrorSuffix(String suffix) {
        errorSuffix = suffix;
    } //end method

    public String getHeaderString() {
      return headerString;
    }

    public String getFooterString() {
      return footerString;
    }

    public String getHumanReadableInfo(String value) {
        return (getHumanReadable (value, messagePrefix, messageSuffix));
    } //end method

    public String getHumanReadableError(String value) {
        return (getHumanReadable (value, errorPrefix, errorSuffix));
    } //end method

    /**
     * Only prefixes are checked; suffixes are appended literally and never formatted. A null
     * prefix throws NullPointerException here.
     */
    private String formatPrecheck(String value) {
        if (value.indexOf ("{0}") == -1) {
            throw new IllegalArgumentException ("Must seed message formatter prefixes with brace-0-brace format indicators");
        } //end if
        return value;
    } //end method

    private String getHumanReadable(String value, String formatPrefix, String formatSuffix) {
        StringBuffer returnBuffer = new StringBuffer ();
        // A new Date is taken per call, so every message carries the time it was formatted. The
        // value itself is appended unchanged.
        String prefix = new MessageFormat (formatPrefix).format (new String[] {new Date ().toString ()});
        returnBuffer.append (prefix).append (value).append (formatSuffix);
        return returnBuffer.toString ();
    } //end method
} //end class
