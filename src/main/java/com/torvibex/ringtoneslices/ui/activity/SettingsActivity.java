package com.torvibex.ringtoneslices.ui.activity;

import android.os.Bundle;

import com.torvibex.ringtoneslices.ui.settings.SettingsFragment;

/**
 * Hosts SettingsFragment, which gets the pro flag the editor passes as "proVersion".
 */
public class SettingsActivity extends com.torvibex.core.arch.ui.BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment retains itself, so a recreated activity keeps the one it has.
        if (savedInstanceState == null) {
            boolean isProVersion = getIntent().getBooleanExtra("proVersion", false);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingsFragment.newInstance(isProVersion))
                    .commit();
        }
    }
}
