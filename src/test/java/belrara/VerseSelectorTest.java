/*
 * Checks that the verse picker's adapter for John 3 lists verses 1 to 36 in order, with the last
 * one at position 35.
 */
package belrara;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data_classes.Chapter;
import filters.BaseAdapter;
import jaldelia.Books;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VerseSelectorTest {

    @Test
    public void offersEachVerseOfTheChapter() {
        BaseAdapter<Integer> verses = new VerseSelector(RuntimeEnvironment.getApplication(), null)
                .createAdapter(Books.John, new Chapter(3));
        assertEquals(36, verses.getCount());
        assertEquals(Integer.valueOf(36), verses.getItem(35));
    }
}
