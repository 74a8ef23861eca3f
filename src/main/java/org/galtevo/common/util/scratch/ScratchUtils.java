package org.galtevo.common.util.scratch;

import java.io.File;

/**
 * Scratch directories kept per id under the system temporary directory.
 */
public class ScratchUtils {

    /**
     * For id 42 and subdir "logs" this gives "<java.io.tmpdir>/42/logs", created when absent.
     */
    public static File getScratchLocation(Long id, String subdir) {
        File location = new File(new File(System.getProperty("java.io.tmpdir"), id.toString()), subdir);
        location.mkdirs();
        return location;
    } //end method
} //end class
