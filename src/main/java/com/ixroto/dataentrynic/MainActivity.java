/*
 * Lets the user pick a district and then one of its blocks from two spinners, and opens the other
 * screens. Choosing a district swaps the block spinner's adapter and stores the district name in
 * default shared preferences under "district"; choosing a block stores its name under "block",
 * where fourth_page reads both. The live positions are kept in districtIndex and blockIndex and
 * written as "district_position" and "block_position" when Next or Update is pressed, so a later
 * launch restores the same choice. On creation it also asks for storage and camera permission and
 * makes the GSA folders on external storage.
 */
package com.ixroto.dataentrynic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * districtPosition and blockPosition hold the positions restored at launch, while
     * districtIndex and blockIndex follow the live spinner selections and are the values the
     * buttons save.
     */
    int serial, districtPosition, blockPosition, districtIndex, blockIndex;
    String[] dantewadaBlocks, kuakondaBlocks, gidamBlocks, katekalyanBlocks;
    boolean doubleBackToExitPressedOnce = false;
    Spinner blocks,district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        blocks= findViewById(R.id.spinner2);
        district= findViewById(R.id.spinner1);
        // The default 0 selects the first district and its first block when nothing has been saved
        // yet, as on a first run.
        districtPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("district_position", 0);
        blockPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt("block_position", 0);

        // Each block array belongs to one district at its index in districts below: Dantewada 0,
        // Gidam 1, Katekalyan 2, Kuakonda 3. Reordering either side pairs a district with the
        // wrong blocks.
        dantewadaBlocks = new String[]{"Badekameli", "Balood", "Balpet", "Bhansi", "Chandenar", "Chitalanka", "Chitaloor", "Dhurli", "Dugeli", "Gadapal", "Gamawada",
                "Ganjenar", "Kawalnar", "Kumharras", "Masenar", "Matenar", "Metapal", "Molasnar", "Pondum", "Teknar", "Toylanka"};
        gidamBlocks = new String[]{"Badepaneda", "Badetumnar", "Bangapal", "Binjam", "Chhindnar", "Chhotetumar", "Faraspal", "Faraspal Alias Bodali", "Ghotpal", "Gumda", "Haram",
                "Haurnar", "Hiranar", "Hitameta", "Jaunga", "Karli", "Kasoli", "Katulnar", "Kaurgaon", "Madase", "Muchnar", "Ronje", "Samlur", "Tumirgunda"};
        katekalyanBlocks = new String[]{"Bade Bedma", "Badegudra", "Badelekhapal", "Bengloor",
                "Bhusaras", "Chikpal", "Gatam", "Gudase", "Katekalyan", "Marjum", "Mokhpal", "Parcheli", "Surnar", "Telam", "Tumakpal"};
        kuakondaBlocks = new String[]{"Burgum", "Fulpad", "Gadhmiri", "Gongpal", "Gumiyapal", "Hitawar", "Jabeli", "Kodenar", "Kuakonda", "Madadi", "Mailawada",
                "Nakulnar", "Palnar", "Potali", "Samalwar", "Sameli", "Tikanpal"};


        ArrayAdapter<String> dantewadaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, dantewadaBlocks);
        ArrayAdapter<String> gidamArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, gidamBlocks);
        ArrayAdapter<String> katekalyanArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, katekalyanBlocks);
        ArrayAdapter<String> kuakondaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, kuakondaBlocks);

        String[] districts={"Dantewada","Gidam","Katekalyan","Kuakonda"};
        ArrayAdapter<String> districtArrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, districts);

        district.setAdapter(districtArrayAdapter);
        // The block spinner's only adapter assignments are in the listener attached next, so its
        // first list comes from that listener firing for this initial selection.
        district.setSelection(districtPosition);

        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // districtIndex mirrors the district spinner so Next and Update can save it; the
                // name, not the index, goes into the "district" preference.
                districtIndex=position;
                serial= position + 1;
                String wantedItem = (String) adapterView.getItemAtPosition(position);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("district", wantedItem).apply();

                // Positions follow the order of districts, so position 2, for example, gives the
                // block spinner katekalyanBlocks.
                if (position == 0) {
                    blocks.setAdapter(dantewadaArrayAdapter);
                }
                else if (position == 1) {
                    blocks.setAdapter(gidamArrayAdapter);
                }
                else if (position == 2) {
                    blocks.setAdapter(katekalyanArrayAdapter);
                }
                else if (position == 3){
                    blocks.setAdapter(kuakondaArrayAdapter);
                }

            }


            @Override


            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The saved block position is applied a second after creation; at this point in onCreate
        // the block spinner has no adapter yet, and the district listener's setAdapter would
        // replace the list, so the delay lets that happen first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blocks.setSelection(blockPosition);
            }
        }, 1000);




        // On each block choice blockIndex is kept for saving and the block's name goes into the
        // "block" preference.
        blocks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                blockIndex=position;

                String wantedItem = (String) adapterView.getItemAtPosition(position);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("block", wantedItem).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These positions are read back in onCreate to restore both spinners on the next
                // launch.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("block_position", blockIndex).apply();
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("district_position", districtIndex).apply();

                Intent i = new Intent(MainActivity.this, second_page.class);
                startActivity(i);
            }
        });


        // The button with id clr opens the upload screen without saving the spinner positions.
        findViewById(R.id.clr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(MainActivity.this, upload.class);
                startActivity(i);
            }
        });

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("block_position", blockIndex).apply();
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("district_position", districtIndex).apply();

                // The password screen sets "pass1" to "done" after a correct entry, so from then
                // on Update goes straight to update_data; the default "nope" sends a first-time
                // user to the password screen.
                String p = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pass1", "nope");
                if (p.equals("done")) {
                    Intent i = new Intent(MainActivity.this, update_data.class);
                    startActivity(i);
                }
                else {
                    Intent i = new Intent(MainActivity.this, password.class);
                    startActivity(i);
                }
            }
        });

        // Permission is requested when either one is missing; the request is asynchronous, so the
        // folder creation below can run before the user answers and show its toast.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // fourth_page writes compressed photos into GSA and points the camera at Pictures/GSA;
        // each folder is made when absent, with a toast if mkdirs fails.
        File myfolder = new File(Environment.getExternalStorageDirectory(), "/GSA");
        if (!myfolder.exists() && !myfolder.mkdirs()) {
            Toast.makeText(MainActivity.this, "cant create folder", Toast.LENGTH_SHORT).show();

        }


        File myfolder2 = new File(Environment.getExternalStorageDirectory(), "/Pictures/GSA");
        if (!myfolder2.exists() && !myfolder2.mkdirs()) {
            Toast.makeText(MainActivity.this, "cant create folder", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Returns false at the first permission not granted, and true when all are granted, when the
     * list is empty, or when context or permissions is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The folders above can only be made once storage permission is granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mkdirs runs whatever the grant results are; for a folder that exists or cannot be made
        // it returns false, which is ignored here.
        new File(Environment.getExternalStorageDirectory(), "/GSA").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "/Pictures/GSA").mkdirs();
    }

    @Override
    public void onBackPressed() {
        // A second Back press within 2000 ms of the first closes the activity; after that the
        // delayed runnable clears the flag, so the next press shows the toast again.
        if (doubleBackToExitPressedOnce) {
            finish();
            moveTaskToBack(true);
        }
        else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

}
