/*
 * Shows the about screen. onCreate sets the layout, and each onResume fills three text views from
 * string resources. Each string is passed through createBulletedText, so every line is drawn as
 * one bulleted item.
 */
package jalvelix;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.widget.TextView;

import com.WaltersEngineering.sermonorganizer.R;

public class ActivityAbout extends AppCompatActivity {

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
    }

    protected void onResume() {
        super.onResume();

        TextView copyrightTextView1 = (TextView)findViewById(R.id.textViewCopyright1);
        String msg = getString(R.string.copyright_item1);
        copyrightTextView1.setText(createBulletedText(msg));

        TextView copyrightTextView2 = (TextView)findViewById(R.id.textViewCopyright2);
        msg = getString(R.string.copyright_item2);
        copyrightTextView2.setText(createBulletedText(msg));

        TextView copyrightTextView3 = (TextView)findViewById(R.id.textViewCopyright3);
        msg = getString(R.string.copyright_item3);
        copyrightTextView3.setText(createBulletedText(msg));
    }

    /**
     * The span covers the whole string, from 0 to its length, so the single bullet is drawn at the
     * start of its one paragraph. The bullet is black, with a 15 pixel gap before the text. Empty
     * text yields an empty span range.
     */
    protected SpannableString createBulletedText(String msg) {
        SpannableString ss = new SpannableString(msg);
        BulletSpan bs = new BulletSpan(15, Color.BLACK);
        ss.setSpan(bs, 0, msg.length(), 0);
        return ss;
    }
}
