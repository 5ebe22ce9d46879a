/*
 * Third step of the flow. It receives the phone, both counts and the photo serial from
 * second_page, asks a yes/no question and takes up to three more photos named with C, D and E.
 * Choosing no shows a warning and the first camera button; choosing yes hides both. Captures
 * follow the same temp-file, fallback-path and compress-and-save steps as second_page, with
 * request codes 10, 11 and 12 choosing which tick to show. Next forwards everything to fourth_page
 * under keys a to e once the first photo is saved or the answer is yes.
 */
package com.ixroto.dataentrynic;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Only the first photo is tracked by a flag; the second and third only switch their ticks on.
 */
public class third_page extends AppCompatActivity {

    TextView warningLabel, captionLabel;
    ImageView tick1, tick2, tick3;
    EditText answerField;
    ImageButton cam1Button, cam2Button, cam3Button;

    /**
     * Filled from the launching intent's extras in onCreate and forwarded unchanged.
     */
    String phone, peopleCount, peopleCount1,  imgSerial, cardPhotoAnswer;

    Uri file_uri;
    File file;
    Bitmap compressedImageBitmap;
    int lastRequestCode = 0, photo1Taken = 0;

    String mCurrentPhotoPath;
    /**
     * image_name is the shared current name, as in second_page: each camera button sets it before
     * the capture file and the saved JPEG are named.
     */
    String image_name = "N/A", image_name1 = "N/A", image_name2 = "N/A", image_name3 = "N/A";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_page);

        answerField = findViewById(R.id.et2);
        warningLabel = findViewById(R.id.tt3);
        captionLabel = findViewById(R.id.tt4);

        cam1Button = findViewById(R.id.cam1);
        cam2Button = findViewById(R.id.cam2);
        cam3Button = findViewById(R.id.cam3);

        // The warning starts hidden, and only the no button shows it again.
        warningLabel.setVisibility(View.INVISIBLE);

        // These keys match what second_page puts; getString returns null for a key that is absent.
        phone = getIntent().getExtras().getString("phone");
        peopleCount = getIntent().getExtras().getString("people_count");
        peopleCount1 = getIntent().getExtras().getString("people_count1");
        imgSerial = getIntent().getExtras().getString("img_serial");

        // Starts as the bare serial and is replaced by a suffixed name whenever a camera button is
        // tapped.
        image_name=imgSerial;
        // A serial ending in "new" yields names ending in newC, newD and newE, alongside
        // second_page's newA and newB.
        image_name1 = imgSerial+"C";
        image_name2 = imgSerial+"D";
        image_name3 = imgSerial+"E";

        tick1 = findViewById(R.id.tick1);
        tick2 = findViewById(R.id.tick2);
        tick3 = findViewById(R.id.tick3);

        findViewById(R.id.yes2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The answer is kept as text in answerField, and the next button compares against
                // this same string.
                answerField.setText("हाँ");

                warningLabel.setVisibility(View.INVISIBLE);
                // Hiding the first camera for yes matches the next check, which accepts yes
                // without the first photo.
                cam1Button.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.no2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerField.setText("ना");
                warningLabel.setVisibility(View.VISIBLE);
                // A no answer makes the first photo required, so its camera is shown along with
                // the warning.
                cam1Button.setVisibility(View.VISIBLE);
            }
        });


        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // photo1Taken is set only when request 10 succeeds. The first photo is needed
                // unless the answer is yes, which hides its camera. Photos 2 and 3 are optional,
                // and the answer field can be empty when passed on.
                if (photo1Taken == 1 || answerField.getText().toString().equals("हाँ")) {
                    Intent int1 = new Intent(third_page.this, fourth_page.class);
                    // The receiver gets phone, both counts, serial and answer under these short
                    // keys.
                    int1.putExtra("a", phone);
                    int1.putExtra("b", peopleCount);
                    int1.putExtra("c", peopleCount1);
                    int1.putExtra("d", imgSerial);
                    int1.putExtra("e", answerField.getText().toString());
                    startActivity(int1);
                    // finish() takes this screen off the back stack once the data has been handed
                    // on.
                    finish();
                } else {
                    Toast.makeText(third_page.this, "कृपया आधार कार्ड की फोटो ऐड करे |", Toast.LENGTH_SHORT).show();
                }
            }

        });


        findViewById(R.id.cam1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set first because createImageFile, getFileUri and save() all read image_name.
                image_name=image_name1;

                try
                {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoURI = FileProvider.getUriForFile(third_page.this, "com.ixroto.dataentrynic.provider", createImageFile());
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Code 10 is the only request whose save sets photo1Taken.
                    startActivityForResult(intent1, 10);

                }
                catch (Exception e)
                {

                    Intent intent = new
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Fallback path: Pictures/<image_name> with no extension, used when the temp
                    // file or its content URI cannot be made.
                    getFileUri();
                    file = new File(file_uri.getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(third_page.this, "com.ixroto.dataentrynic.provider", file));
                    startActivityForResult(intent, 10);

                }
            }
        });

        findViewById(R.id.cam2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                image_name=image_name2;

                try
                {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoURI = FileProvider.getUriForFile(third_page.this, "com.ixroto.dataentrynic.provider", createImageFile());
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Same flow as the first camera, using name D and code 11, which only shows
                    // tick2.
                    startActivityForResult(intent1, 11);

                }
                catch (Exception e)
                {

                    Intent intent = new
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getFileUri();
                    file = new File(file_uri.getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(third_page.this, "com.ixroto.dataentrynic.provider", file));
                    startActivityForResult(intent, 11);

                }
            }
        });

        findViewById(R.id.cam3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                image_name=image_name3;

                try
                {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoURI = FileProvider.getUriForFile(third_page.this, "com.ixroto.dataentrynic.provider", createImageFile());
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // Same flow using name E and code 12, which only shows tick3.
                    startActivityForResult(intent1, 12);

                }
                catch (Exception e)
                {

                    Intent intent = new
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getFileUri();
                    file = new File(file_uri.getPath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(third_page.this, "com.ixroto.dataentrynic.provider", file));
                    startActivityForResult(intent, 12);

                }
            }
        });

    }

    /**
     * Same fallback as in second_page: Pictures/<image_name> without an extension, kept as both
     * File and file Uri.
     */
    private void getFileUri() {


        file = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES) + File.separator + image_name);


        file_uri = Uri.fromFile(file);

    }


    /**
     * lastRequestCode is stored before the result check, so save() reads the code of this result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves nothing new to save.
        lastRequestCode = requestCode;
        if (resultCode != RESULT_OK) {
            return;
        }
        try
        {
            // A failure here only shows a toast; photo1Taken keeps its earlier value, unlike
            // second_page, which resets its flags.
            save();


        }
        catch (Exception e)
        {
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Same steps as second_page's save(): compress file, write JPEG quality 50 to
     * GSA/<image_name>.jpg at the storage root, then show the tick for the stored request code.
     */
    public void save() {

        try {
            compressedImageBitmap = new Compressor(this)
                    .compressToBitmap(file);
        } catch (IOException e) {
            // Nothing is written: compressedImageBitmap may be null or left over from the
            // previous photo.
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
            // photo1Taken stays as it was, so an earlier successful first photo still counts.
            return;
        }


        String root = Environment.getExternalStorageDirectory() + "/GSA";


        // This local shadows the file field, which still refers to the raw capture.
        File file = new File(root, image_name + ".jpg");
        OutputStream outStream;
        try {
            outStream = new FileOutputStream(file);

            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            outStream.flush();
            outStream.close();
            // Ticks and the flag change only after the stream has closed without error.
            if(lastRequestCode==10)
            {
                tick1.setVisibility(View.VISIBLE);
                photo1Taken = 1;
            }
            if(lastRequestCode==11)
                tick2.setVisibility(View.VISIBLE);
            if(lastRequestCode==12)
                tick3.setVisibility(View.VISIBLE);

        } catch (IOException e) {
            // A write failure resets no flag, so an earlier first photo still satisfies next.
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Same as second_page: creates a uniquely numbered JPEG in Pictures/GSA with image_name as
     * prefix and stores it in file for save().
     */
    private File createImageFile() throws IOException {

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GSA");
        // With image_name ending in newC, the file is named newC, then generated digits, then
        // .jpg, inside Pictures/GSA.
        File image = File.createTempFile(image_name, ".jpg", mediaStorageDir);
        mCurrentPhotoPath = "file:"+image.getAbsolutePath();
        file = image;
        return image;

    }
}
