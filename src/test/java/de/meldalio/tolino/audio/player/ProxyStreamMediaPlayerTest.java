/*
 * Checks which data source ProxyStreamMediaPlayer hands Robolectric's shadow player in two cases:
 * a loopback http URI for a file shorter than the length it is given, and the path itself for a
 * complete file. Range requests to that URI are read while another thread appends to the file. The
 * status, the length headers and the body bytes are then compared with the declared size.
 */
package de.meldalio.tolino.audio.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Playback while a download is in progress: a partly downloaded track is played through the loopback streamer,
 * which serves the bytes as the file grows; a complete file is played directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyStreamMediaPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Byte i is i*7 cut to a byte, e.g. index 40 gives 280, stored as 24, so a shifted or
     * truncated body fails the array comparison.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    @Test
    public void partialFileIsServedOnLoopbackWhileItGrowsAndCompleteFileIsPlayedDirectly() throws Exception {
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final byte[] content = bytes(20000);
        final File file = folder.newFile("track.mp3");
        FileOutputStream out = new FileOutputStream(file);
        // Only 5000 of the 20000 bytes are on disk; the stream stays open for the writer thread
        // below.
        out.write(content, 0, 5000);
        out.flush();

        ProxyStreamMediaPlayer player = new ProxyStreamMediaPlayer();
        player.setLocalFileDataSource(file.getPath(), content.length);
        String uri = player.streamer.makeUri();
        assertTrue(uri.startsWith("http://127.0.0.1:"));
        assertEquals(DataSource.toDataSource(uri), shadowOf(player).getDataSource());

        // Appends the other 15000 bytes after 200 ms, so the reply is expected to wait for data
        // past the current end of the file instead of stopping at byte 5000.
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(200);
                out.write(content, 5000, content.length - 5000);
                out.close();
            } catch (Exception ignore) {
            }
        });
        writer.start();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setRequestProperty("Range", "bytes=1000-");
        assertEquals(206, connection.getResponseCode());
        // 20000 - 1000 = 19000, taken from the declared length, although only 5000 bytes exist
        // when the reply starts.
        assertEquals("the length of the requested range", content.length - 1000, connection.getContentLengthLong());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        byte[] received = body.toByteArray();
        byte[] expected = new byte[content.length - 1000];
        System.arraycopy(content, 1000, expected, 0, expected.length);
        assertArrayEquals(expected, received);
        player.release();

        // All 19000 bytes arrived, so the file now holds 20000 and a player given that length is
        // expected to play the path with no streamer.
        ProxyStreamMediaPlayer direct = new ProxyStreamMediaPlayer();
        direct.setLocalFileDataSource(file.getPath(), content.length);
        assertNull(direct.streamer);
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(direct).getDataSource());
    }

    @Test
    public void aRangeReplyDeclaresTheBytesItSendsAndTheTotalSize() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File file = folder.newFile("part.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes(5000));
        out.close();
        ProxyStreamMediaPlayer player = new ProxyStreamMediaPlayer();
        player.setLocalFileDataSource(file.getPath(), 20000);
        HttpURLConnection connection = (HttpURLConnection) new URL(player.streamer.makeUri()).openConnection();
        connection.setRequestProperty("Range", "bytes=1000-");
        assertEquals(206, connection.getResponseCode());
        // The range end 19999 is the last index of the declared 20000 bytes, not of the 5000 on
        // disk.
        assertEquals("bytes 1000-19999/20000", connection.getHeaderField("Content-Range"));
        connection.disconnect();
        player.release();
    }
}
