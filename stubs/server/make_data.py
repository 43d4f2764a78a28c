#!/usr/bin/env python3
"""Writes the replacement server's seed files into stubs/server/data: two small unencrypted EPUBs
(EPUB 2 and EPUB 3), one PDF, two short silent MP3 tracks and one solid PNG cover per title.
catalog.json (written by hand) names them. Run: python3 stubs/server/make_data.py"""
import os, struct, zipfile, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes.fromhex(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def epub(path, ident, title, author, chapters, version):
    with zipfile.ZipFile(path, 'w') as z:
        z.writestr(zipfile.ZipInfo('mimetype'), 'application/epub+zip', compress_type=zipfile.ZIP_STORED)
        z.writestr('META-INF/container.xml', '<?xml version="1.0"?>\n<container version="1.0" '
                   'xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile '
                   'full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>\n')
        items, refs, points, navs = [], [], [], []
        for i, (head, text) in enumerate(chapters, 1):
            z.writestr('OEBPS/ch%d.xhtml' % i, '<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml">'
                       '<head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>\n' % (head, head, text))
            items.append('<item id="ch%d" href="ch%d.xhtml" media-type="application/xhtml+xml"/>' % (i, i))
            refs.append('<itemref idref="ch%d"/>' % i)
            points.append('<navPoint id="p%d" playOrder="%d"><navLabel><text>%s</text></navLabel><content src="ch%d.xhtml"/></navPoint>' % (i, i, head, i))
            navs.append('<li><a href="ch%d.xhtml">%s</a></li>' % (i, head))
        items.append('<item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>')
        items.append('<item id="cover" href="cover.png" media-type="image/png"%s/>' % (' properties="cover-image"' if version == '3.0' else ''))
        if version == '3.0':
            items.append('<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>')
            z.writestr('OEBPS/nav.xhtml', '<?xml version="1.0" encoding="utf-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml" '
                       'xmlns:epub="http://www.idpf.org/2007/ops"><head><title>%s</title></head><body><nav epub:type="toc"><ol>%s</ol></nav></body></html>\n'
                       % (title, ''.join(navs)))
        z.writestr('OEBPS/toc.ncx', '<?xml version="1.0" encoding="utf-8"?>\n<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1">'
                   '<head><meta name="dtb:uid" content="%s"/></head><docTitle><text>%s</text></docTitle><navMap>%s</navMap></ncx>\n'
                   % (ident, title, ''.join(points)))
        cover = path + '.cover.png'
        png(cover, 6, 9, '3366aa')
        z.write(cover, 'OEBPS/cover.png')
        os.remove(cover)
        z.writestr('OEBPS/content.opf', '<?xml version="1.0" encoding="utf-8"?>\n<package xmlns="http://www.idpf.org/2007/opf" version="%s" '
                   'unique-identifier="uid"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="uid">%s</dc:identifier>'
                   '<dc:title>%s</dc:title><dc:creator>%s</dc:creator><dc:language>en</dc:language><dc:publisher>Seed Press</dc:publisher>'
                   '<meta name="cover" content="cover"/></metadata><manifest>%s</manifest><spine toc="ncx">%s</spine></package>\n'
                   % (version, ident, title, author, ''.join(items), ''.join(refs)))


def pdf(path, title, author, pages):
    objs = ['<< /Type /Catalog /Pages 2 0 R >>', None,
            '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
            '<< /Title (%s) /Author (%s) >>' % (title, author)]
    kids = []
    for text in pages:
        stream = 'BT /F1 18 Tf 40 380 Td (%s) Tj ET' % text
        objs.append('<< /Length %d >>\nstream\n%s\nendstream' % (len(stream), stream))
        objs.append('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 420] /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>' % len(objs))
        kids.append('%d 0 R' % len(objs))
    objs[1] = '<< /Type /Pages /Kids [%s] /Count %d >>' % (' '.join(kids), len(kids))
    out, offsets = b'%PDF-1.4\n', []
    for n, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += ('%d 0 obj\n%s\nendobj\n' % (n, o)).encode('latin-1')
    xref = len(out)
    out += ('xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)).encode()
    out += b''.join(b'%010d 00000 n \n' % off for off in offsets)
    out += ('trailer\n<< /Size %d /Root 1 0 R /Info 4 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)).encode()
    with open(path, 'wb') as f:
        f.write(out)


def mp3(path, title, artist, frames):
    def frame(fid, text):
        data = b'\x00' + text.encode('latin-1')
        return fid + struct.pack('>I', len(data)) + b'\x00\x00' + data
    body = frame(b'TIT2', title) + frame(b'TPE1', artist)
    size = len(body)
    syncsafe = bytes([(size >> 21) & 0x7f, (size >> 14) & 0x7f, (size >> 7) & 0x7f, size & 0x7f])
    # MPEG-1 layer III, 128 kbit/s, 44.1 kHz, no padding: 417-byte frames of silence
    silent = b'\xff\xfb\x90\x64' + b'\x00' * 413
    with open(path, 'wb') as f:
        f.write(b'ID3\x03\x00\x00' + syncsafe + body + silent * frames)


os.makedirs(OUT, exist_ok=True)
epub(os.path.join(OUT, 'seed-epub2.epub'), 'urn:seed:epub2', 'A Small Garden', 'Ada Brook',
     [('The Gate', 'The garden gate was green and small.'), ('The Pond', 'Frogs sang in the little pond all night.')], '2.0')
epub(os.path.join(OUT, 'seed-epub3.epub'), 'urn:seed:epub3', 'Night Train', 'Ben Carter',
     [('Departure', 'The night train left at nine.'), ('Arrival', 'At dawn the train reached the sea.')], '3.0')
pdf(os.path.join(OUT, 'seed-pdf.pdf'), 'Field Notes', 'Cleo Dunn', ['Field Notes, page one', 'Field Notes, page two'])
mp3(os.path.join(OUT, 'seed-track1.mp3'), 'Chapter 1', 'Dora Ellis', 20)
mp3(os.path.join(OUT, 'seed-track2.mp3'), 'Chapter 2', 'Dora Ellis', 20)
for name, rgb in (('cover-epub2.png', '2e7d32'), ('cover-epub3.png', '1565c0'), ('cover-pdf.png', 'c62828'), ('cover-audio.png', '6a1b9a')):
    png(os.path.join(OUT, name), 60, 90, rgb)
