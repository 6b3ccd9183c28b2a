/*
 * Holds one DatabaseHelper for the whole process: setHelper must run before getHelper, which
 * returns null until then, and every setHelper call replaces the helper with a new one.
 */
package com.belbeno.topia.data;

import android.content.Context;

public class HelperFactory {

    private static DatabaseHelper sDatabaseHelper;

    public static DatabaseHelper getHelper() {
        return sDatabaseHelper;
    }

    public static void setHelper(Context context) {
        sDatabaseHelper = new DatabaseHelper(context);
    }
}
