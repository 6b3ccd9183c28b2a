/*
 * Hosts a PhotoViewFragment in the content view and passes the starting intent's extras to it
 * unchanged as its arguments. The fragment is added only when there is no saved state, because a
 * recreated activity gets the old fragment back, arguments included, from the fragment manager.
 */
package com.belbeno.topia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belbeno.topia.PhotoViewFragment;

/**
 * Hosts the full-screen photo, handing the intent's extras ("source") to the fragment.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PhotoViewFragment fragment = new PhotoViewFragment();
            // Intent.getExtras gives null for an intent without extras, and the fragment then
            // starts with no arguments at all.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
