/*
 * Robolectric tests of the password gate and the update_data screen. That screen loads a place's
 * report and one record from the server behind the proxy, shows the record's photos, and sends
 * edited fields back. twoRecordsUploaded saves two surveys and uploads their rows and photos, so
 * the server holds records to show. updateScreen gets past the gate with 2000. Failure cases point
 * the proxy at a server answering an error text, or at a closed port, and check the reload or
 * retry dialog.
 */
package com.ixroto.dataentrynic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithServer {

    /** The start screen's Update, through the password screen. */
    private static update_data updateScreen(MainActivity main) {
        main.findViewById(R.id.update).performClick();
        password gate = Screens.next(main, password.class);
        ((EditText) gate.findViewById(R.id.pass)).setText("2000");
        gate.findViewById(R.id.enter).performClick();
        return Screens.next(gate, update_data.class);
    }

    /** Two surveys in Gidam, Binjam, uploaded with their photos A, B, C and F; returns the start screen. */
    private static MainActivity twoRecordsUploaded() throws Exception {
        // Both surveys are in district 1, block 3, Gidam and Binjam, the place the report counts.
        MainActivity main = Screens.twoSurveys(1, 3);
        upload screen = Screens.uploadScreen(main);
        // Rows go first and the wait ends on their done toast. Then the upload screen started by
        // that one sends the images.
        screen.findViewById(R.id.upload).performClick();
        Screens.waitFor(() -> "done uploading".equals(ShadowToast.getTextOfLatestToast()));
        screen = Screens.next(screen, upload.class);
        screen.findViewById(R.id.button).performClick();
        Screens.waitFor(() -> "All images uploaded".equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    private static String text(update_data screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The middle pixel of what the image view shows, or 0 while it shows no bitmap. */
    private static int pixel(update_data screen, int id) {
        Drawable shown = ((ImageView) screen.findViewById(id)).getDrawable();
        // Until the photo arrives the view holds another drawable or none. Returning 0 then keeps
        // waitFor polling instead of throwing.
        if (!(shown instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until an AlertDialog has been shown since the last ShadowAlertDialog.reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void passwordOpensUpdateOnceRight() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.update).performClick();
        password gate = Screens.next(main, password.class);
        ((EditText) gate.findViewById(R.id.pass)).setText("1999");
        gate.findViewById(R.id.enter).performClick();
        assertEquals("पासवर्ड गलत है ", ShadowToast.getTextOfLatestToast());
        assertFalse(gate.isFinishing());

        ((EditText) gate.findViewById(R.id.pass)).setText("2000");
        gate.findViewById(R.id.enter).performClick();
        // The right password starts update_data and finishes the gate.
        Screens.started(gate, update_data.class);
        assertTrue(gate.isFinishing());

        // A second Update goes straight to update_data, so a correct entry is remembered past the
        // finished gate.
        main.findViewById(R.id.update).performClick();
        Screens.started(main, update_data.class);
    }

    @Test
    public void showsReportAndNextRecordsPhotos() throws Exception {
        MainActivity main = twoRecordsUploaded();
        // The first record the server received is the one the screen loads first.
        String first = server.records().get(0).get("serial");
        update_data screen = updateScreen(main);

        // Waits until both views show bitmaps with red above 190, so the checks run after loading.
        Screens.waitFor(() -> Color.red(pixel(screen, R.id.im1)) > 190 && Color.red(pixel(screen, R.id.im4)) > 190);
        assertEquals("Total data found in Gidam Binjam", text(screen, R.id.t1));
        // t2 counts the two records and t3 the updated ones, none yet.
        assertEquals("2", text(screen, R.id.t2));
        assertEquals("0", text(screen, R.id.t3));
        assertEquals(first, screen.s_no);
        // im1 shows the uploaded photo A (orange), im4 the red nodata for the missing photo D
        assertEquals(120, Color.green(pixel(screen, R.id.im1)), 12);
        assertEquals(40, Color.green(pixel(screen, R.id.im4)));
    }

    @Test
    public void noRecordLeftOrNoServerAsksToReload() throws Exception {
        // With no records for Gidam, Binjam, the screen shows the reload dialog and a total of 0.
        update_data screen = updateScreen(Screens.start(1, 3));
        Screens.waitFor(() -> dialogMessage() != null);
        assertEquals("Internet problem please reload", dialogMessage());
        assertEquals("0", text(screen, R.id.t2));

        // a server that answers with an error text instead of the report
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "Database error".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        Screens.proxy(failing.getAddress().getPort());
        // Each reload returns the new screen, which the next reload starts from.
        screen = reload(screen);
        failing.stop(0);

        // A closed port refuses the connection, which gives the same dialog.
        Screens.proxy(Screens.closedPort());
        reload(screen);
    }

    /** Presses the reload dialog's button and waits for the reloaded screen's own dialog. */
    private static update_data reload(update_data screen) throws InterruptedException {
        AlertDialog reload = ShadowAlertDialog.getLatestAlertDialog();
        // Reset before pressing, so dialogMessage stays null until the new screen shows its own
        // dialog rather than the old one.
        ShadowAlertDialog.reset();
        reload.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work, which starts the new update_data.
        Screens.idle();
        update_data again = Screens.next(screen, update_data.class);
        Screens.waitFor(() -> dialogMessage() != null);
        assertEquals("Internet problem please reload", dialogMessage());
        return again;
    }

    @Test
    public void updateStoresFieldsOnRecordAndOffersNext() throws Exception {
        MainActivity main = twoRecordsUploaded();
        update_data screen = updateScreen(main);
        // s_no is set once the record has loaded.
        Screens.waitFor(() -> screen.s_no != null);
        String first = screen.s_no;
        ((EditText) screen.findViewById(R.id.name1)).setText("Ramesh");
        ((EditText) screen.findViewById(R.id.ac_no)).setText("1234567");
        ((EditText) screen.findViewById(R.id.dob2)).setText("01-01-1990");

        // Filled fields are sent as typed. A field left empty, such as rashan_card_no, arrives as
        // -, and updated is set to yes.
        screen.findViewById(R.id.update).performClick();
        Screens.waitFor(() -> "Done updating".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> record = server.records().get(0);
        assertEquals(first, record.get("serial"));
        assertEquals("yes", record.get("updated"));
        assertEquals("Ramesh", record.get("aadhar_name1"));
        assertEquals("1234567", record.get("bank_ac_no"));
        assertEquals("01-01-1990", record.get("dob2"));
        assertEquals("-", record.get("rashan_card_no"));

        // After Done updating the screen starts again, now on the second record, with t3 counting
        // one update.
        update_data reloaded = Screens.next(screen, update_data.class);
        Screens.waitFor(() -> reloaded.s_no != null);
        assertEquals(server.records().get(1).get("serial"), reloaded.s_no);
        assertEquals("1", text(reloaded, R.id.t3));

        // A closed port during Update brings the retry dialog, not the reload one.
        Screens.proxy(Screens.closedPort());
        reloaded.findViewById(R.id.update).performClick();
        Screens.waitFor(() -> "Internet problem please retry".equals(dialogMessage()));
    }
}
