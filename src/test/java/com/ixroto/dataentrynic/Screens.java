package com.ixroto.dataentrynic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers that drive the screens as the app joins them. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on, until the condition holds; 20 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time bounds the wait while the looper's clock advances 100 ms a turn; the 10 ms
        // sleep lets background threads progress.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Points the JVM's proxy setting at the server stand-in, or at a port nobody listens on. */
    static void proxy(int port) {
        // These properties are JVM-wide and stay set after the test; clients that honour them send
        // every HTTP request to this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static int closedPort() throws IOException {
        // Port 0 picks a free port; once the socket closes, nothing listens there, so connections
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static File gsa() {
        return new File(Environment.getExternalStorageDirectory(), "GSA");
    }

    /** The intent by which {@code from} started {@code screen}, passing over the camera's and others. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        // Started intents are consumed in order; any skipped here are gone for later calls.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getName() + " was not started");
    }

    /** Starts the screen that {@code from} has just started, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // setup() runs the screen through create, start and resume with the intent it was sent.
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** The start screen with a district and a block chosen. */
    static MainActivity start(int district, int block) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A person chooses after the screen's own 1 s restore of the block.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(district);
        // Idle after each pick so the district's block list is in place before the block index is
        // chosen.
        idle();
        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(block);
        idle();
        return main;
    }

    static void takePhoto(Activity screen, int cameraButton) throws IOException {
        useCamera(screen, cameraButton, true, Activity.RESULT_OK);
    }

    /**
     * The camera stand-in: presses the camera button, writes a small JPEG to the file that the
     * capture intent names, or nothing, and hands the result back to the screen. Like Android 7
     * and later, it takes the file only through a content:// Uri.
     */
    static void useCamera(Activity screen, int cameraButton, boolean writes, int resultCode) throws IOException {
        screen.findViewById(cameraButton).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        if (writes) {
            // Writing to the Uri's path relies on that path equalling the file's absolute path.
            writeJpeg(new File(output.getPath()));
        }
        // No data intent comes back, so the screen must find the photo through the Uri it sent.
        shadowOf(screen).receiveResult(capture.intent, resultCode, null);
    }

    static void writeJpeg(File file) throws IOException {
        // A 64×48 fill of rgb(200, 120, 40); UpdateTest finds it by a middle-pixel green near 120.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static upload uploadScreen(MainActivity main) {
        // On the start screen the clr button opens the upload screen.
        main.findViewById(R.id.clr).performClick();
        return next(main, upload.class);
    }

    /** From the start screen's Next to a third_page with photos A and B taken. */
    static third_page toThirdPage(MainActivity main) throws IOException {
        main.findViewById(R.id.next).performClick();
        second_page second = next(main, second_page.class);
        takePhoto(second, R.id.cam1);
        takePhoto(second, R.id.cam2);
        second.findViewById(R.id.next).performClick();
        return next(second, third_page.class);
    }

    /** Two surveys saved, the first in Gidam, Binjam, the second as chosen; returns the second start screen. */
    static MainActivity twoSurveys(int district, int block) throws IOException {
        survey(start(1, 3));
        MainActivity main = start(district, block);
        survey(main);
        return main;
    }

    /** From the start screen through all three pages to Submit; returns the saved serial. */
    static String survey(MainActivity main) throws IOException {
        third_page third = toThirdPage(main);
        takePhoto(third, R.id.cam1);
        third.findViewById(R.id.next).performClick();
        fourth_page fourth = next(third, fourth_page.class);
        takePhoto(fourth, R.id.cam1);
        fourth.findViewById(R.id.submit).performClick();
        // Read after Submit: the serial the row and photos were saved under.
        return fourth.serial;
    }
}
