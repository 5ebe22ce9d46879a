/*
 * Robolectric tests of the start screen. They cover its district and block spinners, the GSA
 * folders it makes, and the two permissions it asks for. They also check how a chosen district and
 * block are saved in default SharedPreferences and restored on a fresh start, and the two-press
 * Back exit. Each test builds MainActivity with Robolectric.setupActivity and drives it through
 * its views and the shadowed main looper.
 */
package com.ixroto.dataentrynic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDistrictsAndDantewadaBlocks() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner district = activity.findViewById(R.id.spinner1);
        Spinner blocks = activity.findViewById(R.id.spinner2);
        // Index 3 is the last of four districts, so the list holds exactly four names.
        assertEquals(4, district.getAdapter().getCount());
        assertEquals("Kuakonda", district.getAdapter().getItem(3));
        // With no saved choice the block spinner holds the default district's 21 blocks,
        // Badekameli first.
        assertEquals(21, blocks.getAdapter().getCount());
        assertEquals("Badekameli", blocks.getAdapter().getItem(0));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GSA").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/GSA").isDirectory());
        // The last request asks for exactly two permissions; they are reused below as the ones to
        // grant.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        // without storage permission yet, the device makes neither folder; once granted, both
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GSA").delete());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/GSA").delete());
        // The shadow grant makes the permission checks pass, then the result callback is called
        // directly with two GRANTED results, one per asked permission, as the system would deliver
        // them.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Both folders exist again, so the grant alone is enough for the activity to recreate
        // them.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GSA").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/GSA").isDirectory());
    }

    @Test
    public void districtSwapsBlocksAndNextKeepsBothPositions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner district = activity.findViewById(R.id.spinner1);
        Spinner blocks = activity.findViewById(R.id.spinner2);
        // Choosing district 1 swaps in its 24 blocks and stores Badepaneda under "block" once the
        // looper has run the selection callbacks.
        district.setSelection(1);
        // Spinner selections reach their listeners through the main looper, so without idle()
        // neither the adapter nor the preferences would show the change yet.
        Screens.idle();
        assertEquals(24, blocks.getAdapter().getCount());
        assertEquals("Badepaneda", PreferenceManager.getDefaultSharedPreferences(activity).getString("block", null));
        blocks.setSelection(2);
        Screens.idle();
        // Preferences hold names, not positions: district 1 is Gidam and block 2 of its list is
        // Bangapal.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Gidam", preferences.getString("district", null));
        assertEquals("Bangapal", preferences.getString("block", null));

        activity.findViewById(R.id.next).performClick();
        // started() skips any other intents, so this only proves second_page was among them.
        Screens.started(activity, second_page.class);

        // A fresh activity sets the saved district position at once.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        Spinner restoredBlocks = again.findViewById(R.id.spinner2);
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
        // The block is restored only after the looper clock has moved 1 s, so it is checked after
        // idleFor.
        shadowOf(again.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Bangapal", restoredBlocks.getSelectedItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first press only shows the toast and leaves the activity open.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2.1 s the earlier press no longer counts, so the next press is treated as a first
        // press again.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes within two seconds of the one before, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
