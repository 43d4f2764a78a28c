package com.meldalio.tolino.android.protocol;

public interface ITolinoProtocolOut {

    /**
     * Open Tolino Shop
     */
    void openShop(Runnable errorCallback);

    void openShop(Runnable errorCallback, String deeplink);

    /**
     * Start Tolino Shop in Session mode
     */
    void startShop(String deepLink);

    void openBookDetailPage(String publicationID);

    void openSearch(String searchString);
}
