package de.meldalio.epub;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import de.meldalio.epub.beans.BeanBookData;
import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.rmsdk.RMDocument;
import de.meldalio.epub.dom.rmsdk.RMEventHandler;
import de.meldalio.epub.dom.rmsdk.RMRenderer;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.persistence.cachedb.DbHelper;
import de.meldalio.epub.persistence.cachedb.TablePageDimensions;
import de.meldalio.epub.persistence.cachedb.TableThumbnails;
import de.meldalio.epub.persistence.cachedb.TableTocs;
import de.meldalio.epub.provider.commands.CommandRenderRMSDK;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContentFacade
{
    /**
     * Set by the error listener when the not-activated error arrives, and read right after each
     * open; each open resets it first. Because it is static, every open in the process shares it.
     */
    private static boolean docOpenError;

    /**
     * The handler that already carries the error listener, so that it is registered only once.
     */
    private static RMEventHandler errorListenerHandler;

    private static final String LOG_TAG = ContentFacade.class.getSimpleName();

    /**
     * Registers the error listener that flags a not activated Adobe account, once per handler.
     */
    private static void registerErrorListener()
    {
        // Compared by reference: if the wrapper hands out a different handler, the listener is
        // added to that one as well and the field follows it.
        RMEventHandler handler = RMSDKWrapper.getInstance().getRMEventHandler();
        if (handler != errorListenerHandler)
        {
            errorListenerHandler = handler;
            handler.addErrorEventListener(new RMEventHandler.RMErrorEventListener()
            {
                @Override
                public void onErrorOccured(String errorStr)
                {
                    // Only this error code sets the flag; any other error is at most logged in
                    // debug mode.
                    if (errorStr.contains("E_ADEPT_CORE_USER_NOT_ACTIVATED"))
                    {
                        docOpenError = true;
                    }
                    if (Globals.DEBUG_MODE)
                    {
                        Log.e(LOG_TAG, errorStr);
                    }
                }
            });
        }
    }

    /**
     * Fits a bitmap size into a maximum box while keeping its aspect ratio. It first shrinks by
     * width, then by height, and if both sides are strictly under the maximum it enlarges the size
     * until the tighter side touches its limit. A zero width or height gives an empty rect.
     */
    private static Rect calculateThumbnailDimensions(int width, int height, int maxThumbWidth,
                    int maxThumbHeight)
    {
        Rect rect;
        if (width == 0 || height == 0)
        {
            rect = new Rect(0, 0, 0, 0);
        } else
        {
            // Example: fitting 1200x1800 into 300x400 gives 300x450 here. The height step then
            // gives 266x400 (ratio 300/450 ≈ 0.667, times 400, truncated), and the enlarge step is
            // skipped because the height equals the maximum.
            if (width > maxThumbWidth)
            {
                float proportion = (float) width / height;
                width = maxThumbWidth;
                height = (int) ((float) width / proportion);
            }
            if (height > maxThumbHeight)
            {
                float proportion = (float) width / height;
                height = maxThumbHeight;
                width = (int) ((float) height * proportion);
            }
            // Example: for 100x150 into 300x400, the ratio 0.667 is below the box ratio 0.75, so
            // height becomes 400 and width 266.
            if ((height < maxThumbHeight) && (width < maxThumbWidth))
            {
                float bitmapProportion = (float) width / height;
                float coverProportion = (float) maxThumbWidth / maxThumbHeight;
                if (bitmapProportion < coverProportion)
                {
                    height = maxThumbHeight;
                    width = (int) ((float) height * bitmapProportion);
                } else
                {
                    width = maxThumbWidth;
                    height = (int) ((float) width / bitmapProportion);
                }
            }

            rect = new Rect(0, 0, width, height);
        }
        return rect;
    }

    public static void deleteAllPageDimensions()
    {
        DbHelper.getInstance().clearTable(TablePageDimensions.TABLE_NAME);
    }

    public static void deletePageDimensions(long pkContent)
    {
        DbHelper.getInstance().deletePageDimensions(pkContent);
    }

    public static void deleteThumbCache()
    {
        // Empties the thumbnail cache folder and then its table, so files and rows are cleared
        // together.
        String path = Globals.FILE_THUMB_CACHE.getPath();
        Utils.deleteFolderEntries(path);
        DbHelper.getInstance().clearTable(TableThumbnails.TABLE_NAME);
    }

    public static void deleteThumbnails(long pkContent)
    {
        // Each content's thumbnails live in a subfolder of the thumb cache named by its primary
        // key.
        String thumbnailPath =
                        Globals.FILE_THUMB_CACHE.getAbsolutePath() + File.separator + pkContent;
        Utils.deleteFileRecursive(thumbnailPath);
        DbHelper.getInstance().deleteThumbnailData(pkContent);
    }

    public static void deleteToc(long pkContent)
    {
        DbHelper.getInstance().deleteToc(pkContent);
    }

    public static void deleteTocs()
    {
        DbHelper.getInstance().clearTable(TableTocs.TABLE_NAME);
    }

    /**
     * Lists supported files under the folder, falling back to external storage when the folder is
     * null or missing, and drops every path that exactly equals one in filesToKeepInList.
     * Subfolders whose names contain the ignore path are skipped, so that argument must be
     * non-null once a subfolder is met.
     */
    public static List<String> findLocalFiles(File targetFolder,
                    List<String> filesToKeepInList, String telekomIgnorePath,
                    List<String> supportedContenttypes)
    {
        if (targetFolder == null || !targetFolder.exists())
        {
            targetFolder = Environment.getExternalStorageDirectory();
        }

        if (filesToKeepInList == null)
        {
            filesToKeepInList = new ArrayList<>();
        }

        List<String> fileListToShow =
                prepareFileList(targetFolder, false, supportedContenttypes, telekomIgnorePath);
        String fileAlreadyExist = null;
        // For each given path, the first equal entry is found and removed; fileAlreadyExist is
        // reset so that the next path starts clean.
        for (String existingContentPath : filesToKeepInList)
        {
            for (String fileListPath : fileListToShow)
            {
                if (fileListPath.equals(existingContentPath))
                {
                    fileAlreadyExist = fileListPath;
                    break;
                }
            }
            if (fileAlreadyExist != null)
            {
                fileListToShow.remove(fileAlreadyExist);
                fileAlreadyExist = null;
            }
        }

        return fileListToShow;
    }

    /**
     * Depth-first walk: a directory recurses through its filtered listing, and anything else is
     * added unfiltered, including the starting path when it is not a directory.
     */
    private static void getFileListRecursive(String path, List<String> fileList,
                    FilenameFilter filter)
    {
        File f = new File(path);
        if (f.isDirectory())
        {
            String[] directoryContent = f.list(filter);
            // File.list returns null on an I/O error, which is treated as an empty folder.
            if (directoryContent == null)
                directoryContent = new String[0];

            for (String directoryEntry : directoryContent)
            {
                String subPath = path + File.separator + directoryEntry;
                getFileListRecursive(subPath, fileList, filter);
            }
        } else
        {
            fileList.add(path);
        }
    }

    /**
     * Opens a local e-book file and returns its metadata in a BeanBookData, optionally with a
     * scaled cover taken from the first page. It throws for a blank path, when the directories
     * cannot be set up, or when opening raises IOException.
     */
    public static BeanBookData getLocalContentData(String filePath, boolean autoPrepare,
                    int mThumbnailMaxWidth, int mThumbnailMaxHeight, boolean getThumbnail)
                    throws Throwable
    {
        boolean docAvailable;
        if (filePath == null || "".equalsIgnoreCase(filePath.trim()))
        {
            throw new Exception(new IllegalArgumentException("filepath expected"));
        }
        if (!Globals.checkAndEstablishDirectoryAvailability())
        {
            throw new IOException("directories could not be established");
        }

        String title = null;
        String author = null;
        double currentPage = -1;
        double pageCount = -1;
        String creationDate = null;
        Bitmap thumbnail = null;
        if (autoPrepare)
        {
            // Looper.prepare throws if the thread already has a Looper, hence the check.
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }
        }
        RMDocument document = new RMDocument();
        // Reset before opening so that an error from an earlier document does not block this one.
        // The listener is registered only once per handler.
        docOpenError = false;
        registerErrorListener();
        try
        {
            String file = filePath;
            if (!file.startsWith("file://"))
            {
                file = "file://" + file;
            }
            docAvailable = document.open(file, null, false, null, true);
            // always show first page for generation of cover
            RMSDKWrapper.getInstance().gotoPage(0.0);

        } catch (IOException e)
        {
            throw new Exception("unable to open document " + filePath);
        }
        // Metadata and thumbnail are read only when the open worked and no activation error was
        // flagged. Otherwise both page values stay -1 and the title falls back to the file name.
        if (docAvailable && !docOpenError)
        {
            double height = document.getCurrentPageHeight();
            double width = document.getCurrentPageWidth();
            currentPage = 0;
            pageCount = document.getPageCount();
            if (getThumbnail)
            {
                try
                {
                    // The tile covers the whole first page at base zoom, sized by the page
                    // dimensions truncated to int.
                    Tile renderPage =
                                    new Tile(currentPage, Globals.ZOOM_BASE, 0, 0, 0, 0, (int) width, (int) height, true);
                    RMRenderer renderer = new RMRenderer();
                    document.showPageNumbers(false);
                    thumbnail = new CommandRenderRMSDK<Bitmap>(Bitmap.class, renderer,
                                    document, renderPage, true).executeCommand();
                } catch (Throwable e1)
                {
                    // A render failure is only logged, so the metadata is still returned, with a
                    // null cover.
                    Utils.logError(e1);
                }
            }
            title = document.getTitle();
            author = document.getAuthor();
            creationDate = document.getCreationDate();
        } else if (!docAvailable)
        {
            // Nulled so it is not closed below; a document that opened but flagged the activation
            // error is still closed.
            document = null;
        }

        BeanBookData product = new BeanBookData();
        product.setCurrentPage((int) currentPage);
        product.setPageCount((int) pageCount);
        if (title != null && !"".equals(title))
        {
            product.setTitle(title);
        } else
        {
            File file = new File(filePath);
            title = file.getName();
            product.setTitle(title);
        }
        if (author != null && !"".equals(author))
        {
            product.setAuthor(author);
        }
        product.setContentPath(filePath);
        long now = System.currentTimeMillis();
        // The purchase date is always the current time, not a value read from the file.
        product.setPurchaseDate(now);

        if (creationDate != null && !"".equals(creationDate))
        {
            // Removes every "D:" in the string, which matches the PDF date prefix, then parses the
            // rest in UTC. A missing or unparseable date falls back to the current time.
            creationDate = creationDate.replace("D:", "");
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssz");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                Date d = format.parse(creationDate);
                product.setPublicationDate(d.getTime());
            } catch (ParseException e)
            {
                if (Globals.DEBUG_MODE)
                {
                    Log.w(LOG_TAG, e.getMessage());
                }
                product.setPublicationDate(new Date().getTime());
            }
        } else
        {
            product.setPublicationDate(new Date().getTime());
        }

        if (thumbnail != null)
        {
            Rect thumbSize =
                            calculateThumbnailDimensions(thumbnail.getWidth(),
                                            thumbnail.getHeight(), mThumbnailMaxWidth,
                                            mThumbnailMaxHeight);
            int width = thumbSize.width();
            int height = thumbSize.height();
            // Scaled without filtering to the size fitted by calculateThumbnailDimensions.
            thumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, false);
        }
        product.setCover(thumbnail);

        if (document != null)
        {
            document.close();
        }

        return product;
    }

    /**
     * Builds the filter for the walk and returns the found paths sorted by file name.
     */
    private static List<String> prepareFileList(File targetFolder,
                    final boolean showTelekomter, final List<String> supportedContentList,
                    final String telekomIgnorePath)
    {
        FilenameFilter filter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                boolean result = false;
                String newPath = dir.getAbsolutePath() + File.separator + name;
                File newFile = new File(newPath);
                // A directory passes unless showTelekomter is false and its name contains the
                // ignore path.
                if (newFile.isDirectory())
                {
                    if (showTelekomter)
                    {
                        result = true;
                    } else
                    {
                        if (name.contains(telekomIgnorePath))
                            result = false;
                        else
                            result = true;
                    }
                } else
                {
                    // With no supported types, any file passes, hidden ones too. Otherwise a file
                    // passes when it does not start with a dot and ends with one of the types,
                    // ignoring case. Example: "Book.EPUB" passes for type "epub", while
                    // ".Book.epub" does not.
                    if (supportedContentList != null && !supportedContentList.isEmpty())
                    {
                        if (name.startsWith("."))
                            result = false;
                        else
                        {
                            for (String supportedType : supportedContentList)
                            {
                                if (name.toLowerCase().endsWith(supportedType.toLowerCase()))
                                {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    } else
                    {
                        result = true;
                    }
                }
                return result;
            }

        };

        List<String> fileList = new ArrayList<String>();
        String rootPath = targetFolder.getAbsolutePath();
        getFileListRecursive(rootPath, fileList, filter);

        Collections.sort(fileList, new CompareFile());
        return fileList;
    }

    /**
     * Opens the file as getLocalContentData does and has the document build its table of contents
     * for pkContent. It returns true only when that ran. Unlike getLocalContentData, it does not
     * check the directories first.
     */
    public static boolean prepareTocFor(String filePath, long pkContent, boolean autoPrepare)
                    throws Throwable
    {
        boolean docAvailable;
        if (filePath == null || "".equalsIgnoreCase(filePath.trim()))
        {
            throw new Exception(new IllegalArgumentException("filepath expected"));
        }

        if (autoPrepare)
        {
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }
        }
        final RMDocument document = new RMDocument();
        docOpenError = false;
        registerErrorListener();
        try
        {
            String file = filePath;
            if (!file.startsWith("file://"))
            {
                file = "file://" + file;
            }
            docAvailable = document.open(file, null, false, null, true);

        } catch (IOException e)
        {
            throw new Exception("unable to open document " + filePath);
        }
        boolean result = false;
        if (docAvailable && !docOpenError)
        {
            document.prepareTocFromOutside(pkContent);

            result = true;
        }

        // Closed on every path that does not throw, including an open that failed.
        if (document != null)
        {
            document.close();
        }

        return result;
    }

    /**
     * Orders paths by their file name alone, ignoring the folders.
     */
    private static class CompareFile implements Comparator<String>, Serializable
    {

        private Collator collator = Collator.getInstance();

        CompareFile()
        {
            // Primary strength ignores case and accent differences, so "Zeta" in one folder sorts
            // after "alpha" in another. Equal names compare as 0 and keep their traversal order,
            // because Collections.sort is stable.
            collator.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(String fileStr1, String fileStr2)
        {
            fileStr1 =
                            fileStr1.substring(fileStr1.lastIndexOf(File.separator) + 1);
            fileStr2 =
                            fileStr2.substring(fileStr2.lastIndexOf(File.separator) + 1);
            return collator.compare(fileStr1.toUpperCase(), fileStr2.toUpperCase());
        }
    }

}
