/*
 * Builds the absolute path of a per-id log file inside an existing directory; for location /tmp/x
 * and id 42 it returns /tmp/x/Order_42_userlog.html.
 */
package org.galtevo.common.util.displayable_message_capture;

import java.io.File;

/**
 * Returns a fully qualified path to a log file.
 *
 */

public class FileNamer {

    private static final String LOG_FILE_PREFIX = "Order_";
    private static final String LOG_FILE_SUFFIX = "_userlog.html";

    public String getName (String location, String uniqueId) {

        File directory = new File(location);
        // The directory must already exist; nothing here creates it.
        if (directory.isDirectory()) {
            StringBuffer nameBuffer = new StringBuffer();
            nameBuffer.append(LOG_FILE_PREFIX).append(uniqueId).append(LOG_FILE_SUFFIX);
            return new File(directory, nameBuffer.toString()).getAbsolutePath();
        } else {
            throw new IllegalArgumentException("Location " + location + " does not exist or is not a directory.");
        } // end if
    } //end method
} //end class
