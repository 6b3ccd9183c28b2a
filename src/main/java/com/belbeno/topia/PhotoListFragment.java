/*
 * Shows a list of photos kept in a local ORMLite database, filtered by the search text, and
 * refreshes that database from a Retrofit web call. onCreate starts the request and then loader 1.
 * When the request succeeds, a background task clears the stored photos, hands the response to
 * Parser, and tells the loader its content changed. onLoadFinished swaps each new cursor into the
 * adapter; on the first non-empty result it also hides the splash views and attaches the adapter.
 * Typing, the retry button and the connectivity receiver each re-run either the query or the
 * request, and tapping a row opens PhotoViewActivity.
 */
package com.belbeno.topia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.extras.OrmliteCursorSupportLoader;
import com.belbeno.topia.activity.PhotoViewActivity;
import com.belbeno.topia.data.HelperFactory;
import com.belbeno.topia.data.PhotoAdapter;
import com.belbeno.topia.data.PhotoDAO;
import com.belbeno.topia.data.Photos;
import com.belbeno.topia.network.GetPhotosAPI;
import com.belbeno.topia.network.NetworkReceiver;
import com.belbeno.topia.network.Parser;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhotoListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, View.OnClickListener,
        TextWatcher, View.OnKeyListener {

    private PhotoAdapter mPhotoAdapter;
    private ListView mPhotoList;
    private TextView mTvAppName;
    private TextView mTvLoadingStatus;
    private ProgressBar mProgressBar;
    private ImageButton mProgressButton;
    private AppCompatEditText mSearchEditText;
    private PhotoDAO mPhotoDAO;
    private GetPhotosAPI mService;
    /**
     * Kept so the network success path can call onContentChanged on it; it is replaced on each
     * restartLoader, so that call always reaches the current loader.
     */
    private Loader mLoader;
    /**
     * Filter text passed to getPhotos when the loader is created; it stays null until the user
     * first types, so the initial query runs with null.
     */
    private String mAlike = null;
    /**
     * Set on the first non-empty cursor, so the splash views are hidden and the adapter is
     * attached only once; later results only swap the cursor.
     */
    private boolean mIsLoadComplete = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhotoList = view.findViewById(R.id.photoList);
        mTvAppName = view.findViewById(R.id.tvAppName);
        mTvLoadingStatus = view.findViewById(R.id.tvStatus);
        mProgressBar = view.findViewById(R.id.progressBar);
        mProgressButton = view.findViewById(R.id.progressButton);
        mProgressButton.setOnClickListener(this);
        mSearchEditText = view.findViewById(R.id.edtSearch);
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnKeyListener(this);
        // The fragment starts in the loading state: spinner shown, status text and retry button
        // hidden.
        setLoadingView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker tracker = ((Topia) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Список фотографий");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            mPhotoDAO = HelperFactory.getHelper().getPhotoDAO();
            mPhotoAdapter = new PhotoAdapter(getActivity(), mPhotoDAO.queryBuilder().prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("topia.endpoint", "https://api.flickr.com/")).build();
        mService = restAdapter.create(GetPhotosAPI.class);
        // The request is asynchronous, so initLoader below assigns mLoader before a reply normally
        // arrives; onPostExecute still checks mLoader for null.
        queryPhotos();
        // Id 1 is the same id that onTextChanged restarts; initLoader reuses an existing loader
        // with this id instead of creating a second one.
        mLoader = this.getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so network changes are only handled
        // while the fragment is started.
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setLoadingView() {
        mTvLoadingStatus.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressButton.setVisibility(View.GONE);
    }

    /**
     * Leaves the splash layout: hides the spinner, retry button, app name and status, gives the
     * list its background and reveals the search field.
     */
    private void hideSplashScreenViews() {
        mProgressButton.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mTvAppName.setVisibility(View.GONE);
        mTvLoadingStatus.setVisibility(View.GONE);
        mPhotoList.setBackgroundResource(R.drawable.img_background);
        mSearchEditText.setVisibility(View.VISIBLE);
    }

    private void queryPhotos() {
        mService.getPhotos(new Callback<Response>() {
            @Override
            public void success(final Response response, Response rawResponse) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The stored photos are cleared before the response goes to Parser, and
                        // all of this runs in doInBackground so the main thread stays free.
                        mPhotoDAO.deleteAll();
                        Parser parser = new Parser();
                        parser.parseResult(response);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (mLoader != null) {
                            // onContentChanged makes the loader run its query again, which ends in
                            // onLoadFinished with the fresh rows.
                            mLoader.onContentChanged();
                        }
                    }
                }.execute();
            }

            @Override
            public void failure(RetrofitError error) {
                // The error state appears 3000 ms after the failure, so the spinner stays visible
                // at least that long before the retry button replaces it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTvLoadingStatus.setVisibility(View.VISIBLE);
                        mTvLoadingStatus.setText(R.string.connection_error);
                        mProgressButton.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPhotoList.setOnItemClickListener(this);
        mPhotoList.setDividerHeight(0);
    }

    NetworkReceiver networkReceiver = new NetworkReceiver() {
        @Override
        protected void onNetworkOn() {
            // getCount is 0 both when the adapter has no rows and when no adapter is attached yet,
            // so a reconnect refetches only while nothing is listed.
            if (mPhotoList != null && mPhotoList.getCount() == 0) {
                setLoadingView();
                queryPhotos();
            }
        }

        @Override
        protected void onNetworkOff() {
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // If building the query throws, the exception is printed and null is returned.
        OrmliteCursorSupportLoader<Photos> supportSQLCursorLoader = null;
        try {
            supportSQLCursorLoader = mPhotoDAO.getSupportSQLCursorLoader(getActivity(),
                    mPhotoDAO.getPhotos(mAlike));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return supportSQLCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped even before the adapter is attached, so the adapter already holds
        // the data when it is set on the list.
        mPhotoAdapter.swapCursor(data);
        // Example: the first load can return 0 rows while the database is still empty, so the
        // splash stays; after onContentChanged returns 20 rows, the splash is hidden and the
        // adapter is attached.
        if (data != null && data.getCount() > 0 && !mIsLoadComplete) {
            mIsLoadComplete = true;
            hideSplashScreenViews();
            mPhotoList.setAdapter(mPhotoAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null swaps out the old cursor, and the null check in onLoadFinished skips the
        // splash logic.
        onLoadFinished(loader, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position maps straight to the adapter item, whose big-image URI is sent to
        // PhotoViewActivity as the "source" extra.
        String uri = mPhotoAdapter.getObjItem(position).getBigImageUri();
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putExtra("source", uri);
        getActivity().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener; it puts the spinner back and
        // repeats the request.
        setLoadingView();
        queryPhotos();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including clearing the field to an empty string, restarts loader 1 with
        // the new filter.
        mAlike = s.toString();
        mLoader = this.getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the key-down and the key-up events of Enter reach this check, and each one hides
        // the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyBoard();
        }
        // Consumes Enter only, so that other keys still type into the search field.
        return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the search field's window.
        inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }
}
