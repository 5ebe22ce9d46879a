/*
 * Robolectric tests of the three survey pages after the start screen. Each of second_page,
 * third_page and fourth_page refuses to go on until its required photos exist. Each saves every
 * photo in the GSA folder as a JPEG named by the serial plus a letter, and passes its values to
 * the next page as intent extras. fourth_page's Submit writes one row to gsa1 in the gsa database
 * and returns to MainActivity. Photos come from Screens.useCamera, which answers each capture
 * intent with a JPEG, with no file, or with a cancellation.
 */
package com.ixroto.dataentrynic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    private static File saved(String name) {
        // A saved photo's path: the GSA folder under external storage, with the serial plus photo
        // letter as the name.
        return new File(Screens.gsa(), name + ".jpg");
    }

    @Test
    public void secondPageNeedsBothPhotosThenPassesCountsOn() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.next).performClick();
        second_page second = Screens.next(main, second_page.class);

        // Next with neither photo shows the both-photos toast and keeps the page open.
        second.findViewById(R.id.next).performClick();
        assertEquals("कृपया दोनों फोटो ऐड करे |", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        ((EditText) second.findViewById(R.id.et1)).setText("");
        // With et1 emptied, three plus and one minus give 2. One plus and two minus on the second
        // counter give -1, as the people_count extras show, so the counters go below zero.
        second.findViewById(R.id.plus1).performClick();
        second.findViewById(R.id.plus1).performClick();
        second.findViewById(R.id.plus1).performClick();
        second.findViewById(R.id.min1).performClick();
        second.findViewById(R.id.plus2).performClick();
        second.findViewById(R.id.min2).performClick();
        second.findViewById(R.id.min2).performClick();
        ((EditText) second.findViewById(R.id.et4)).setText("9876543210");
        // Each successful capture makes its tick view visible.
        Screens.takePhoto(second, R.id.cam1);
        Screens.takePhoto(second, R.id.cam2);
        assertEquals(View.VISIBLE, second.findViewById(R.id.tick1).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tick2).getVisibility());

        second.findViewById(R.id.next).performClick();
        // The serial reaches third_page as img_serial, and photos A and B already exist under it.
        Intent third = Screens.started(second, third_page.class);
        String serial = third.getStringExtra("img_serial");
        assertTrue(saved(serial + "A").isFile());
        assertTrue(saved(serial + "B").isFile());
        assertEquals("9876543210", third.getStringExtra("phone"));
        assertEquals("2", third.getStringExtra("people_count"));
        assertEquals("-1", third.getStringExtra("people_count1"));
    }

    @Test
    public void secondPageSavesNoPhotoFromCancelledOrUnreadableCapture() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.next).performClick();
        second_page second = Screens.next(main, second_page.class);
        Screens.takePhoto(second, R.id.cam1);

        // A capture that reports OK but writes no file leaves tick2 hidden and saves no photo B.
        Screens.useCamera(second, R.id.cam2, false, Activity.RESULT_OK);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tick2).getVisibility());
        assertFalse(saved(second.serial + "B").exists());

        // a failed photo asks for both again; a cancelled one asks for nothing
        Screens.takePhoto(second, R.id.cam1);
        Screens.useCamera(second, R.id.cam2, false, Activity.RESULT_CANCELED);
        // The cancelled capture left photo A in place, so retaking B alone lets Next start
        // third_page.
        Screens.takePhoto(second, R.id.cam2);
        second.findViewById(R.id.next).performClick();
        Screens.started(second, third_page.class);
    }

    @Test
    public void thirdPageNeedsPhotoCThenPassesFiveValuesOn() throws Exception {
        // toThirdPage arrives with A and B taken; tt3 starts hidden.
        third_page third = Screens.toThirdPage(Robolectric.setupActivity(MainActivity.class));
        assertEquals(View.INVISIBLE, third.findViewById(R.id.tt3).getVisibility());

        // Without photo C, Next shows the photo-C toast and the page stays open.
        third.findViewById(R.id.next).performClick();
        assertEquals("कृपया आधार कार्ड की फोटो ऐड करे |", ShadowToast.getTextOfLatestToast());
        assertFalse(third.isFinishing());

        // yes2 hides cam1, and no2 shows it again along with tt3, so photo C is asked for only
        // after no2.
        third.findViewById(R.id.yes2).performClick();
        assertEquals(View.INVISIBLE, third.findViewById(R.id.cam1).getVisibility());
        third.findViewById(R.id.no2).performClick();
        assertEquals(View.VISIBLE, third.findViewById(R.id.tt3).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.cam1).getVisibility());
        // cam1 saves photo C and cam3 photo E. The empty OK capture on cam2 leaves D unsaved and
        // tick2 hidden, as the file checks below confirm.
        Screens.takePhoto(third, R.id.cam1);
        Screens.takePhoto(third, R.id.cam3);
        assertEquals(View.VISIBLE, third.findViewById(R.id.tick1).getVisibility());
        Screens.useCamera(third, R.id.cam2, false, Activity.RESULT_OK);
        assertEquals(View.INVISIBLE, third.findViewById(R.id.tick2).getVisibility());
        assertFalse(saved(third.imgSerial + "D").exists());
        assertTrue(saved(third.imgSerial + "C").isFile());
        assertTrue(saved(third.imgSerial + "E").isFile());

        third.findViewById(R.id.next).performClick();
        Intent fourth = Screens.started(third, fourth_page.class);
        // With nothing typed, a arrives empty and b and c as 0. d carries the image serial and e
        // the answer set by no2.
        assertEquals("", fourth.getStringExtra("a"));
        assertEquals("0", fourth.getStringExtra("b"));
        assertEquals("0", fourth.getStringExtra("c"));
        assertEquals(third.imgSerial, fourth.getStringExtra("d"));
        assertEquals("ना", fourth.getStringExtra("e"));
    }

    @Test
    public void fourthPageNeedsPhotoFThenSavesOneRow() throws Exception {
        // District 1, block 3 is Gidam, Binjam, the names the saved row must show.
        MainActivity main = Screens.start(1, 3);
        third_page third = Screens.toThirdPage(main);
        // with yes, photo C is not asked for
        third.findViewById(R.id.yes2).performClick();
        third.findViewById(R.id.next).performClick();
        fourth_page fourth = Screens.next(third, fourth_page.class);

        // Submit without photo F shows the photo-F toast and stays open.
        fourth.findViewById(R.id.submit).performClick();
        assertEquals("कृपया राशन कार्ड की फोटो लें |", ShadowToast.getTextOfLatestToast());
        assertFalse(fourth.isFinishing());

        // Two plus1 presses give 2 and one min2 press gives -1, which appear as bima11 and bima22
        // in the row. The yes and no presses set the other answer columns, and no4 hides et6.
        fourth.findViewById(R.id.yes1).performClick();
        fourth.findViewById(R.id.no2).performClick();
        fourth.findViewById(R.id.yes3).performClick();
        fourth.findViewById(R.id.plus1).performClick();
        fourth.findViewById(R.id.plus1).performClick();
        fourth.findViewById(R.id.yes4).performClick();
        fourth.findViewById(R.id.min2).performClick();
        fourth.findViewById(R.id.no4).performClick();
        assertEquals(View.INVISIBLE, fourth.findViewById(R.id.et6).getVisibility());
        // without Pictures/GSA the camera gets a file in Pictures, still through the provider
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // With Pictures/GSA renamed away for one capture, the capture intent must still carry a
        // content Uri; the folder is put back straight after.
        assertTrue(new File(pictures, "GSA").renameTo(new File(pictures, "GSA.old")));
        Screens.takePhoto(fourth, R.id.cam1);
        assertTrue(new File(pictures, "GSA.old").renameTo(new File(pictures, "GSA")));
        // A cancelled retake keeps the photo F already saved.
        Screens.useCamera(fourth, R.id.cam1, false, Activity.RESULT_CANCELED);
        assertTrue(saved(fourth.serial + "F").isFile());
        fourth.findViewById(R.id.submit).performClick();

        Screens.started(fourth, MainActivity.class);
        // Exactly one row is saved. District and block are stored by name, phone is empty, both
        // people counts are 0, and the answers and counters are as set above.
        SQLiteDatabase db = fourth.openOrCreateDatabase("gsa", 0, null);
        try (Cursor row = db.rawQuery("SELECT serial, district, block, phone, count_people, count_people1, lpg, light, led, bima1, bima11, bima2, bima22 FROM gsa1", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            String[] expected = {fourth.serial, "Gidam", "Binjam", "", "0", "0", "हाँ", "हाँ", "ना", "हाँ", "2", "ना", "-1"};
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], row.getString(i));
            }
        }
    }
}
