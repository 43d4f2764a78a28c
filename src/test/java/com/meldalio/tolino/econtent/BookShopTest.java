package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.listener.BooksShopUtil;
import com.meldalio.tolino.reader.activities.OpenExternalFileActivity;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;

import de.meldalio.mesh.DataFacade;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ReplacementServer;

/**
 * The book shop opened from the shelves loads the shop page of the settings with the sign-in
 * headers, and the shop's epublishing:// links reach their targets.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShopTest {

    @After
    public void leaveNoReaderStartBehind() {
        Screens.forgetLastReaderStart();
    }

    @Test
    public void loadsTheShopSignedInAndItsBookLinkOpensTheBook() throws Exception {
        Screens screens = new Screens();
        String[] tokens = screens.signIn();
        NavigationActivity activity = screens.navigation(new Intent());

        BooksShopUtil.openBooksShop(activity, ShopBaseFragment.ShopOpenedFrom.SHELVES);
        WebView web = screens.shopPage(activity);

        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ReplacementServer.BASE + "/shop/"));
        // The sign-in token travels with the load as a Bearer Authorization header.
        assertEquals("Bearer " + tokens[0], shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // Fetching with the web view's own headers gets the page it would show, so the links taken
        // from it match the signed-in state.
        String page = Screens.fetch(url, shadowOf(web).getLastAdditionalHttpHeaders());
        String openBook = Screens.link(page, "epublishing://openbook");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, openBook));

        // Opening the book does not start the reader at once, so the test polls; peek leaves the
        // intent in the queue for getNextStartedActivity.
        screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the deliverable's numeric key, -1 when missing, which DataFacade maps
        // back to its deliverable id.
        long book = reader.getLongExtra("com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER", -1);
        assertEquals("dlv-epub2", DataFacade.getDeliverable(book).getDeliverableId());
    }

    @Test
    public void sampleLinksNeedAllTheirParametersAndCloseShowsTheMenu() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = screens.navigation(new Intent());
        BooksShopUtil.openBooksShop(activity, ShopBaseFragment.ShopOpenedFrom.SHELVES);
        WebView web = screens.shopPage(activity);
        assertFalse("not signed in", shadowOf(web).getLastAdditionalHttpHeaders().containsKey("Authorization"));
        String page = Screens.fetch(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders());
        String sample = Screens.link(page, "epublishing://openextract");

        // The regex removes extractpurchaseurl and its value up to the next &, keeping the other
        // parameters, so this checks that a sample link missing only that parameter starts
        // nothing.
        web.getWebViewClient().shouldOverrideUrlLoading(web, sample.replaceAll("&extractpurchaseurl=[^&]*", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a sample link without its purchase address opens nothing", shadowOf(activity).getNextStartedActivity());

        web.getWebViewClient().shouldOverrideUrlLoading(web, sample);
        shadowOf(Looper.getMainLooper()).idle();
        Intent extract = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenExternalFileActivity.class.getName(), extract.getComponent().getClassName());
        // The extract intent carries the sample's download address and an id made of "sample-"
        // plus the shop item urn:shop:1.
        assertEquals(ReplacementServer.BASE + "/shop/sample/urn:shop:1", extract.getStringExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_DOWNLOAD_URL"));
        assertEquals("sample-urn:shop:1", extract.getStringExtra("de.meldalio.tolino.intent.EXTRA_EXTRACT_DELIVERABLE_ID"));

        // The close link hides the web view and opens the sliding menu; both are checked straight
        // after the call, without idling the looper.
        web.getWebViewClient().shouldOverrideUrlLoading(web, Screens.link(page, "dttolinomediatablet://closeshop"));
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(activity.slidingMenu.isMenuShowing());
    }

    @Test
    public void afterARotationTheShopPageStillReachesTheApp() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, new Intent()).setup();
        BooksShopUtil.openBooksShop(controller.get(), ShopBaseFragment.ShopOpenedFrom.SHELVES);
        screens.shopPage(controller.get());

        // the shop fragment comes back from its saved state with the restored web view
        NavigationActivity rotated = controller.recreate().get();
        screens.waitFor(() -> rotated.findViewById(R.id.book_shop_activity_webview) != null
                && shadowOf((WebView) rotated.findViewById(R.id.book_shop_activity_webview)).getWebViewClient() != null);
        WebView web = (WebView) rotated.findViewById(R.id.book_shop_activity_webview);
        assertNotNull("the shop page's bridge to the app", shadowOf(web).getJavascriptInterface("TolinoAppObject"));
    }

    @Test
    public void withoutNetworkTheShopShowsTheNoNetworkDialogAndLoadsNothing() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        NavigationActivity activity = screens.navigation(new Intent());
        // The network goes off only after the navigation screen is built, so only the shop opening
        // sees it.
        screens.offline();

        BooksShopUtil.openBooksShop(activity, ShopBaseFragment.ShopOpenedFrom.SHELVES);
        screens.waitFor(() -> activity.getFragmentManager().findFragmentByTag("exceptionDialog") != null);

        WebView web = (WebView) activity.findViewById(R.id.book_shop_activity_webview);
        // A null last URL means loadUrl was never called on the shop's web view.
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aShopPageThatLoadsAtOnceLeavesNoProgressDialog() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = screens.navigation(new Intent());
        BooksShopUtil.openBooksShop(activity, ShopBaseFragment.ShopOpenedFrom.SHELVES);
        WebView web = screens.shopPage(activity);

        // the web view reports the start and the end of a page it has at once
        String url = shadowOf(web).getLastLoadedUrl();
        // Start and finish are reported back to back to mimic a page that loads at once; after
        // idling, no fragment with tag progress_dialog0 may remain.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("progress_dialog0"));
    }
}
