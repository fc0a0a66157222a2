/*
 * Runs the real start path, the splash and then ActivityMain, on a 360 by 640 dp screen with
 * native graphics, so views lay out and draw as on a device. For each screen it collects the
 * visible texts by a depth-first walk of the views and renders the window into a bitmap.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.WaltersEngineering.sermonorganizer.R;

import custom_views.WorkingBar;
import main.ActivityMain;
import main.ActivitySplash;

/**
 * Starts the app as Android would, from its launcher, on the stub SD card, and prints and saves
 * (under target/) each screen it shows. Run by name: mvn test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    @Test
    public void start() throws IOException {
        Host.resetApp(RuntimeEnvironment.getApplication());
        Host.installCard();
        Host.bindServices(RuntimeEnvironment.getApplication());

        ActivitySplash splash = Host.startSplash();
        System.out.println("Splash: " + texts(splash.getWindow().getDecorView()));
        save(splash, "splash.png");

        ActivityMain main = Host.followToMain(splash);
        ViewGroup pager = main.findViewById(R.id.browseViewPager1);
        // The pager keeps neighbouring pages as children too. The child whose left edge equals the
        // pager's scroll offset is the page on screen, and child 0 is used if none matches.
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                page = pager.getChildAt(i);
        View navigation = main.findViewById(R.id.navigationSeekBar1);
        System.out.println("Main: " + texts(page));
        System.out.println("Position: " + texts(navigation));
        save(main, "main.png");
    }

    /** The visible texts under a view, in layout order. */
    private static String texts(View view) {
        // An invisible or gone view hides its whole subtree, and a WorkingBar is reported as a
        // marker without looking inside it. Only non-empty texts are listed, each followed by " |
        // ".
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof WorkingBar)
            return "[working bar] | ";
        if (view instanceof TextView)
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " | " : "";
        String s = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                s += texts(((ViewGroup) view).getChildAt(i));
        return s;
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out window size, and with native graphics the draw produces
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, as it does in a Maven build, or the stream
        // cannot be opened.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
