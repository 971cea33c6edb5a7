// Stand-in for the APICloud engine's launcher activity, which shows the app's widget.
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
