/*
 * ORMLite DAO for Photos keyed by the integer _id. It empties the table, builds the list's query
 * with an optional title filter, and wraps such a query in a support cursor loader, so the same
 * PreparedQuery object feeds both the loader and PhotoAdapter.
 */
package com.belbeno.topia.data;

import android.content.Context;

import com.j256.ormlite.android.extras.OrmliteCursorSupportLoader;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class PhotoDAO extends BaseDaoImpl<Photos, Integer> {

    public PhotoDAO(ConnectionSource connectionSource, Class<Photos> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Empties the table. Its caller runs on a worker thread, so a failure is only printed.
     */
    public void deleteAll() {
        try {
            // A DeleteBuilder with no where clause deletes every row of the table.
            deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All rows for null, else the rows whose title holds the text typed, passed as a parameter.
     */
    public PreparedQuery<Photos> getPhotos(String alike) throws SQLException {
        QueryBuilder<Photos, Integer> queryBuilder = queryBuilder();
        if (alike != null) {
            // The text is bound as a SelectArg parameter, so quotes in it are matched as plain
            // characters; for alike "sea" the pattern is %sea%, which matches the title Sea
            // because SQLite's LIKE ignores ASCII case.
            queryBuilder.where().like(Photos.TITLE, new SelectArg("%" + alike + "%"));
        }
        return queryBuilder.prepare();
    }

    public OrmliteCursorSupportLoader<Photos> getSupportSQLCursorLoader(Context context,
                                                                       PreparedQuery<Photos> query) {
        // The loader runs this query against this DAO each time it loads, which is how a new
        // filter reaches the list.
        return new OrmliteCursorSupportLoader<Photos>(context, this, query);
    }
}
