/*
 * Shows the collection-timetable section for the council that the host BinovationActivity
 * provides. When the council has neither feature the whole section is hidden; otherwise there is a
 * schedule-download button and a collection-day button, each shown only if the council has that
 * feature. The download path goes from the button click through download(). That method either
 * asks for storage permission, with onRequestPermissionsResult later retrying or putting the
 * button back, or starts DownloadFileFromURL. The task saves the schedule PDF to the public
 * Downloads folder on a background thread and then, on the UI thread, restores the button and
 * opens the file in a PDF viewer.
 */
package com.weltevel.binovation.fragments.collections;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.weltevel.binovation.Constants;
import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.extras.InternalWebview;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.utils.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CollectionsList extends Fragment
{
    public static final String TAG = "CollectionsList";

    /**
     * Read from preferences in onViewCreated, 0 when none is stored; it prefixes the downloaded
     * file name so each council's PDF is kept separate, e.g. 12 gives 12bin_collections.pdf.
     */
    long councilID;

    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );

        // REQUEST_WRITE_EXTERNAL_STORAGE is the request code download() uses when asking for
        // storage permission. The download is retried once it is granted; a refusal puts the
        // button back.
        if ( requestCode == Constants.REQUEST_WRITE_EXTERNAL_STORAGE )
        {
            // Android delivers empty result arrays when the request is interrupted, which is
            // treated here as a refusal.
            if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
            {
                download();
            }
            else
            {
                getActivity().findViewById( R.id.view_bin_collection_cta_inner ).setVisibility( View.VISIBLE );
                getActivity().findViewById( R.id.view_bin_collection_downloading ).setVisibility( View.GONE );
            }
        }
    }

    /**
     * An inner (non-static) class, so it reads councilID and getActivity from the fragment;
     * doInBackground returns "yes" or "no", which onPostExecute turns into opening the file or
     * showing a toast.
     */
    class DownloadFileFromURL extends AsyncTask<URL, String, String>
    {
        /**
         * Both doInBackground and onPostExecute put councilID in front of this, so the file they
         * write and open is the same.
         */
        private String mFileLocation = "bin_collections.pdf";

        @Override
        protected String doInBackground( URL... params )
        {
            try
            {
                HttpURLConnection c = ( HttpURLConnection ) params[ 0 ].openConnection();

                byte[] usernamePassword = ":".getBytes( StandardCharsets.UTF_8 );

                // NO_WRAP leaves out the trailing newline Base64 adds by default, which would
                // otherwise end up inside the header value.
                String header = "Basic " + Base64.encodeToString( usernamePassword, Base64.NO_WRAP );

                c.setRequestProperty( "Authorization", header );

                // HttpURLConnection throws here for HTTP error statuses, so a failed request goes
                // to the catch and returns "no".
                InputStream is = new BufferedInputStream( c.getInputStream(), 8192 );

                File outputDirectory = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
                File outputFile = new File( outputDirectory, councilID + mFileLocation );

                // FileOutputStream truncates an existing file, so a repeat download overwrites the
                // previous copy.
                OutputStream os = new FileOutputStream( outputFile );

                byte data[] = new byte[ 1024 ];
                int count;

                // read returns -1 at end of stream; only count bytes are written because the last
                // chunk usually fills the buffer only partly.
                while ( ( count = is.read( data ) ) != -1 )
                {
                    os.write( data, 0, count );
                }

                os.flush();
                os.close();
                is.close();

                return "yes";
            }
            catch ( Exception e )
            {
                Log.e( "Error msg: ", e.getMessage() );
                return "no";
            }
        }

        /**
         * Runs on the UI thread; the button is restored before the branch, so the section is
         * usable after both success and failure.
         */
        @Override
        protected void onPostExecute( String result )
        {
            try
            {
                Activity activity = getActivity();

                activity.findViewById( R.id.view_bin_collection_cta_inner ).setVisibility( View.VISIBLE );
                activity.findViewById( R.id.view_bin_collection_downloading ).setVisibility( View.GONE );

                if ( result.equals( "yes" ) )
                {
                    File outputDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
                    File outputFile = new File( outputDir, councilID + mFileLocation );

                    Intent intent = new Intent( android.content.Intent.ACTION_VIEW );

                    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
                    {
                        // Pre-Android 7
                        intent.setDataAndType( Uri.fromFile( outputFile ), "application/pdf" );
                    }
                    else
                    {
                        Uri uri = FileProvider.getUriForFile( activity, "com.weltevel.binovation.fileprovider", outputFile );
                        // Android 7+
                        intent.setDataAndType( uri, "application/pdf" );
                    }

                    // setFlags replaces any earlier flags, then addFlags grants the viewer read
                    // access to the content Uri; NO_HISTORY keeps the viewer off the back stack
                    // once the user leaves it.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

                    try
                    {
                        startActivity( intent );
                    }
                    catch ( ActivityNotFoundException e )
                    {
                        Toast.makeText( activity,
                                activity.getString( R.string.nothing_to_display_pdf ),
                                Toast.LENGTH_LONG ).show();

                        // No installed app can show a PDF, so the store page for a viewer is
                        // opened, where a store is installed.
                        try
                        {
                            startActivity( new Intent( Intent.ACTION_VIEW,
                                    Uri.parse( "market://details?id=" + activity.getString( R.string.pdf_viewer ) ) ) );
                        }
                        catch ( ActivityNotFoundException noStore )
                        {
                            // The toast above already says no viewer is installed
                        }
                    }
                }
                else
                {
                    // Reached when doInBackground caught any exception.
                    Toast.makeText( activity,
                            activity.getString( R.string.cannot_download_pdf ),
                            Toast.LENGTH_LONG ).show();
                }
            }
            catch ( NullPointerException e )
            {
                // The fragment may no longer be attached when the download finishes
            }

            super.onPostExecute( result );
        }
    }

    /**
     * Casts the host to BinovationActivity and reads its council, which must be non-null; the
     * click listener is only wired when a council existed. Without storage permission it only
     * issues the request and leaves the progress view showing; otherwise it starts the background
     * download.
     */
    private void download()
    {
        final BinovationActivity activity = ( BinovationActivity ) getActivity();
        Council council = activity.getCouncil();

        final LinearLayout ctaButton = ( LinearLayout ) getActivity().findViewById( R.id.view_bin_collection_cta_inner );
        final LinearLayout loadPdfView = ( LinearLayout ) getActivity().findViewById( R.id.view_bin_collection_downloading );

        if ( !PermissionUtils.hasPermission( getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
        {
            PermissionUtils.requestPermission( getActivity(), Constants.REQUEST_WRITE_EXTERNAL_STORAGE, false, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        }
        else
        {
            try
            {
                // The council's schedule path is appended to the base URL string resource; if the
                // result cannot be parsed, a toast is shown and the button comes back.
                URL downloadPdfUrl = new URL( activity.getString( R.string.image_url ) + council.CollectionSchedule );
                new DownloadFileFromURL().execute( downloadPdfUrl );
            }
            catch ( MalformedURLException e )
            {
                Toast.makeText( activity, activity.getString( R.string.cannot_understand_download_url ), Toast.LENGTH_LONG ).show();
                ctaButton.setVisibility( View.VISIBLE );
                loadPdfView.setVisibility( View.GONE );
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate( R.layout.fragment_collections_list, container, false );
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        SharedPreferences prefs = getActivity().getSharedPreferences( "com.weltevel.binovation.PREFERENCES", Context.MODE_PRIVATE );
        councilID = prefs.getLong( "CouncilID", 0 );

        final BinovationActivity activity = ( BinovationActivity ) getActivity();
        final Council council = activity.getCouncil();

        if ( council == null || !( council.hasCouncilSchedule() || council.hasBinCollectionDayUrl() ) )
        {
            // Without a schedule or a collection day URL, hide the timetable section
            View timetableSection = activity.findViewById( R.id.collection_timetable_include );
            timetableSection.setVisibility( View.GONE );
        }
        else
        {
            final LinearLayout ctaButton = ( LinearLayout ) getActivity().findViewById( R.id.view_bin_collection_cta_inner );
            final LinearLayout loadPdfView = ( LinearLayout ) getActivity().findViewById( R.id.view_bin_collection_downloading );
            final LinearLayout collectionDay = ( LinearLayout ) getActivity().findViewById( R.id.view_bin_collection_cta_collection_day );

            ctaButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    // The button is swapped for the progress view before download() runs; the
                    // permission refusal, malformed URL and finished-task paths swap them back.
                    ctaButton.setVisibility( View.GONE );
                    loadPdfView.setVisibility( View.VISIBLE );

                    download();
                }
            } );

            collectionDay.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {

                    // Uses the council captured when the view was created; its BinCollectionDayURL
                    // and a title string are passed to InternalWebview as extras.
                    Intent internalBrowser = new Intent( getActivity(), InternalWebview.class );
                    internalBrowser.putExtra( "UrlToLoad", council.BinCollectionDayURL );
                    internalBrowser.putExtra( "title", getString( R.string.search_address ) );

                    startActivity( internalBrowser );
                }
            } );

            // Listeners are attached to both buttons, but each is shown only when the council has
            // the matching feature; the check above makes sure at least one is visible.
            ctaButton.setVisibility( council.hasCouncilSchedule() ? View.VISIBLE : View.GONE );
            collectionDay.setVisibility( council.hasBinCollectionDayUrl() ? View.VISIBLE : View.GONE );
        }
    }
}
