/*
 * Downloads files over HTTP and sends HTTP DELETE requests, using one Basic Authorization header
 * for both that the constructor builds from the given user and password. transferFile writes the
 * response body under the download directory given at construction and returns the local File,
 * while remoteDelete only checks the status. Both turn a 404 into HostNotFoundException and any
 * other status outside 200 to 300 into CannotTransferFileException or CannotDeleteRunException.
 * They wrap an IOException in that same second type. deleteJar removes a local file and ignores
 * the result.
 */
package org.galtevo.common.util.filetransfer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jboss.security.Base64Encoder;

public class RemoteFileTransfer {


    /**
     * Read only in the constructor to build the authorization string, like userPassword below.
     */
    String userName = "";
    String userPassword = "";
    /**
     * Base directory for downloads; transferFile places fileName under it.
     */
    String downloadLocation = "";
    private static final Logger LOGGER =
        Logger.getLogger(RemoteFileTransfer.class);
    /**
     * Set by the constructor from this instance's user and password, and sent with each of its
     * requests.
     */
    private String authorizationString = "";


    public RemoteFileTransfer(String userName, String userPassword,
                              String downloadLocation) {
        this.userName = userName;
        this.userPassword = userPassword;
        this.downloadLocation = downloadLocation;

        try {
            // HTTP Basic header value, i.e. "Basic " plus base64 of "user:password". If encoding
            // fails, it stays empty and the error is only logged.
            authorizationString =
                    "Basic " + Base64Encoder.encode((this.userName +
                                                    ":" +
                                                    this.userPassword).getBytes());
        } catch (IOException ex) {
            LOGGER.error("Cannot create authorization string to talk to instrument!" +
                         ex);
        }
    }

    /**
     * Downloads fileName from hostName via url into downloadLocation.
     */
    public File transferFile(URL url, String fileName,
                             String hostName) throws HostNotFoundException,
                                                     CannotTransferFileException {
        // The path is downloadLocation, the platform separator, then fileName, so separators in
        // fileName make subdirectories; e.g. "/data" and "a/b.txt" give /data/a/b.txt, whose
        // parent /data/a is created below.
        File localFileName = new File(downloadLocation + File.separator + fileName);
        // The directory is made before any connection opens, so this failure means no request was
        // sent.
        if (!localFileName.getParentFile().exists() &&
            !localFileName.getParentFile().mkdirs()) {
            throw new CannotTransferFileException("Cannot create directory " +
                                                  localFileName.getParentFile().getPath());
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setRequestProperty("Authorization", authorizationString);
            // getResponseCode sends the request, so the Authorization header has to be set before
            // this call; an I/O failure here is caught below.
            int resp = connection.getResponseCode();
            if (resp == 404) {
                throw new HostNotFoundException("Received " + resp +
                                                " (" +
                                                connection.getResponseMessage() +
                                                ") " +
                                                " while trying to pickup " +
                                                fileName + " from " +
                                                hostName);
            }
            // Success is 200 to 300 inclusive, so a 300 response is read as a body; 404 was
            // handled just above.
            if (resp < 200 || resp > 300) {
                throw new CannotTransferFileException("Received " + resp +
                                                      " (" +
                                                      connection.getResponseMessage() +
                                                      ") " +
                                                      " while trying to pickup " +
                                                      fileName + " from " +
                                                      hostName);
            }
            // Opened only after a success status, so an error body is never written to the file.
            InputStream is =
                new BufferedInputStream(connection.getInputStream());
            // rtnBytes starts at 1 only to enter the loop; read returns -1 at end of stream, which
            // ends it.
            byte[] bytes = new byte[32 * 1024]; //32k bytes
            int rtnBytes = 1;
            FileOutputStream fOutput = null;
            try {
                fOutput = new FileOutputStream(localFileName);
                while (rtnBytes > 0) {
                    rtnBytes = is.read(bytes);
                    if (rtnBytes > 0) {
                        fOutput.write(bytes, 0, rtnBytes);
                    }
                }
            } finally {
                // Closing in finally releases the file and stream even if a write fails; a partly
                // written file is left at localFileName.
                if (fOutput != null) {
                    fOutput.close();
                }
                is.close();
            }
            return localFileName;
        } catch (IOException ex) {
            // Any IOException, from connecting, reading or writing, is wrapped with its cause; the
            // two exceptions thrown above are not IOExceptions and pass straight through.
            throw new CannotTransferFileException("Exception occurred  while trying to pickup " +
                                                  fileName + " from " +
                                                  hostName + "with URL " +
                                                  url.toString(), ex);
        }
    }

    public void deleteJar(File jarLocation) {
        // The boolean from delete is dropped, so the caller gets no sign of a failed delete.
        jarLocation.delete();
    }

    /** Sends an HTTP DELETE request to url.
     *  Throws HostNotFoundException on a 404 response and
     *  CannotDeleteRunException on any other non-success response.
     **/
    public void remoteDelete(URL url, String fileName,
                             String hostName) throws HostNotFoundException,
                                                     CannotDeleteRunException {
        try {
            HttpURLConnection connection =
                (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(true);
            connection.setRequestProperty("Authorization", authorizationString);
            // The method must be set before connect, because HttpURLConnection does not let it
            // change after connecting.
            connection.setRequestMethod("DELETE");
            connection.connect();
            int resp = connection.getResponseCode();
            if (resp == 404) {
                throw new HostNotFoundException("Received " + resp +
                                                " (" +
                                                connection.getResponseMessage() +
                                                ") " +
                                                " while trying to pickup " +
                                                fileName + " from " +
                                                hostName);
            }
            // Same inclusive 200 to 300 success range as transferFile; the response body is never
            // read.
            if (resp < 200 || resp > 300) {
                throw new CannotDeleteRunException("Received " + resp +
                                                   " (" +
                                                   connection.getResponseMessage() +
                                                   ") " +
                                                   " while trying to pickup " +
                                                   fileName + " from " +
                                                   hostName);
            }
        } catch (IOException ex) {
            // Wrapped with only the cause, so the message names no file or host and getErrorCode
            // returns -1.
            throw new CannotDeleteRunException(ex);
        }
    }

}
