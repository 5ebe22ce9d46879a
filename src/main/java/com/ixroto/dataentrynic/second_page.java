/*
 * Second step of a data-entry flow. The screen keeps two editable counters and needs two camera
 * photos before it moves on. onCreate builds a serial from the current time and a random number.
 * Each photo button derives its own file name from that serial, sets image_name and starts the
 * camera with request code 10 or 11. onActivityResult passes a successful capture to save(), which
 * compresses it into GSA on external storage and sets the matching flag and tick. The next button
 * forwards the phone, both counts and the serial to third_page only when both flags are 1.
 */
package com.ixroto.dataentrynic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * image_name is shared state. Each camera button overwrites it before createImageFile, getFileUri
 * and save() read it, so the saved name is that of the button pressed last.
 */
public class second_page extends AppCompatActivity{
    EditText counter1, counter2, phoneField;
    String encoded_string = "N/A",  serial, image_name = "N/A", image_name1 ="N/A", image_name2 = "N/A";
    Uri file_uri;
    /**
     * Path the camera writes to, set by createImageFile or getFileUri; save() compresses whatever
     * this points at.
     */
    File file;
    Bitmap bitmap, compressedImageBitmap;
    /**
     * The two photo flags hold 0 or 1; lastRequestCode records which capture the next save()
     * belongs to.
     */
    int lastRequestCode = 0, photo1Taken = 0, photo2Taken = 0;
    ImageView tick1, tick2;
    String mCurrentPhotoPath;
    private static final float maxHeight = 1280.0f;
    private static final float maxWidth = 1280.0f;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_page);


        counter1 = findViewById(R.id.et1);
        counter2 = findViewById(R.id.et2);
        phoneField = findViewById(R.id.et4);
        tick1 = findViewById(R.id.tick1);
        tick2 = findViewById(R.id.tick2);

        // Counters start at 0, and the plus and minus buttons parse them back through countOf.
        counter1.setText("0");
        counter2.setText("0");


        // A 12-digit timestamp down to the second, in day, month, year, hour, minute, second
        // order, using the default time zone.
        DateFormat df = new SimpleDateFormat("ddMMyyHHmmss");
        String date = df.format(Calendar.getInstance().getTime());

        Random rndm = new Random();
        // nextInt(98999) yields 0 to 98998, so the number runs from 1000 to 99998 and has four or
        // five digits.
        int randomNumber = rndm.nextInt(98999) + 1000;
        // Serial = prefix + timestamp + "_" + random number + "new"; photos here append A and B,
        // and third_page appends C, D and E to the same serial it receives.
        serial = "gsa" + date + "_" + randomNumber + "new";
        // Only a default: both camera buttons replace image_name before anything reads it.
        image_name = "gsa" + date + "_" + randomNumber;
        image_name1 = serial+"A";
        image_name2 = serial+"B";



        findViewById(R.id.plus1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going through countOf means a blank or non-numeric field restarts from 0, so "x"
                // becomes 1 after one tap.
                int count = countOf(counter1);
                count = count + 1;
                counter1.setText("" + count);
            }
        });

        findViewById(R.id.min1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int count = countOf(counter1);
                // Each tap subtracts one from the parsed value, so 0 becomes -1, and the next read
                // parses it back as -1.
                count = count - 1;
                counter1.setText("" + count);

            }
        });

        findViewById(R.id.plus2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int count = countOf(counter2);
                count = count + 1;
                counter2.setText("" + count);
            }
        });

        findViewById(R.id.min2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int count = countOf(counter2);
                count = count - 1;
                counter2.setText("" + count);

            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set only by a successful save() for codes 10 and 11, and a
                // failure in onActivityResult or save() resets both.
                if(photo1Taken == 1 &&  photo2Taken ==1 ) {


                    Intent int1 = new Intent(second_page.this, third_page.class);
                    // Counter texts go out as strings without parsing; third_page reads them by
                    // these same keys.
                    int1.putExtra("phone", phoneField.getText().toString());
                    int1.putExtra("people_count", counter1.getText().toString());
                    int1.putExtra("people_count1", counter2.getText().toString());
                    int1.putExtra("img_serial", serial);

                    startActivity(int1);
                    // finish() takes this screen off the back stack, so leaving third_page does
                    // not return here.
                    finish();
                }


                else
                {
                    Toast.makeText(second_page.this, "कृपया दोनों फोटो ऐड करे |", Toast.LENGTH_SHORT).show();
                }

            }
        });


        findViewById(R.id.cam1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set first because createImageFile uses image_name as the temp-file prefix and
                // save() names the output JPEG with it.
                image_name=image_name1;

                // createImageFile makes a uniquely numbered file in Pictures/GSA and stores it in
                // file; if that or building its content URI throws, the catch falls back to a
                // fixed path.
                try
                {

                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoURI = FileProvider.getUriForFile(second_page.this, "com.ixroto.dataentrynic.provider", createImageFile());
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Request code 10 tells save() that this capture is the first photo.
                    startActivityForResult(intent1, 10);
                }
                catch (Exception e)
                {


                    Intent intent = new
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // getFileUri sets file to Pictures/<image_name> with no extension; file is
                    // then rebuilt from that URI's path, which gives the same location.
                    getFileUri();

                    file = new File(file_uri.getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(second_page.this, "com.ixroto.dataentrynic.provider", file));
                    startActivityForResult(intent, 10);

                }
            }
        });



        findViewById(R.id.cam2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the first camera button, using the B name and request code 11.
                image_name=image_name2;

                try
                {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoURI = FileProvider.getUriForFile(second_page.this, "com.ixroto.dataentrynic.provider", createImageFile());
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent1, 11);
                }
                catch (Exception e)
                {


                    Intent intent = new
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getFileUri();
                    file = new File(file_uri.getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(second_page.this, "com.ixroto.dataentrynic.provider", file));
                    startActivityForResult(intent, 11);

                }

            }
        });

    }

    /**
     * The value of a counter field. A field that is not a whole number, for example when it is
     * empty or has been edited by hand, counts from 0.
     */
    static int countOf(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Builds the fallback capture path directly under public Pictures rather than its GSA
     * subfolder, and keeps both the File and its file Uri in fields.
     */
    private void getFileUri() {


        file = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES) + File.separator + image_name);


        file_uri = Uri.fromFile(file);

    }


    /**
     * The image is already at file's location because EXTRA_OUTPUT was set, so data is not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // This is stored before save(), which reads it to decide which flag and tick to update.
        // A cancelled capture leaves nothing new to save.
        lastRequestCode = requestCode;
        if (resultCode != RESULT_OK) {
            return;
        }

        try
        {
            // save() handles its own IOExceptions; this catch covers anything else it throws and
            // clears both flags, so both photos must be saved again before next proceeds.
            save();

        }
        catch (Exception e)
        {
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
            photo1Taken = 0;
            photo2Taken = 0;
        }

    }


    /**
     * Compresses the raw capture, writes it as JPEG quality 50 to GSA/<image_name>.jpg at the
     * external storage root, then marks the photo that lastRequestCode names.
     */
    public void save() {

        try {
            compressedImageBitmap = new Compressor(this)
                    .compressToBitmap(file);
        } catch (IOException e) {
            // Nothing is written: compressedImageBitmap may be null or left over from the
            // previous photo.
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
            photo1Taken = 0;
            photo2Taken = 0;
            return;
        }


        // Output goes to a different folder from capture: raw shots land in Pictures/GSA or
        // Pictures, results in GSA at the storage root.
        String root = Environment.getExternalStorageDirectory() + "/GSA";

        // This local shadows the file field, which still points at the raw capture.
        File file = new File(root, image_name + ".jpg");
        OutputStream outStream;
        try {
            outStream = new FileOutputStream(file);

            // Flush and close must finish before the flag and tick below change, so a failed write
            // leaves them as they were before the reset in the catch.
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            outStream.flush();
            outStream.close();
            // A request code other than 10 or 11 writes the file but changes no flag or tick.
            if(lastRequestCode == 10)
            {
                photo1Taken = 1;
                tick1.setVisibility(View.VISIBLE);
            }

            if(lastRequestCode == 11)
            {
                photo2Taken = 1;
                tick2.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_SHORT).show();
            photo1Taken = 0;
            photo2Taken = 0;
        }


    }




    /**
     * createTempFile inserts a generated number between the prefix and .jpg, so repeated captures
     * under one name get distinct files; it throws IOException when the file cannot be created in
     * Pictures/GSA, which sends the caller to its fallback.
     */
    private File createImageFile() throws IOException {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GSA");
        File image = File.createTempFile(image_name, ".jpg", mediaStorageDir);
        mCurrentPhotoPath = "file:"+image.getAbsolutePath();
        // Stored so that save() compresses the exact file the camera writes into.
        file = image;
        return image;

    }


}
