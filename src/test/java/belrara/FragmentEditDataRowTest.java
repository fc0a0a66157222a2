/*
 * Drives the sermon edit screen through Robolectric on the card built from stubs/sdcard, then
 * checks the database. setUp starts the whole app, picks the current row and opens the editor.
 * makeChanges edits the title, date and preacher through their dialogs, and each test then
 * accepts, declines or cancels and compares sermon.db's rows with those read before. Every click
 * is followed by a run of the main looper so that dialogs and posted work finish before the next
 * step.
 */
package belrara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.WaltersEngineering.sermonorganizer.R;

import host.Host;
import main.ActivityMain;
import main.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentEditDataRowTest {
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
        // The row chosen here is the one the tests expect on the second line in Id order, with Id
        // 2.
        App.filters.setCurrentIndex(1);
        shadowOf(main).clickMenuItem(R.id.itemEdit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Id, date, AM, title and preacher of each row of sermon.db, one string a row. */
    private static String rows() {
        // Ordering by Id keeps each row on the same line, so before and after can be compared line
        // by line.
        return Host.rows(Host.dataService.dataFile, "SELECT Id, Year, Month, Day, AM, Sermon, PreacherFullName, "
                + "PreacherLastName FROM sermontable ORDER BY Id");
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void makeChanges() {
        assertFalse("nothing to accept yet", main.findViewById(R.id.buttonAccept).isEnabled());
        click(R.id.textViewSermon);
        ((EditText) shadowOf(dialog()).getView()).setText("Light of the Nations");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.findViewById(R.id.buttonAccept).isEnabled());

        click(R.id.textViewDate);
        assertTrue("the row is PM", ((RadioButton) dialog().findViewById(R.id.radioPm)).isChecked());
        ((DatePicker) dialog().findViewById(R.id.datePicker1)).updateDate(2009, 4, 2);
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);

        // Update before the list has loaded keeps the preacher
        String preacher = ((TextView) main.findViewById(R.id.textViewPreacher)).getText().toString();
        // Unlike click, no looper run follows here, so OK is pressed before the preacher list has
        // had a chance to load.
        main.findViewById(R.id.textViewPreacher).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(preacher, ((TextView) main.findViewById(R.id.textViewPreacher)).getText().toString());

        click(R.id.textViewPreacher);
        AlertDialog preachers = dialog();
        Spinner list = preachers.findViewById(R.id.preacherListSpinner1);
        // The list loads off the main thread, so the test waits until the spinner is enabled and
        // has an adapter. Item 0 is Adam Brown because preachers sort by last name.
        Host.idleUntil(() -> list.isEnabled() && list.getAdapter() != null);
        assertEquals("Adam Brown", list.getAdapter().getItem(0).toString());
        list.setSelection(2);
        press(preachers, DialogInterface.BUTTON_POSITIVE);
        assertEquals("John Smith", ((TextView) main.findViewById(R.id.textViewPreacher)).getText().toString());
        click(R.id.textViewPreacher);
        // The neutral button opens a text entry for a new name; the expected row shows "Mary Anne
        // Doe" stored with the last name "Doe".
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        ((EditText) shadowOf(dialog()).getView()).setText("Mary Anne Doe");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mary Anne Doe", ((TextView) main.findViewById(R.id.textViewPreacher)).getText().toString());
    }

    @Test
    public void acceptWritesTheChangesToTheRow() {
        String before = rows();
        makeChanges();
        click(R.id.buttonAccept);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        String after = rows();
        assertEquals("2|2009|5|2|0|Light of the Nations|Mary Anne Doe|Doe", after.split("\n")[1]);
        // Putting the edited line in place of the old one must reproduce the whole new table, so
        // no other row changed.
        assertEquals(before.replace(before.split("\n")[1], after.split("\n")[1]), after);

        // The browse pager appearing means the editor has closed, and its current page must then
        // show the new title.
        Host.idleUntil(() -> main.findViewById(R.id.browseViewPager1) != null);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = Host.currentPage(main.findViewById(R.id.browseViewPager1)).findViewById(R.id.textview_sermon);
        assertEquals("Light of the Nations", title.getText().toString());
    }

    @Test
    public void noOrCancelLeaveTheRowAsItWas() {
        String before = rows();
        makeChanges();
        click(R.id.buttonAccept);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, rows());

        Host.idleUntil(() -> main.findViewById(R.id.browseViewPager1) != null);
        // makeChanges first asserts that Accept starts disabled, so the reopened editor carries
        // none of the declined changes.
        shadowOf(main).clickMenuItem(R.id.itemEdit);
        shadowOf(Looper.getMainLooper()).idle();
        makeChanges();
        click(R.id.buttonCancel);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No keeps the editor open", "Mary Anne Doe",
                ((TextView) main.findViewById(R.id.textViewPreacher)).getText().toString());
        click(R.id.buttonCancel);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(before, rows());
    }
}
