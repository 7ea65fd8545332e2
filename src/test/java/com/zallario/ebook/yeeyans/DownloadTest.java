/*
 * Tests the app's own download manager: DownloadPlugin.download has a DownloadService fetch the
 * file into temp/7/, sending "S11 {json}" progress answers and finally an "S00 " answer. The
 * TestServer handler sends the first half of the file and then blocks on secondHalf, which gives
 * the test a fixed point to check partial progress or to pause. A paused download is resumed by a
 * second download call, which asks the server for the rest with a Range header. Once the file is
 * unpacked with UnzipPlugin, the manager's record for the URL goes away.
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.zallario.plugins.shudian.downloads.DownloadService;
import com.zallario.plugins.shudian.plugin.DownloadPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads through the app's own download manager, paused and resumed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The host is TestServer's, and the path falls under the /files/7/ handler; the file is saved
     * as temp/7/book.zip.
     */
    private static final String URL = "http://127.0.0.1/files/7/book.zip";
    private static final String ARGS = new JSONArray().put("{\"id\":\"7\",\"url\":\"" + URL + "\"}").toString();
    /**
     * Only the first response waits on it; once counted down, any later request passes its await
     * at once.
     */
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    /**
     * Counted down when the first response ends, whether it was fully sent or the app hung up.
     */
    private final CountDownLatch served = new CountDownLatch(1);
    private byte[] book;
    private Page page;

    /** A stored zip of 64 KB; the server sends its second half only once the test lets it. */
    @Before
    public void start() throws Exception {
        // The fixed seed makes the same 64 KB each run.
        byte[] content = new byte[64 * 1024];
        new Random(7).nextBytes(content);
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry entry = new ZipEntry("content.bin");
        // A stored entry needs its size and CRC set before putNextEntry, otherwise ZipOutputStream
        // throws.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(entry);
            out.write(content);
        }
        // Zip headers make book slightly larger than 64 KB; half means book.length / 2 throughout.
        book = zip.toByteArray();

        TestServer.reset();
        TestServer.handle("/files/7/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Expects the "bytes=N-" form: removing every non-digit leaves N, e.g. "bytes=32900-"
            // gives 32900.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A plain request gets 200 and the whole length; a resumed one gets 206 and only the
            // remaining bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, book.length - from);
            OutputStream out = exchange.getResponseBody();
            // A first request stops at the middle; a resumed one has half equal to from, so it
            // writes nothing before the wait and sends the rest after it.
            int half = range == null ? book.length / 2 : from;
            out.write(book, from, half - from);
            // Flushing lets the app receive the first half while the handler waits.
            out.flush();
            try {
                // Waits at most 10 s; a write to a connection the app closed throws and is caught
                // below.
                secondHalf.await(10, TimeUnit.SECONDS);
                out.write(book, half, book.length - half);
                out.close();
            } catch (Exception e) {
                // the app hung up
            } finally {
                served.countDown();
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = Page.start();
    }

    /** Plays the system: DownloadPlugin.initialize asked for the download service. */
    private void startDownloadService() {
        // Robolectric does not run started services on its own, so the intent the activity asked
        // for is taken and the service is built with it, then created and given onStartCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(page.activity).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private File downloaded() {
        return new File(Environment.getExternalStorageDirectory(), "temp/7/book.zip");
    }

    /** Reads progress answers up to the end of the download: the last {progress, fileSize, currSize}. */
    private JSONObject lastProgress(String call) throws Exception {
        JSONObject last = null;
        // Every answer before the "S00 " end must be a progress answer; substring(4) drops "S11 ".
        // The result is null if the end comes first.
        for (String answer = page.next(call); !answer.startsWith("S00 "); answer = page.next(call)) {
            assertTrue(answer, answer.startsWith("S11 {"));
            last = new JSONObject(answer.substring(4));
        }
        return last;
    }

    @Test
    public void downloadReportsProgressAndSavesTheFile() throws Exception {
        String call = page.exec("DownloadPlugin", "download", ARGS);
        startDownloadService();

        JSONObject first = new JSONObject(page.next(call).substring(4));
        // The server holds back the second half, so the first report is above 0 but at most 50
        // percent.
        assertTrue(first.toString(), first.getInt("progress") > 0 && first.getInt("progress") <= 50);
        // fileSize matches the length the server sent with its 200 answer.
        assertEquals(book.length, first.getLong("fileSize"));
        secondHalf.countDown();

        JSONObject last = lastProgress(call);
        assertEquals(100, last.getInt("progress"));
        assertEquals(book.length, last.getLong("currSize"));
        assertArrayEquals(book, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void pausedDownloadResumesFromItsBytesAndUnzipDropsTheRecord() throws Exception {
        String call = page.exec("DownloadPlugin", "download", ARGS);
        startDownloadService();
        // Waits for a first progress answer, so bytes have arrived before the pause.
        page.next(call);

        assertEquals("S01 spaused", page.next(page.exec("DownloadPlugin", "pause", "[]")));
        // Lets the handler try to send the rest; served then shows it has finished, and idle gives
        // the app time to settle.
        secondHalf.countDown();
        served.await(10, TimeUnit.SECONDS);
        page.idle(300);
        // The file holds exactly the first half, so nothing was written after the pause.
        assertEquals(book.length / 2, downloaded().length());

        // The same arguments again resume the download, which is read through to 100 percent.
        assertEquals(100, lastProgress(page.exec("DownloadPlugin", "download", ARGS)).getInt("progress"));
        // The resumed request, the second one recorded, goes to the same path.
        assertEquals("/files/7/book.zip", TestServer.requests.get(1));
        assertArrayEquals(book, Files.readAllBytes(downloaded().toPath()));
        // A finished download keeps its record in the manager.
        assertTrue(DownloadPlugin.mDownloadManager.selectByUri(URL) > 0);

        String unzip = new JSONArray().put("{url:'" + URL + "',id:'7',type:1,novelTitle:'T',userId:'u',audio:'',intro:''}").toString();
        assertEquals("S01 s7", page.next(page.exec("UnzipPlugin", "storageAction", unzip)));
        // The record is removed after the unzip answer, so the test polls until selectByUri gives
        // -1.
        page.until(() -> DownloadPlugin.mDownloadManager.selectByUri(URL) == -1);
    }
}
