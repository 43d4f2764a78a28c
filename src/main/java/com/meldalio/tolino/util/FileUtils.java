package com.meldalio.tolino.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtils {

	/**
	 * This folder is resolved once, at class load, under the public Music directory.
	 */
	public static final File FILE_DOWNLOADS = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tolino");

	/**
	 * Deletes the given file.
	 *
	 * @param file
	 *            the file
	 * @param ctx
	 *            the ctx
	 * @return true if deletion successful
	 */
	public static boolean deleteFile(File file, Context ctx) {
		boolean deleteSuccesful = true;
		
        if ((file != null) && file.exists()) {
            // If File.delete fails, the media store is tried as a fallback. A null or missing file
            // returns false without trying either.
            deleteSuccesful =  file.delete() ? true : deleteViaContentProvider(ctx, file.getPath());
        } else {
            deleteSuccesful = false;
        }

		return deleteSuccesful;
	}

	/**
	 * Deletes the given file determined by the file name.
	 *
	 * @param fileName
	 *            the file name
	 * @param ctx
	 *            the ctx
	 * @return true if deletion successful
	 */
	public static boolean deleteFile(String fileName, Context ctx) {
		File file = new File(fileName);
		return deleteFile(file, ctx);
	}

	/**
	 * Deletes all files in a folder recursively including the folder.
	 *
	 * @param path
	 *            the folder path
	 * @param ctx
	 *            the ctx
	 * @return true if deletion successful
	 */
	public static boolean deleteFileRecursive(String path, Context ctx) {
		File fileOrDirectory = new File(path);
		if (fileOrDirectory.isDirectory()) {
			// Children are deleted first because a directory can only be removed once empty. Their
			// individual results are ignored and show up only as a failure to delete the directory
			// itself.
			String[] list = fileOrDirectory.list();
			for (int i = 0; i < list.length; i++) {
				String newPath = fileOrDirectory + File.separator + list[i];
				deleteFileRecursive(newPath, ctx);
			}
		}

		return deleteFile(fileOrDirectory, ctx);
	}

	/**
	 * Deletes all files in a folder recursively excluding the given folder
	 * itself.
	 *
	 * @param path
	 *            the path the folder path
	 * @param ctx
	 *            the ctx
	 * @return true if deletion successful
	 */
	public static boolean deleteFolderEntries(String path, Context ctx) {
		File fileOrDirectory = new File(path);
        boolean deleteSuccesful = true;

		if (fileOrDirectory.isDirectory()) {
			String[] list = fileOrDirectory.list();
			for (int i = 0; i < list.length; i++) {
				String newPath = fileOrDirectory + File.separator + list[i];
				// Deletion continues after a failure so that as many entries as possible are
				// removed, but any failure makes the result false. A path that is not a directory
				// deletes nothing and returns false.
				if (!deleteFileRecursive(newPath, ctx)) deleteSuccesful = false;
			}			
		} else {
			deleteSuccesful = false;
		}
		
		return deleteSuccesful;
	}
	
	/**
	 * Deletes a given file in Media Provider database.
	 *
	 * @param context
	 *            the context
	 * @param fullname
	 *            the file to delete
	 * @return true if deletion successful
	 */
	public static boolean deleteViaContentProvider(Context context, String fullname) {
		boolean deleteSuccesful = false;
		Uri fileUri = getFileUri(context, fullname);
		if (null != fileUri) {
			try {
				ContentResolver contentresolver = context.getContentResolver();
				// Set the media type of the entry to image before deleting it
				ContentValues contentvalues = new ContentValues();
				// The entry's media type is changed to image before deletion. Only a delete count
				// above zero counts as success, and any exception gives false.
				contentvalues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
				contentresolver.update(fileUri, contentvalues, null, null);
				// Now delete the file
				if (contentresolver.delete(fileUri, null, null) > 0) {
					deleteSuccesful = true;
				}
			} catch (Throwable e) {
			}
		}
		return deleteSuccesful;
	}
	
	/**
	 * Returns the URI of a file.
	 *
	 * @param context
	 *            the context
	 * @param fullname
	 *            the file's full path
	 * @return the URI
	 */
	private static Uri getFileUri(Context context, String fullname) {
		Uri uri = null;
		try {
			ContentResolver contentresolver = context.getContentResolver();
			if (contentresolver != null) {
				uri = MediaStore.Files.getContentUri("external");
				String projection[] = { "_id", "_data" };
				String selection = "_data = ? ";
				String selectionArgs[] = { fullname };
				String sortOrder = "_id";
				Cursor cursor = contentresolver.query(uri, projection, selection, selectionArgs, sortOrder);
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							int dataColumn = cursor.getColumnIndex("_data");
							String storedPath = cursor.getString(dataColumn);
							// Paths are compared ignoring case. A stored path that differs by more
							// than case yields null, so nothing is deleted.
							if (storedPath.toLowerCase().equals(fullname.toLowerCase())) {
								int idColumn = cursor.getColumnIndex("_id");
								long id = cursor.getLong(idColumn);
								uri = MediaStore.Files.getContentUri("external", id);
							} else {
								uri = null;
							}
						} else {
							// the file is not known to the media store yet: insert an entry for it
							ContentValues contentvalues = new ContentValues();
							contentvalues.put("_data", fullname);
							Uri filesUri = MediaStore.Files.getContentUri("external");
							uri = contentresolver.insert(filesUri, contentvalues);
						}
					} catch (Throwable t) {
						uri = null;
					} finally {
						cursor.close();
					}
				}
			}
		} catch (Throwable e) {
			uri = null;
		}
		return uri;
	}
	
	/**
	 * Checks if a folder is emtpy (no files in it).
	 *
	 * @param dirPath
	 *            the path of the folder to check
	 * @return true if folder is empty
	 */
	public static boolean isDirectoryEmpty(String dirPath) {
		boolean isEmpty = false;
		
		File file = new File(dirPath);
		if (file.isDirectory()) {
			String[] list = file.list();
			// A missing path or one that is not a directory returns false.
			if (list.length == 0) isEmpty = true;
		}
		
		return isEmpty;
	}

	/**
	 * Moves a file.
	 *
	 * @param srcFile
	 *            source file
	 * @param destFile
	 *            the destination file
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static boolean move(File srcFile, File destFile, Context ctx) throws IOException {
		boolean moveSuccessful = true;

		// copy file
		if (!copy(srcFile, destFile)) moveSuccessful = false;

		if (moveSuccessful) {
			// delete source file
			if (!deleteFile(srcFile.getAbsolutePath(), ctx)) moveSuccessful = false;
		}

		return moveSuccessful;
	}

	/**
	 * Copies a file.
	 *
	 * @param srcFile
	 *            source file
	 * @param destFile
	 *            the destination file
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static boolean copy(File srcFile, File destFile) throws IOException {
		boolean copySuccessful = true;
		FileInputStream in = null; // use stream for data i/o
		FileOutputStream out = null;

		// Failure to create the destination propagates as IOException, whereas errors during
		// copying only make the result false.
		destFile.createNewFile(); // this will not do anything if the file
									// already exists
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024]; // 1024 bytes buffer
			int read;
			while ((read = in.read(buffer)) != -1) {
				// write data into output stream
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			copySuccessful = false;
		} finally {
			// close streams
			safeCloseStream(in);
			safeCloseStream(out);
		}
		
		return copySuccessful;
	}
	
	/**
	 * Renames the given file.
	 *
	 * @param currentFileName
	 *            the current file with the old name
	 * @param newFileName
	 *            the file with the new name
	 * @return true if renaming successful otherwise false
	 */
	public static boolean renameFile(String currentFileName, String newFileName) {
		boolean renameSuccessful = true;
		File currentFile = new File(currentFileName);

		if (!currentFile.exists()) renameSuccessful = false;

		if (renameSuccessful) {
			File newFile = new File(newFileName);
			if (!currentFile.renameTo(newFile)) renameSuccessful = false;
		}

		return renameSuccessful;
	}

	/**
	 * Copies an input stream to a file on disk.
	 *
	 * @param inputStream
	 *            the input stream
	 * @param outFile
	 *            destination output file
	 * @return true, if successful
	 */
	public static boolean copyInputStreamToFile(InputStream inputStream, File outFile) {
		boolean successful = true;
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outFile);

			byte[] buffer = new byte[1024]; // 1024 bytes buffer
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				// write data into output stream
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			successful = false;
		} finally {
			// close streams
			safeCloseStream(inputStream);
			safeCloseStream(out);
		}
		
		return successful;
	}

	/**
	 * Safe close stream of any instance of java.io.Closeable.
	 *
	 * @param stream
	 *            the stream
	 */
	public static void safeCloseStream(Closeable stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException e) {
				// ignore that exception
			}
		}
	}

	/**
	 * Formats the file size to be human readable (e.g. to KB, MB, GB,...).
	 *
	 * @param bytes
	 *            value to format
	 * @return formatted string
	 */
	public static String formatFileSize(long bytes) {
		// Negative sizes are shown as "0 B".
		double doubleBytes = bytes;
		if (doubleBytes < 0) {
			doubleBytes = 0;
		}
		int i = 0;
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		for (String unit : units) {
			// Division happens only while the value is above 1024, so exactly 1024 stays "1024 B"
			// and 1536 becomes "1.5 KB". Plain bytes show no decimals, and String.format uses the
			// default locale's decimal separator.
			if (doubleBytes > 1024) {
				doubleBytes /= 1024;
				i++;
			} else {
				break;
			}
		}
		i = Math.min(i, (units.length - 1));
		String format = "%1$.1f %2$s";
		if (i == 0) {
			format = "%1$.0f %2$s";
		}
		return String.format(format, doubleBytes, units[i]);
	}

	/**
	 * Returns the file size of the given file.
	 * In case the given file name points to a folder, the size is recursively calculated.
     *
	 * @param filePath
	 *            the file path
	 * @return the file size
	 */
	public static long getFileSize(String filePath) {
        File file = new File(filePath);
        long size = 0;
        if (!file.exists()) {
            size = 0;
        } else {
            // File entry is a directory: browse and add all files to size, including sub-directories
            if (file.isDirectory()) {
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    String newPath = file + File.separator + list[i];
                    size = size + getFileSize(newPath);
                }
            }

            // A directory's own length is added on top of the sizes of its contents.
            size = size + file.length();
        }

        return size;
    }

	/**
	 * Converts an input stream to a string buffer.
	 * Optionally applies "\n" new line characters to each added line. 
	 * If set to false the contents of the entire stream end up in the buffer
	 * as one single line.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @param applyNewLines
	 * 			  applies "\n" after each added line          
	 * @return the string buffer
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static StringBuffer convertInputStreamToStringBuffer(InputStream inputStream, boolean applyNewLines) throws IOException {
		StringBuffer sb = new StringBuffer();

		if (inputStream != null) {
			// ISO-8859-1 maps each byte to one character. Line terminators are dropped and
			// replaced with "\n" only when applyNewLines is true.
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("ISO-8859-1")));

			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				if (applyNewLines) {
					sb.append("\n");
				}
			}

			try {
				br.close();
			} catch (IOException e) {
			}
		}

		return sb;
	}

	/**
	 * Gets the default path for local track.
	 * 
	 * @param trackCloudId
	 *            the track cloud id
	 * @param formatName
	 *            the file extension of the track
	 * @return the default path for local track
	 */
	public static String getDefaultPathForLocalTrack(String trackCloudId, String formatName) {
		// The folder is made writable for all users on each call but is not created. For example,
		// id "abc" with format "mp3" gives ".../tolino/abc.mp3".
		FILE_DOWNLOADS.setWritable(true, false);
		return FILE_DOWNLOADS.getAbsolutePath() + File.separator + trackCloudId + "." + formatName;
	}
	
}
