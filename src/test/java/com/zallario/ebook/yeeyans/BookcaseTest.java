/*
 * Drives the bookcase plug-ins (unzip, delete, read and script update) through Page the way the
 * web page would, then checks the files on the shadowed external storage and the rows of the
 * bookcase database. Each test starts from a cleared TestServer, mounted storage and a new Page,
 * which installs the bookcase afresh, so rows a test relies on are added first with addBook.
 * Answers come back from page.next as "S01 s..." for success or "F09 s..." for an error. Work a
 * plug-in does after its answer, such as removing the temp folder, is awaited with page.until
 * instead of being asserted at once.
 */
package com.zallario.ebook.yeeyans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Unpack, delete, read and script update of a book. */
@RunWith(RobolectricTestRunner.class)
public class BookcaseTest {
    /**
     * A JSON array holding one string, which is itself a lenient JSON object with single-quoted
     * values; the url's last part is book.zip, matching the download the tests place at
     * temp/42/book.zip. The title holds a single quote, so the test also checks that it reads back
     * from the bookcase unchanged.
     */
    private static final String BOOK = new JSONArray().put("{url:'http://books.example/files/42/book.zip',id:'42',"
            + "type:1,novelTitle:\"Tom's book\",userId:'u1',audio:'a.mp3',intro:'intro'}").toString();
    /**
     * The decrypted magazine database sits in the same folder as the bookcase, Page.BOOKCASE,
     * under the name "3" instead of "2".
     */
    private static final File MAGAZINE = new File("/data/data/com.zallario.ebook.yeeyans/app_webview/databases/file__0/3");
    private File storage;
    private Page page;

    @Before
    public void start() throws Exception {
        TestServer.reset();
        // Makes Environment report external storage as mounted before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = Page.start();
        // Every relative path in these tests is resolved against this root.
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * Parent folders are made first because Files.write throws when the folder is missing.
     */
    private File write(String path, byte[] content) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * A minimal row; the id is pasted into the SQL text, so only plain ids such as "42" are
     * passed.
     */
    private void addBook(String id) {
        Page.bookcase("insert into Stackroom (apkId, theTitle, userId) values ('" + id + "', 'T', 'u1')");
    }

    @Test
    public void unzipUnpacksTheDownloadAndAddsTheBook() throws Exception {
        File zip = new File(storage, "temp/42/book.zip");
        zip.getParentFile().mkdirs();
        // A real one-entry archive whose entry path is checked below under appcarrier/bookclub/42.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/www/index.html"));
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        // The success answer carries the book id, giving "S01 s42".
        assertEquals("S01 s42", page.next(page.exec("UnzipPlugin", "storageAction", BOOK)));
        assertEquals("<html/>", new String(Files.readAllBytes(
                new File(storage, "appcarrier/bookclub/42/assets/www/index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("Tom's book", Page.bookcase("select theTitle from Stackroom where apkId = '42' and userId = 'u1'"));
        page.until(() -> !new File(storage, "temp/42").exists());
    }

    @Test
    public void failedUnzipAnswersAnErrorAndDropsTheBook() throws Exception {
        addBook("42");
        // Bytes that no zip reader accepts, so unpacking fails.
        write("temp/42/book.zip", "not a zip".getBytes(StandardCharsets.UTF_8));

        assertEquals("F09 s42", page.next(page.exec("UnzipPlugin", "storageAction", BOOK)));
        // Page.bookcase gives null when the query finds no row, so null here means the row for 42
        // was deleted.
        assertNull(Page.bookcase("select apkId from Stackroom where apkId = '42'"));
        page.until(() -> !new File(storage, "temp/42").exists());
    }

    @Test
    public void deleteRemovesTheBookAndItsFolder() throws Exception {
        addBook("42");
        write("appcarrier/bookclub/42/assets/www/index.html", new byte[] { 1 });

        assertEquals("S01 s42", page.next(page.exec("DeletePlugin", "deleteAction", "[\"42\"]")));
        assertNull(Page.bookcase("select apkId from Stackroom where apkId = '42'"));
        assertFalse(new File(storage, "appcarrier/bookclub/42").exists());
    }

    @Test
    public void readDecryptsTheMagazineAndDeleteRemovesIt() throws Exception {
        addBook("42");
        byte[] magazine = "SQLite format 3 of the magazine".getBytes(StandardCharsets.UTF_8);
        // AES in ECB mode with PKCS5 padding; the key text is 16 ASCII bytes, so this is AES-128,
        // and loadAction must undo exactly this form.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("yeeyans.magazine".getBytes(), "AES"));
        // The encrypted copy lives under readerapp/, not under appcarrier/ where unzip puts books.
        write("readerapp/bookclub/42/assets/www/content/magazine.db", cipher.doFinal(magazine));
        // Removes any decrypted copy left over, so the comparison below only passes if loadAction
        // writes it again.
        MAGAZINE.delete();

        assertEquals("S01 sOK", page.next(page.exec("ReadPlugin", "loadAction", "[\"42\",\"1\"]")));
        assertArrayEquals(magazine, Files.readAllBytes(MAGAZINE.toPath()));
        // ifnull turns an unset openTime into "", so this fails when loadAction stored no open
        // time.
        assertNotEquals("", Page.bookcase("select ifnull(openTime, '') from Stackroom where apkId = '42'"));

        // deleteAction takes no arguments and removes the decrypted copy.
        page.exec("ReadPlugin", "deleteAction", "[]");
        assertFalse(MAGAZINE.exists());
    }

    @Test
    public void readOfAMissingBookDropsItsRow() throws Exception {
        addBook("43");
        // No encrypted file exists for 43, so the answer names the missing file and the row is
        // dropped.
        assertEquals("F09 sfileMissing", page.next(page.exec("ReadPlugin", "loadAction", "[\"43\",\"1\"]")));
        assertNull(Page.bookcase("select apkId from Stackroom where apkId = '43'"));
    }

    @Test
    public void scriptUpdateWithWifiDownloadsAndRecordsTheVersion() throws Exception {
        addBook("42");
        TestServer.answer("/js/42/", 200, "var update = 3;");

        // The arguments are book id, script URL and version; FileOperations.httpDownload keeps the
        // URL's last part, so the file lands at appcarrier/bookclub/42/update.js.
        String call = page.exec("JsUpdatePlugin", "updateAction", "[\"42\",\"http://127.0.0.1/js/42/update.js\",\"3\"]");
        assertTrue(page.next(call).startsWith("S01 "));
        assertEquals("var update = 3;", new String(Files.readAllBytes(
                new File(storage, "appcarrier/bookclub/42/update.js").toPath()), StandardCharsets.UTF_8));
        // The version argument "3" ends up in jsVersion once the download succeeded.
        assertEquals("3", Page.bookcase("select jsVersion from Stackroom where apkId = '42'"));
    }

    @Test
    public void scriptUpdateWithoutWifiAnswersAnError() throws Exception {
        addBook("42");
        ((WifiManager) page.activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        String call = page.exec("JsUpdatePlugin", "updateAction", "[\"42\",\"http://127.0.0.1/js/42/update.js\",\"3\"]");
        assertTrue(page.next(call).startsWith("F09 "));
        // With Wi-Fi off no request reaches the server at all.
        assertTrue(TestServer.requests.isEmpty());
        // addBook never sets jsVersion, so null shows the failed update recorded nothing.
        assertNull(Page.bookcase("select jsVersion from Stackroom where apkId = '42'"));
    }
}
