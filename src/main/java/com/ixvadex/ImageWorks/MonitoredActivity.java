package com.ixvadex.ImageWorks;

import android.app.Activity;

/**
 * Base Activity of the screens that run background jobs through Util.
 */
public class MonitoredActivity extends Activity {
}
