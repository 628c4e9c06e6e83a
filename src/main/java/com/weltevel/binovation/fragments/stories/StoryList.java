/*
 * Base fragment that shows the rows of one content-provider table in a swipe-to-refresh list.
 * Subclasses supply the table name, the loader id and the activity to open. onViewCreated builds a
 * Picasso instance for this view and a cursor adapter whose binder loads each row's image, then
 * starts or restarts the loader for the subclass's id. The loader sorts rows by DisplayOrder and
 * then DatePublished, both descending, and onLoadFinished swaps the resulting cursor into the
 * adapter. Tapping a row opens the subclass's activity with the row id passed as StoryID.
 * onRefresh comes from the refresh listener and is left to subclasses.
 */
package com.weltevel.binovation.fragments.stories;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContentProvider;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public abstract class StoryList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,  SwipeRefreshLayout.OnRefreshListener {
    /**
     * Starts with no cursor; displayListContent and onLoaderReset later replace it through
     * swapCursor.
     */
    private SimpleCursorAdapter mAdapter;
    /**
     * Not final, so a subclass can set its own log tag in its constructor, as TipList does.
     */
    protected String TAG = "Story List";
    SwipeRefreshLayout swipeLayout;
    Picasso picasso;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        this.swipeLayout.setOnRefreshListener(this);
        this.loadPicassoImage();
        ListView listView = (ListView) view.findViewById(R.id.list);

        // For the cursor adapter, specify which columns go into which views
        String[] fromColumns = {"Title", "LeadImage"};
        int[] toViews = {R.id.text, R.id.image};

        // Create an empty adapter we will use to display the loaded data.
        // We pass null for the cursor, then update it in onLoadFinished()
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_view_story, null,
                fromColumns, toViews, 0);
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Only the LeadImage column is handled here. Returning false lets the adapter bind
                // Title, and any other column, the default way.
                if (cursor.getColumnName(columnIndex).equals("LeadImage")) {

                    String imageUrl;
                    String leadImage = cursor.getString(columnIndex);
                    // Example: when LeadImage is empty, the row's VideoImageUrl is used as it
                    // stands. A non-empty LeadImage is instead appended to the image_url string
                    // resource.
                    if (leadImage == null || leadImage.equals("")) {
                        imageUrl = cursor.getString(cursor.getColumnIndex("VideoImageUrl"));
                    } else {
                        imageUrl = getString(R.string.image_url) + leadImage;
                    }

                    // With neither a lead image nor a video image, returning false hands the view
                    // back to the adapter's default binding.
                    if (imageUrl == null || imageUrl.equals("")) {
                        return false;
                    }

                    try {
                        picasso.load(imageUrl)
                                .placeholder(R.drawable.image_faded_logo_grey)
                                .fit()
                                .centerCrop()
                                .into((ImageView) view);
                    } catch (IllegalArgumentException iae) {
                        Log.wtf(TAG, "Illegal Argument Exception " + iae.toString());
                    }

                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(mAdapter);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();

        Loader loader = loaderManager.getLoader(getLoaderId());
        // A loader still alive from an earlier view is restarted so that this new adapter receives
        // a cursor. Otherwise a new loader is created.
        if (loader == null || loader.isReset()){
            loaderManager.initLoader(getLoaderId(),null,this);
        }else{
            loaderManager.restartLoader(getLoaderId(), null, this);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), getStoryActivityClass());

                // id is the adapter's row id, which SimpleCursorAdapter takes from the cursor's
                // _id column.
                intent.putExtra("StoryID", id);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Shuts down the instance that loadPicassoImage built for this view; the next
        // onViewCreated builds a new one.
        picasso.shutdown();
    }

    private void loadPicassoImage(){
        // Assumes the host is a BinovationActivity. Images load through its authenticator, with a
        // new Picasso instance built for every view creation and shut down in onDestroyView.
        OkHttp3Downloader downloader = new OkHttp3Downloader(((BinovationActivity) getActivity()).imageAuthenticator());
        this.picasso = new Picasso.Builder(getActivity()).downloader(downloader).build();
    }

    protected abstract Class<?> getStoryActivityClass();

    protected abstract int getLoaderId();

    protected abstract String getTableName();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any other id yields null, so the manager only gets a loader for this subclass's own id.
        if(id == getLoaderId()) {
            return new CursorLoader(getActivity(), ContentProvider.getUriForTable(getTableName()), null,
                    null, null, "DisplayOrder DESC, DatePublished DESC");
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Activity might not be open when cursor loaded
        if(getActivity()!=null){
            displayListContent(loader, data);
        }

    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if(loader.getId() == getLoaderId()){
            mAdapter.swapCursor(null);
        }
    }

    private void displayListContent(final Loader<Cursor> loader, final Cursor data) {
        if(loader.getId() == getLoaderId()) {
            // Checked before the swap, because swapCursor replaces what getCursor returns. The
            // first load and reloads with the same row count stay silent. Example: a reload that
            // goes from 10 rows to 12 shows the toast.
            if (mAdapter.getCursor() != null && mAdapter.getCursor().getCount() != data.getCount()) {
                Toast.makeText(this.getContext(), R.string.new_articles_fetched, Toast.LENGTH_LONG).show();
            }
            mAdapter.swapCursor(data);
        }

    }
}
