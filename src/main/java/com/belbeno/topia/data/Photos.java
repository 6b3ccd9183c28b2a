/*
 * ORMLite mapping of one row of the photos table: a generated integer id plus the title, thumbnail
 * URL and big image URL, which are read back only through getters. Rows are created from parsed
 * feed entries and filtered on the title column, whose name TITLE exposes.
 */
package com.belbeno.topia.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo of the feed. The "_id" column is the one CursorAdapter asks for.
 */
@DatabaseTable(tableName = "photos")
public class Photos {
    /**
     * Used by PhotoDAO's LIKE filter, so the query names the very column this mapping declares.
     */
    public static final String TITLE = "title";

    /**
     * generatedId means SQLite assigns the value on create, so the public constructor leaves it at
     * 0.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int mId;
    @DatabaseField(columnName = TITLE)
    private String mTitle;
    @DatabaseField(columnName = "thumbnail_uri")
    private String mThumbnailUri;
    @DatabaseField(columnName = "big_image_uri")
    private String mBigImageUri;

    Photos() {
        // ORMLite builds rows through the no-argument constructor.
    }

    public Photos(String title, String thumbnailUri, String bigImageUri) {
        mTitle = title;
        mThumbnailUri = thumbnailUri;
        mBigImageUri = bigImageUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public String getBigImageUri() {
        return mBigImageUri;
    }
}
