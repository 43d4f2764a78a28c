/*
 * Finds ACSM, EPUB and PDF files on device storage that the database does not yet hold as
 * deliverable content. A constructor fixes the root folders. executeCommand then walks each
 * existing root through prepareFileList and getFileListRecursive, sorts the hits by file name, and
 * drops every path equal to a stored content path. Roots that do not exist are created instead of
 * scanned, and the results of all roots are joined in root order.
 */
package de.meldalio.mesh.business.command.local;

import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.ExternalStorage;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.mesh.types.DocumentType;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CleaningCommandFindLocalFiles implements CleaningCommand<List<String>> {

    /**
     * Each root's results are sorted on their own, so the joined list is ordered per root, not as
     * a whole.
     */
    private final List<File> searchRootFolders = new ArrayList<>();

    /**
     * Adds a "books" root for each storage path, plus the hidden "." + BRANDING folder when the
     * brand is not Tolino; for example "/storage/emulated/0" gives "/storage/emulated/0/books".
     */
    public CleaningCommandFindLocalFiles() {
        List<String> externalStoragePaths = ExternalStorage.getAllExternalStoragePaths();
        for (String externalStoragePath : externalStoragePaths) {
            // The separator is added only when it is missing, so the folder name is joined as a
            // child and not glued onto the last path segment.
            if (externalStoragePath != null && !externalStoragePath.endsWith("/")) {
                externalStoragePath = externalStoragePath + "/";
            }
            searchRootFolders.add(new File(externalStoragePath + "books"));
            if(!BrandHelper.isTolino()){
                searchRootFolders.add(new File(externalStoragePath + "." + BuildConfigHolder.BRANDING));
            }
        }
    }

    public CleaningCommandFindLocalFiles(File searchRootFolder) {
        // Strips a leading "/mnt", so "/mnt/sdcard" becomes "/sdcard"; found paths are later
        // matched to stored content paths by exact string equality, so the prefix matters.
        if (searchRootFolder.getPath().startsWith("/mnt")) {
            searchRootFolders.add(new File(searchRootFolder.getPath().substring(4)));
        } else {
            searchRootFolders.add(searchRootFolder);
        }
    }

    public CleaningCommandFindLocalFiles(String searchRootFolderPath) {
        if (searchRootFolderPath != null) {
            String rootPath = searchRootFolderPath;
            if (searchRootFolderPath.startsWith("/mnt")) {
                rootPath = searchRootFolderPath.substring("/mnt".length());
            }
            searchRootFolders.add(new File(rootPath));
        } else {
            // With no path given, the primary external storage directory is the only root.
            searchRootFolders.add(Environment.getExternalStorageDirectory());
        }
    }

    @Override
    public void cleanupAndClose() {

    }

    /**
     * Execute the search and return file URL if file was not already referenced by an existing
     * Mesh.
     */
    @Override
    public List<String> executeCommand() throws BackendException, BackendUnauthorizedException {
        List<String> result = new ArrayList<>();
        for (File searchRootFolder : searchRootFolders) {
            if (searchRootFolder != null && searchRootFolder.exists()) {
                // The suffix list holds the DocumentType names and is matched against lowercased
                // file names.
                List<String> suffixToLookFor = new ArrayList<>();
                suffixToLookFor.add(DocumentType.acsm.toString());
                suffixToLookFor.add(DocumentType.epub.toString());
                suffixToLookFor.add(DocumentType.pdf.toString());
                for (int i = 0; i < suffixToLookFor.size(); i++) {
                    Log.i("", "supportedTypes " + suffixToLookFor.get(i));
                }
                List<String> fileListToShow = prepareFileList(searchRootFolder, false, suffixToLookFor);


                // The query runs once per existing root, and the cursor is closed as soon as it
                // has been turned into beans.
                Cursor cursor = DbHelper.getInstance().selectDeliverablesWithContent();
                List<BeanDeliverable> existingContentList = HelperCursorToBean.deliverablesFrom(cursor);
                cursor.close();

                String fileAlreadyExist = null;
                if(existingContentList != null) {
                    // For each stored deliverable, the path equal to its content path is removed
                    // from the candidate list; List.remove(Object) drops the first equal entry.
                    for (BeanDeliverable beanDeliverable : existingContentList) {
                        String existingContentPath = beanDeliverable.getContentPath();
                        for (String filePath : fileListToShow) {
                            if(filePath.equals(existingContentPath)) {
                                fileAlreadyExist = filePath;
                            }
                        }
                        if(fileAlreadyExist != null) {
                            fileListToShow.remove(fileAlreadyExist);
                            // Reset so that a match found for one deliverable is not removed again
                            // for the next.
                            fileAlreadyExist = null;
                        }
                    }
                }

                result.addAll(fileListToShow);
            } else {
                if (searchRootFolder != null) {
                    // mkdir creates only the last folder level; the new folder is empty, so there
                    // is nothing to scan in it on this run.
                    searchRootFolder.mkdir();
                }
            }
        }

        return result;
    }

    /**
     * Walks depth first: a directory is expanded through the filter, and any other path is added
     * as is. The root itself is never filtered, so a hidden root such as "." + BRANDING is still
     * walked.
     */
    private void getFileListRecursive(String path, List<String> fileList, FilenameFilter filenameFilter) {
        // get files and directories
        File parentFile = new File(path);
        if (parentFile.isDirectory()) {

            String[] files = parentFile.list(filenameFilter);
            // File.list returns null when the folder cannot be listed, and that case is treated as
            // an empty folder.
            if (files == null) {
                files = new String[]{};
            }

            for (String file : files) {
                String newPath = path + File.separator + file;
                getFileListRecursive(newPath, fileList, filenameFilter);
            }
        } else {
            fileList.add(path);
        }
    }

    /**
     * Collects all matching files below rootFolder, sorted by file name.
     *
     * @param fileSuffixes      nur Dateien mit diesen Suffixes nehmen.
     */
    private List<String> prepareFileList(File rootFolder, final boolean showTelekomFolder, final List<String> fileSuffixes) {
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean result = false;
                File testFile = new File(dir, filename);
                if (testFile.isDirectory()) {
                    // Check if '.telekom' should be included in file list.
                    if (showTelekomFolder) {
                        result = true;
                    }
                    // or not be responded at all
                    // - else if it's a hidden folder context is excluded
                    // - else if it's a tekekom folder context is excluded
                    // - else context is included
                    else {
                        // With showTelekomFolder false, which executeCommand always passes, hidden
                        // folders and folders whose name contains Globals.COMPANY_FOLDER_NAME are
                        // skipped together with their whole subtree.
                        if (filename.startsWith(".") || filename.contains(Globals.COMPANY_FOLDER_NAME)) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                } else { // file
                    // ignore hidden files
                    if (filename.startsWith("._")) {
                    } else if (fileSuffixes != null && !fileSuffixes.isEmpty()) {
                        // Names starting with "._" were already rejected above. Otherwise the
                        // lowercased name must end with a suffix, so "Novel.EPUB" matches "epub".
                        // With a null or empty list, every file is accepted.
                        for (String fileSuffix : fileSuffixes) {
                            if (filename.toLowerCase().endsWith(fileSuffix)) {
                                result = true;
                                break;
                            }
                        }
                    } else result = true;
                }
                return result;
            }
        };

        List<String> sortedFileList = new ArrayList<>();
        getFileListRecursive(rootFolder.getAbsolutePath(), sortedFileList, filenameFilter);

        // Only file names are compared, so "/x/Zeta.epub" sorts after "/a/b/alpha.pdf" whatever
        // their folders.
        Collections.sort(sortedFileList, new CompareFile());

        return sortedFileList;
    }


    private class CompareFile implements Comparator<String>, Serializable {
        private static final long serialVersionUID = -8182678000566539715L;
        private final Collator collator = Collator.getInstance();

        CompareFile() {
            // PRIMARY strength ignores case and accent differences, so "émile.pdf" and "Emile.pdf"
            // compare as equal.
            collator.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(String string1, String string2) {

            // hole nur Dateinamen bzw. letztes in URL
            String name1 = string1.substring(string1.lastIndexOf(File.separator) + 1);
            String name2 = string2.substring(string2.lastIndexOf(File.separator) + 1);

            // For a path without a separator, lastIndexOf gives -1 and the whole string is used as
            // the name.
            return collator.compare(name1.toUpperCase(), name2.toUpperCase());
        }
    }
}
