/*
 * Data-entry form that completes one record: it takes the values passed in from the earlier
 * screen, asks four yes/no questions with counters for two of them, captures one photo and writes
 * one row to the local SQLite table gsa1. The database is opened in onCreate and closed in
 * onDestroy. The camera button hands the camera app a file, onActivityResult marks the photo as
 * taken, and save() writes a compressed copy to the GSA folder. Submit inserts the row when a
 * photo has been captured and saved, then returns to MainActivity.
 */
package com.ixroto.dataentrynic;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class fourth_page extends AppCompatActivity {

    /**
     * Opened by createDatabase and used by insertIntoDB; onDestroy closes it, so nothing may use
     * it after that.
     */
    private SQLiteDatabase db;

    /**
     * file is the capture target, set by createImageFile or by the fallback in the camera handler,
     * and is the input that save() compresses.
     */
    File file;
    Uri file_uri;
    Bitmap compressedImageBitmap;
    Button plus1,min1,plus2,min2;
    /**
     * pic_check becomes 1 when a capture with request code 10 returns OK and drops back to 0 if
     * its save fails; submit depends on it.
     */
    int lastRequestCode,missing1,missing2, photoSaved;
    int pic_check;
    EditText count4, count3, answer1, answer2, answer3, answer4;
    String image_name = "N/A";
    String image_name1= "N/A";
    String phone, countPeople, countPeople1, district, block, serial, lpg, mCurrentPhotoPath;
    ImageView tick1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fourth_page);
        pic_check=0;
        lastRequestCode=0;
        missing1=0;
        missing2=0;
        photoSaved=0;


        createDatabase();
        // The intent must carry extras "a" to "e"; getExtras() returns null for an intent without
        // extras, and these lines would then throw. The serial from "d" also names the photo.
        phone = getIntent().getExtras().getString("a");
        countPeople = getIntent().getExtras().getString("b");
        countPeople1 = getIntent().getExtras().getString("c");
        serial = getIntent().getExtras().getString("d");
        lpg = getIntent().getExtras().getString("e");
        district = PreferenceManager.getDefaultSharedPreferences(this).getString("district", "empty");
        block = PreferenceManager.getDefaultSharedPreferences(this).getString("block", "empty");

        image_name=serial;
        // The photo name is the serial with F appended; serial "17", for example, gives
        // image_name1 "17F" and a saved file GSA/17F.jpg.
        image_name1= serial+"F";


        tick1= findViewById(R.id.tick1);

        answer1= findViewById(R.id.et1);
        answer2= findViewById(R.id.et2);
        answer3= findViewById(R.id.et3);
        count3= findViewById(R.id.et4);
        answer4= findViewById(R.id.et5);
        count4= findViewById(R.id.et6);
        plus1= findViewById(R.id.plus1);
        plus2= findViewById(R.id.plus2);
        min1= findViewById(R.id.min1);
        min2= findViewById(R.id.min2);

        // The counter controls for questions three and four stay hidden until their yes button is
        // pressed; no hides them again but leaves the count text as it is, and that text is still
        // saved.
        plus1.setVisibility(View.INVISIBLE);
        plus2.setVisibility(View.INVISIBLE);
        min1.setVisibility(View.INVISIBLE);
        min2.setVisibility(View.INVISIBLE);
        count3.setVisibility(View.INVISIBLE);
        count4.setVisibility(View.INVISIBLE);

        // The plus and minus handlers read this text with second_page.countOf, so a field that is
        // not an integer, such as an emptied one, counts from 0. Minus has no lower bound and can
        // go below zero.
        count3.setText("0");
        count4.setText("0");

        findViewById(R.id.yes1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes and no buttons write fixed Hindi words into the answer fields; submit
                // compares answer3 and answer4 with this same yes text, so the strings must stay
                // identical.
                answer1.setText("हाँ");
            }
        });

        findViewById(R.id.no1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer1.setText("ना");
            }
        });

        findViewById(R.id.yes2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer2.setText("हाँ");
            }
        });

        findViewById(R.id.no2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer2.setText("ना");
            }
        });

        findViewById(R.id.yes3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer3.setText("हाँ");
                plus1.setVisibility(View.VISIBLE);
                min1.setVisibility(View.VISIBLE);
                count3.setVisibility(View.VISIBLE);

            }
        });

        findViewById(R.id.no3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer3.setText("ना");
                plus1.setVisibility(View.INVISIBLE);
                min1.setVisibility(View.INVISIBLE);
                count3.setVisibility(View.INVISIBLE);

            }
        });

        findViewById(R.id.yes4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer4.setText("हाँ");
                plus2.setVisibility(View.VISIBLE);
                min2.setVisibility(View.VISIBLE);
                count4.setVisibility(View.VISIBLE);

            }
        });

        findViewById(R.id.no4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer4.setText("ना");
                plus2.setVisibility(View.INVISIBLE);
                min2.setVisibility(View.INVISIBLE);
                count4.setVisibility(View.INVISIBLE);

            }
        });

        findViewById(R.id.plus1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i=second_page.countOf(count3);
                i++;
                count3.setText(""+i);
            }
        });

        findViewById(R.id.min1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i=second_page.countOf(count3);
                i--;
                count3.setText(""+i);
            }
        });

        findViewById(R.id.plus2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i=second_page.countOf(count4);
                i++;
                count4.setText(""+i);
            }
        });

        findViewById(R.id.min2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i=second_page.countOf(count4);
                i--;
                count4.setText(""+i);
            }
        });

        findViewById(R.id.cam1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After this switch the temp file prefix and the saved JPEG both use the F name.
                image_name=image_name1;
                try {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // createTempFile needs Pictures/GSA to exist and a prefix of at least three
                    // characters; serial "5" gives prefix "5F", which throws
                    // IllegalArgumentException and sends control to the catch branch. That
                    // fallback points the camera at a file in Pictures named image_name with no
                    // extension, through the same FileProvider authority.
                    Uri photoURI = FileProvider.getUriForFile(fourth_page.this,
                            "com.ixroto.dataentrynic.provider",
                            createImageFile());
                    i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    startActivityForResult(i, 10);
                }
                catch (Exception e) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    getFileUri();
                    file = new File(file_uri.getPath());
                    i.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(fourth_page.this, "com.ixroto.dataentrynic.provider", file));
                    startActivityForResult(i,10 );
                }
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answer3.getText().toString().equals("हाँ")) {
                    if (count3.getText().toString().equals("0")) {
                        missing1=0;
                    }
                    else {
                        missing1=1;
                    }
                }
                else {
                    missing1=1;
                }
                if (answer4.getText().toString().equals("हाँ")) {
                    if (count4.getText().toString().equals("0")) {
                        missing2=0;
                    }
                    else {
                        missing2=1;
                    }
                }
                else {
                    missing2=1;
                }

                // A photo whose save failed has pic_check 0 again, so submit stays blocked until a
                // new capture saves.
                if (pic_check==1) {
                    insertIntoDB();
                }
                else {
                    Toast.makeText(fourth_page.this, "कृपया राशन कार्ड की फोटो लें |", Toast.LENGTH_SHORT).show();
                }

            }
        });



    }

    protected void createDatabase() {
        // IF NOT EXISTS lets this run on each visit without error once the table exists. Every
        // data column is VARCHAR, so counts are stored as their text.
        db = openOrCreateDatabase("gsa", Context.MODE_PRIVATE, null);
        String query="CREATE TABLE IF NOT EXISTS gsa1(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,serial VARCHAR,district VARCHAR,block VARCHAR, phone VARCHAR, count_people VARCHAR,"+
                " count_people1 VARCHAR, lpg VARCHAR, light VARCHAR, led VARCHAR, bima1 VARCHAR, bima11 VARCHAR, bima2 VARCHAR, bima22 VARCHAR);";
        db.execSQL(query);
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    /**
     * Writes one row from the extras, the chosen district and block names, and the six form
     * fields: light and led take answers one and two, bima1 and bima11 the third answer and its
     * count, bima2 and bima22 the fourth answer and its count. On success it opens MainActivity
     * and finishes; on failure it shows the exception text and the form stays open for another
     * try.
     */
    protected void insertIntoDB() {

        try {
            String query = "INSERT INTO gsa1(serial,district,block,phone,count_people,count_people1,lpg,light,led,bima1,bima11,bima2,bima22) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

            // Values are bound in the order of the query's column list. Adding a column means
            // changing both places in the same order.
            db.execSQL(query, new Object[]{serial, district, block, phone, countPeople,
                    countPeople1, lpg, answer1.getText().toString(), answer2.getText().toString(), answer3.getText().toString(),
                    count3.getText().toString(), answer4.getText().toString(), count4.getText().toString()});
            Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
            Intent i = new Intent();
            i.setClass(fourth_page.this, MainActivity.class);
            startActivity(i);
            finish();
        }
        catch (Exception e){
            Toast.makeText(fourth_page.this, ""+e, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Fallback target for when createImageFile throws: a file named image_name directly in the
     * public Pictures folder, with file_uri as its file: Uri.
     */
    private void getFileUri(){
        file=new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)+File.separator+image_name);
        file_uri=Uri.fromFile(file);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture leaves nothing new to save and keeps an earlier photo. A failure
        // in save() resets pic_check to 0.
        lastRequestCode=requestCode;
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 10 is the one that sets pic_check, but save() runs for any OK result.
        if (requestCode==10){
            pic_check=1;
        }
        // Exceptions that save() does not catch itself, such as runtime ones, land here and clear
        // pic_check.
        try {
            save();

        }
        catch (Exception e) {
            pic_check=0;
            Toast.makeText(this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Compresses the captured file with Compressor, then writes the bitmap as JPEG at quality 50
     * to GSA/<image_name>.jpg on external storage; the camera's own file in Pictures stays in
     * place, and a second capture overwrites the same JPEG.
     */
    public void save(){
        try {
            // On IOException, compressedImageBitmap keeps its earlier value or stays null, so
            // nothing is written.
            compressedImageBitmap = new Compressor(this).compressToBitmap(file);
        } catch (IOException e) {
            Toast.makeText(fourth_page.this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
            pic_check=0;
            return;
        }

        String path = Environment.getExternalStorageDirectory()+"/GSA";
        OutputStream fOut = null;
        // This local file shadows the field, so the field keeps pointing at the camera's file.
        File file = new File(path, image_name + ".jpg");
        try {
            fOut = new FileOutputStream(file);
            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
            // The tick is shown when the last result came from the camera request.
            if (lastRequestCode==10){
                tick1.setVisibility(View.VISIBLE);
                photoSaved=1;
            }

        } catch (IOException e) {
            Toast.makeText(fourth_page.this, "कृपया दुबारा फोटो लें |", Toast.LENGTH_LONG).show();
            pic_check=0;

        }


    }


    /**
     * Creates an empty, uniquely named file in Pictures/GSA, such as "17F" plus generated digits
     * plus ".jpg", and stores it in file for save().
     */
    private File createImageFile() throws IOException {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "GSA");
        File image = File.createTempFile(
                image_name,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        file=image;

        return image;

    }


}
