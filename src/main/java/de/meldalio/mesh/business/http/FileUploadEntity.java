/*
 * Builds a browser-compatible multipart upload body with a caller-given boundary and UTF-8 text
 * parts. The caller adds parts one at a time: a JSON control part with the transaction id and file
 * size, the file itself streamed through FileUploadStreamBody with optional progress reporting,
 * and a deliverable-id part. Parts appear in the body in the order these methods are called.
 */
package de.meldalio.mesh.business.http;

import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.business.interfaces.BusinessProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadEntity extends MultipartEntity
    {
        
        private static final String LOG_TAG = FileUploadEntity.class.getSimpleName();
        
        private File file = null;
        private final UUID transactionID;
        private long fileSize;
        private BusinessProgressListener progressListener = null;
        
        public FileUploadEntity(File file, UUID transactionID, BusinessProgressListener listener, String boundary)
            {
                super(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, Charset.forName("UTF-8"));
                this.file = file;
                this.transactionID = transactionID;
                // The size is read once here, so the control part carries the length at
                // construction time, not at upload time; File.length gives 0 for a missing file.
                this.fileSize = file.length();
                this.progressListener = listener;
            }
        
        public void addControlPart()
                throws UnsupportedEncodingException, BackendException
            {
                String controlPart = null;
                try
                    {
                        // The JSON holds exactly two keys: transactionId as the UUID's string form
                        // and filesize as a number.
                        controlPart = new JSONObject().put("transactionId", transactionID.toString()).put("filesize",
                                this.fileSize).toString();
                    }
                catch (JSONException fail)
                    {
                        Utils.logErrorMessage(LOG_TAG, "there was an error building the json for the upload control part...",
                                fail);
                        // A JSON failure is logged and rethrown as BackendException, so no control
                        // part is added.
                        throw new BackendException(fail);
                    }
                addPart("control", new StringBody(controlPart.toString(), Charset.forName("UTF-8")));
            }
        
        public void addDataPart()
                throws UnsupportedEncodingException, FileNotFoundException
            {
                addPart("file", new FileUploadStreamBody(file, progressListener));
            }
        
        /**
         * Adds the deliverable id part to the upload.
         * 
         * @param identifier the deliverable id
         * @throws UnsupportedEncodingException
         */
        public void addIdentifierPart(String identifier)
                throws UnsupportedEncodingException
            {
                addPart("deliverableId", new StringBody(identifier, Charset.forName("UTF-8")));
            }
    }
