/*
 * Drives PDFViewerActivity against StandInEngine on a four-page PDF. Drawing the page fills
 * BitmapCache with tiles, a tap turns the page, the seekbar jumps, the preview bubble gets a
 * thumbnail, a dogear is set, and a TOC entry moves back. The page number read from SwipePageView
 * is zero-based throughout. Private fields and methods are reached with ReflectionHelpers. A
 * second test checks that the viewer finishes when started without a deliverable, and a third
 * checks that PriorityExecutorCompletionService queues a finished task for poll.
 */
package com.meldalio.tolino.reader;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.drawable.PageDrawable;
import com.meldalio.tolino.reader.activities.PDFViewerActivity;
import com.meldalio.tolino.reader.views.SwipePageView;

import de.meldalio.epub.enginestub.StandInEngine;
import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.executor.PriorityExecutorCompletionService;
import de.meldalio.epub.provider.executor.PriorityTaskComparator;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The PDF viewer: page tiles, thumbnails, page moves by tap and slider, dogear, TOC. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    private final ReaderKit kit = new ReaderKit();

    @Test
    public void rendersTilesTurnsPagesAddsADogearAndJumpsByTheToc() throws Exception {
        File pdf = TinyBooks.pdf(new File(kit.app.getExternalFilesDir(null), "field-notes.pdf"), "Field Notes",
                "First page", "Second page", "Third page", "Fourth page");
        ActivityController<PDFViewerActivity> controller = kit.openFromLibrary(pdf, PDFViewerActivity.class);
        PDFViewerActivity viewer = controller.get();
        SwipePageView pages = (SwipePageView) viewer.findViewById(R.id.pdf_viewer_activity_swipe_view);
        // The count comes from the engine, so it confirms the four pages written into the file
        // were read.
        assertEquals(4, StandInEngine.get().getPageCount());

        // drawing the page requests its tiles, which the engine renders
        Bitmap screen = Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888);
        pages.draw(new Canvas(screen));
        // Tiles render asynchronously, so the cache is polled until it holds at least one entry.
        kit.await(() -> BitmapCache.getInstance().size() > 0);

        // a tap on the right edge turns the page, the slider jumps
        ReaderKit.tap(pages, pages.getWidth() * 0.95f, pages.getHeight() * 0.5f);
        scroll(pages);
        // The count starts at 0, so 1.0 after one turn means the second page.
        assertEquals(1.0, pages.getCurrentPageNum(), 0.0);
        viewer.onPageSelectedFromSeekbar(3);
        // Seekbar index 3 gives page number 3.0, the fourth and last page, with no animation
        // frames needed.
        assertEquals(3.0, pages.getCurrentPageNum(), 0.0);

        // the slider's preview bubble gets the thumbnail of the page it points at
        viewer.onPagePreviewRequested(2);
        View icon = viewer.findViewById(R.id.viewer_change_page_info_bubble).findViewById(R.id.icon);
        // The thumbnail arrives asynchronously, so the test waits for the private coverDrawable
        // field of the bubble's icon to be set.
        kit.await(() -> ReflectionHelpers.getField(icon, "coverDrawable") != null);

        // a tap on the page's dogear corner adds a dogear for that page
        Rect page = centerPage(pages).getBounds();
        // The point lies 2 pixels inside the top-right corner of the center page; touchDogear
        // returns the number of the page it marked, here 3.0.
        assertEquals(3.0, pages.touchDogear(new PointF(page.right - 2, page.top + 2)), 0.0);
        ReaderKit.idle(300);
        viewer.findViewById(R.id.viewer_toc).performClick();
        ReaderKit.idle(300);
        // The TOC panel must be opened first so the dogear list is filled; exactly one entry shows
        // that a single dogear was stored.
        assertEquals(1, list(viewer, "contentListDogear").getAdapter().getCount());

        // the outline's second entry opens page 2
        list(viewer, "contentListToc").performItemClick(null, 1, 1);
        // Page number 1.0 is the second page in zero-based counting.
        kit.await(() -> pages.getCurrentPageNum() == 1.0);
        controller.pause().stop().destroy();
    }

    @Test
    public void startedWithoutADeliverableTheViewerFinishes() {
        Intent intent = new Intent(kit.app, PDFViewerActivity.class).setAction("ACTION_START_PDF_VIEWER_FROM_DELIVERABLE");
        // create() alone is enough: the missing deliverable extra makes the activity finish during
        // onCreate.
        ActivityController<PDFViewerActivity> controller = Robolectric.buildActivity(PDFViewerActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void aRenderedTileReachesTheCompletionQueue() throws Exception {
        // One worker thread, with tasks ordered by PriorityTaskComparator in a queue whose initial
        // capacity is 10.
        PriorityExecutorCompletionService<String> renders = new PriorityExecutorCompletionService<>(new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(10, new PriorityTaskComparator())));
        Future<String> tile = renders.submit(() -> "tile");
        // poll must return the same Future that submit returned, within 5 seconds.
        assertSame(tile, renders.poll(5, TimeUnit.SECONDS));
    }

    /** the frames the device draws while the swipe animation runs */
    private static void scroll(SwipePageView pages) {
        // Forty frames 30 ms apart give the swipe animation about 1.2 seconds to settle.
        for (int i = 0; i < 40; i++) {
            pages.computeScroll();
            ReaderKit.idle(30);
        }
    }

    private static ListView list(PDFViewerActivity viewer, String field) {
        // The field's type is inferred from the return type, so a field of another type fails with
        // a ClassCastException.
        return ReflectionHelpers.getField(viewer, field);
    }

    /** the page shown in the center of the swipe view */
    private static PageDrawable centerPage(SwipePageView pages) {
        Object pageView = ReflectionHelpers.callInstanceMethod(pages, "getCenterPageViewController");
        PageDrawable[] drawables = ReflectionHelpers.getField(pageView, "pageDrawables");
        // Index 0 is taken as the center page's drawable; the dogear test reads its bounds from
        // it.
        return drawables[0];
    }
}
