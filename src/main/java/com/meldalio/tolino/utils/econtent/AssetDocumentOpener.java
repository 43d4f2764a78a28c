/*
 * Copies a document bundled in the app assets into the documents folder and opens it in the
 * reader, doing the file work off the UI thread. startReader starts an AsyncTask whose background
 * step checks the asset size against free storage. It then copies the asset unless a file of the
 * same length already exists, and returns the destination path or null. The post-execute step
 * opens the reader with that path, or shows a generic error dialog on null. When space runs short,
 * the background step shows a no-space dialog itself and cancels the task.
 */
package com.meldalio.tolino.utils.econtent;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;

import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Utils;

import de.meldalio.epub.util.Globals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetDocumentOpener {
	public static final String ASSET_FOLDER_DEMO = "demo";
	public static final String ASSET_FOLDER_DOCS = "docs";
		
	public static final String ASSET_FILE_MANUAL_DE = "tolino_tab_manual.epub.png"; 	
	
	/**
	 * Holds a %s placeholder that must be filled in before the string can be used as an asset file
	 * name.
	 */
	public static final String ASSET_FILE_IMPRESUM = "%s_Impressum.pdf";
	public static final String ASSET_FILE_PRIVACY = "%s_Datenschutz.pdf";
	public static final String ASSET_FILE_LICENCE = "licence.pdf.png";
	public static final String ASSET_FILE_QUICK_START_GUIDE = "quick_start_quide.pdf.png";
	/**
	 * The folder and file name reach the task as params[0] and params[1]. The method returns at
	 * once, and the reader opens later on the UI thread.
	 */
	public static void startReader(final Activity activity, final String documentAssetPath, final String documentName){
		new AsyncTask<String, InputStream, String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(final String... params) {
				String result = null;
				try {
					// The descriptor is opened only to read the asset length and is closed right
					// away.
					AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd(params[0] + File.separator + params[1]);
					long contentLength = assetFileDescriptor.getLength();
					assetFileDescriptor.close();
					if (contentLength > Utils.getSDCardAvailableSpace()){
						//not enough space show error dialog
						final BackendNoFreeSpaceException resolvingException = new BackendNoFreeSpaceException(contentLength);
				        final DialogFragment df = BooksDialogFactory.createExceptionDialog(resolvingException, activity, null);
				        // doInBackground runs on a worker thread, so the dialog has to be posted
				        // to the UI thread.
				        activity.runOnUiThread(new Runnable() {
				        	@Override
				        	public void run() {
				        		df.show(activity.getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
				        	}
				        });
				        // A cancelled AsyncTask delivers its result to onCancelled instead of
				        // onPostExecute, so no second, generic error dialog appears.
				        cancel(true);				        
					}else{
						String fileName = params[1];
						// Only the final ".png" is cut off, so "licence.pdf.png" is stored as
						// "licence.pdf".
						if(fileName.endsWith(".png")){
							fileName = fileName.substring(0,fileName.lastIndexOf("."));
						}
						File destinationFile = new File(Globals.FILE_DOCUMENTS.getAbsolutePath() + File.separator + fileName);
						// A missing file reports length 0 and gets copied. An equal length counts
						// as up to date without comparing the bytes.
						if(destinationFile.length() != contentLength){
							//file was not there or content is different 
							InputStream inputStream = activity.getAssets().open(params[0] + File.separator + params[1]);
							boolean copySuccess = FileUtils.copyInputStreamToFile(inputStream, destinationFile);
							if(copySuccess){
								result = destinationFile.getAbsolutePath();
							}
						}else{
							result = destinationFile.getAbsolutePath();
						}						
					}
						
				} catch (IOException e) {
					// Any IOException leaves result null, which leads to the generic error dialog.
					Logger.e(e);
				}						
				return result;
			}
			@Override
			protected void onPostExecute(String filePath) {				
				super.onPostExecute(filePath);
				if(isCancelled()){
					return;
				}
				if(filePath == null){
					final DialogFragment df = BooksDialogFactory.createExceptionDialog(null, activity, null);
			        df.show(activity.getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
				}else{
					OpenReaderActivity.startOpenReaderActivity(activity, filePath);
				}
				
			}
		}.execute(documentAssetPath, documentName);
		
		
	}

}
