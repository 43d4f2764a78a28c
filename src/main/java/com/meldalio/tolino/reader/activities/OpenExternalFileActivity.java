/*
 * Takes an intent that points at a document, a store extract or a media item, makes a local
 * deliverable from it and opens that in the reader. onCreate calls handleIntent, which routes the
 * intent. Audio and video go to handleMultiMediaFile. Local .acsm paths go to handleAcsmFile.
 * Other local paths go straight to prepareDeliverableAndOpenViewerAsync. http and https links are
 * downloaded through ContentFacade.downloadFile with a DownloadFileListener, whose success loops
 * back into the ACSM or add path. EdataAddListener then starts OpenReaderActivity and finishes.
 * The fields downloadCallBean, pathToExternalFile and beanExtract carry state between these steps,
 * and most listener callbacks move their UI work back with runOnUiThread.
 */
package com.meldalio.tolino.reader.activities;

import android.app.DialogFragment;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.DialogFactoryUtils;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.RmsdkApplication;
import de.meldalio.epub.beans.BeanResultAcsmDataImport;
import de.meldalio.epub.exceptions.AcsmFullfillmentException;
import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandDownloadAcsmDocument;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.types.DocumentType;

import java.io.File;
import java.io.IOException;

public class OpenExternalFileActivity extends BaseActivity {
	private static final int ADOBE_SETTINGS_REQUIERED_REQUEST_CODE = 3;
	/**
	 * Used as the whole file name when the intent's MIME type is the ACSM one. The timestamp
	 * prefix gives a local name such as 1234temp.acsm, which still ends in .acsm, so
	 * DownloadFileListener treats the download as ACSM.
	 */
	private static final String TEMP_ACSM_FILENAME = "temp.acsm";
	private static final String TAG = OpenExternalFileActivity.class.getSimpleName();

	/**
	 * Handle of the running download. While it is non-null, download and handleIntent start no
	 * second download. It is cleared by each download outcome and by onProgressDialogCancel, and
	 * it is handed to the next instance through onRetainCustomNonConfigurationInstance.
	 */
	private CommandCallBean downloadCallBean;

	/**
	 * Set only for ACTION_OPEN_EXTRACT intents. When valid, the add step marks the deliverable as
	 * an EXTRACT with its cover URL, and EdataAddListener stores its purchase URL.
	 */
	private BeanExtract beanExtract;

	// address of resource
	private String pathToExternalFile = null;

    /**
     * Read from the process environment when the instance is created; either value is null when
     * the variable is unset.
     */
    private final String PATH_EXT_STORAGE = System.getenv("EXTERNAL_STORAGE");
    private final String PATH_EMU_STORAGE = System.getenv("EMULATED_STORAGE_TARGET");

    /**
     * Rewrites paths under the EXTERNAL_STORAGE root onto the EMULATED_STORAGE_TARGET root plus
     * "/0", but only when the emulated value is set and non-empty. Example: with "/storage/sdcard"
     * and "/storage/emulated", "/storage/sdcard/a.epub" becomes "/storage/emulated/0/a.epub".
     * String.replace changes every occurrence of the root text, not just the prefix.
     */
    private String checkLegacy(String path) {
        String id = "/0";


        if(PATH_EMU_STORAGE != null  && !PATH_EMU_STORAGE.isEmpty() && path.startsWith(PATH_EXT_STORAGE)) {
            path = path.replace(PATH_EXT_STORAGE, PATH_EMU_STORAGE + id);
        }

        return path;
    }

    /**
     * Canonicalises the path first, which resolves symbolic links and dot segments, then applies
     * checkLegacy. If canonicalisation throws IOException, checkLegacy runs on the raw input
     * instead.
     */
    private String createAlternatePath(String inPath)
    {
        File checkName = new File(inPath);
        String pathToUse;
        try {
            pathToUse = checkLegacy(checkName.getCanonicalPath());
        } catch (IOException e) {
            pathToUse = checkLegacy(inPath);
            e.printStackTrace();
        }
        return pathToUse;
    }

	/**
	 * Downloads a remote media item into a folder chosen by type. Video types go to the public
	 * Movies directory, audio types to Music, and anything else to "TolinoDownloads" under
	 * external storage. While a download is running it only records the decoded URI in
	 * pathToExternalFile.
	 */
	private void download(Intent intent, String type) {
        File folder = Globals.FILE_EXTRACTS;
        File subfolder = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "TolinoDownloads");
        if(type.startsWith("video"))
            subfolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        else if(type.startsWith("audio"))
            subfolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);


		pathToExternalFile = Uri.decode(intent.getDataString());


		if (downloadCallBean == null) {
            if(!subfolder.exists()){
                subfolder.mkdirs();
            }
			
			// The name is the text after the last slash, with any query cut off. Example:
			// ".../song.mp3?t=1" gives "song.mp3".
			String fileName = pathToExternalFile.substring(pathToExternalFile.lastIndexOf("/") + 1);
			
			fileName = fileName.contains("?") ? fileName.substring(0, fileName.indexOf("?")) : fileName;

            // The millisecond timestamp prefix keeps repeated downloads of the same name apart, as
            // in ".../TolinoDownloads/1234song.mp3".
            String pathToLocalFile = subfolder.toString() + File.separator + System.currentTimeMillis() + fileName;

			// Cuts the full local path at its first "?", wherever it occurs.
			if (pathToLocalFile.contains("?")) {
				pathToLocalFile = pathToLocalFile.substring(0, pathToLocalFile.indexOf("?"));
			}

			// The raw, still encoded data string is what gets fetched. The decoded form only
			// supplies the local file name.
			String pathToDownload = intent.getDataString();
			Log.i(TAG, "Download: " + pathToDownload +" "+ type);

			showProgressDialog(false, true, null, "Download", fileName);
            // The media type travels to the listener in its mimeType slot, and the listener later
            // uses it to choose between the ACSM and document branches.
            downloadCallBean = ContentFacade.downloadFile(pathToDownload, pathToLocalFile, new DownloadFileListener(pathToLocalFile, type), TokenManager.getInstance());
		}
	}

    /**
     * Queries the content URI for a one-column projection. loadInBackground runs synchronously on
     * the calling thread. The first row's value is read, and the cursor is closed in finally even
     * when the column lookup throws.
     */
    private String getRealPathFromURI(Uri contentUri, String key) {
        String[] proj = { key };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

	
	/**
	 * With no Adobe ID set, shows a dialog that offers the Adobe settings or cancels by finishing.
	 * Otherwise it shows a progress dialog and runs a CleaningCommandDownloadAcsmDocument on the
	 * path, whose DownloadAcsmDocumentListener carries the flow on.
	 */
	private void handleAcsmFile(final String pathToFile, boolean waitsForComplete) {
		if (!TokenManager.getInstance().isAdobeIdSet()) {

			DialogInterface.OnClickListener gotoAdbeSettings = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startAdobeSettings();
				}
			};
			
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			};
			DialogFragment df = BooksDialogFactory.createViewerAdobeErrorDialog(this, gotoAdbeSettings, cancel);
			
			// Shows the dialog only when no fragment with the exception tag exists, so repeated
			// calls do not stack dialogs.
			DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
			if (prev == null) {
				df.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
			}
			
		} else {

			showProgressDialog(false, false, null, getString(R.string.lightbox_progress_dialog_progress_header_text_download_document),
				getString(R.string.lightbox_progress_dialog_progress_message_text_download_document));

			// Kept so that adobeResult can retry the same file after the user returns from the
			// Adobe settings.
			pathToExternalFile = pathToFile;

			CleaningCommandDownloadAcsmDocument cmd = new CleaningCommandDownloadAcsmDocument(null, pathToFile, new DownloadAcsmDocumentListener());
			// Only exceptions thrown synchronously by executeCommand land here; later outcomes
			// arrive through the listener.
			try {
				cmd.executeCommand();
			} catch (Throwable e) {
				Logger.e(e);
				showOpenFailedDialog(e);
			}
		}

	}

	/**
	 * A null intent ends in the open-failed dialog. Extract intents build their source from
	 * extras; all other intents use the data URI and MIME type.
	 */
	private void handleIntent(Intent intent) {

		if (intent != null) {

			if (ApplicationProperties.isDebug()) {
				Log.d(TAG, "incoming intent: " + intent.toString());
				Log.d(TAG, "action: " + intent.getAction());
			}

			//check for multimedia
			if(handleMultiMediaFile(intent))
            {
                // handleMultiMediaFile returns true when it has taken over an audio or video
                // intent, so nothing below applies to it.
                return;
            }


            String mimeType;
            String docLink;
            String decodedURI;
            File folder;
            String loadingHeader;
            String loadingMsg;

            // An extract gets four URL-decoded extras. If a deliverable with the same id already
            // exists, it is opened instead of being downloaded again. An extract with any field
            // null or empty fails.
            if (UIConstants.ACTION_OPEN_EXTRACT.equals(intent.getAction())) {
                String downloadURL = intent.getStringExtra(UIConstants.EXTRA_EXTRACT_DOWNLOAD_URL);
                downloadURL = Uri.decode(downloadURL);

                String coverURL = intent.getStringExtra(UIConstants.EXTRA_EXTRACT_COVER_URL);
                coverURL = Uri.decode(coverURL);

                String purchaseURL = intent.getStringExtra(UIConstants.EXTRA_EXTRACT_PURCHASE_URL);
                purchaseURL = Uri.decode(purchaseURL);

                String deliverableId = intent.getStringExtra(UIConstants.EXTRA_EXTRACT_DELIVERABLE_ID);
                deliverableId = Uri.decode(deliverableId);

                BeanDeliverable existingDeliv = DataFacade.getDeliverable(deliverableId);

                // prevent duplication of extracts
                if(existingDeliv != null) {
                    OpenReaderActivity.startOpenReaderActivity(this, existingDeliv);
                    finish();
                    return;
                }

                this.beanExtract = new BeanExtract(downloadURL, coverURL, purchaseURL, deliverableId);
                if(!beanExtract.isValide()) {
                    showOpenFailedDialog(null);
                    return;
                }

                // A null MIME type means no extension is appended later. The listener then treats
                // the download as a document unless its local path ends in .acsm.
                mimeType = null;
                docLink = downloadURL;
                decodedURI = docLink;
				
				folder = Globals.FILE_EXTRACTS;
				loadingHeader = getString(R.string.lightbox_progress_dialog_progress_header_text_download_extract);
                loadingMsg = getString(R.string.lightbox_progress_dialog_progress_message_text_download_extract);
            } else {
				// Documents keep both the raw link, which is used for downloading, and its decoded
				// form, which is used for routing and naming.
				mimeType = intent.getType();
				docLink = intent.getDataString();
				decodedURI = Uri.decode(docLink);

				folder = Globals.FILE_DOCUMENTS;
				
				loadingHeader = getString(R.string.lightbox_progress_dialog_progress_header_text_download_document);
				loadingMsg = getString(R.string.lightbox_progress_dialog_progress_message_text_download_document);
			}


			// A missing or empty URI cannot be routed, so the activity shows the failure dialog,
			// which finishes it on OK.
			if (decodedURI == null || "".equals(decodedURI)) {
				showOpenFailedDialog(null);
				return;
			}

            // The lower-cased copy serves only the extension test; the scheme tests below compare
            // the original string.
            String lcDocLink = decodedURI.toLowerCase();

			if (!decodedURI.startsWith("http://") && !decodedURI.startsWith("https://") && lcDocLink.endsWith(".acsm")) {
				handleAcsmFile(decodedURI, false);
			} else if (!decodedURI.startsWith("http://") && !decodedURI.startsWith("https://")){
                prepareDeliverableAndOpenViewerAsync(decodedURI, true);
                Logger.e("DRM CLOUD - is just external");
            }
            else {
            	// A download already in flight, such as one restored after rotation, stops a
            	// second one from starting.
            	if (downloadCallBean == null) {
					if (!folder.exists()) {
						folder.mkdirs();
					}
					
					String fileName = decodedURI.substring(decodedURI.lastIndexOf("/") + 1);
					
					fileName = fileName.contains("?") ? fileName.substring(0, fileName.indexOf("?")) : fileName;

					if(mimeType != null) {
						// append the file extension of the mime type if the file name lacks it
						DocumentType docType = DocumentType.fromMimeType(mimeType);
						// For epub, pdf, txt and acsm, a name that already ends in the type's
						// extension is kept; otherwise a dot and that extension are appended.
						// Other document types leave the name unchanged.
						switch (docType) {
							case epub:
								if(!fileName.endsWith(DocumentType.epub.getFileExt())) {
									fileName += "." + DocumentType.epub.getFileExt();
								}
								break;
							case pdf:
								if(!fileName.endsWith(DocumentType.pdf.getFileExt())) {
									fileName += "." + DocumentType.pdf.getFileExt();
								}
								break;
							case txt:
								if(!fileName.endsWith(DocumentType.txt.getFileExt())) {
									fileName += "." + DocumentType.txt.getFileExt();
								}
								break;
							case acsm:
								if(!fileName.endsWith(DocumentType.acsm.getFileExt())) {
									fileName += "." + DocumentType.acsm.getFileExt();
								}
								break;
							default:
								break;
						}
					}

					// Matching is on the exact ACSM MIME string; an .acsm link with another MIME
					// type is still recognised by DownloadFileListener through its path suffix.
					boolean isACSMFile = mimeType != null && mimeType.equals(DocumentType.acsm.getMimeType());

					if (isACSMFile) {
						fileName = TEMP_ACSM_FILENAME;
					}
					
					String pathToLocalFile = folder.toString() + File.separator + System.currentTimeMillis() + fileName;
					if (ApplicationProperties.isDebug()) {
						Log.d(TAG, "about to download file: " + docLink);
						Log.d(TAG, "local destination: " + pathToLocalFile);
					}
					if (pathToLocalFile.contains("?")) {
						pathToLocalFile = pathToLocalFile.substring(0, pathToLocalFile.indexOf("?"));
					}
					
					// Both flags come from isACSMFile in opposite ways, and ACSM downloads get no
					// header. For ACSM files, onProgressChanged also skips byte progress.
					showProgressDialog(isACSMFile, !isACSMFile, null, isACSMFile ? null : loadingHeader, loadingMsg);
					downloadCallBean = ContentFacade.downloadFile(docLink, pathToLocalFile, new DownloadFileListener(pathToLocalFile, mimeType), TokenManager.getInstance());
				}
            }
		} else {
			showOpenFailedDialog(null);
		}
		
	}

	private boolean handleMultiMediaFile(Intent intent) {
        boolean bRet = false;
		String type = intent.getType();

		if(type == null) {
		    if(intent.getData() != null) {

		    	if(intent.getData().getPath().toLowerCase().endsWith(".mkv")
		    			|| intent.getData().getPath().toLowerCase().endsWith(".3gp")
		    			|| intent.getData().getPath().toLowerCase().endsWith(".webm")
		    			|| intent.getData().getPath().toLowerCase().endsWith(".mp4"))
		    	{
		    		type = "video/*";
		    	}
		    	
				else if(intent.getDataString().toLowerCase().endsWith(".mp3")
						|| intent.getData().getPath().toLowerCase().endsWith(".flac")
						|| intent.getData().getPath().toLowerCase().endsWith(".wav")
						|| intent.getData().getPath().toLowerCase().endsWith(".ogg"))
				{
					// The .mp3 test checks the whole data string, so a query after the name
					// prevents the match. The other extensions are checked on the URI path, which
					// excludes the query.
					type = "audio/*";
				}
		    	else return false;
            }
			else return false;
		}


        if(type.startsWith("audio")) {

            // Remote audio is downloaded. Local audio uses the URI path, or the MediaStore data
            // column for content URIs, and is then passed to handleMusicFile.
            if (intent.getScheme().equals("http") || intent.getScheme().equals("https")) {
                download(intent, type);
            }
            else
            {
                String path = intent.getData().getPath();

                if (intent.getScheme().equals("content")) {
                    path = getRealPathFromURI(intent.getData(), MediaStore.Audio.Media.DATA);
                }

                handleMusicFile(path);
            }
            // true tells handleIntent to stop, whichever branch ran.
            bRet= true;

        } else if(type.startsWith("video")) {

            if (intent.getScheme().equals("http") || intent.getScheme().equals("https")) {
                download(intent, type);
            }
            else
            {
                String path = intent.getData().getPath();

                if (intent.getScheme().equals("content")) {
                    path = getRealPathFromURI(intent.getData(), MediaStore.Video.Media.DATA);
                }
            }
            bRet= true;
        }


        return bRet;
    }

    private void handleMusicFile(String path) {
    }

    /**
     * Receives an int result through the Otto bus. Only the value 1 retries the ACSM flow with the
     * path remembered in pathToExternalFile; any other value finishes the activity.
     */
    @Subscribe
	public void adobeResult(int result) {
        Logger.e("OpenExternalFileActivity - adobe result: " + String.valueOf(result));
		if (result == 1)
			handleAcsmFile(pathToExternalFile, false);
		else
			finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(de.meldalio.epub.R.layout.open_external_file_activity);
		
		// A download kept over a rotation still reports to the old activity, so it is stopped and
		// handleIntent starts it again for this one.
		ContentFacade.killCall((CommandCallBean) getLastCustomNonConfigurationInstance());
		
		// Runs once per creation, so after a rotation the routing, and any download, start again
		// from the same intent.
		handleIntent(getIntent());
	}
	
	/**
	 * Stops only the tracked download before finishing. Clearing the field keeps a later check
	 * from treating it as still running.
	 */
	@Override
	protected void onProgressDialogCancel() {
		if (downloadCallBean != null) {
			ContentFacade.killCall(downloadCallBean);
			downloadCallBean = null;
		}
		finish();
	}
	
	/**
	 * Lets the next instance's onCreate obtain and kill this instance's download.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return downloadCallBean;
	}

	private void prepareDeliverableAndOpenViewerAsync(String filePath, boolean isAcsmDocument) {
		if (!TolinoApplication.getInstance().isBookInitializationDone()) {
			// make sure the RMSDK is initialized before adding the document
			String companyId = ".tolino";
			String applicationId = "books";
			String appname = "Mein Tolino";
			RmsdkApplication.onCreate(Globals.getApplicationContext(), false, companyId, applicationId, appname);
		}

		// A null or empty path shows the failure dialog, unless the activity is already finishing.
		if (filePath == null || "".equals(filePath)) {
			if (!isFinishing()) {
				showOpenFailedDialog(null);
			}
		} else {
			if (filePath.startsWith("file://"))
				filePath = filePath.substring("file://".length());

			BeanDeliverable beanDeliverable = null;
			if(this.beanExtract != null && this.beanExtract.isValide()) {
				beanDeliverable = new BeanDeliverable();
				beanDeliverable.setDeliverableId(this.beanExtract.deliverableId);
				beanDeliverable.setScaledcoverUrl(this.beanExtract.coverURL);
				beanDeliverable.setFrontcoverUrl(this.beanExtract.coverURL);
				beanDeliverable.setPublishingType(PublishingType.EXTRACT);
			}
			
			showProgressDialog(true, false);
			DataFacade.addEdataLocallyAsync(filePath, isAcsmDocument, beanDeliverable, new EdataAddListener(),
				getResources().getDimensionPixelSize(de.meldalio.epub.R.dimen.rendered_cover_width),
				getResources().getDimensionPixelSize(de.meldalio.epub.R.dimen.rendered_cover_height),
				new DeliverableDefaultCover(this, 1)
			);
		}
	}

	/**
	 * Same steps as prepareDeliverableAndOpenViewerAsync, but starts from the deliverable the ACSM
	 * download returned. Extract metadata replaces it only when that deliverable is non-null and
	 * beanExtract is valid; a null deliverable is passed on as null.
	 */
	private void prepareACSMDeliverableAndOpenViewerAsync(BeanDeliverable acsmDeliverable, String filePath, boolean isAcsmDocument) {
		if (!TolinoApplication.getInstance().isBookInitializationDone()) {
			// make sure the RMSDK is initialized before adding the document
			String sdkFoldername = ".tolino";
			String bookFoldername = "books";
			String companyname = "Mein Tolino";
			RmsdkApplication.onCreate(Globals.getApplicationContext(), false, sdkFoldername, bookFoldername, companyname);
		}

		if (filePath == null || "".equals(filePath)) {
			if (!isFinishing()) {
				showOpenFailedDialog(null);
			}
		} else {
			if (filePath.startsWith("file://"))
				filePath = filePath.substring("file://".length());

			BeanDeliverable beanDeliverable = acsmDeliverable;
			if(beanDeliverable != null && this.beanExtract != null && this.beanExtract.isValide()) {
				beanDeliverable = new BeanDeliverable();
				beanDeliverable.setDeliverableId(this.beanExtract.deliverableId);
				beanDeliverable.setScaledcoverUrl(this.beanExtract.coverURL);
				beanDeliverable.setFrontcoverUrl(this.beanExtract.coverURL);
				beanDeliverable.setPublishingType(PublishingType.EXTRACT);
			}

			showProgressDialog(true, false);
			DataFacade.addEdataLocallyAsync(filePath, isAcsmDocument, beanDeliverable, new EdataAddListener(),
					getResources().getDimensionPixelSize(de.meldalio.epub.R.dimen.rendered_cover_width),
					getResources().getDimensionPixelSize(de.meldalio.epub.R.dimen.rendered_cover_height),
					new DeliverableDefaultCover(this, 1)
			);
		}
	}
		
	/**
	 * Does nothing once the activity is finishing; otherwise it hides the progress dialog first. A
	 * no-network error gets the network dialog, shown only while the activity is visible. A
	 * missing Adobe activation gets a dialog offering the Adobe settings. Anything else, including
	 * null, gets the generic dialog. Its OK and cancel paths finish the activity, and no dialog is
	 * added while one with the exception tag is already shown.
	 */
	private void showOpenFailedDialog(final Throwable t) {
		if (!isFinishing()) {
			hideProgressDialog();
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			};

			if (t instanceof BackendNoNetworkException) {
				DialogFragment df = BooksDialogFactory.createNoNetworkExceptionDialog(this, okListener, okListener, BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
				DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
				if (prev == null && isActivityVisible()) {
					df.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
				}
			}else if (t instanceof AcsmFullfillmentException && ((AcsmFullfillmentException)t).getAcsmError() == AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION) {
				String acsmTitle = getString(R.string.exception_acsm_dialog_title);
				String acsmMsg = DialogFactoryUtils.getMessageForAcsmErrorType(this, ((AcsmFullfillmentException)t).getAcsmError());
				String acsmOk = getString(R.string.exception_acsm_dialog_button_enter_adobe_id);
				String acsmCancel = getString(R.string.dialog_ok);

				DialogInterface.OnClickListener acsmOkListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startAdobeSettings();
					}
				};


				DialogFragment df = BooksDialogFactory.createTwoButtonDialog(this, acsmTitle, acsmMsg, null, null, acsmOk, acsmCancel, acsmOkListener, 
						okListener, true,  false, false, okListener);
				DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
				if (prev == null) {
					df.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
				}
				
			} else {
			
				String title = getString(de.meldalio.epub.R.string.dialog_document_activity_open_document_failed_headline);
				String msg = getString(de.meldalio.epub.R.string.dialog_document_activity_open_document_failed_message);
				String btn = getString(de.meldalio.epub.R.string.dialog_document_activity_open_document_failed_button_text);
	
				DialogFragment df = BooksDialogFactory.createSingleButtonDialog(this, title, msg, null, null, btn, okListener, false, true, okListener);
				DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
				if (prev == null) {
					df.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
				}
			}
		}
	}
	
	/**
	 * Opens NavigationActivity with extras that ask for the Adobe settings and for finishing on
	 * success. This activity stays open, and adobeResult decides what happens next.
	 */
	private void startAdobeSettings() {
		Intent i = new Intent(this, NavigationActivity.class);
		i.putExtra("de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT", "de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT");
		i.putExtra("de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS", true);
		
		startActivity(i);
		overridePendingTransition(R.anim.right_slide_in_mediumanimtime, R.anim.left_slide_out_mediumanimtime);
	}
	
	/**
	 * Follows one file download and keeps the target path and MIME type needed to pick the next
	 * step.
	 */
	private class DownloadFileListener extends BusinessBaseProgressListener<Boolean> {
		
		private final String pathToLocalFile;
		private final String mimeType;
		private final boolean isACSMFile;

		public DownloadFileListener(String pathToLocalFile, String mimeType) {
			this.pathToLocalFile = pathToLocalFile;
			this.mimeType = mimeType;

			// A download counts as ACSM when its local path ends in .acsm in any case, or when its
			// MIME type equals the ACSM MIME type.
			this.isACSMFile = pathToLocalFile.toLowerCase().endsWith(".acsm") || (mimeType != null && mimeType.equals(DocumentType.acsm.getMimeType()));
		}

		@Override
		public void onCallFailed(final Throwable t) {
			Logger.e(t);
			OpenExternalFileActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the handle on the UI thread allows a new download to start later.
					downloadCallBean = null;
					showOpenFailedDialog(t);
				}
			});
		}

		@Override
		public void onCallFinished(final Boolean result) {
			OpenExternalFileActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideProgressDialog();
					downloadCallBean = null;
					
					if (result) {
						if (isACSMFile) {
							handleAcsmFile(pathToLocalFile, true);
						} else {
							// On success, only epub, pdf, txt or a missing MIME type, as with
							// extracts, go on to be added; any other type fails even though the
							// file arrived.
							if (DocumentType.fromMimeType(mimeType) == DocumentType.epub || DocumentType.fromMimeType(mimeType) == DocumentType.pdf || DocumentType.fromMimeType(mimeType) == DocumentType.txt || mimeType == null) {
								prepareDeliverableAndOpenViewerAsync(pathToLocalFile, false);
							} else {
								showOpenFailedDialog(null);
							}
						}
					} else {
						showOpenFailedDialog(null);
					}
				}
			});
		}

		@Override
		public void onProgressChanged() {
			OpenExternalFileActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// ACSM downloads show no byte progress, matching the dialog style chosen when
					// they started.
					if (!isACSMFile) {
						updateProgressDialog(getTotalLength(), getProgress(), true);
					}
				}
			});
		}
	}


	/**
	 * Receives the outcome of the asynchronous add. On success it opens the reader and finishes;
	 * on failure, or on a null result, it shows the failure dialog.
	 */
	private class EdataAddListener implements BusinessBaseListener<BeanDeliverable> {
		
		@Override
		public void onCallFailed(final Throwable t) {
			Logger.e(t);
			OpenExternalFileActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showOpenFailedDialog(t);
				}
			});
		}

		@Override
		public void onCallFinished(final BeanDeliverable result) {
			// The purchase URL is stored under the new deliverable's primary key on the calling
			// thread, before the UI is touched.
			if (result != null) {
				if(OpenExternalFileActivity.this.beanExtract != null && OpenExternalFileActivity.this.beanExtract.isValide()) {
					DataFacade.saveExtractPurchaseUrl(result.getPrimaryKey(), OpenExternalFileActivity.this.beanExtract.purchaseURL);
				}
				OpenExternalFileActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();
						
						OpenReaderActivity.startOpenReaderActivity(OpenExternalFileActivity.this, result);
						finish();
					}
				});
			} else {
				OpenExternalFileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A success callback with no deliverable is logged and treated as a
						// failure.
						Logger.e(new IllegalStateException("bean deliverable result null"));
						showOpenFailedDialog(null);
					}
				});
			}
		}
	}
	
	/**
	 * Relays progress, failure and completion of the ACSM fulfilment command to the UI.
	 */
	private class DownloadAcsmDocumentListener implements de.meldalio.mesh.business.interfaces.DownloadAcsmDocumentListener {

		@Override
		public void onDownloadAcsmProgress(String workflowId, final double progress, final double progressMax) {
			OpenExternalFileActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Progress values arrive as doubles and are truncated to longs for the dialog.
					updateProgressDialog((long) progressMax, (long) progress, true);
				}
			});
		}

		
		@Override
		public void onDownloadAcsmDocumentFailed(BeanResultAcsmDataImport resultAcsmDataImport) {
			Logger.v("obDownloadAcsmDocumentFailed: " + resultAcsmDataImport);
			// Wrapping the error type in AcsmFullfillmentException lets showOpenFailedDialog offer
			// the Adobe settings when activation is missing.
			showOpenFailedDialog(new AcsmFullfillmentException(resultAcsmDataImport.getAcsmErrorType()));
		}

		@Override
		public void onDownloadAcsmDocumentFinished(final BeanResultAcsmDataImport resultAcsmDataImport, final BeanDeliverable deliverable) {
			OpenExternalFileActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideProgressDialog();

					Log.d(TAG, "acsm download finished: " + resultAcsmDataImport.getLocalPath());
					// The fulfilled file's local path and deliverable continue into the add step,
					// with the ACSM flag set to false.
					prepareACSMDeliverableAndOpenViewerAsync(deliverable, resultAcsmDataImport.getLocalPath(), false);
				}
			});
		}
	}
	
	/**
	 * Connects to the media scanner when constructed, scans the one file once connected, then
	 * disconnects and runs the optional callback when the scan completes.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;
		private final Runnable mRun;

		public SingleMediaScanner(Context context, File f, Runnable run) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
			mRun = run;
		}

		@Override
		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
			if (mRun != null) {
				mRun.run();
			}
		}
	}
	
	/**
	 * Holds the four decoded extract extras. isValide is true only when every one of them is
	 * non-null and non-empty.
	 */
	private class BeanExtract {

		public String downloadURL = null;;
		public String coverURL = null;;
		public String purchaseURL = null;;
		public String deliverableId = null;;

		public BeanExtract(String downloadURL, String coverURL, String purchaseURL, String deliverableId) {
			super();
			this.downloadURL = downloadURL;
			this.coverURL = coverURL;
			this.purchaseURL = purchaseURL;
			this.deliverableId = deliverableId;
		}

		public boolean isValide() {
			return
					this.downloadURL != null && !this.downloadURL.equals("")
							&& this.coverURL != null && !this.coverURL.equals("")
							&& this.purchaseURL != null && !this.purchaseURL.equals("")
							&& this.deliverableId != null && !this.deliverableId.equals("");
		}
	}
	

}
