/*
 * Appends HTML-formatted status lines for one job id to a file in a scratch directory found
 * through ScratchUtils, and reads that file back for display. Instances hold no messages: every
 * log call opens the file in append mode, writes one line and closes it, so any collector built
 * for the same id writes to the same file. getOrCreateInstance writes the opening div and a Begin
 * Job line only when the file does not exist yet, getInstance requires it to exist, and endLogging
 * writes the End Job line and the closing div. The id must parse as a Long and its scratch
 * directory must exist, or IllegalArgumentException is thrown.
 */
package org.galtevo.common.util.displayable_message_capture;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

import org.galtevo.common.util.scratch.ScratchUtils;

/**
 * Logs HTML-formatted messages meant to be displayed to users, one log file
 * per unique id.
 *
 */
public class DisplayableMessageCollector {

    public static String LOCATION_SUBDIR = "DFS_Increment_Displayable";
    private static final boolean AUTOFLUSH = true;
    private static final boolean APPEND = true;
    private static final int MAX_IDS_REPORTED = 50;
    /**
     * Per-instance flag cleared by endLogging; it is not stored in the file, so a collector
     * obtained later for the same id reports active again.
     */
    private boolean inUse = true;
    private String uniqueId;
    private String location;
    private MessageFormatter formatter;

    public static DisplayableMessageCollector getOrCreateInstance(Object uniqueId) {

        if (uniqueId == null){
            throw new IllegalArgumentException ("Nulls may not be provided when initializing " + DisplayableMessageCollector.class.getName ());
        } // end if
        // The existence check runs before any write, so the header and Begin Job line are logged
        // only when the file is first created.
        DisplayableMessageCollector collector = new DisplayableMessageCollector (uniqueId.toString ().intern ());
        if (!exists (uniqueId.toString ())) {
            collector.logHeader ();
            collector.logDisplayableInfo("Begin Job: " + uniqueId);
        } //end if
        return collector;
    } //end method

    public static DisplayableMessageCollector getInstance(Object uniqueId) {

        // Unlike getOrCreateInstance, a null id fails here with NullPointerException from
        // toString.
        if (!exists (uniqueId.toString ().intern ())) {
            throw new IllegalArgumentException ("No logger corresponding to '" + uniqueId + "' has been initialized.  "
                    + "Please call get-or-create method.");
        } //end if
        return new DisplayableMessageCollector (uniqueId.toString ().intern ());
    } //end method

    private DisplayableMessageCollector(String uniqueId) {

        this.uniqueId = uniqueId;
        location = getPutativeCollectorLocation (uniqueId);

        //Configure the formatter.
        formatter = new MessageFormatter ();
        // Prefixes must contain {0}, which MessageFormatter fills with the current date; the
        // header and footer are written verbatim.
        formatter.setMessagePrefix ("<span class=\"orderuserlogmessage\">{0}&nbsp;");
        formatter.setMessageSuffix ("</span>");
        formatter.setErrorPrefix ("<span class=\"orderuserlogerror\">{0}&nbsp;");
        formatter.setErrorSuffix ("</span>");
        formatter.setHeaderString("<div class='message'>");
        formatter.setFooterString ("</div>");
  } //end constructor

    public static String getLogContents(String uniqueId) {
        StringBuffer returnBuffer = new StringBuffer ();
        try {
            String logLocation = getPutativeCollectorLocation (uniqueId);
            // readLine drops line terminators, so the returned text is all lines joined with no
            // separators.
            try (BufferedReader reader = new BufferedReader (new FileReader (new FileNamer ().getName(logLocation, uniqueId)))) {
                String line;
                while (null != (line = reader.readLine ())) {
                    returnBuffer.append (line);
                } //end while
            }
        } catch (Exception ioe) {
            // Any failure, from a non-numeric id to a missing file, discards the partly read text
            // and returns only the notice.
            returnBuffer.setLength (0);
            returnBuffer.append ("Cannot report on status of " + uniqueId);
        } //end catch
        return returnBuffer.toString ();
    } //end method

    public boolean isActive() {
      return inUse;
    } //end method

    public void logHeader() {
      logFormattedMessage (formatter.getHeaderString ());
    } //end method

    public void logFooter() {
      logFormattedMessage (formatter.getFooterString ());
    } //end method

    public void logDisplayableError(String message) {
        try {
            String formattedMessage = formatter.getHumanReadableError (message);
            logFormattedMessage (formattedMessage);
        } catch (Exception ex) {
            throw new IllegalArgumentException ("Failed to log error");
        } //end catch
    } //end method

  /**
   * Log an error with a list of ids.  If the list ids is significant in length, it will not be logged completely.
   * @param prefixMessage A prefix message.
   * @param ids List of ids.
   */
  public void logDisplayableIdsError(String prefixMessage, List<Long> ids) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(prefixMessage);
    // Construct up to MAX_IDS_REPORTED in the error message.
    for (int i = 0; (i < ids.size()) && (i < MAX_IDS_REPORTED); i++) {
      Long nextId = ids.get(i);
      if (i > 0) {
        buffer.append(", ");
      }
      buffer.append(nextId);
    }
    // Alert that there are items omitted.
    if (ids.size() > MAX_IDS_REPORTED) {
      buffer.append("...").append(ids.size() - MAX_IDS_REPORTED).append(" ").append("count IDs omitted for brevity");
    }
    logDisplayableError(buffer.toString());
  }

    public void logDisplayableInfo(String message) {
        String formattedMessage = formatter.getHumanReadableInfo (message);
        logFormattedMessage (formattedMessage);
    } //end method

    public String endLogging() {
        logDisplayableInfo("End Job: " + uniqueId);
        logFooter ();
        // inUse only changes what isActive reports; the returned value is the log file's absolute
        // path.
        inUse = false;
        return getCollectorPath ();
    } //end method

    private static boolean exists(String uniqueId) {
        String logName = getCollectorPath (uniqueId);
        File logFile = new File (logName);
        return (logFile.exists ());
    } //end method

    private static String getCollectorPath(String uniqueId) {

        FileNamer namer = new FileNamer ();
        String location = getPutativeCollectorLocation (uniqueId);
        return (namer.getName(location, uniqueId));
    } //end

    private static String getPutativeCollectorLocation(String id) {

        try {
            // Long.valueOf throws NumberFormatException for a non-numeric id, which is rethrown
            // here as IllegalArgumentException.
            File displayableDirectory = ScratchUtils.getScratchLocation(Long.valueOf(id), LOCATION_SUBDIR);
            String location = displayableDirectory.getAbsolutePath();
            return (location);
        } catch (Exception ex) {
            throw new IllegalArgumentException ("Failed to lookup putative location for '" + id + "'. Error: " + ex.getMessage ());
        } //end catch
    } //end method

    private String getCollectorPath() {
        FileNamer namer = new FileNamer ();
        return namer.getName(location, uniqueId);
    } //end method

    private void logFormattedMessage(String formattedMessage) {
        try {
            // The lock is this collector, so it orders writes made through one instance; the
            // writer is opened and closed for each message.
            synchronized (this) {
                PrintWriter writer = new PrintWriter(new FileWriter (getCollectorPath (), APPEND), AUTOFLUSH);
                writer.println (formattedMessage);
                writer.close ();
            } //end multiple access
        } catch (Exception ex) {
            throw new IllegalArgumentException ("Failed to log message");
        } //end catch
    } //end method
} //end class
