/*
 * An Activity whose one method, getDatabaseFiles, returns null.
 */
package belrara;

import android.app.Activity;

import java.util.TreeSet;

public class SynchronizeActivity extends Activity {

	TreeSet<String> getDatabaseFiles(){
		return null; 
	}

}
