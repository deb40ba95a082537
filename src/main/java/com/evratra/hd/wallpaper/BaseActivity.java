package com.evratra.hd.wallpaper;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Common base of the app's activities: ActionBarSherlock's fragment activity.
 */
public class BaseActivity extends SherlockFragmentActivity {
}
