/*
 * Shows six photos tied to an identifier the server returns for the district and block saved in
 * default shared preferences, and sends edited form fields back for that identifier. onCreate
 * posts district and block to the report script, and only a well-formed report answer leads to
 * get_pic. get_pic posts the same pair, keeps the whole answer in s_no and loads six images named
 * from it. The update button posts s_no with the form fields, so it relies on get_pic having
 * answered first. A failed report or picture request and a successful update all restart the
 * activity, which re-runs the chain from onCreate; a failed update offers a retry instead.
 */
package com.ixroto.dataentrynic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kosalgeek.genasync12.AsyncResponse;
import com.kosalgeek.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class update_data extends Activity {

    /**
     * Fixed list of four names that onCreate puts into the spinner through a dropdown adapter.
     */
    String[] districts;
    Spinner s1;
    TextView t1,t2,t3,t4;
    EditText name1,num1,bank_ac,ifsc,name2,num2,labour,jaati,jaati_date,rashan,dob1,dob2,ach_name;
    ImageView im1,im2,im3,im4,im5,im6;
    /**
     * district and block are read once in onCreate and posted as "district" and "village" by both
     * the report and the picture request; s_no holds the picture request's answer and goes back
     * with every update.
     */
    String district,block,s_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_data);

        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);

        im1 = findViewById(R.id.im1);
        im2 = findViewById(R.id.im2);
        im3 = findViewById(R.id.im3);
        im4 = findViewById(R.id.im4);
        im5 = findViewById(R.id.im5);
        im6 = findViewById(R.id.im6);

        s1 = findViewById(R.id.spinner);

        name1 = findViewById(R.id.name1);
        num1 = findViewById(R.id.num1);
        bank_ac = findViewById(R.id.ac_no);
        ifsc = findViewById(R.id.ifsc);

        name2 = findViewById(R.id.name2);
        num2 = findViewById(R.id.num2);
        labour = findViewById(R.id.labour);
        jaati = findViewById(R.id.jaati);
        jaati_date = findViewById(R.id.jaati_date);
        rashan = findViewById(R.id.rashan);

        dob1 = findViewById(R.id.dob1);
        dob2 = findViewById(R.id.dob2);

        ach_name = findViewById(R.id.ach_name);


        // Both fall back to the text "empty" when nothing was stored, and that text is then posted
        // and shown in the heading as it is.
        district = PreferenceManager.getDefaultSharedPreferences(this).getString("district", "empty");
        block = PreferenceManager.getDefaultSharedPreferences(this).getString("block", "empty");

        districts = new String[]{"Dantewada", "Gidam", "Katekalyan", "Kuakonda"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, districts);
        s1.setAdapter(adapter);

        t1.setText("Total data found in "+district+" "+block);

        try {

            HashMap postData = new HashMap();
            postData.put("district", district);
            postData.put("village", block);

            // The response body of the request started by execute arrives later in processFinish,
            // on the main thread, so the views can be set there directly.
            PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
                @Override
                public void processFinish(String s) {

                    // The report reads "(total)/updated/"; any other answer, such as an empty one
                    // or an error text, asks to reload.
                    if (s.indexOf(")", s.indexOf("(") + 1) >= 0 && s.indexOf("/") != s.lastIndexOf("/")) {

                        // For an answer "(120)/45/" the first two cuts leave "120" for t2 and the
                        // next two leave "45" for t3; only the first "(" to the next ")" and the
                        // text between the first two slashes are used, so anything after them is
                        // ignored.
                        String x = s;
                        x = x.substring(x.indexOf("(") + 1);
                        x = x.substring(0, x.indexOf(")"));
                        t2.setText(x);
                        x = s;
                        x = x.substring(x.indexOf("/") + 1);
                        x = x.substring(0, x.indexOf("/"));
                        t3.setText(x);

                        // Pictures are asked for only after the report parsed, so a failed report
                        // never reaches get_pic and s_no stays null.
                        get_pic();

                    } else {
                        // The dialog cannot be dismissed, so RELOAD is the only way on: it starts
                        // a fresh copy of this activity and finishes this one, which sends the
                        // report request again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(update_data.this);
                        builder.setMessage("Internet problem please reload")
                                .setCancelable(false)
                                .setPositiveButton("RELOAD", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        Intent i = new Intent();
                                        i.setClass(update_data.this, update_data.class);
                                        startActivity(i);
                                        finish();

                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();

                    }
                }

            });

            // execute only starts the request; the rest of onCreate, including wiring the update
            // button, runs without waiting for the answer.
            taskInsert.execute("http://survey.example/gsa/get_report.php");

        } catch (Exception e) {

        }

        //UPDATE RECORD

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    HashMap postData = new HashMap();

                    // s_no is null until get_pic's response has arrived, and otherwise carries
                    // whatever text that response held.
                    postData.put("s_no", s_no);
                    postData.put("aadhar_name1", name1.getText().toString());
                    postData.put("aadhar_no1", num1.getText().toString());
                    postData.put("bank_ac_no", bank_ac.getText().toString());
                    postData.put("bank_ifsc", ifsc.getText().toString());
                    postData.put("aadhar_name2", name2.getText().toString());
                    postData.put("aadhar_no2", num2.getText().toString());
                    postData.put("labour_card_no", labour.getText().toString());
                    postData.put("jati_no", jaati.getText().toString());
                    postData.put("jati_date", jaati_date.getText().toString());
                    postData.put("dob1", dob1.getText().toString());
                    postData.put("dob2", dob2.getText().toString());
                    postData.put("ach_name", ach_name.getText().toString());

                    // An empty field or exactly one space is sent as "-"; two or more spaces, or
                    // any other text, go unchanged.
                    if (rashan.getText().toString().equals("") || rashan.getText().toString().equals(" "))
                    {
                        postData.put("rashan_card_no","-");
                    }
                    else {
                        postData.put("rashan_card_no", rashan.getText().toString());
                    }

                    PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(update_data.this, postData,new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {

                            // Any answer that contains "success" anywhere counts as done; the
                            // restart clears the form and fetches the report and pictures again.
                            if(s.contains("success")) {
                                Toast.makeText(update_data.this,"Done updating",Toast.LENGTH_SHORT).show();
                                Intent i = new Intent();
                                i.setClass(update_data.this,update_data.class);
                                startActivity(i);

                                finish();
                            }
                            else{
                                // This dialog can be cancelled, so the user may close it, change
                                // fields and press update by hand instead of retrying.
                                AlertDialog.Builder builder = new AlertDialog.Builder(update_data.this);
                                builder.setMessage("Internet problem please retry")
                                        .setCancelable(true)
                                        .setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {

                                                // Clicking the update button again rebuilds postData
                                                // from the fields as they stand at that moment, so
                                                // edits made since the first try are what gets sent.
                                                findViewById(R.id.update).performClick();

                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });

                    // Like the report request, the update runs in the background and the click
                    // handler returns at once.
                    taskInsert.execute("http://survey.example/gsa/update_db.php");

                }
                catch (Exception e)
                {

                }

            }
        });

// BUTTON CLICK END
    }

    /**
     * Posts the same district and village as the report and treats the whole answer as one
     * identifier: s_no is assigned even when the answer is empty, and a non-empty answer names six
     * images.
     */
    public void get_pic()
    {
        try {

            HashMap postData = new HashMap();
            postData.put("district",district);
            postData.put("village",block);

            PostResponseAsyncTask taskInsert = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
                @Override
                public void processFinish(String s2) {

                    s_no = s2;
                    if(!s2.equals("")) {

                        // For an answer "57" the six addresses are images/57A.jpg through
                        // images/57F.jpg, loaded into im1 to im6 in letter order. Both cache
                        // policies are NO_CACHE, so a photo replaced on the server under the same
                        // name is fetched again instead of coming from memory or disk; loading
                        // shows while the download runs, nodata replaces it on failure, and fit
                        // scales to the view's size.
                        String a = "http://survey.example/gsa/images/"+s2+"A.jpg";
                        Picasso.with(update_data.this)
                                .load(a)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.nodata)
                                .fit()
                                .into(im1);

                        // Same load for the B image; the builder calls come in a different order,
                        // which does not change what Picasso does.
                        a = "http://survey.example/gsa/images/"+s2+"B.jpg";
                        Picasso.with(update_data.this)
                                .load(a)
                                .placeholder(R.drawable.loading)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .error(R.drawable.nodata)
                                .fit()
                                .into(im2);

                        a = "http://survey.example/gsa/images/"+s2+"C.jpg";
                        Picasso.with(update_data.this)
                                .load(a)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.nodata)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .fit()
                                .into(im3);

                        a = "http://survey.example/gsa/images/"+s2+"D.jpg";
                        Picasso.with(update_data.this)
                                .load(a)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.nodata)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .fit()
                                .into(im4);

                        a = "http://survey.example/gsa/images/"+s2+"E.jpg";
                        Picasso.with(update_data.this)
                                .load(a)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.nodata)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .fit()
                                .into(im5);

                        a = "http://survey.example/gsa/images/"+s2+"F.jpg";
                        Picasso.with(update_data.this)
                                .load(a)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.nodata)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .fit()
                                .into(im6);

                    }
                    else
                    {
                        // An empty answer gets the same non-cancellable reload dialog as a
                        // malformed report, and s_no has already been set to the empty text.
                        AlertDialog.Builder builder = new AlertDialog.Builder(update_data.this);
                        builder.setMessage("Internet problem please reload")
                                .setCancelable(false)
                                .setPositiveButton("RELOAD", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        Intent i = new Intent();
                                        i.setClass(update_data.this, update_data.class);
                                        startActivity(i);
                                        finish();

                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }

                }
            });

            // The answer to this request is what fills s_no, which the update button depends on.
            taskInsert.execute("http://survey.example/gsa/get_pic_id.php");

        } catch (Exception e) {

        }

    }
}
