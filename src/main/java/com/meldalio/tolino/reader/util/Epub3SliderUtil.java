package com.meldalio.tolino.reader.util;

import com.meldalio.tolino.reader.model.Page;

import java.util.HashMap;

import org.readium.sdk.android.SpineItem;

public class Epub3SliderUtil {

    public static HashMap<SpineItem, Page> bookSpinePaginationInformation;

    public static volatile HashMap<SpineItem, Integer> spineSizeInformationMap;
    public static volatile double totalSizeOfTheBook;

    public static int sliderTotalProgress = 99;

    /**
     * creates HashMap for all spine items where
     * we store all spine items with their sizes in bytes
     * Method start a new thread
     */
    public static void createSizeMapOfBook(final org.readium.sdk.android.Package mPackage) {
        HashMap<SpineItem, Integer> emptySizes = new HashMap<SpineItem, Integer>();
        for (SpineItem sp : mPackage.getSpineItems()) {
            emptySizes.put(sp, 0);
        }
        spineSizeInformationMap = emptySizes;
        totalSizeOfTheBook = 0;

        Thread th = new Thread() {
            public void run() {
                HashMap<SpineItem, Integer> sizes = new HashMap<SpineItem, Integer>();
                double total = 0;
                for (SpineItem sp : mPackage.getSpineItems()) {
                    int size = 0;
                    try {
                        size = mPackage.getContent(sp.getHref()).length;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    sizes.put(sp, size);
                    total += size;

                }
                totalSizeOfTheBook = total;
                spineSizeInformationMap = sizes;
            }
        };
        th.start();
    }

    /**
     * calculate percents from progressbar for certain spine item
     * Depends on size of spine in book
     */
    public static double getPercentForSpineByProgress(int progress, org.readium.sdk.android.Package mPackage) {
        double sizeResultedByProgress = (totalSizeOfTheBook) * ((double) progress / 100);
        double sizeAlreadyCompared = 0;
        double getPercentForSpine = 0;

        for (int i = 0; i < mPackage.getSpineItems().size(); i++) {
            if (spineSizeInformationMap.get(mPackage.getSpineItems().get(i)) + sizeAlreadyCompared > sizeResultedByProgress) {
                SpineItem spi = (mPackage.getSpineItems().get(i));
                double size = getSpineSize(spi);
                double sizeOfSpineItem = spineSizeInformationMap.get(mPackage.getSpineItems().get(i));

                //bytes
                double sizeInSpineItem = sizeResultedByProgress - sizeAlreadyCompared;

                getPercentForSpine = sizeInSpineItem / sizeOfSpineItem;

                getPercentForSpine *= 100;

                break;
            } else {
                sizeAlreadyCompared += spineSizeInformationMap.get(mPackage.getSpineItems().get(i));
            }
        }
        return getPercentForSpine;
    }

    public static SpineItem getSpineItemByProgress(int progress, org.readium.sdk.android.Package mPackage) {
        double sizeResultedByProgress = (totalSizeOfTheBook) * ((double) progress / 100);
        double sizeAlreadyCompared = 0;
        SpineItem spineItem = (mPackage.getSpineItems().get(mPackage.getSpineItems().size() - 1));

        for (int i = 0; i < mPackage.getSpineItems().size(); i++) {
            if (spineSizeInformationMap.get(mPackage.getSpineItems().get(i)) + sizeAlreadyCompared > sizeResultedByProgress) {
                spineItem = (mPackage.getSpineItems().get(i));
                break;
            } else {
                sizeAlreadyCompared += spineSizeInformationMap.get(mPackage.getSpineItems().get(i));
            }
        }
        return spineItem;
    }

    public static double getSpineSize(SpineItem item) {
        double size = spineSizeInformationMap.get(item);
        return size;
    }

    /**
     * We return enter chapter percent in {@link sliderTotalProgress} value which is
     * size = 99
     * <p/>
     * Then we divide this size depends of count of spine items in book. This makes us to know
     * how much from our total size {@link sliderTotalProgress} take every spine item
     * <p/>
     * Then we get count of page index from spine item from {@bookSpinePaginationInformation}
     * for specific spine item
     * <p/>
     * Then we divide size whick take every Spine item by
     * size which take every page item (which is spineItemPagesCount) depends of index of spine item
     * <p/>
     * as result we get count of percent fo every page
     */
    public static float getPageProgressPercent(final int progress, final org.readium.sdk.android.Package mPackage) {
        //get spine by enter progress
        int spineIndex = getSpineByProgress(progress, mPackage);

        //in slider max value
        float sliderChapterPercent = (float) sliderTotalProgress / mPackage.getSpineItems().size();

        float pagePercent = 0;
        //if spine item is loading already
        if (bookSpinePaginationInformation.get(mPackage.getSpineItems().get(spineIndex)) != null) {
            pagePercent = sliderChapterPercent / bookSpinePaginationInformation.get(mPackage.getSpineItems().get(spineIndex)).getSpineItemPageCount();
        } else {
            pagePercent = 1;
        }

        return pagePercent;
    }


    public static SpineItem getSpineByIdRef(org.readium.sdk.android.Package mPackage, String idRef) {
        SpineItem spineResult = null;
        for (int i = 0; i < mPackage.getSpineItems().size(); i++) {
            if (idRef != null && idRef.equals(mPackage.getSpineItems().get(i).getIdRef())) {
                spineResult = mPackage.getSpineItems().get(i);
                break;
            }
        }
        if (spineResult == null) {
            spineResult = mPackage.getSpineItems().get(0);
        }
        return spineResult;
    }

    public static float getPagePercent(int page, final org.readium.sdk.android.Package mPackage) {
        float sliderChapterPercent = (float) sliderTotalProgress / mPackage.getSpineItems().size();
        float pagePercent = 0;
        if (page != 0) {
            pagePercent = sliderChapterPercent / page;
        } else {
            pagePercent = 1;
        }
        return pagePercent;
    }

    public static int getSpineByProgress(int progress, final org.readium.sdk.android.Package mPackage) {
        int spineToReturn;

        float sliderChapterPercent = (float) sliderTotalProgress / mPackage.getSpineItems().size();

        if (progress / sliderChapterPercent < mPackage.getSpineItems().size()) {
            spineToReturn = (int) (progress / sliderChapterPercent);
            return spineToReturn;
        } else {
            return mPackage.getSpineItems().size() - 1;
        }
    }

    //get slider progress for the given Page object
    public static int changeProgressByPage(Page page, final org.readium.sdk.android.Package mPackage) {
        float sliderChapterPercent = (float) sliderTotalProgress / mPackage.getSpineItems().size();
        float pagePercent = sliderChapterPercent / page.getSpineItemPageCount();
        int result = 0;
        int spineIndex = 0;
        for (int n = 0; n < mPackage.getSpineItems().size(); n++) {
            if (page.getIdref().equals(mPackage.getSpineItems().get(n).getIdRef())) {
                result = (int) (spineIndex * sliderChapterPercent + page.getSpineItemPageIndex() * pagePercent);
                break;
            }
            spineIndex++;
        }
        return result;
    }

    public static int getSpineItemIndexByPercent(int progress, final org.readium.sdk.android.Package mPackage) {

        int spIndex = getSpineByProgress(progress, mPackage);

        float sliderChapterPercent = (float) sliderTotalProgress / mPackage.getSpineItems().size();

        if (bookSpinePaginationInformation.get(mPackage.getSpineItems().get(spIndex)) == null) {
            return 0;
        }
        float pagePercent = sliderChapterPercent / bookSpinePaginationInformation.get(mPackage.getSpineItems().get(spIndex)).getSpineItemPageCount();
        float progressInSpineItem = 0;

        if (spIndex * sliderChapterPercent < progress) {
            progressInSpineItem = progress - spIndex * sliderChapterPercent;
        }

        //get index of page inside the spine item
        int result = (int) (progressInSpineItem / pagePercent);


        if (result >= bookSpinePaginationInformation.get(mPackage.getSpineItems().get(spIndex)).getSpineItemPageCount()) {
            result = bookSpinePaginationInformation.get(mPackage.getSpineItems().get(spIndex)).getSpineItemPageCount() - 1;
        }
        return result;
    }

}
