package de.meldalio.epub.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Utils {
	private static final String LOG_TAG = "Utils";
	
    private Utils() {}

    /**
     * Note that due to several Color Space and Color related problems, these
     * values here are always an approximate value as we don't know the design of a Bitmap
     * internally.
     * 
     */
    public static int computeBitmapSize(Bitmap bitmap) {
        // Unknown configurations count 0 bytes per pixel, and a null bitmap counts as 0 bytes. A
        // 100 x 200 ARGB_8888 bitmap gives 100*200*4 = 80000 bytes.
        int bytesPerPixel = 0;
        if (bitmap != null && bitmap.getConfig() != null) {
        	switch(bitmap.getConfig()) {
        	case RGB_565:  bytesPerPixel = 2; break;
        	case ARGB_4444: bytesPerPixel = 2; break;
        	case ARGB_8888:  bytesPerPixel = 4; break;
        	case ALPHA_8:  bytesPerPixel = 1; break;
        	default: break;
        	}
        	return bitmap.getWidth() * bitmap.getHeight() * bytesPerPixel;
        }
        return 0;
    }
    
	/**
	 * Copies the given source file to the given destination and creates it 
	 * before writing if needed.
	 * 
	 * @param sourceFile Source to copy the file from.
	 * @param destinationFile Destination to copy the file to.
	 * @return true if successful, otherwise false.
	 */
	public static boolean copy(File sourceFile, File destinationFile) throws IOException {
		boolean success = false;
		// An IOException here propagates to the caller, while failures during the copy only return
		// false.
		destinationFile.createNewFile();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(destinationFile);
			
			// transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) != -1) {
		        out.write(buf, 0, len);
		    }
		    success = true;
		} catch(Exception e) {
			// Failures are logged only in debug mode; otherwise the false return is the only
			// report.
			if(Globals.DEBUG_MODE){
				Log.e(LOG_TAG, "Error copying " + sourceFile.getAbsolutePath() + " -> " + destinationFile.getAbsolutePath());
				Utils.logError(e);
			}
		} finally {
			// Both streams are closed on every path, including when opening one of them failed.
			Utils.safeCloseStream(in);
			Utils.safeCloseStream(out);
		} 
		return success;
	}
	

	
	/**
	 * Copies the given input stream to the given destination file and closes
	 * the input stream afterwards.
	 * 
	 * @param instream Stream to copy the data from.
	 * @param destinationFile Destination to copy the data to.
	 * @return true if successful, otherwise false.
	 */
	public static boolean copyInputStreamToFile(InputStream instream, File destinationFile) {
		boolean success = false;
		FileOutputStream out = null;
		try {
			// FileOutputStream replaces any existing content of destinationFile.
			out = new FileOutputStream(destinationFile);
			
			// transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = instream.read(buf)) != -1) {
		        out.write(buf, 0, len);
		    }
		    success = true;
		} catch(Exception e) {
			if(Globals.DEBUG_MODE){
				Log.e(LOG_TAG, "Error copying given input stream to " + destinationFile.getAbsolutePath());
				Utils.logError(e);
			}
		} finally {
			// The caller's stream is closed here even on failure, so the caller must not reuse it
			// afterwards.
			Utils.safeCloseStream(instream);
			Utils.safeCloseStream(out);
		} 
		return success;
	}
	
	
    /**
     * Recursively delete everything in {@code dir} and {@code dir} itself.
     * 
     * @param dir the absolute path of the file or folder to be deleted
     * @return the result of deleting {@code dir} itself
     */
    public static boolean deleteFileRecursive(String dir) {
    	File fileOrDirectory = new File(dir);
    	
    	// Children are deleted first because File.delete fails on a non-empty directory. Their
    	// results are ignored.
    	if(fileOrDirectory.isDirectory()){
    		for (String child : fileOrDirectory.list()) {
    			String childPath = fileOrDirectory + File.separator + child;
    			deleteFileRecursive(childPath);
    		}
    	}
    	// Only the outcome for dir itself is returned.
        return fileOrDirectory.delete();
    }
    
    /**
     * Deletes the contents of dir but keeps dir itself. Returns false if dir is not a directory or
     * any entry could not be deleted; deletion continues past failures.
     */
    public static boolean deleteFolderEntries(String dir) {
    	boolean allDeleted = true;
    	File fileOrDirectory = new File(dir);
    	
    	if(fileOrDirectory.isDirectory()){
    		for (String child : fileOrDirectory.list()) {
    			String childPath = fileOrDirectory + File.separator + child;
    			if (!deleteFileRecursive(childPath)) {
    				allDeleted = false;
    			}
    		}
    	} else {
    		allDeleted = false;
    	}
    	return allDeleted;   
    }
    
	// compares doubles with a tolerance instead of (d1 == d2)
	public static boolean equals(double d1, double d2) {
		// The tolerance is absolute: 0.5 and 0.50005 are equal, 0.5 and 0.5002 are not. It is not
		// transitive across a chain of close values.
		return equals(d1, d2, 0.0001);
	}
	
	public static boolean equals(double d1, double d2, double radius) {
		// d1 == d2    <-->    |d1-d2| < radius
		return Math.abs(d1 - d2) < radius;
	}
	
	/**
	 * Log an error to LogCat. Additionally the cause will be logged if present.
	 * 
	 * @see Throwable#getCause()
	 * @param throwable
	 *            Throwable to log as error.
	 */
    public static void logError(Throwable throwable) {
        // A null throwable logs nothing, and the tag is always "LogUtils", whatever the caller.
        if (throwable != null) {
            Log.e("LogUtils", "EXCEPTION \n", throwable);
            if (throwable.getCause() != null) {
                Log.e("LogUtils", "CAUSE \n", throwable.getCause());
            }
        }
    }
	
    public static void logErrorMessage(String className, String errMsg) {
    	Log.e(className, errMsg);
    }
    
    /**
     * Log the throwable (and it's underlying cause) with warning level.
     * Only performs the logging if the static <code>DEBUG_MODE</code> is <code>true</code>.
     * 
     * @param throwable
     */
    public static void logWarning(Throwable throwable) {
        if (throwable != null) {
            if (Globals.DEBUG_MODE) {
                Log.w("LogUtils", "EXCEPTION \n", throwable);
                if (throwable.getCause() != null) {
                    Log.w("LogUtils", "CAUSE \n", throwable.getCause());
                }
            }
        }
    }
    
	/**
	 * Only closes the stream if it is not null; an {@link IOException} on closing
	 * is caught and, in debug mode, logged with info level.
	 * 
	 * @param closeable
	 *            Closeable to close.
	 */
    public static void safeCloseStream(Closeable closeable) {
            if(closeable != null) {
                    try {
                            // Only IOException is caught; other exceptions from close propagate.
                            closeable.close();
                    } catch (IOException e) {
                    		if(Globals.DEBUG_MODE){
                    			Log.i(LOG_TAG, "cannot close " + e.getMessage());
                    		}
                    }
            }
    }
}
