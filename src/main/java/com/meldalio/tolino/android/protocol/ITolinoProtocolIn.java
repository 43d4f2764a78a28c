package com.meldalio.tolino.android.protocol;

public interface ITolinoProtocolIn {
    /**
     * Open books on shelf
     */
    void openLibrary();

    /**
     * Open a book that is already downloaded
     * @param deliverableID Deliverable ID of the book to be opened
     */
    void openBook(String deliverableID);

    /**
     * Depending on implementation maybe nothing
     */
    void openSample(String uri);

    void closeShop();


}
