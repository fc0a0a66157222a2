/*
 * Holds the sermon list's filter and sort settings, persists them to a private app file, and turns
 * them into an SQLite query. The constructor loads the file through readSettings, and any read
 * error restores the defaults and writes them back. Each change-aware setter stores the new value,
 * writes the whole file and then notifies registered listeners with the kind of filter that
 * changed, while index changes notify listeners without writing. buildSQL reads the settings
 * through the shared App.filters instance rather than this object and assembles WHERE conditions
 * and an ORDER BY clause from them.
 */
package filters;

import android.content.Context;
import android.os.Binder;

import jaldelia.Books;

import data_classes.Chapter;
import data_classes.Confessions;
import data_classes.Preacher;
import data_classes.SortColumn;
import data_classes.SortOrder;
import data_classes.Year;

import database_classes.ColumnNames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import main.App;

public class Filters {
    /**
     * File in the app's private storage; readSettings and saveFilters must use the same field
     * order and types, because Data streams carry no field markers.
     */
    final String FILE_NAME = "FilterSettings.so";

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * OnFilterChanged receives which setting changed (FilterTypes.all after a reset);
     * OnIndexChanged receives the new position from setCurrentIndex, which does not write the
     * file.
     */
    public interface OnFilterChangedListener {
        void OnFilterChanged(FilterTypes filterType);
        void OnIndexChanged(int index);
    }

    /**
     * Hands out this Filters through a weak reference, so the binder alone does not keep the
     * object alive; getService returns null once it has been collected.
     */
    public class FilterBinder extends Binder {
        WeakReference<Filters> ref;
        FilterBinder(Filters service){
            ref = new WeakReference<Filters>(service);
        }

        public Filters getService(){
            return ref.get();
        }
    }
    /**
     * Kept in registration order; duplicates stay and are notified once per entry. Callbacks must
     * not add or remove listeners while being notified, because the for-each loops would then
     * throw ConcurrentModificationException.
     */
    ArrayList<OnFilterChangedListener> listeners = new ArrayList<>();

    /**
     * Takes Object so callers can pass any component; anything that does not implement
     * OnFilterChangedListener, null included, is silently ignored.
     */
    public void addOnFilterChangedListener(Object listener){
        if(listener instanceof OnFilterChangedListener)
            listeners.add(((OnFilterChangedListener)listener));
    }

    /**
     * Removes only the first matching entry; an object that was never registered leaves the list
     * unchanged.
     */
    public void removeOnFilterChangedListener(Object listener){
        listeners.remove(listener);
    }

    /**
     * Stored first in the file, but only saved when some later filter change or reset writes the
     * file.
     */
    private int currentPosition = 0;
    private boolean fromDatabase = true;
    private boolean fromSdCard = false;
    private Books bookFilter = Books.ALL;
    private Chapter chapterFilter = new Chapter();
    private Preacher preacherFilter = new Preacher();
    private Year yearFilter = new Year();
    private SortColumn sortColumnFilter = SortColumn.Date;
    private SortOrder sortOrderFilter = SortOrder.Ascending;
    private Confessions sortConfessions = Confessions.All;
    /**
     * resetFilters leaves this untouched, so media selections survive a reset; only its
     * selectedTypes short is persisted.
     */
    MediaFilter mediaFilter = new MediaFilter();

    Context context = null;
    /**
     * Field initializers run before this body, so if readSettings falls back to resetFilters the
     * listener list is still empty and nobody is notified.
     */
    public Filters(Context context){
        this.context = context;
        readSettings();
    }

    private void readSettings(){
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            fileInputStream = context.openFileInput(FILE_NAME);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            dataInputStream = new DataInputStream(bufferedInputStream);

            // Reads int, two booleans, two ints, two UTF strings, two ints, a boolean, an int and
            // a short, exactly mirroring saveFilters; a file shorter than that throws EOFException
            // part-way.
            currentPosition = dataInputStream.readInt();
            fromDatabase = dataInputStream.readBoolean();
            fromSdCard = dataInputStream.readBoolean();
            // Enums are stored as ordinals, so reordering constants in Books, SortColumn or
            // Confessions changes what existing files decode to.
            bookFilter = Books.getFromValue(dataInputStream.readInt());
            chapterFilter = new Chapter(dataInputStream.readInt());
            preacherFilter = new Preacher(dataInputStream.readUTF(), dataInputStream.readUTF());
            yearFilter = new Year(dataInputStream.readInt());
            sortColumnFilter = SortColumn.getFromValue(dataInputStream.readInt());
            sortOrderFilter =  SortOrder.getFromValue(dataInputStream.readBoolean());
            sortConfessions = Confessions.getFromValue(dataInputStream.readInt());
            mediaFilter.selectedTypes = dataInputStream.readShort();
        } catch (IOException ex) {
            resetFilters();
        }finally {
            // Closing the outermost stream also closes the streams it wraps; the null checks cover
            // construction that stopped part-way, and close errors are ignored.
            try {
                if(dataInputStream != null)
                    dataInputStream.close();
                if(bufferedInputStream != null)
                    bufferedInputStream.close();
                if(fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Restores every setting except currentPosition and mediaFilter, writes the file and notifies
     * listeners with FilterTypes.all, whose raise writes it again.
     */
    public void resetFilters() {
        fromDatabase = true;
        fromSdCard = false;
        bookFilter = Books.ALL;
        chapterFilter = new Chapter();
        preacherFilter = new Preacher();
        yearFilter = new Year();
        sortColumnFilter = SortColumn.Date;
        sortOrderFilter = SortOrder.Ascending;
        sortConfessions = Confessions.All;
        saveFilters();
        raiseFilterChangedEvent(FilterTypes.all);
    }

    private void saveFilters(){
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            // MODE_PRIVATE truncates an existing file, so a write that fails part-way leaves a
            // short file that the next readSettings rejects and replaces with defaults. IO errors
            // are swallowed, so callers get no signal.
            fileOutputStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            dataOutputStream = new DataOutputStream(bufferedOutputStream);


            dataOutputStream.writeInt(currentPosition);
            dataOutputStream.writeBoolean(fromDatabase);
            dataOutputStream.writeBoolean(fromSdCard);
            dataOutputStream.writeInt(bookFilter.ordinal());
            dataOutputStream.writeInt(chapterFilter.chapter);
            // writeUTF throws NullPointerException, not IOException, for a null string, so both
            // Preacher names must be non-null or the exception escapes this method.
            dataOutputStream.writeUTF(preacherFilter.fullName);
            dataOutputStream.writeUTF(preacherFilter.lastName);
            dataOutputStream.writeInt(yearFilter.year);
            dataOutputStream.writeInt(sortColumnFilter.ordinal());
            dataOutputStream.writeBoolean(sortOrderFilter.value);
            dataOutputStream.writeInt(sortConfessions.ordinal());
            dataOutputStream.writeShort(mediaFilter.selectedTypes);
        } catch (IOException ex) {
        }finally {
            try {
                // Closing the DataOutputStream flushes the BufferedOutputStream; until then the
                // bytes may sit only in the buffer.
                if(dataOutputStream != null)
                    dataOutputStream.close();
                if(bufferedOutputStream != null)
                    bufferedOutputStream.close();
                if(fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException ex) {
            }
        }


    }

    /**
     * The file is written before any listener runs, so a listener that rebuilds the query or
     * reloads settings sees the new state; listeners run synchronously on the caller's thread.
     */
    private void raiseFilterChangedEvent(FilterTypes filterType){
        saveFilters();
        for(OnFilterChangedListener listen: listeners)
            listen.OnFilterChanged(filterType);
    }

    public boolean isFromDatabase() {
        return fromDatabase;
    }

    /**
     * Neither this nor setFromSdCard saves or notifies; the value reaches the file only with the
     * next write.
     */
    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean isFromSdCard() {
        return fromSdCard;
    }

    public void setFromSdCard(boolean fromSdCard) {
        this.fromSdCard = fromSdCard;
    }

    public Books getBookFilter() {
        return bookFilter;
    }

    public Chapter getChapterFilter() {
        return chapterFilter;
    }

    public Preacher getPreacherFilter() {
        return preacherFilter;
    }

    public Year getYearFilter() {
        return yearFilter;
    }

    public SortColumn getSortColumnFilter() {
        return sortColumnFilter;
    }

    public SortOrder getSortOrderFilter() {
        return sortOrderFilter;
    }

    /**
     * Returns the persisted short itself, not the MediaFilter object.
     */
    public short getMediaFilter() {
        return mediaFilter.selectedTypes;
    }

    // setters only act when the value actually changes

    public void setCurrentIndex(int currentIndex){
         // Only OnIndexChanged is raised; the new position is written to the file only when some
         // other change later saves.
         if(currentPosition != currentIndex) {
             currentPosition = currentIndex;
             for (OnFilterChangedListener l : listeners)
                 l.OnIndexChanged(currentPosition);
         }
    }

    public void setBookFilter(Books bookFilter){
        if(!this.bookFilter.equals(bookFilter)) {
            this.bookFilter = bookFilter;
            // A chapter only means something within one book, so switching books clears it to the
            // default Chapter, which buildSQL reads as no chapter restriction.
            chapterFilter = new Chapter();
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.bookFilter);
        }
    }

    public void setChapterFilter(Chapter chapterFilter){
        if(!this.chapterFilter.equals(chapterFilter)) {
            this.chapterFilter = chapterFilter;
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.chapterFilter);
        }
    }

    public void setPreacherFilter(Preacher preacherFilter){
        if(!this.preacherFilter.equals(preacherFilter)) {
            this.preacherFilter = preacherFilter;
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.preacherFilter);
        }
    }

    public void setYearFilter(Year yearFilter){
        if(!this.yearFilter.equals(yearFilter)) {
            this.yearFilter = yearFilter;
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.yearFilter);
        }
    }

    public void setSortColumnFilter(SortColumn sortColumnFilter){
        if(!this.sortColumnFilter.equals(sortColumnFilter)) {
            this.sortColumnFilter = sortColumnFilter;
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.sortColumn);
        }
    }

    public void setSortOrderFilter(SortOrder sortOrderFilter){
        // Unlike the other setters, equals is called on the argument, so passing null throws
        // NullPointerException before anything changes.
        if(!sortOrderFilter.equals(this.sortOrderFilter))
        {
           this.sortOrderFilter = sortOrderFilter;
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.sortOrder);
        }
    }

    public void setMediaFilter(MediaTypes mediaType){
       // Selecting a type that is already set does nothing, with no save and no event;
       // resetMediaFilter does the same for a type that is already clear.
       if(!mediaFilter.isSet(mediaType)) {
           mediaFilter.setType(mediaType);
           saveFilters();
           raiseFilterChangedEvent(FilterTypes.mediaFilter);
       }
    }

    public void resetMediaFilter(MediaTypes mediaType){
        if(mediaFilter.isSet(mediaType)) {
            mediaFilter.resetType(mediaType);
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.mediaFilter);
        }
    }

    /**
     * Returns null when App.filters has not been assigned. Each condition begins with WHERE if the
     * text so far has none, otherwise with AND, so a year filter followed by a book filter gives
     * "WHERE Year = ... AND (...)".
     */
    public String buildSQL(){
        if(App.filters == null)
            return null;

        String sql = "SELECT * FROM sermontable ";

        // A default Year means no year restriction; otherwise Year.toString() is inserted
        // unquoted.
        if(App.filters.getYearFilter() != null && !App.filters.getYearFilter().equals(new Year()))
            sql += "WHERE " + ColumnNames.Year.name() + " = " + App.filters.getYearFilter().toString() + " ";

        // Books are matched by ordinal. Sorting by Text1, Text2 or Text3 checks only that slot's
        // columns; any other sort column accepts a match in any of the three slots. With book
        // ordinal 5 and default chapter, Text2 gives "(BookStart2 = '5') ", while Date gives
        // "(BookStart1 = 5 OR BookStart2 = 5 OR BookStart3 = 5) ".
        if(App.filters.getBookFilter().toString() != null && !App.filters.getBookFilter().equals(Books.ALL)) {
            if (sql.contains("WHERE"))
                sql += "AND ";
            else
                sql += "WHERE ";

            switch (App.filters.getSortColumnFilter()) {
                case Text1:
                    // A default Chapter means the whole book; otherwise the chapter's string form
                    // must also equal the slot's ChapterStart column.
                    if(App.filters.getChapterFilter().equals(new Chapter())) {
                        sql += "(" + ColumnNames.BookStart1.name() + " = '" + String.valueOf(App.filters.getBookFilter().ordinal()) + "') ";
                    } else {
                        sql += "(" + ColumnNames.BookStart1.name() + " = '" + String.valueOf(App.filters.getBookFilter().ordinal()) + "' " +
                                "AND " + ColumnNames.ChapterStart1.name() + " = " + App.filters.getChapterFilter() + ") ";
                    }
                    break;
                case Text2:
                    if(App.filters.getChapterFilter().equals(new Chapter())) {
                        sql += "(" + ColumnNames.BookStart2.name() + " = '" + String.valueOf(App.filters.getBookFilter().ordinal()) + "') ";
                    } else {
                        sql += "(" + ColumnNames.BookStart2.name() + " = '" + String.valueOf(App.filters.getBookFilter().ordinal()) + "' " +
                                "AND " + ColumnNames.ChapterStart2.name() + " = " + App.filters.getChapterFilter() + ") ";
                    }
                    break;
                case Text3:
                    if(App.filters.getChapterFilter().equals(new Chapter())) {
                        sql += "(" + ColumnNames.BookStart3.name() + " = '" + String.valueOf(App.filters.getBookFilter().ordinal()) + "') ";
                    } else {
                        sql += "(" + ColumnNames.BookStart3.name() + " = '" + String.valueOf(App.filters.getBookFilter().ordinal()) + "' " +
                                "AND " + ColumnNames.ChapterStart3.name() + " = " + App.filters.getChapterFilter() + ") ";
                    }
                    break;
                default:
                    if(App.filters.getChapterFilter().equals(new Chapter())){
                        sql += "(" + ColumnNames.BookStart1.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + " OR "
                                + ColumnNames.BookStart2.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + " OR "
                                + ColumnNames.BookStart3.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + ") ";
                    }else {
                        // For each slot, book and chapter must match together, so a row only
                        // passes when one slot starts in the chosen book at the chosen chapter.
                        sql += "(" + "(" + ColumnNames.BookStart1.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + " " +
                                "AND " + ColumnNames.ChapterStart1.name() + " = " + App.filters.getChapterFilter().toString() + ") OR " +
                                "(" + ColumnNames.BookStart2.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + " " +
                                "AND " + ColumnNames.ChapterStart2.name() + " = " + App.filters.getChapterFilter().toString() + ") OR " +
                                "(" + ColumnNames.BookStart3.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + " " +
                                "AND " + ColumnNames.ChapterStart3.name() + " = " + App.filters.getChapterFilter().toString() + ")) ";
                    }
                    break;
            }
        }

        // A Preacher whose toString is "ALL" disables this filter; any other name must match
        // PreacherFullName exactly.
        if(App.filters.getPreacherFilter() != null && !App.filters.getPreacherFilter().toString().equals("ALL")) {
            if (sql.contains("WHERE"))
                sql += "AND ";
            else
                sql += "WHERE ";

            // quotes in the name are doubled so the SQL literal stays intact
            sql += ColumnNames.PreacherFullName.name() + " = '" + App.filters.getPreacherFilter().toString().replace("'", "''") + "' ";
        }

        // LordsDay and BelgicConfession keep only rows whose matching column has positive length;
        // in SQLite LENGTH of NULL is NULL, so NULL rows drop out too. All adds no condition.
        switch (App.filters.getSortConfessions())
        {
            case LordsDay:
                if (sql.contains("WHERE"))
                    sql += "AND ";
                else
                    sql += "WHERE ";

                sql += " (LENGTH(" + ColumnNames.LordsDay.name() + ") > 0) ";
                break;
            case BelgicConfession:
                if (sql.contains("WHERE"))
                    sql += "AND ";
                else
                    sql += "WHERE ";

                sql += " (LENGTH(" + ColumnNames.BelgicConfession.name() + ") > 0) ";
                break;
            case All:
            default:
                break;
        }

        // Sorting by a text slot, preacher or sermon drops rows whose sort column holds the text
        // 'NULL', and SQL NULLs fail the != test as well. LordsDay, ArtCF and Date leave tmp
        // empty, so no condition is added.
        String tmp = "";
        switch (App.filters.getSortColumnFilter()) {
            case Text1:
                tmp += ColumnNames.BookStart1.name() + " != 'NULL'";
                break;
            case Text2:
                tmp += ColumnNames.BookStart2.name() + " != 'NULL'";
                break;
            case Text3:
                tmp += ColumnNames.BookStart3.name() + " != 'NULL'";
                break;
            case Preacher:
                tmp += ColumnNames.PreacherFullName.name() + " != 'NULL'";
                break;
            case Sermon:
                tmp += ColumnNames.Sermon.name() + " != 'NULL'";
                break;
        }
        if(tmp.length() > 0) {
            if(sql.contains("WHERE"))sql += "AND (" + tmp + ") ";
            else sql += "WHERE (" + tmp + ") ";
        }

        // Every branch appends exactly one ORDER BY, so the returned query always ends with it.
        // The text sorts order by book, chapter, verse and then date, all in one direction.
        switch (App.filters.getSortColumnFilter())
        {
            case Text1:
                if(App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.BookStart1.name() + " ASC, " + ColumnNames.ChapterStart1 + " ASC, " + ColumnNames.VerseStart1 + " ASC, " + ColumnNames.Year.name() + " ASC, " + ColumnNames.Month.name() + " ASC, " + ColumnNames.Day.name() + " ASC";
                else
                    sql += "ORDER BY " + ColumnNames.BookStart1.name() + " DESC, " + ColumnNames.ChapterStart1 + " DESC, " + ColumnNames.VerseStart1 + " DESC, " + ColumnNames.Year.name() + " DESC, " + ColumnNames.Month.name() + " DESC, " + ColumnNames.Day.name() + " DESC";
                break;
            case Text2:
                if(App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.BookStart2.name() + " ASC, " + ColumnNames.ChapterStart2 + " ASC, " + ColumnNames.VerseStart2 + " ASC, " + ColumnNames.Year.name() + " ASC, " + ColumnNames.Month.name() + " ASC, " + ColumnNames.Day.name() + " ASC";
                else
                    sql += "ORDER BY " + ColumnNames.BookStart2.name() + " DESC, " + ColumnNames.ChapterStart2 + " DESC, " + ColumnNames.VerseStart2 + " DESC, " + ColumnNames.Year.name() + " DESC, " + ColumnNames.Month.name() + " DESC, " + ColumnNames.Day.name() + " DESC";
                break;
            case Text3:
                if(App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.BookStart3.name() + " ASC, " + ColumnNames.ChapterStart3 + " ASC, " + ColumnNames.VerseStart3 + " ASC, " + ColumnNames.Year.name() + " ASC, " + ColumnNames.Month.name() + " ASC, " + ColumnNames.Day.name() + " ASC";
                else
                    sql += "ORDER BY " + ColumnNames.BookStart3.name() + " DESC, " + ColumnNames.ChapterStart3 + " DESC, " + ColumnNames.VerseStart3 + " DESC, " + ColumnNames.Year.name() + " DESC, " + ColumnNames.Month.name() + " DESC, " + ColumnNames.Day.name() + " DESC";
                break;
            case Preacher:
                // Last names are compared case-insensitively, then the full name and the date
                // break ties.
                if (App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.PreacherLastName.name() + " COLLATE NOCASE ASC, " + ColumnNames.PreacherFullName.name() + " ASC, Year ASC, Month ASC, Day ASC, AM ASC";
                else
                    sql += "ORDER BY " + ColumnNames.PreacherLastName.name() + " COLLATE NOCASE DESC, " + ColumnNames.PreacherFullName.name() + " DESC, Year DESC, Month DESC, Day DESC, AM DESC  ";
                break;
            case Sermon:
                if (App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.Sermon.name() + " COLLATE NOCASE ASC ";
                else
                    sql += "ORDER BY " + ColumnNames.Sermon.name() + " COLLATE NOCASE DESC ";
                break;
            case LordsDay:
                if (App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.LordsDay.name() + " COLLATE NOCASE ASC ";
                else
                    sql += "ORDER BY " + ColumnNames.LordsDay.name() + " COLLATE NOCASE DESC ";
                break;
            case ArtCF:
                if (App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY " + ColumnNames.BelgicConfession.name() + " COLLATE NOCASE ASC ";
                else
                    sql += "ORDER BY " + ColumnNames.BelgicConfession.name() + " COLLATE NOCASE DESC ";
                break;
            // Also the fallback for any sort column not listed above. AM runs opposite to the date
            // columns, so ascending ends with AM DESC and descending with AM ASC.
            case Date:
            default:
                if (App.filters.getSortOrderFilter() == SortOrder.Ascending)
                    sql += "ORDER BY Year ASC, Month ASC, Day ASC, AM DESC";
                else
                    sql += "ORDER BY Year DESC, Month DESC, Day DESC, AM ASC";
                break;
        }
        return sql;
    }

    public Confessions getSortConfessions() {
        return sortConfessions;
    }

    public void setSortConfessions(Confessions sortConfessions) {
        // Enum constants compare by identity. Every change, including to BelgicConfession or All,
        // is reported as FilterTypes.LordsDayFilter.
        if(this.sortConfessions != sortConfessions) {
            this.sortConfessions = sortConfessions;
            saveFilters();
            raiseFilterChangedEvent(FilterTypes.LordsDayFilter);
        }
    }
}
