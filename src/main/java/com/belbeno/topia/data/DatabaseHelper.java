/*
 * ORMLite helper for the SQLite file topia.db at schema version 1: the first open creates the
 * photos table from the Photos mapping. getPhotoDAO builds one PhotoDAO on the helper's connection
 * source on first use and hands that same instance to every later caller, which is how Parser and
 * the tests reach the table through HelperFactory.
 */
package com.belbeno.topia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "topia.db";
    private static final int DATABASE_VERSION = 1;

    private PhotoDAO mPhotoDAO;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Photos.class);
        } catch (SQLException e) {
            // A table that cannot be created is rethrown unchecked, so opening the database fails
            // rather than going on without the photos table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        // There is only the first version of the schema.
    }

    /**
     * Synchronized so that two threads asking at the same moment still share one DAO instead of
     * each building its own.
     */
    public synchronized PhotoDAO getPhotoDAO() throws SQLException {
        if (mPhotoDAO == null) {
            mPhotoDAO = new PhotoDAO(getConnectionSource(), Photos.class);
        }
        return mPhotoDAO;
    }
}
