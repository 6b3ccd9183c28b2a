/*
 * Cursor adapter that runs the Photos query it is given and binds each row to the item_photo
 * layout, setting the title text and handing the thumbnail URL to Universal Image Loader. The
 * ImageLoader singleton must already be initialised when rows bind, since displayImage throws
 * otherwise; the image then arrives asynchronously, after bindView has returned.
 */
package com.belbeno.topia.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbeno.topia.BitmapCropper;
import com.belbeno.topia.R;
import com.j256.ormlite.android.apptools.OrmLiteCursorAdapter;
import com.j256.ormlite.stmt.PreparedQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A row per photo: its thumbnail, cropped by BitmapCropper, and its title.
 */
public class PhotoAdapter extends OrmLiteCursorAdapter<Photos, View> {

    /**
     * One options object shared by every row; the pre-processor runs on the decoded bitmap before
     * it goes into the memory cache, so the cache holds the cropped version and a reused row shows
     * it without cropping again.
     */
    private final DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .preProcessor(new BitmapCropper())
            .build();

    public PhotoAdapter(Context context, PreparedQuery<Photos> query) {
        super(context);
        // The stored query is what the adapter maps each cursor row back to a Photos object with,
        // for both bindView and getTypedItem.
        setPreparedQuery(query);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself; parent is passed only so the
        // layout's parameters resolve against it.
        return LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
    }

    @Override
    public void bindView(View itemView, Context context, Photos item) {
        ((TextView) itemView.findViewById(R.id.tvTitle)).setText(item.getTitle());
        ImageLoader.getInstance().displayImage(item.getThumbnailUri(),
                (ImageView) itemView.findViewById(R.id.ivThumbnail), mDisplayImageOptions);
    }

    /**
     * Maps the row at position to a Photos object through the stored query; Start reads every
     * listed photo this way.
     */
    public Photos getObjItem(int position) {
        return getTypedItem(position);
    }
}
