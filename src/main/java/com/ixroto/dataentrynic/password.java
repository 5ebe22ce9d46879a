/*
 * Password screen reached from MainActivity's Update button; a matching entry stores "pass1" as
 * "done", so later Update presses skip this screen, then opens update_data and finishes.
 */
package com.ixroto.dataentrynic;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class password extends AppCompatActivity {

    EditText pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);

        pass= findViewById(R.id.pass);
        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other text, including an empty field, shows a toast and leaves the screen
                // open for another try.
                if (pass.getText().toString().equals("2000")){
                    PreferenceManager.getDefaultSharedPreferences(password.this).edit().putString("pass1","done").apply();
                    Intent i=new Intent(password.this, update_data.class);
                    startActivity(i);
                    finish();
                }
                else {
                    Toast.makeText(password.this, "पासवर्ड गलत है ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
