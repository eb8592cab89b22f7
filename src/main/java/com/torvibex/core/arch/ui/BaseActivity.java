/*
 * Base activity that forces the overflow menu to show even on devices with a hardware menu key,
 * and that makes the home button finish the activity. Each lifecycle override builds a tag from
 * the class name and hash code before it calls the framework method.
 */
package com.torvibex.core.arch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String logTag = getLogTag();
        super.onCreate(savedInstanceState);
        // Make the device report no hardware menu key, so the overflow menu is always shown.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // sHasPermanentMenuKey is a private static field of ViewConfiguration, so it is
            // reached by reflection. If the field is missing or inaccessible, the exception is
            // swallowed and the normal menu behavior stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // For a static field, setBoolean ignores the object argument, so the value changes
                // for the whole process.
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignore) {
            // Ignore
        }
    }


    @Override
    public void onStart() {
        String logTag = getLogTag();
        super.onStart();
    }

    @Override
    public void onStop() {
        String logTag = getLogTag();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        String logTag = getLogTag();
        super.onDestroy();
    }

    private String getLogTag() {
        // The class name plus hash code, for example MainActivity@1234, tells apart instances of
        // the same activity class.
        return getClass().getSimpleName() + "@" + this.hashCode();
    }

    @Override
    protected void onRestart() {
        String logTag = getLogTag();
        super.onRestart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes this activity instead of moving to a parent screen; all other
        // items go to super.
        if (id == android.R.id.home) {
            finish();
            // Returning true tells the framework the item was handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String logTag = getLogTag();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        String logTag = getLogTag();
        super.onPause();
    }

    @Override
    public void onResume() {
        String logTag = getLogTag();
        super.onResume();
    }

    @Override
    public void onResumeFragments() {
        String logTag = getLogTag();
        super.onResumeFragments();
    }
}
