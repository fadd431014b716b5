package com.jalroza.dragon104;

import android.app.Activity;

/**
 * Opened from VideoActivity with the ';' key. Nothing tells what it shows yet, so it is a plain
 * screen.
 */
public class RecordingsActivity extends Activity {
}
