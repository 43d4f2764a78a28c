/*
 * Writes a device.xml file into a hidden folder on external storage and defines fixed paths there
 * for the device, device salt and activation files. createDeviceXmlFile works synchronously and
 * keeps a temporary backup of any existing file until it succeeds or fails.
 * createDeviceXmlFileAsync runs that method on a new thread, but only when no device.xml exists
 * yet. The fingerprint element is filled from the native wrapper singleton.
 */
package de.meldalio.epub.dom.rmsdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Auxiliary methods to support the RMSDK reader.
 */
public class RmsdkHelper {
	private static final String TAG = RmsdkHelper.class.getSimpleName();

	public static final String ADE_DOCUMENT_FOLDER_STRING = "Digital Editions";
	/**
	 * These paths are resolved once, at class load, from the external storage directory.
	 */
	public static final File ADE_FOLDER = new File(Environment.getExternalStorageDirectory(), ".adobe-digital-editions");
	public static final File ADE_DOCUMENT_FOLDER = new File(Environment.getExternalStorageDirectory(), ADE_DOCUMENT_FOLDER_STRING);

	public static final File DEVICE_FILE = new File(ADE_FOLDER, "device.xml");
	/**
	 * Backup copy that exists only while createDeviceXmlFile runs; the finally block deletes it.
	 */
	private static final File DEVICE_FILE_TMP = new File(ADE_FOLDER, "device.xml.tmp");

	public static final File DEVICESALT_FILE = new File(ADE_FOLDER, "devicesalt");

	public static final File ACTIVATION_FILE = new File(ADE_FOLDER, "activation.xml");

	/**
	 * Workflow names kept as plain strings; this class does not use them itself.
	 */
	public static final String ACSM_WORKFLOW_WRITE_LICENSE = "DWS_WRITE_WITH_LICENSE";
	public static final String ACSM_WORKFLOW_DWS_DOWNLOAD = "DWS_DOWNLOAD";
	public static final String ACSM_WORKFLOW_DW_DOWNLOAD = "DW_DOWNLOAD";

	/**
	 * Creates a device.xml file. Properties are pre-set or retrieved from the
	 * app info.
	 * 
	 * @param adobeDeviceName
	 *            the adobe device name.
	 * 
	 * @return true, if file has been successfully created.
	 */
	public static boolean createDeviceXmlFile(Context ctx, String adobeDeviceName) {
		BufferedWriter writer = null;
		try {
			if (Globals.DEBUG_MODE) {
				Log.v(TAG, "creating: " + ADE_FOLDER.getAbsolutePath());
			}
			ADE_FOLDER.mkdirs();

			// Only an existing file with content is backed up; an empty one is simply overwritten
			// by the FileWriter below.
			if (DEVICE_FILE.exists() && DEVICE_FILE.length() > 0L) {
				if (Globals.DEBUG_MODE) {
					Log.v(TAG, "creating backup file");
				}
				Utils.copy(DEVICE_FILE, DEVICE_FILE_TMP);
				DEVICE_FILE.delete();
			}

			// Initial capacity of 400 characters; the buffer grows if the content is longer.
			final StringBuffer sb = new StringBuffer(400);
			String serial = Globals.getUniqueDeviceId();
			String version = Globals.getApplicationVersionName();
			String fingerPrint = getFingerPrint();

			sb.append("<deviceInfo xmlns=\"http://ns.adobe.com/adept\"> \n");
			// The device name is used unchanged for the class, the name and the version name
			// attribute.
			sb.append("  <deviceClass>").append(adobeDeviceName).append("</deviceClass> \n");
			sb.append("  <deviceSerial>").append(serial).append("</deviceSerial> \n");
			sb.append("  <deviceName>").append(adobeDeviceName).append("</deviceName> \n");
			sb.append("  <deviceType>mobile</deviceType> \n");
			sb.append("  <version name=\"").append(adobeDeviceName).append("\" value=\"");
			sb.append(version).append("\"/> \n");
			sb.append("  <fingerprint>").append(fingerPrint).append("</fingerprint> \n");
			sb.append("</deviceInfo>");

			if (Globals.DEBUG_MODE) {
				Log.v(TAG, "writing device.xml content:");
				Log.v(TAG, sb.toString());
			}

			writer = new BufferedWriter(new FileWriter(DEVICE_FILE));
			writer.write(sb.toString());
			writer.flush();
			// The finally block still runs after this return, closing the writer and removing the
			// backup, so a success leaves only the new file.
			return true;
		}
		catch (Exception ex) {
			if (Globals.DEBUG_MODE) {
				Log.w(TAG, "failed creating device.xml file", ex);
			}

			// On failure the backup is copied back. Any error during the restore is swallowed, so
			// the method still returns false.
			try {
				if (DEVICE_FILE_TMP.exists()) {
					if (Globals.DEBUG_MODE) {
						Log.v(TAG, "reverting backup file");
					}
					Utils.copy(DEVICE_FILE_TMP, DEVICE_FILE);
					DEVICE_FILE_TMP.delete();
				}
			}
			catch (Throwable ignored) {
			}

			return false;
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (IOException ignored) {
				}
			}
			// Runs on both success and failure; after a restore, this removes the temporary copy.
			if (DEVICE_FILE_TMP.exists()) {
				if (Globals.DEBUG_MODE) {
					Log.v(TAG, "removing backup file");
				}
				DEVICE_FILE_TMP.delete();
			}
		}
	}

	/**
	 * Creates a device.xml file asynchronously. Properties are pre-set or
	 * retrieved from the app info.
	 * 
	 * @param adobeDeviceName
	 *            the adobe device name.
	 */
	public static void createDeviceXmlFileAsync(final Context ctx, final String adobeDeviceName) {
		// The caller returns at once; the outcome only shows up in the log.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An existing file is left alone here even if it is empty, whereas the synchronous
				// method would rewrite it.
				if (DEVICE_FILE.exists()) {
					Log.w(TAG, "device.xml already exists. not overriding.");
				}
				else {
					boolean result = createDeviceXmlFile(ctx, adobeDeviceName);
					if (result) {
						Log.d(TAG, "device.xml created");
					}
					else {
						Log.w(TAG, "device.xml creation failed");
					}
				}
			}
		}).start();
	}

	/**
	 * Gets the fingerprint by a call to the native code.
	 * 
	 * @return the fingerprint of the device.
	 */
	private static String getFingerPrint() {
		// Delegates to the native wrapper singleton.
		return RMSDKWrapper.getInstance().getDeviceFingerPrint();
	}
}
