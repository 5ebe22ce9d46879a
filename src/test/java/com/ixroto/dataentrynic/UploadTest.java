/*
 * Robolectric tests of the upload screen. It lists the saved survey rows and counts the rows and
 * images waiting. It sends rows, then images, to the server, removing each locally after it is
 * sent. A second press of clr deletes all rows. rows reads gsa1 straight from the database, so a
 * test can compare what was saved with what the server received.
 */
package com.ixroto.dataentrynic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends WithServer {

    private static List<Map<String, String>> rows(upload screen) {
        List<Map<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = screen.openOrCreateDatabase("gsa", 0, null);
        try (Cursor cursor = db.rawQuery("SELECT * FROM gsa1", null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                // Column 0 is left out; the rest are the fields an uploaded record must match.
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void listsRowsAndCountsWhatWaits() throws Exception {
        // twoSurveys saves one row in Gidam, Binjam and one in district 2, block 0, so item 1 is
        // the Katekalyan, Bade Bedma row.
        MainActivity main = Screens.twoSurveys(2, 0);
        upload screen = Screens.uploadScreen(main);
        ListView list = screen.findViewById(R.id.l1);
        assertEquals(2, list.getAdapter().getCount());
        // Items read as a one-based number with a dot, then the district and block names, padded
        // with spaces exactly as compared.
        assertEquals("2.    Katekalyan       Bade Bedma ", list.getAdapter().getItem(1));

        // The counts appear only after the looper has run. Each survey saves photos A, B, C and F,
        // so two rows give 8 images.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("2", ((TextView) screen.findViewById(R.id.t_data)).getText().toString());
        assertEquals("8", ((TextView) screen.findViewById(R.id.t_img)).getText().toString());
    }

    @Test
    public void uploadsEachRowAndDeletesIt() throws Exception {
        MainActivity main = Screens.twoSurveys(3, 5);
        upload screen = Screens.uploadScreen(main);
        List<Map<String, String>> saved = rows(screen);

        screen.findViewById(R.id.upload).performClick();
        Screens.waitFor(() -> "done uploading".equals(ShadowToast.getTextOfLatestToast()));

        // Each sent row is deleted locally.
        assertEquals(0, rows(screen).size());
        List<Map<String, String>> held = server.records();
        assertEquals(2, held.size());
        for (int i = 0; i < 2; i++) {
            // The received records carry an extra updated field. Without it each record equals the
            // saved row, in the same order.
            held.get(i).remove("updated");
            assertEquals(saved.get(i), held.get(i));
        }
    }

    @Test
    public void keepsRowsWhenServerUnreachable() throws Exception {
        MainActivity main = Screens.start(0, 0);
        Screens.survey(main);
        upload screen = Screens.uploadScreen(main);
        // The proxy turns to a closed port only after the screen opens, so only the upload meets
        // it.
        Screens.proxy(Screens.closedPort());

        screen.findViewById(R.id.upload).performClick();
        Screens.waitFor(() -> "Server busy please try again after 2 mins".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload keeps the row for a later try.
        assertEquals(1, rows(screen).size());
    }

    @Test
    public void uploadsEachImageAndDeletesIt() throws Exception {
        MainActivity main = Screens.start(0, 0);
        // No row is saved here, so image upload depends only on the files in GSA.
        Screens.writeJpeg(new File(Screens.gsa(), "s1A.jpg"));
        Screens.writeJpeg(new File(Screens.gsa(), "s1B.jpg"));
        // an empty file, as a failed save leaves, is no image and stays
        assertTrue(new File(Screens.gsa(), "s1C.jpg").createNewFile());
        upload screen = Screens.uploadScreen(main);

        screen.findViewById(R.id.button).performClick();
        Screens.waitFor(() -> "All images uploaded".equals(ShadowToast.getTextOfLatestToast()));

        // Only the empty file is left, so each file sent is deleted.
        assertArrayEquals(new String[]{"s1C.jpg"}, Screens.gsa().list());
        for (String name : new String[]{"s1A.jpg", "s1B.jpg"}) {
            byte[] image = server.image(name);
            assertNotNull(image);
            // Each received file begins with FF D8, the JPEG start marker, so JPEG data arrived.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{image[0], image[1]});
        }
    }

    @Test
    public void secondClearPressDeletesEveryRow() throws Exception {
        MainActivity main = Screens.start(0, 0);
        upload empty = Screens.uploadScreen(main);
        // With no rows, even the second press only reports No record found.
        empty.findViewById(R.id.clr).performClick();
        empty.findViewById(R.id.clr).performClick();
        assertEquals("No record found", ShadowToast.getTextOfLatestToast());

        Screens.survey(main);
        upload screen = Screens.uploadScreen(main);

        screen.findViewById(R.id.clr).performClick();
        // The first press only warns, and the row stays until the second press.
        assertEquals("Please click again to clear all the data", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(screen).size());
        screen.findViewById(R.id.clr).performClick();
        assertEquals("All data cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(screen).size());
    }
}
