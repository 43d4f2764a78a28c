/*
 * Writes minimal EPUB and PDF files for the reader tests, built entirely from strings. The EPUB
 * path zips a container that points to OEBPS/content.opf, one XHTML file per chapter text, a nav
 * document and the package file. One loop grows the manifest, spine and nav lists together, and
 * epub and epub2 differ only in the package version attribute. The PDF path writes numbered
 * objects for the catalog, page tree and info, then each page with its content stream and one
 * outline entry per page.
 */
package com.meldalio.tolino.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Tiny books for the reader tests, made by code. */
public final class TinyBooks {

    /** An EPUB3 with one chapter per text, a nav document and the given title and author. */
    public static File epub(File file, String title, String author, String... chapters) throws IOException {
        return epub("3.0", file, title, author, chapters);
    }

    /** The same book as an EPUB 2 package. */
    public static File epub2(File file, String title, String author, String... chapters) throws IOException {
        return epub("2.0", file, title, author, chapters);
    }

    private static File epub(String version, File file, String title, String author, String... chapters) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // mimetype is the first entry written, ahead of the container and content files.
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        StringBuilder manifest = new StringBuilder("<item id=\"nav\" href=\"nav.xhtml\" "
                + "media-type=\"application/xhtml+xml\" properties=\"nav\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        // Chapter i (counting from 0) is named ch(i+1) and adds a manifest item, a spine itemref,
        // a nav link and its own XHTML file. Chapters "a" and "b" give ch1 and ch2, with headings
        // "Chapter 1" and "Chapter 2".
        for (int i = 0; i < chapters.length; i++) {
            String name = "ch" + (i + 1);
            manifest.append("<item id=\"").append(name).append("\" href=\"text/").append(name)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(name).append("\"/>");
            nav.append("<li><a href=\"text/").append(name).append(".xhtml\">Chapter ").append(i + 1).append("</a></li>");
            // Chapter texts, like the title and author below, go into the XML unescaped, so they
            // should be plain text without markup characters.
            put(zip, "OEBPS/text/" + name + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html "
                    + "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + name + "</title></head><body><h1>Chapter "
                    + (i + 1) + "</h1><p>" + chapters[i] + "</p></body></html>");
        }
        // The package file is written after the loop because it needs the finished manifest and
        // spine. Its identifier comes from title.hashCode(), so books with the same title share
        // one.
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"" + version + "\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier id=\"id\">tiny-" + title.hashCode() + "</dc:identifier><dc:title>" + title
                + "</dc:title><dc:creator>" + author + "</dc:creator><dc:language>en</dc:language></metadata><manifest>"
                + manifest + "</manifest><spine>" + spine + "</spine></package>");
        put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" "
                + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><body><nav epub:type=\"toc\"><ol>" + nav
                + "</ol></nav></body></html>");
        zip.close();
        return file;
    }

    /** A PDF with one page per text, the given title in its Info dictionary and an outline entry per page. */
    public static File pdf(File file, String title, String... pages) throws IOException {
        StringBuilder body = new StringBuilder();
        StringBuilder kids = new StringBuilder();
        // Numbering: 1 is the catalog, 2 the page tree and 3 the info; page i sits at 4+2i with
        // its content at 5+2i, then comes the outline root, then one entry per page. For two
        // pages: pages 4 and 6, contents 5 and 7, outlines 8, entries 9 and 10.
        int outlines = 4 + 2 * pages.length;
        for (int i = 0; i < pages.length; i++) {
            int pageObj = 4 + 2 * i;
            kids.append(pageObj).append(" 0 R ");
            String stream = "BT /F1 12 Tf 50 700 Td (" + pages[i] + ") Tj ET";
            body.append(pageObj).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Contents ")
                    .append(pageObj + 1).append(" 0 R >> endobj\n");
            // /Length is the stream's char count, which equals its byte count because ISO-8859-1
            // writes one byte per char. Page texts go into a PDF string literal, so they should
            // hold no parentheses or backslashes.
            body.append(pageObj + 1).append(" 0 obj << /Length ").append(stream.length()).append(" >> stream\n")
                    .append(stream).append("\nendstream endobj\n");
            body.append(outlines + 1 + i).append(" 0 obj << /Title (Part ").append(i + 1).append(") /Dest [")
                    .append(pageObj).append(" 0 R /Fit] /Parent ").append(outlines).append(" 0 R >> endobj\n");
        }
        body.append(outlines).append(" 0 obj << /Type /Outlines /Count ").append(pages.length).append(" >> endobj\n");
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R /Outlines " + outlines + " 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >> endobj\n"
                + "3 0 obj << /Title (" + title + ") /Author (Tester) >> endobj\n" + body
                + "trailer << /Root 1 0 R /Info 3 0 R >>\n%%EOF\n";
        FileOutputStream out = new FileOutputStream(file);
        out.write(pdf.getBytes("ISO-8859-1"));
        out.close();
        return file;
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
