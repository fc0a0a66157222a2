/*
 * Drives the Help and About menu items of the main screen and checks the activities they start.
 * choose clicks an item, idles the main looper so the click's work runs, and reads the intent that
 * was started. It then builds that activity from the same intent so that its extras arrive. help
 * builds on choose and also checks the "sender" extra, which names the class whose help is shown:
 * the fragment in front in portrait, and ActivityMain itself in landscape.
 */
package jalvelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.WaltersEngineering.sermonorganizer.R;

import host.Host;
import main.ActivityMain;
import main.FragmentBrowseDatabase;
import main.FragmentFilters;
import main.FragmentPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    /** Chooses a menu item and starts the activity that it asks for. */
    private static Activity choose(ActivityMain main, int item, Class<? extends Activity> expected) {
        shadowOf(main).clickMenuItem(item);
        // Work posted by the click runs here, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so extras such as "sender" are exactly
        // what ActivityMain put there.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens help and returns its text, checking that it is the help of the sender. */
    private static String help(ActivityMain main, Class<?> sender) {
        Activity help = choose(main, R.id.menuItemHelp, ActivityHelp.class);
        assertEquals(sender.getName(), help.getIntent().getStringExtra("sender"));
        // The help text is read from the first child of the content frame, which must be a
        // TextView or the cast fails.
        View content = ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) content).getText().toString();
        // Only non-empty text is required here; the screens are told apart by comparing their
        // texts in the test below.
        assertTrue(text.length() > 0);
        return text;
    }

    @Test
    public void helpShowsTheHelpOfTheScreenInFront() throws Exception {
        ActivityMain main = Host.startApp();
        String browse = help(main, FragmentBrowseDatabase.class);
        // Each step changes the screen in front before help is asked for again. The steps are the
        // filters button, Back to browsing, and then a double tap that opens the player, whose
        // seek bar appears later and so is waited for.
        main.findViewById(R.id.buttonSetFilters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String filters = help(main, FragmentFilters.class);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Host.doubleTap(main, main.findViewById(R.id.browseViewPager1));
        Host.idleUntil(() -> main.findViewById(R.id.playerSeekBar1) != null);
        String player = help(main, FragmentPlayer.class);
        // The three texts must differ pairwise, which shows that help is chosen per sender.
        assertTrue(!browse.equals(filters) && !filters.equals(player) && !player.equals(browse));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHelpIsTheMainHelp() throws Exception {
        help(Host.startApp(), ActivityMain.class);
    }

    @Test
    public void aboutShowsThreeBulletedItems() throws Exception {
        Activity about = choose(Host.startApp(), R.id.menuItemAbout, ActivityAbout.class);
        int[] ids = {R.id.textViewCopyright1, R.id.textViewCopyright2, R.id.textViewCopyright3};
        String[] texts = {about.getString(R.string.copyright_item1), about.getString(R.string.copyright_item2),
                about.getString(R.string.copyright_item3)};
        for (int i = 0; i < ids.length; i++) {
            CharSequence text = ((TextView) about.findViewById(ids[i])).getText();
            assertEquals(texts[i], text.toString());
            assertEquals(1, ((Spanned) text).getSpans(0, text.length(), BulletSpan.class).length);
        }
    }
}
