/*
 * Declares an activity with no members beyond those of Activity.
 */
package main;

import android.app.Activity;

public class ActivityEdit extends Activity {

}
