package com.zl.commom.activity;

import android.app.Activity;

/**
 * The app's own transparent page; tracking leaves it out of foreground counting.
 */
public class OtherActivity extends Activity {
}
