/*
 * Launcher screen that puts a PhotoListFragment in the content view on a fresh start only; after a
 * recreation the fragment manager restores the existing fragment from the saved state, so a second
 * one is never added.
 */
package com.belbeno.topia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belbeno.topia.PhotoListFragment;

/**
 * The launcher activity: hosts the photo list.
 */
public class PhotoListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PhotoListFragment()).commit();
        }
    }
}
