/*
 * One process-wide instance, shared by the shadows, holds the book as a single text string with
 * section starts. layout() cuts that text into Line records per screen. Locations, ranges and
 * table of contents items are long handles in maps over character offsets. Lines move only when
 * layout() runs again, and it keeps the current screen's start offset. close() clears the document
 * and highlights but keeps the handle maps and highlight colours.
 */
package de.meldalio.epub.enginestub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;

/**
 * Stand-in for the Adobe reading engine (RMSDK, native libadobe; renderer and DRM host, not
 * available here). A plain engine behind the Robolectric shadows of this package: it opens an
 * existing EPUB (text of the spine documents, title, author and table of contents read by the
 * Readium replacement) or an unencrypted PDF (pages, MediaBox, Info title/author, text shown with
 * Tj), lays the text out in screens of a fixed grid of character cells, and keeps screens, page
 * positions, locations (handles on character offsets), highlights and search consistent with that
 * layout. As with the Adobe engine, a reflowable book's pages are a fixed measure of text
 * (CHARS_PER_PAGE characters, page positions are fractional) while its screens follow viewport and
 * font; a PDF page is one screen. Pages are rendered as
 * plain pixels: page colour, one dark block per character, tinted highlight cells. Books with
 * Adobe DRM (META-INF/rights.xml, encrypted PDF) are refused with the engine's not-activated
 * error, Adobe ID activation and ACSM fulfilment always refuse.
 */
public final class StandInEngine {

    static final int MARGIN = 20;
    static final int CHARS_PER_PAGE = 1024;
    static final String NOT_ACTIVATED = "E_ADEPT_CORE_USER_NOT_ACTIVATED";

    private static StandInEngine instance = new StandInEngine();

    /** one laid-out line: text offsets [start, end), screen and row */
    static final class Line {
        final int start;
        final int end;
        final int page;
        final int row;

        Line(int start, int end, int page, int row) {
            this.start = start;
            this.end = end;
            this.page = page;
            this.row = row;
        }
    }

    /** one table of contents entry of the open document */
    static final class TocNode {
        final String title;
        final int offset;
        final List<TocNode> children = new ArrayList<TocNode>();

        TocNode(String title, int offset) {
            this.title = title;
            this.offset = offset;
        }
    }

    // settings the code hands the engine
    String css;
    String fontOverride;
    String fontType;
    String fontColor;
    String backgroundColor;
    String selectionColor;
    /** font size in pixels, as the viewer sets it */
    double fontSize = 16;
    int lineHeight = 100;
    double viewportWidth = 600;
    double viewportHeight = 800;
    double[] margins = new double[] { 0, 0, 0, 0 };
    boolean showPageNumbers;
    String fontParent;
    String dictParent;
    String documentsDir;

    // the open document
    String path;
    boolean pdf;
    String title;
    String author;
    String creationDate;
    String text = "";
    final List<Integer> sectionStarts = new ArrayList<Integer>();
    final List<double[]> pdfPageSizes = new ArrayList<double[]>();
    TocNode toc;
    final List<Line> lines = new ArrayList<Line>();
    int screenCount;
    int screen;

    // handles the code holds
    private long nextHandle = 1;
    final Map<Long, Integer> locations = new HashMap<Long, Integer>();
    final Map<Long, TocNode> tocItems = new HashMap<Long, TocNode>();
    final Map<Long, int[]> ranges = new HashMap<Long, int[]>();
    /** highlight type -> its highlights {start, end}; a highlight's index is its place in the list */
    final Map<Integer, List<int[]>> highlights = new HashMap<Integer, List<int[]>>();
    final Map<Integer, Integer> highlightColors = new HashMap<Integer, Integer>();

    public static synchronized StandInEngine get() {
        return instance;
    }

    /** Forgets everything (a new application process). */
    public static synchronized void reset() {
        instance = new StandInEngine();
    }

    public boolean isOpen() {
        return path != null;
    }

    public String getCss() {
        return css;
    }

    public double getFontSize() {
        return fontSize;
    }

    public int getPageCount() {
        return pdf ? screenCount : Math.max(1, (text.length() + CHARS_PER_PAGE - 1) / CHARS_PER_PAGE);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public String getFontType() {
        return fontType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /** the page position of the screen shown */
    public double getCurrentPage() {
        return pagePosition(screenStart(screen));
    }

    public int getScreen() {
        return screen;
    }

    double pagePosition(int offset) {
        return pdf ? screenOf(offset) : offset / (double) CHARS_PER_PAGE;
    }

    int offsetOfPage(double page) {
        return pdf ? screenStart((int) page) : Math.min(text.length(), (int) Math.round(page * CHARS_PER_PAGE));
    }

    void gotoScreen(int newScreen) {
        screen = Math.max(0, Math.min(newScreen, screenCount - 1));
    }

    // ------------------------------------------------------------------------------------------
    // opening

    /**
     * @return null when open, else the error the engine reports
     */
    String open(String uri) {
        close();
        String file = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        File f = new File(file);
        if (!f.isFile()) {
            return "E_IO_FILE_NOT_FOUND " + file;
        }
        try {
            if (file.toLowerCase().endsWith(".pdf")) {
                String error = openPdf(f);
                if (error != null) {
                    return error;
                }
            } else {
                String error = openEpub(file);
                if (error != null) {
                    return error;
                }
            }
        } catch (IOException e) {
            close();
            return "E_IO_CANNOT_OPEN " + e.getMessage();
        }
        path = file;
        layout();
        screen = 0;
        return null;
    }

    private String openEpub(String file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            if (zip.getEntry("META-INF/rights.xml") != null || zip.getEntry("META-INF/encryption.xml") != null) {
                return NOT_ACTIVATED;
            }
        } finally {
            zip.close();
        }
        Package pckg = new Container(file).getDefaultPackage();
        title = pckg.getTitle();
        byte[] opf = null;
        StringBuilder all = new StringBuilder();
        Map<String, Integer> hrefOffsets = new HashMap<String, Integer>();
        for (SpineItem item : pckg.getSpineItems()) {
            byte[] content = pckg.getContent(item.getHref());
            hrefOffsets.put(item.getHref(), all.length());
            sectionStarts.add(all.length());
            all.append(content != null ? plainText(new String(content, "UTF-8")) : "");
        }
        text = all.toString();
        author = "";
        creationDate = "";
        ZipFile zip2 = new ZipFile(file);
        try {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip2.entries();
            while (entries.hasMoreElements()) {
                java.util.zip.ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith(".opf")) {
                    opf = readAll(zip2.getInputStream(entry));
                }
            }
        } finally {
            zip2.close();
        }
        if (opf != null) {
            String opfText = new String(opf, "UTF-8");
            author = firstGroup(opfText, "<dc:creator[^>]*>([^<]*)<");
            creationDate = firstGroup(opfText, "<dc:date[^>]*>([^<]*)<");
        }
        toc = new TocNode(null, 0);
        addToc(pckg.getTableOfContents(), toc, hrefOffsets);
        return null;
    }

    private void addToc(NavigationElement element, TocNode parent, Map<String, Integer> hrefOffsets) {
        for (NavigationElement child : element.getChildren()) {
            int offset = 0;
            if (child instanceof NavigationPoint) {
                String href = ((NavigationPoint) child).getContent();
                int hash = href.indexOf('#');
                String file = hash >= 0 ? href.substring(0, hash) : href;
                for (Map.Entry<String, Integer> entry : hrefOffsets.entrySet()) {
                    if (entry.getKey().equals(file) || entry.getKey().endsWith("/" + file)) {
                        offset = entry.getValue();
                    }
                }
            }
            TocNode node = new TocNode(child.getTitle(), offset);
            parent.children.add(node);
            addToc(child, node, hrefOffsets);
        }
    }

    private String openPdf(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        String raw = new String(readAll(in), "ISO-8859-1");
        if (!raw.startsWith("%PDF")) {
            return "E_PDF_NOT_A_PDF";
        }
        if (raw.contains("/Encrypt")) {
            return NOT_ACTIVATED;
        }
        pdf = true;
        title = firstGroup(raw, "/Title\\s*\\(([^)]*)\\)");
        author = firstGroup(raw, "/Author\\s*\\(([^)]*)\\)");
        creationDate = firstGroup(raw, "/CreationDate\\s*\\(([^)]*)\\)");
        // Pages are found by matching "N 0 obj << … /Type /Page" as plain text. A PDF whose page
        // objects sit inside compressed object streams therefore yields no pages here and gets
        // E_PDF_NO_PAGES, although the PDF standard allows such files.
        Matcher page = Pattern.compile("(\\d+)\\s+0\\s+obj\\s*<<([^>]*?/Type\\s*/Page(?![s\\w])[^>]*)").matcher(raw);
        double[] defaultSize = mediaBox(raw, 612, 792);
        List<String> pageObjects = new ArrayList<String>();
        while (page.find()) {
            pageObjects.add(page.group(1));
            pdfPageSizes.add(mediaBox(page.group(2), defaultSize[0], defaultSize[1]));
        }
        // Content streams are read as raw text, and text comes only from literal strings shown
        // with Tj. The i-th stream becomes page i, whether or not it belongs to that page object.
        // Filtered (compressed) streams and other text operators give no text here, while the PDF
        // standard defines both.
        Matcher stream = Pattern.compile("stream\\r?\\n(.*?)endstream", Pattern.DOTALL).matcher(raw);
        List<String> pageTexts = new ArrayList<String>();
        while (stream.find()) {
            Matcher shown = Pattern.compile("\\(([^)]*)\\)\\s*Tj").matcher(stream.group(1));
            StringBuilder pageText = new StringBuilder();
            while (shown.find()) {
                pageText.append(shown.group(1)).append('\n');
            }
            pageTexts.add(pageText.toString());
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < pdfPageSizes.size(); i++) {
            sectionStarts.add(all.length());
            all.append(i < pageTexts.size() ? pageTexts.get(i) : "");
        }
        text = all.toString();
        toc = new TocNode(null, 0);
        Matcher outline = Pattern.compile("/Title\\s*\\(([^)]*)\\)\\s*/Dest\\s*\\[\\s*(\\d+)").matcher(raw);
        while (outline.find()) {
            int pageIndex = pageObjects.indexOf(outline.group(2));
            if (pageIndex >= 0) {
                toc.children.add(new TocNode(outline.group(1), sectionStarts.get(pageIndex)));
            }
        }
        return pdfPageSizes.isEmpty() ? "E_PDF_NO_PAGES" : null;
    }

    private static double[] mediaBox(String s, double w, double h) {
        Matcher m = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(s);
        if (m.find()) {
            return new double[] { Double.parseDouble(m.group(3)) - Double.parseDouble(m.group(1)),
                    Double.parseDouble(m.group(4)) - Double.parseDouble(m.group(2)) };
        }
        return new double[] { w, h };
    }

    private static String firstGroup(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : "";
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    /** Text of an XHTML document: body text, one line per block element. */
    static String plainText(String html) {
        String body = html.replaceAll("(?is)^.*?<body[^>]*>", "").replaceAll("(?is)</body>.*$", "");
        body = body.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        body = body.replaceAll("(?i)</(p|div|h[1-6]|li|tr)>|<br\\s*/?>", "\n");
        body = body.replaceAll("<[^>]*>", "");
        body = body.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#160;", " ")
                .replace("&nbsp;", " ").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String paragraph : body.split("\n")) {
            String p = paragraph.replaceAll("\\s+", " ").trim();
            if (p.length() > 0) {
                out.append(p).append('\n');
            }
        }
        return out.toString();
    }

    void close() {
        path = null;
        pdf = false;
        title = author = creationDate = null;
        text = "";
        sectionStarts.clear();
        pdfPageSizes.clear();
        toc = null;
        lines.clear();
        screenCount = 0;
        screen = 0;
        highlights.clear();
    }

    // ------------------------------------------------------------------------------------------
    // layout

    /** one character cell: 0.6 of the font size wide, the line height (100 = 1.25 font sizes) high */
    double cellWidth() {
        return fontSize * 0.6;
    }

    double cellHeight() {
        return fontSize * 1.25 * Math.max(50, lineHeight) / 100.0;
    }

    /** the size of a screen (PDF: of its page) at zoom 1000 */
    double[] pageSize(int page) {
        if (pdf && page >= 0 && page < pdfPageSizes.size()) {
            return pdfPageSizes.get(page);
        }
        return new double[] { viewportWidth, viewportHeight };
    }

    /** Lays the text out again, keeping the page of the current reading offset. */
    void layout() {
        int keep = lines.isEmpty() ? 0 : screenStart(screen);
        lines.clear();
        int page = 0;
        for (int s = 0; s < sectionStarts.size(); s++) {
            int start = sectionStarts.get(s);
            int end = s + 1 < sectionStarts.size() ? sectionStarts.get(s + 1) : text.length();
            double[] size = pageSize(s);
            int perLine = Math.max(8, (int) ((size[0] - 2 * MARGIN) / cellWidth()));
            int perPage = Math.max(2, (int) ((size[1] - 2 * MARGIN) / cellHeight()));
            int row = 0;
            int o = start;
            while (o < end) {
                int paragraphEnd = text.indexOf('\n', o);
                if (paragraphEnd < 0 || paragraphEnd > end) {
                    paragraphEnd = end;
                }
                while (o < paragraphEnd) {
                    int lineEnd = Math.min(paragraphEnd, o + perLine);
                    if (lineEnd < paragraphEnd) {
                        int space = text.lastIndexOf(' ', lineEnd);
                        if (space > o) {
                            lineEnd = space + 1;
                        }
                    }
                    if (row >= perPage) {
                        if (pdf) {
                            break;
                        }
                        page++;
                        row = 0;
                    }
                    lines.add(new Line(o, lineEnd, page, row++));
                    o = lineEnd;
                }
                o = paragraphEnd + 1;
            }
            page++;
        }
        screenCount = Math.max(page, 1);
        screen = screenOf(keep);
    }

    int screenStart(int page) {
        for (Line line : lines) {
            if (line.page == page) {
                return line.start;
            }
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).page < page) {
                return lines.get(i).end;
            }
        }
        return 0;
    }

    int screenEnd(int page) {
        int end = screenStart(page);
        for (Line line : lines) {
            if (line.page == page) {
                end = line.end;
            }
        }
        return end;
    }

    int screenOf(int offset) {
        int page = 0;
        for (Line line : lines) {
            if (line.start <= offset) {
                page = line.page;
            } else {
                break;
            }
        }
        return page;
    }

    Line lineOf(int offset) {
        Line found = null;
        for (Line line : lines) {
            if (line.start <= offset) {
                found = line;
            } else {
                break;
            }
        }
        return found;
    }

    /** The cell box of the character at the offset, in page pixels at zoom 1000. */
    float[] box(int offset) {
        Line line = lineOf(offset);
        if (line == null) {
            return new float[] { MARGIN, MARGIN, MARGIN, MARGIN };
        }
        int col = Math.min(offset, Math.max(line.start, line.end - 1)) - line.start;
        float left = (float) (MARGIN + col * cellWidth());
        float top = (float) (MARGIN + line.row * cellHeight());
        return new float[] { left, top, (float) (left + cellWidth()), (float) (top + cellHeight()) };
    }

    /** One box per line part of the range [start, end). */
    List<float[]> boxes(int start, int end) {
        List<float[]> result = new ArrayList<float[]>();
        for (Line line : lines) {
            int s = Math.max(start, line.start);
            int e = Math.min(end, line.end);
            if (s < e) {
                float[] first = box(s);
                float[] last = box(e - 1);
                result.add(new float[] { first[0], first[1], last[2], last[3] });
            }
        }
        return result;
    }

    int hitTest(double x, double y) {
        int page = screen;
        int row = (int) Math.floor((y - MARGIN) / cellHeight());
        for (Line line : lines) {
            if (line.page == page && line.row == row) {
                int col = (int) Math.floor((x - MARGIN) / cellWidth());
                if (col < 0 || line.start + col >= line.end) {
                    return -1;
                }
                return line.start + col;
            }
        }
        return -1;
    }

    int[] wordAt(int offset) {
        int s = offset;
        int e = offset;
        while (s > 0 && Character.isLetterOrDigit(text.charAt(s - 1))) {
            s--;
        }
        while (e < text.length() && Character.isLetterOrDigit(text.charAt(e))) {
            e++;
        }
        if (e == s && e < text.length()) {
            e++;
        }
        return new int[] { s, e };
    }

    // ------------------------------------------------------------------------------------------
    // handles

    long newLocation(int offset) {
        long handle = nextHandle++;
        locations.put(handle, Math.max(0, Math.min(offset, text.length())));
        return handle;
    }

    Integer offset(long handle) {
        return locations.get(handle);
    }

    long newTocItem(TocNode node) {
        long handle = nextHandle++;
        tocItems.put(handle, node);
        return handle;
    }

    long newRange(int start, int end) {
        long handle = nextHandle++;
        ranges.put(handle, new int[] { start, end });
        return handle;
    }

    List<int[]> highlightsOf(int type) {
        List<int[]> ofType = highlights.get(type);
        if (ofType == null) {
            ofType = new ArrayList<int[]>();
            highlights.put(type, ofType);
        }
        return ofType;
    }

    int addHighlight(int type, int start, int end) {
        List<int[]> ofType = highlightsOf(type);
        ofType.add(new int[] { Math.min(start, end), Math.max(start, end) });
        return ofType.size() - 1;
    }

    public int highlightCount() {
        int count = 0;
        for (List<int[]> ofType : highlights.values()) {
            count += ofType.size();
        }
        return count;
    }

    static String bookmark(int offset) {
        return "#stand-in(" + offset + ")";
    }

    static int offsetOfBookmark(String bookmark) {
        Matcher m = Pattern.compile("#stand-in\\((\\d+)\\)").matcher(bookmark != null ? bookmark : "");
        return m.matches() ? Integer.parseInt(m.group(1)) : -1;
    }

    // ------------------------------------------------------------------------------------------
    // rendering

    /**
     * Renders the rectangle (x, y, w, h) of the screen at zoom (1000 = 100 %) into ARGB pixels.
     */
    int[] render(int page, int zoom, int x, int y, int w, int h, boolean inverted) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        int[] pixels = new int[w * h];
        int paper = inverted ? 0xFF000000 : 0xFFFFFFFF;
        int ink = inverted ? 0xFFE0E0E0 : 0xFF202020;
        java.util.Arrays.fill(pixels, paper);
        double scale = zoom / 1000.0;
        for (Line line : lines) {
            if (line.page != page) {
                continue;
            }
            for (int o = line.start; o < line.end; o++) {
                float[] b = box(o);
                int tint = highlightTint(o);
                if (tint != 0) {
                    fill(pixels, w, h, b[0] * scale - x, b[1] * scale - y, b[2] * scale - x, b[3] * scale - y, tint);
                }
                if (!Character.isWhitespace(text.charAt(o))) {
                    double inset = (b[2] - b[0]) * 0.15;
                    fill(pixels, w, h, (b[0] + inset) * scale - x, (b[1] + (b[3] - b[1]) * 0.3) * scale - y,
                            (b[2] - inset) * scale - x, (b[3] - (b[3] - b[1]) * 0.2) * scale - y, ink);
                }
            }
        }
        return pixels;
    }

    private int highlightTint(int offset) {
        for (Map.Entry<Integer, List<int[]>> ofType : highlights.entrySet()) {
            for (int[] range : ofType.getValue()) {
                if (offset >= range[0] && offset < range[1]) {
                    Integer color = highlightColors.get(ofType.getKey());
                    return color != null ? color : 0xFFFFE066;
                }
            }
        }
        return 0;
    }

    private static void fill(int[] pixels, int w, int h, double l, double t, double r, double b, int color) {
        int x0 = Math.max(0, (int) l);
        int y0 = Math.max(0, (int) t);
        int x1 = Math.min(w, (int) Math.ceil(r));
        int y1 = Math.min(h, (int) Math.ceil(b));
        for (int yy = y0; yy < y1; yy++) {
            for (int xx = x0; xx < x1; xx++) {
                pixels[yy * w + xx] = color;
            }
        }
    }
}
