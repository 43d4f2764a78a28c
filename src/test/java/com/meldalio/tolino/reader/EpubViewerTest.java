/*
 * Robolectric tests for EpubViewerActivity that drive the viewer and then read the state of the
 * engine returned by StandInEngine.get(): current page, font, CSS, open flag and highlight count.
 * Books are built with TinyBooks.epub2 from chapter texts made by words, and kit.openFromLibrary
 * opens them as a library tap would. The long test follows one reading session: a page turn, a
 * mark, font and reader mode, the slider, search, a dogear, the content list, and what leaving
 * stores. The other tests cover the font buttons, the top-bar font menu, editing a mark across
 * reopening, and the TOC's indicator for the current chapter. Private fields are read by
 * reflection through list, reopened and screens.
 */
package com.meldalio.tolino.reader;

import static com.meldalio.tolino.reader.ReaderKit.EXTRA_DELIVERABLE;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.EpubMarkEvent;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.reader.activities.EpubViewerActivity;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;
import com.meldalio.tolino.reader.views.EpubView;

import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.enginestub.StandInEngine;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The EPUB viewer: pages, slider, font and reader mode, search, dogears, marks, TOC, position and recents on leaving. */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerTest {

    private final ReaderKit kit = new ReaderKit();

    /**
     * Each word is followed by its index and a space. For example, words("garden", 2) gives
     * "garden 0 garden 1 ", with a trailing space.
     */
    private static String words(String word, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(word).append(' ').append(i).append(' ');
        }
        return text.toString();
    }

    @Test
    public void startedWithoutADeliverableTheViewerFinishes() {
        // Without a deliverable in the intent, create() alone leaves the viewer finishing.
        Intent intent = new Intent(kit.app, EpubViewerActivity.class).setAction("ACTION_START_EPUB_VIEWER_FROM_DELIVERABLE");
        ActivityController<EpubViewerActivity> controller = Robolectric.buildActivity(EpubViewerActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void readsMarksSearchesAndStoresThePositionOnLeaving() throws Exception {
        // "lighthouse keeper" is appended only to the second chapter, so the search below has
        // exactly one hit.
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "garden.epub"), "Garden Tales", "Ann Author",
                words("garden", 300), words("river", 300) + "lighthouse keeper", words("forest", 300));
        ActivityController<EpubViewerActivity> controller = kit.openFromLibrary(book, EpubViewerActivity.class);
        EpubViewerActivity viewer = controller.get();
        StandInEngine engine = StandInEngine.get();
        EpubView epubView = (EpubView) viewer.findViewById(R.id.epub_viewer_activity_epub_view);

        // a tap on the right edge turns the page
        double start = engine.getCurrentPage();
        // A tap at 95% of the width and half the height lands on the right edge.
        ReaderKit.tap(epubView, epubView.getWidth() * 0.95f, epubView.getHeight() * 0.5f);
        assertTrue(engine.getCurrentPage() > start);

        // a long press selects a word, the quick-create mark event keeps it as a mark
        ReaderKit.longPress(epubView, epubView.getWidth() * 0.3f, epubView.getHeight() * 0.4f);
        // Posting the CREATE event on the Otto bus turns the selected word into a mark; the idle
        // gives the handler time to run.
        OttoBusManager.getBus().post(new EpubMarkEvent(EpubMarkEvent.Type.CREATE));
        ReaderKit.idle(300);
        assertEquals(1, engine.highlightCount());

        // a bigger font reflows: more screens for the same text
        int screensBefore = screens(engine);
        // The last value of the FontSizeCategory enum is chosen.
        viewer.onFontSizeChanged(com.meldalio.commons.ui.enums.FontSizeCategory.values()[
                com.meldalio.commons.ui.enums.FontSizeCategory.values().length - 1]);
        // The check waits until the engine reports a font size above 18 and is open again after
        // the reflow.
        kit.await(() -> engine.getFontSize() > 18 && engine.isOpen());
        assertTrue(screens(engine) > screensBefore);

        // font face and night mode hand the engine their style sheet; the slider jumps to a page
        viewer.onFontFaceChanged(com.meldalio.commons.ui.enums.FontType.dosis);
        // Each style change is awaited until the engine is open with the new CSS and reopened
        // reports that the viewer's openTask field is cleared. Only then is the next change made.
        kit.await(() -> engine.getCss() != null && engine.getCss().contains("Dosis") && engine.isOpen() && reopened(viewer));
        viewer.onReaderModeChanged("de.meldalio.tolino.PREFS_READER_MODE_NIGHT");
        kit.await(() -> engine.getCss() != null && engine.getCss().contains("background-color:#000000") && engine.isOpen() && reopened(viewer));
        // getCurrentPage is a double, so the slider jump is accepted within half a page of 4.
        viewer.onPageSelectedFromSeekbar(4);
        kit.await(() -> Math.abs(engine.getCurrentPage() - 4) < 0.5);

        // search finds the word in chapter 2 and goes there
        EditText search = (EditText) viewer.findViewById(R.id.viewer_search_menu_inputfield);
        search.setText("lighthouse");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The page has to move past 5 for the search to count as having jumped to its hit.
        kit.await(() -> engine.getCurrentPage() > 5);
        // The literal is the English result text for one hit out of one.
        assertEquals("Result 1 of 1", text(viewer, R.id.viewer_search_menu_search_result_text).toString());
        viewer.findViewById(R.id.viewer_search_menu_button_cancel).performClick();
        ReaderKit.idle(300);

        // a tap on the dogear corner adds a dogear, listed in the dogear list
        PointF corner = dogearCorner(epubView);
        // toggleDogear must return true for the corner found by scanning the renderer.
        assertTrue(viewer.toggleDogear(corner));

        // the content list shows the dogear and the mark; its TOC jumps to chapter 3
        viewer.findViewById(R.id.viewer_toc).performClick();
        ReaderKit.idle(300);
        assertEquals(1, list(viewer, "contentListDogear").getAdapter().getCount());
        ListView marks = list(viewer, "contentListMarker");
        // Only BeanComment items with marked book text are counted, so any other rows in the
        // marker list are left out; exactly one must match.
        int named = 0;
        for (int i = 0; i < marks.getAdapter().getCount(); i++) {
            Object item = marks.getAdapter().getItem(i);
            if (item instanceof de.meldalio.mesh.beans.BeanComment && ((de.meldalio.mesh.beans.BeanComment) item).getMarkedBookText() != null) {
                named++;
            }
        }
        assertEquals(1, named);
        // Position 2 is the third TOC entry; a null view is enough for the click listener here.
        list(viewer, "contentListToc").performItemClick(null, 2, 2);
        kit.await(() -> RMSDKWrapper.getInstance().getScreenText().startsWith("Chapter 3"));

        // leaving stores the position with the book and writes the recents row
        double page = engine.getCurrentPage();
        long pk = viewer.getIntent().getLongExtra(EXTRA_DELIVERABLE, -1);
        // Leaving the viewer is what stores the position with the deliverable and writes the
        // recents row checked below.
        controller.pause().stop().destroy();
        ReaderKit.idle(300);
        BeanDeliverable stored = DataFacade.getDeliverable(pk);
        assertEquals((int) page + 1, stored.getCurrentPage());
        assertNotNull(stored.getBookmarkPosition());
        Cursor recents = kit.app.getContentResolver().query(RecentActivitiesContract.RecentActivities.CONTENT_URI,
                null, null, null, null);
        assertTrue(recents.moveToFirst());
        assertEquals(stored.getTitle(), recents.getString(recents.getColumnIndex("title")));
        recents.close();
    }

    @Test
    public void eachFontFaceButtonHandsTheEngineItsFontAndTheHighlightButtonsShowTheirWords() throws Exception {
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "pond.epub"), "Pond Life", "Ann Author",
                words("pond", 100));
        EpubViewerActivity viewer = kit.openFromLibrary(book, EpubViewerActivity.class).get();
        StandInEngine engine = StandInEngine.get();
        viewer.findViewById(R.id.viewer_context_menu_fonts).performClick();
        // Buttons, types and families are paired by index. The sixth pair is null for both, which
        // means no font type and no font-family in the CSS.
        int[] buttons = {R.id.font_settings_button_font_face_category_1, R.id.font_settings_button_font_face_category_2,
                R.id.font_settings_button_font_face_category_3, R.id.font_settings_button_font_face_category_4,
                R.id.font_settings_button_font_face_category_5, R.id.font_settings_button_font_face_category_6};
        String[] types = {"courier", "linux_libertine", "rokkitt", "dosis", "droid_serif", null};
        String[] families = {"Courier", "Linux Libertine", "Rokkitt", "Dosis", "Droid Serif", null};
        for (int i = 0; i < buttons.length; i++) {
            viewer.findViewById(buttons[i]).performClick();
            // Per-iteration locals give the lambda effectively final values. Objects.equals lets
            // the null type of the sixth button compare correctly.
            String type = types[i], family = families[i];
            kit.await(() -> engine.isOpen() && java.util.Objects.equals(type, engine.getFontType())
                    && (family == null ? !engine.getCss().contains("font-family") : engine.getCss().contains("font-family:\"" + family)));
        }

        // The labels are the English texts of the three highlight buttons.
        assertEquals("Highlight", label(viewer, R.id.viewer_context_menu_button_highlight));
        assertEquals("Edit highlight", label(viewer, R.id.viewer_context_menu_button_edit_highlight));
        assertEquals("Delete highlight", label(viewer, R.id.viewer_context_menu_button_delete_highlight));
    }

    @Test
    public void theTopBarFontMenuOpensAndItsButtonsChangeTheEnginesFaceAndSize() throws Exception {
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "lake.epub"), "Lake Life", "Ann Author",
                words("lake", 100));
        EpubViewerActivity viewer = kit.openFromLibrary(book, EpubViewerActivity.class).get();
        StandInEngine engine = StandInEngine.get();
        viewer.findViewById(R.id.application_viewer_fontsettings).performClick();
        ReaderKit.idle(300);
        // The top menu fragment is found by its tag, and its buttons are looked up in its own
        // view.
        View menu = viewer.getFragmentManager().findFragmentByTag("topMenu").getView();
        menu.findViewById(R.id.font_settings_button_font_face_category_3).performClick();
        kit.await(() -> engine.isOpen() && "rokkitt".equals(engine.getFontType()));
        menu.findViewById(R.id.font_settings_button_font_size_category_7).performClick();
        // The seventh size button must set the engine's size to FontSizeCategory.XXL.toPixel().
        kit.await(() -> engine.getFontSize() == com.meldalio.commons.ui.enums.FontSizeCategory.XXL.toPixel());
    }

    @Test
    public void aLongPressOnAMarkEditsItsTitleNoteAndColourWhichStayAfterReopening() throws Exception {
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "moor.epub"), "Moor Life", "Ann Author",
                words("moor", 100));
        ActivityController<EpubViewerActivity> controller = kit.openFromLibrary(book, EpubViewerActivity.class);
        EpubViewerActivity viewer = controller.get();
        EpubView epubView = (EpubView) viewer.findViewById(R.id.epub_viewer_activity_epub_view);
        // Both long presses use the same point, so the second one lands on the mark made by the
        // first.
        float x = epubView.getWidth() * 0.3f, y = epubView.getHeight() * 0.4f;
        ReaderKit.longPress(epubView, x, y);
        viewer.findViewById(R.id.viewer_context_menu_button_highlight).performClick();
        ReaderKit.idle(300);

        // a long press on the mark opens its menu with edit and delete; edit opens the note panel
        ReaderKit.longPress(epubView, x, y);
        // On an existing mark the menu offers edit and delete and hides the plain highlight
        // button.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_context_menu_button_edit_highlight).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewer_context_menu_button_delete_highlight).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.viewer_context_menu_button_highlight).getVisibility());
        viewer.findViewById(R.id.viewer_context_menu_button_edit_highlight).performClick();
        EditText name = (EditText) viewer.findViewById(R.id.viewer_context_menu_highlight_name_input);
        assertTrue(name.isShown());
        name.setText("Heather");
        ((EditText) viewer.findViewById(R.id.viewer_context_menu_highlight_comment_input)).setText("purple in August");
        viewer.findViewById(R.id.viewer_context_menu_highlight_color_button_green).performClick();
        viewer.findViewById(R.id.viewer_context_menu_highlight_save_button).performClick();
        ReaderKit.idle(300);
        assertMarkRow(viewer);

        // leaving the book and opening it again shows the same row
        controller.pause().stop().destroy();
        ReaderKit.idle(300);
        // The book is opened again from the library, and the same row must appear, so title, note
        // and colour have been persisted.
        assertMarkRow(kit.openFromLibrary(book, EpubViewerActivity.class).get());
    }

    @Test
    public void theTocMarksTheLastChapterWhileItIsRead() throws Exception {
        File book = TinyBooks.epub2(new File(kit.app.getExternalFilesDir(null), "coast.epub"), "Coast Walks", "Ann Author",
                words("cliff", 100), words("dune", 100), words("harbour", 600));
        EpubViewerActivity viewer = kit.openFromLibrary(book, EpubViewerActivity.class).get();
        StandInEngine engine = StandInEngine.get();
        // This is the page two below the page count. With the 600-word third chapter it lies in
        // chapter 3, whose row must carry the indicator.
        int page = engine.getPageCount() - 2;
        viewer.onPageSelectedFromSeekbar(page);
        kit.await(() -> Math.abs(engine.getCurrentPage() - page) < 0.5);
        ReaderKit.idle(300);

        // the content list opens on the TOC; the user moves to the dogears and back, as a title tap does
        viewer.findViewById(R.id.viewer_toc).performClick();
        ReaderKit.idle(300);
        com.meldalio.tolino.android.ui.views.ViewFlow flow = org.robolectric.util.ReflectionHelpers.getField(viewer, "viewFlow");
        flow.goToScreen(0);
        flow.goToScreen(1);
        ListView toc = list(viewer, "contentListToc");
        // Three chapters give three TOC rows, and only row 2, the chapter being read, shows its
        // indicator.
        assertEquals(3, toc.getAdapter().getCount());
        for (int row = 0; row < 3; row++) {
            View indicator = toc.getAdapter().getView(row, null, toc).findViewById(R.id.viewer_content_list_toc_list_element_chapter_indicator);
            assertEquals("row " + row, row == 2 ? View.VISIBLE : View.GONE, indicator.getVisibility());
        }
    }

    /** the marker list's one row shows the title, its mark holds the note and the green colour */
    private static void assertMarkRow(EpubViewerActivity viewer) {
        // The content list is opened first, since the marker list is one of its pages.
        viewer.findViewById(R.id.viewer_toc).performClick();
        ReaderKit.idle(300);
        ListView marks = list(viewer, "contentListMarker");
        assertEquals(1, marks.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row to read the title from.
        View row = marks.getAdapter().getView(0, null, marks);
        assertEquals("Heather", ((TextView) row.findViewById(R.id.viewer_content_list_comment_list_element_title)).getText().toString());
        de.meldalio.mesh.beans.BeanComment mark = (de.meldalio.mesh.beans.BeanComment) marks.getAdapter().getItem(0);
        assertEquals("purple in August", mark.getMarkerComment());
        assertEquals(de.meldalio.mesh.beans.BeanComment.CommentColor.GREEN, mark.getMarkerColor());
    }

    private static String label(EpubViewerActivity viewer, int id) {
        return ((com.meldalio.tolino.android.ui.views.MenuSliderButton) viewer.findViewById(id)).getMenuButtonLabelText();
    }

    /** the viewer's own content list (its content menu holds one page per list) */
    private static ListView list(EpubViewerActivity viewer, String field) {
        return org.robolectric.util.ReflectionHelpers.getField(viewer, field);
    }

    /** the reopen has run to its end on the main thread: new document control, slider and first layout pass queued */
    private static boolean reopened(EpubViewerActivity viewer) {
        return org.robolectric.util.ReflectionHelpers.getField(viewer, "openTask") == null;
    }

    private static int screens(StandInEngine engine) {
        // screenCount is a private field of the engine, read by reflection.
        return org.robolectric.util.ReflectionHelpers.getField(engine, "screenCount");
    }

    private static CharSequence text(EpubViewerActivity viewer, int id) {
        return ((TextView) viewer.findViewById(id)).getText();
    }

    /** draws the first frames the device's GL thread would draw, then finds the dogear corner */
    private static PointF dogearCorner(EpubView view) {
        RendererEpubView renderer = view.getRenderer();
        // The renderer's GL callbacks are called by hand with ReaderKit.gl(); the idle between the
        // two frames lets queued work run before the second draw.
        renderer.onSurfaceCreated(ReaderKit.gl(), null);
        renderer.onSurfaceChanged(ReaderKit.gl(), view.getWidth(), view.getHeight());
        renderer.onDrawFrame(ReaderKit.gl());
        ReaderKit.idle(200);
        renderer.onDrawFrame(ReaderKit.gl());
        // The scan covers the top third of the view, row by row from the top, each row from the
        // right edge toward the middle in 2-pixel steps. With a width of 1080, for example, x runs
        // 1080, 1078, ... down to 542, and the first hit is returned.
        for (int y = 0; y < view.getHeight() / 3; y += 2) {
            for (int x = view.getWidth(); x > view.getWidth() / 2; x -= 2) {
                if (renderer.rightDogearHitTest(new PointF(x, y))) {
                    return new PointF(x, y);
                }
            }
        }
        // No hit anywhere in that area fails the test.
        throw new AssertionError("no dogear corner");
    }
}
