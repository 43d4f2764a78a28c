/*
 * Streams a file into a multipart request body in fixed-size chunks, reporting each chunk to an
 * optional progress listener and stopping early when the uploading thread is interrupted. The part
 * declares binary transfer encoding and a UTF-8 charset. writeTo opens a fresh input stream on
 * each call, so every write reads the file from the start.
 */
package de.meldalio.mesh.business.http;

import android.util.Log;

import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.business.interfaces.BusinessProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public final class FileUploadStreamBody extends FileBody
    {

        public final static int DEFAULT_BUFFER_SIZE = 1024;
        
        private static final String LOG_TAG = FileUploadStreamBody.class.getSimpleName();
        
        private final File file;
        private BusinessProgressListener progressListener = null;
        
        public FileUploadStreamBody(final File file, final BusinessProgressListener listener)
            {
                
                super(file);
                this.file = file;
                this.progressListener = listener;
            }
        
        /**
         * writes the first bytes of a buffer to the outputstream
         * @param output the stream to write to
         * @param buffer the buffer holding the data
         * @param bytesRead the number of bytes to write
         * @throws IOException 
         */
        private static void writeDataToOutputstream(OutputStream output, byte[] buffer, int bytesRead) throws IOException
        {
            // Only the first bytesRead bytes are written, since a read may fill the buffer partly,
            // as on the last chunk of a file whose length is not a multiple of 16384.
            output.write(buffer, 0, bytesRead);
            if(Globals.DEBUG_MODE) Log.d(LOG_TAG, "Read: " + bytesRead);
        }
        
        
        @Override
        public String getCharset()
            {
                return "UTF-8";
            }
        
        @Override
        public String getTransferEncoding()
            {
                return "binary";
            }
        
        @Override
        public void writeTo(final OutputStream out)
                throws IOException
            {

                // The file is opened before the null check, so a missing file throws
                // FileNotFoundException before a null stream is reported, and on a null stream the
                // file is closed before the IllegalArgumentException.
                final InputStream in = new FileInputStream(this.file);
                if (out == null)
                    {
                        in.close();
                        throw new IllegalArgumentException("Output stream may not be null");
                    }
                
                if(Globals.DEBUG_MODE) Log.d(LOG_TAG, "writeTo()");
                
                // Upload with progress.
                try
                    {
                        int bytesRead;
                        final byte[] buffer = new byte[16384];

                        if (progressListener != null)
                            {
                                long totalLength = this.file.length();
                                if (totalLength < 0)
                                    progressListener.setTotalLength(0L);
                                else
                                    progressListener.setTotalLength(totalLength);
                                
                                if (Globals.DEBUG_MODE)
                                    {
                                            Log.d(LOG_TAG, "Total Length: " + totalLength);
                                            Log.d(LOG_TAG, "Local File: " + this.file);
                                    }
                                
                                // The loop ends at end of file or on the first check after the
                                // thread's interrupt flag is set; since that check follows the
                                // read, the chunk read then is dropped, and writeTo returns
                                // normally with a shortened body instead of throwing.
                                while (((bytesRead = in.read(buffer)) != -1) && !Thread.currentThread().isInterrupted())
                                    {
                                        writeDataToOutputstream(out, buffer, bytesRead);
                                        // Progress is added only after the chunk has been handed
                                        // to the output stream, so the listener's count never runs
                                        // ahead of the bytes written.
                                        progressListener.addProgress(bytesRead);
                                    }
                            }
                        
                        // Upload without progress.
                        else
                            {
                                while (((bytesRead = in.read(buffer)) != -1) && !Thread.currentThread().isInterrupted())
                                    {
                                        writeDataToOutputstream(out, buffer, bytesRead);
                                    }
                            }
                    }
                finally
                    {
                        // in is always non-null here; the finally closes it whether the copy
                        // finished, stopped on an interrupt or threw, and a close failure is only
                        // logged so it cannot replace an exception from the loop.
                        if (in != null)
                            {
                                try
                                    {
                                        in.close();
                                    }
                                catch (final IOException e)
                                    {
                                        Log.e(LOG_TAG, "cannot close", e);
                                    }
                            }
                    }
            }
        
    }
