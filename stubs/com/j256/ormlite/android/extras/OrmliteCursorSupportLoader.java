/*
 * Stand-in for the ORMLite extras' support cursor loader, whose library no registry here serves:
 * hands on to ormlite-android's support OrmLiteCursorLoader.
 */
package com.j256.ormlite.android.extras;

import android.content.Context;

import com.j256.ormlite.android.apptools.support.OrmLiteCursorLoader;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

public class OrmliteCursorSupportLoader<T> extends OrmLiteCursorLoader<T> {

    public OrmliteCursorSupportLoader(Context context, Dao<T, ?> dao, PreparedQuery<T> query) {
        super(context, dao, query);
    }
}
