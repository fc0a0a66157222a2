/*
 * Picks one of four help layouts from the "sender" extra, a class name that callers put into the
 * intent. The extra must be present, because equals is called on it directly. A sender that
 * matches none of the four class names leaves the activity with no content view.
 */
package jalvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.WaltersEngineering.sermonorganizer.R;

import main.ActivityMain;
import main.FragmentBrowseDatabase;
import main.FragmentFilters;
import main.FragmentPlayer;

public class ActivityHelp extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String sender = intent.getStringExtra("sender");

        if (sender.equals(FragmentPlayer.class.getName())) {
            setContentView(R.layout.help_layout_player);
        }
        else if (sender.equals(FragmentFilters.class.getName())) {
            setContentView(R.layout.help_layout_filters);
        }
        else if (sender.equals(FragmentBrowseDatabase.class.getName())) {
            setContentView(R.layout.help_layout_browse);
        }
        else if (sender.equals(ActivityMain.class.getName())) {
            setContentView(R.layout.help_layout_main);
        }
    }
}
