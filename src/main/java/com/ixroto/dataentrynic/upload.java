/*
 * Lists survey rows stored in a local SQLite table and sends them, and the photo files kept in a
 * GSA folder on external storage, to the server one at a time. Rows go through uploadRecords and
 * sync calling each other: read the first row, post it, and on a success answer delete that row
 * and read the first row again, until the read fails on an empty table. Images go the same way
 * through upload_img and upload_img1, walking names by imageIndex and deleting each file the
 * server accepted. A run that finishes or gets a failing answer restarts the activity, which
 * reloads the list and both counts.
 */
package com.ixroto.dataentrynic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class upload extends AppCompatActivity {

    /**
     * Opened by openDatabase at startup and again before each row upload; the clear button and
     * sync both use it.
     */
    private SQLiteDatabase db;
    /**
     * Shared by the list walk and uploadRecords; uploadRecords replaces it with its own one-row
     * query and closes it.
     */
    private Cursor cursor;
    private Cursor spareCursor;
    private ListView mListView;
    TextView t_data,t_img;
    int spareCounter;
    String pos = "";
    /**
     * Columns 0 to 13 of the row being sent: recordId picks the row to delete after a success, and
     * field1 to field13 become the posted values b to n.
     */
    String recordId,field1,field2,field3,field4,field5,field6,field7,field8,field9,field10,field11,field12,field13;
    int uploadCount = 0;
    /**
     * Backing list for adapter; showRecords appends one line per row, so its size is the row count
     * shown after 5000 ms.
     */
    ArrayList <String> listItems = new ArrayList<String>();
    ArrayAdapter <String> adapter;
    private ProgressDialog progressDialog;
    /**
     * Counts clicks on the clear button; only the second one deletes, and the restart after it
     * brings the count back to zero.
     */
    int clearClicks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload);

        t_data = findViewById(R.id.t_data);
        t_img = findViewById(R.id.t_img);

        // Fills names here, before the delayed runnable below reads its length.
        FetchImages();

        Handler handler = new Handler();
        // After 5000 ms the number of list lines and the number of files found are written out;
        // the list was filled later in this same onCreate.
        handler.postDelayed(new Runnable() {
            public void run() {
                t_data.setText(""+mListView.getAdapter().getCount());
                t_img.setText(""+names.length);
            }
        }, 5000);

        findViewById(R.id.clr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearClicks++;
                // The first click only warns; a third click would warn again, though a successful
                // delete on the second restarts the activity first.
                if (clearClicks ==2)
                {
                    try {
                        db.execSQL("delete from gsa1");
                    } catch (SQLiteException e) {
                        // gsa1 is made with the first saved survey.
                        Toast.makeText(upload.this,"No record found",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(upload.this,"All data cleared",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(upload.this, upload.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    Toast.makeText(upload.this,"Please click again to clear all the data",Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = new ProgressDialog(upload.this);
                progressDialog.setMessage("Please do not press back");
                progressDialog.setTitle("UPLOADING IMAGES");
                progressDialog.setCancelable(false);
                progressDialog.show();


                Handler handler = new Handler();
                // Image upload begins 5000 ms after the click, with the non-cancellable dialog
                // already showing.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        upload_img();
                    }
                }, 5000);
            }
        });

        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // An exception from opening the database or showing the dialog ends in the "No
                    // record found" toast; uploadRecords catches its own exceptions.
                    openDatabase();

                    progressDialog = new ProgressDialog(upload.this);
                    progressDialog.setMessage("Please do not press back");
                    progressDialog.setTitle("UPLOADING");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    uploadRecords();
                }
                catch (Exception e)
                {
                    Toast.makeText(upload.this,"No record found",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A missing gsa1 table makes the query throw and an empty one makes the first getString
        // throw; either way the catch leaves the list empty.
        try {
            openDatabase();
            if (mListView == null) {
                mListView = findViewById(R.id.l1);
            }
            adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_list_item_1, listItems);
            setListAdapter(adapter);

            cursor = db.rawQuery(SELECT_SQL, null);

            cursor.moveToFirst();
            showRecords();
        }
        catch (Exception e)
        {}

    }

    protected void openDatabase()
    {
        db = openOrCreateDatabase("gsa", MODE_PRIVATE, null);
    }

    /**
     * Adds one line built from columns 0, 2 and 3 of the current row, such as "7." followed by the
     * values of columns 2 and 3 with runs of spaces between them, then hands over to moveNext,
     * which calls back here; the pair walks the whole cursor recursively, one pair of calls per
     * row.
     */
    protected void showRecords() {

        String a = cursor.getString(0);
        String c = cursor.getString(2);
        String d = cursor.getString(3);

        listItems.add(a+".    "+c+"       " +d+" ");
        adapter.notifyDataSetChanged();
        if (!cursor.isLast()) {
            moveNext();
        }
    }

    /**
     * Reads only the first remaining row; since sync deletes each row after the server accepts it,
     * the next call sees the following one. With three rows, three posts and three deletes happen,
     * and the fourth call's getString throws on the empty result, so the catch shows "done
     * uploading", closes the dialog and restarts.
     */
    protected void uploadRecords() {

        try {
            cursor = db.rawQuery(SELECT_SQL1, null);
            cursor.moveToFirst();

            recordId = cursor.getString(0);
            field1 = cursor.getString(1);
            field2 = cursor.getString(2);
            field3 = cursor.getString(3);
            field4 = cursor.getString(4);
            field5 = cursor.getString(5);
            field6 = cursor.getString(6);
            field7 = cursor.getString(7);
            field8 = cursor.getString(8);
            field9 = cursor.getString(9);
            field10 = cursor.getString(10);
            field11 = cursor.getString(11);
            field12 = cursor.getString(12);
            field13 = cursor.getString(13);
            // Closed before sync, so from here on the row lives only in the fields.
            cursor.close();

            sync();

            // Counts rows handed to sync; sync returns as soon as the request starts, so this does
            // not wait for the server's answer.
            uploadCount++;
        }
        catch (Exception e)
        {
            Toast.makeText(upload.this,"done uploading",Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

            Intent intent = new Intent(upload.this, upload.class);
            startActivity(intent);
            finish();

        }

    }

    /**
     * Called from showRecords only while the cursor is not on its last row, so it always steps one
     * row forward before the next line is added.
     */
    protected void moveNext() {
        if (!cursor.isLast()) {
            cursor.moveToNext();
        }
        showRecords();
    }

    /**
     * Steps back unless already on the first row, then adds that row's line through showRecords,
     * which carries on forward to the last row again.
     */
    protected void movePrev() {
        if (!cursor.isFirst()) {
            cursor.moveToPrevious();
        }
        showRecords();
    }

    /**
     * Looks up the list view on first use and keeps it, so onCreate and setListAdapter share one
     * instance.
     */
    protected ListView getListView()
    {
        if (mListView == null) {
            mListView = findViewById(R.id.l1);
        }
        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter)
    {
        getListView().setAdapter(adapter);
    }

    private static final String SELECT_SQL = "SELECT * FROM gsa1";
    private static final String SELECT_SQL1 = "SELECT * FROM gsa1 limit 1";

    /**
     * Posts field1 to field13 under the keys b to n; recordId is not sent.
     */
    public void sync()
    {
        try {

            HashMap postData = new HashMap();

            postData.put("b", field1);
            postData.put("c", field2);
            postData.put("d", field3);
            postData.put("e", field4);
            postData.put("f", field5);
            postData.put("g", field6);
            postData.put("h", field7);
            postData.put("i", field8);
            postData.put("j", field9);
            postData.put("k", field10);
            postData.put("l", field11);
            postData.put("m", field12);
            postData.put("n", field13);

            PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
                @Override
                public void processFinish(String s) {

                    // Any answer containing "success" counts; after 100 ms the row whose id column
                    // equals recordId is deleted and the next row is read. Another answer keeps
                    // every remaining row, so a later upload starts again with this same row.
                    if(s.contains("success")) {

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                db.execSQL("delete from gsa1 WHERE id = ?", new Object[]{recordId});
                                uploadRecords();
                            }
                        }, 100);
                    }
                    else
                    {
                        Toast.makeText(upload.this,"Server busy please try again after 2 mins",Toast.LENGTH_LONG).show();

                        progressDialog.dismiss();

                        Intent intent = new Intent(upload.this, upload.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            taskInsert.execute("http://survey.example/gsa/sync.php");

        } catch (Exception e) {
        }
    }

    ArrayList<String> filenames;
    String[] names;

    /**
     * Collects the plain name of every entry in the GSA folder into filenames and copies them into
     * names; the list returned is the same object as the field.
     */
    private ArrayList<String> FetchImages() {

        filenames = new ArrayList<>();

        String path = Environment.getExternalStorageDirectory() + File.separator + "GSA";
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles() returns null when the folder does not exist yet
        if (files != null) {
            for (int i = 0; i < files.length; i++)
            {
                String file_name = files[i].getName();
                filenames.add(file_name);

            }
        }

        // toArray fills the presized array; with no files names is empty, so upload_img goes
        // straight to its finishing branch.
        names = new String[filenames.size()];
        names = filenames.toArray(names);

        return filenames;
    }


    //UPLOAD IMAGE START

    int imageIndex = 0;
    /**
     * Shared between upload_img and upload_img1: the folder path and the Base64 text of the image
     * at imageIndex.
     */
    String path1,encodedImage;

    /**
     * Handles names[imageIndex]: decode it, recompress as JPEG at quality 50, Base64-encode with
     * default flags (line breaks every 76 characters) and pass it to upload_img1. Past the last
     * name it sets the index back to zero, closes the dialog and restarts.
     */
    public void upload_img()
    {
        if (imageIndex<names.length) {

            path1 = Environment.getExternalStorageDirectory() + File.separator + "GSA";

            // The whole file is decoded at full size into memory before it is recompressed.
            Bitmap bitmap = BitmapFactory.decodeFile(path1 + "/" + names[imageIndex]);
            if (bitmap == null) {
                // Not an image, such as an empty file from a failed save: it stays, and the
                // next file goes.
                imageIndex++;
                upload_img();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

            upload_img1();
        }
        else
        {
            imageIndex=0;
            progressDialog.dismiss();
            Toast.makeText(upload.this,"All images uploaded",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(upload.this, upload.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends encodedImage with names[imageIndex] as img_name, so the server gets the file's own
     * name while the bytes are the recompressed JPEG.
     */
    public void upload_img1()
    {
        try {
            HashMap postData1 = new HashMap();
            postData1.put("image", encodedImage);

            postData1.put("img_name", names[imageIndex]);

            PostResponseAsyncTask taskUpload = new PostResponseAsyncTask(this, postData1, new AsyncResponse() {
                @Override
                public void processFinish(String s) {

                    if (s.contains("success")) {

                        // The chain goes on only when the sent file existed and was deleted: only
                        // then is imageIndex advanced and upload_img called again after 2000 ms.
                        File fdelete = new File(path1 + "/" + names[imageIndex]);
                        if (fdelete.exists()) {
                            if (fdelete.delete()) {
                                imageIndex = imageIndex + 1;

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        upload_img();
                                    }
                                }, 2000);
                            }
                        }

                    }
                    else
                    {
                        // Puts the index past the end, so a later call to upload_img would take
                        // its finishing branch; the restart starts over at zero, and files the
                        // server took earlier are already gone from the folder.
                        imageIndex=names.length+1;
                        Toast.makeText(upload.this,"Server busy please try again after 2 mins",Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(upload.this, upload.class);
                        finish();
                        startActivity(intent);
                        progressDialog.dismiss();
                    }
                }
            });

            taskUpload.execute("http://survey.example/gsa/upload_img.php");
        } catch (Exception e) {
        }
    }

    //UPLOAD IMG END
}
