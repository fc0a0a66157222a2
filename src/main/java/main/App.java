/*
 * Holds process-wide state shared by the activities and fragments: the query results, the filters
 * created when the application starts, and the database directory found by the splash screen.
 */
package main;

import android.app.Application;

import database_classes.ResultSet;

import filters.Filters;

import java.io.File;

public class App extends Application {

    public static ResultSet resultSet = new ResultSet();
    public static Filters filters = null;
    public static File sdCard = null;

    public void onCreate() {

        super.onCreate();

        filters = new Filters(getApplicationContext());
    }
}
