/*
 * Starts a problem report, with or without a photo, and passes it to ReportItDetailsActivity.
 * Tapping the report button opens a three-choice dialog: take a photo with the camera, pick one
 * from the gallery, or continue with details only. The camera writes into a file created
 * beforehand, whose path sits in mCurrentPhotoPath and survives screen recreation through the
 * saved state; a gallery pick is copied into a new file and recorded the same way. showDetails
 * sends any recorded path as the "ImagePath" extra and then clears it. The screen also links to
 * the council contact form and shows the council's GDPR disclaimer when one is set.
 */
package com.weltevel.binovation.fragments.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.activities.extras.Contact;
import com.weltevel.binovation.activities.report.ReportItDetailsActivity;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.helpers.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ReportItFragment extends Fragment
{
    /**
     * Request codes tell onActivityResult which launched activity is reporting back.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_CHOOSE_IMAGE = 1;




    private static final int REQUEST_SKIP = 2;

    /**
     * Absolute path of the photo for the current report; set just before the camera starts or
     * after a gallery copy succeeds, and cleared by showDetails.
     */
    private String mCurrentPhotoPath;

    /**
     * Made visible only when the host's council has a non-empty disclaimer.
     */
    private TextView mGDPRDisclaimerTextView;





    public ReportItFragment()
    {
    }

    public static ReportItFragment newInstance()
    {
        ReportItFragment fragment = new ReportItFragment();
        // The fragment takes no arguments; the bundle is empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The camera may still be open when the screen is recreated.
        if (savedInstanceState != null)
        {
            // Key must match the one written in onSaveInstanceState.
            mCurrentPhotoPath = savedInstanceState.getString("CurrentPhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written even when null, so a recreated fragment restores exactly the current state.
        outState.putString("CurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View reportView = inflater.inflate(R.layout.fragment_report_it, container, false);

        // Find views
        mGDPRDisclaimerTextView = (TextView) reportView.findViewById(R.id.tv_gdpr_disclaimer);


        return reportView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Looked up in the activity's view tree, which by this point contains this fragment's
        // inflated layout.
        Button photoButton = (Button) getActivity().findViewById(R.id.report_it_button);
        photoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ReportItFragment.this.showPhotoSelectionDialog();
            }
        });

        TextView contactButton = (TextView) getActivity().findViewById(R.id.contact_council_button);
        contactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(ReportItFragment.this.getActivity(), Contact.class);
                // The "contactType" extra tells the Contact screen to contact the council.
                intent.putExtra("contactType", "Council");
                ReportItFragment.this.startActivity(intent);
            }
        });

        // Get council
        Council council = null;
        // A council can only come from a BinovationActivity host; with any other host the
        // disclaimer is left as the layout defines it.
        if( this.getActivity() instanceof BinovationActivity) {
            council = ((BinovationActivity) getActivity()).getCouncil();
        }

        if( council != null && !TextUtils.isEmpty(council.GDPRDisclaimer)) {
            mGDPRDisclaimerTextView.setText(council.GDPRDisclaimer);
            mGDPRDisclaimerTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE)
        {
            // Results other than RESULT_OK are ignored, so after a cancelled camera the prepared
            // path stays stored until the next choice.
            if (resultCode == Activity.RESULT_OK)
            {
                // The camera writes to EXTRA_OUTPUT and returns no image data, so the file's
                // existence is the only sign a photo was taken.
                File photoPath = new File(mCurrentPhotoPath);

                if (photoPath.exists())
                {
                    // Only continue if the camera actually wrote the file
                    showDetails();
                }
                else
                {
                    showError("Photo Error", "Unable to use photo.");
                }

            }
        }
        else if (requestCode == REQUEST_CHOOSE_IMAGE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A gallery pick returns the chosen image's content URI through getData().
                if (data.getData() == null)
                {
                    showError("Photo Error", "Unable to use photo.");
                }
                else
                {
                    try
                    {
                        // The picked content is copied into a new local file so the details screen
                        // always gets a file path, as with the camera.
                        File photoPath = ImageUtils.createImageFile(this.getContext());

                        InputStream input = this.getContext().getContentResolver().openInputStream(data.getData());
                        FileOutputStream output = new FileOutputStream(photoPath);

                        IOUtils.copy(input, output);

                        output.close();
                        input.close();

                        // Set only after both streams are closed, so a failed copy leaves the
                        // previous path unchanged.
                        mCurrentPhotoPath = photoPath.getAbsolutePath();

                        showDetails();
                    }
                    catch (FileNotFoundException e)
                    {
                        // Both exception types end the same way: the stack trace is logged and the
                        // user sees the same error.
                        e.printStackTrace();
                        showError("Photo Error", "Unable to use photo.");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        showError("Photo Error", "Unable to use photo.");
                    }
                }
            }
        }
    }

    private void showPhotoSelectionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("A photo will help us identify the problem");

        builder.setItems(R.array.camera_selection_options, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                // which is the index into R.array.camera_selection_options, so 0, 1 and 2 depend
                // on that array keeping camera, gallery and details-only in this order.
                switch (which)
                {
                    // Camera
                    case 0:
                        try
                        {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            File photoFile = ImageUtils.createImageFile(ReportItFragment.this.getContext());
                            Uri photoURI;

                            // Below API 24 a plain file URI is passed; from API 24 on, file URIs
                            // given to another app are rejected, so a FileProvider content URI is
                            // built instead, and its authority string must match the provider
                            // declared for the app.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            {
                                photoURI = Uri.fromFile(photoFile);

                            }
                            else
                            {
                                photoURI = FileProvider.getUriForFile(ReportItFragment.this.getContext(),
                                        "com.weltevel.binovation.fileprovider",
                                        photoFile);
                            }

                            // The camera app writes the full-size photo straight to this URI.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(ReportItFragment.this.getContext().getPackageManager()) != null)
                            {
                                // Save path
                                mCurrentPhotoPath = photoFile.getAbsolutePath();

                                // Take image
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                        }
                        catch (IOException ex)
                        {
                            // Reached when the target image file cannot be created, before any
                            // camera starts.
                            ReportItFragment.this.showError("Photo Error", "Unable to use photo.");
                        }

                        break;
                    // Select from gallery
                    case 1:

                        // Picks from images on shared external storage.
                        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        // Ensure that there's a gallery activity to handle the intent
                        if (pickPhotoIntent.resolveActivity(ReportItFragment.this.getContext().getPackageManager()) != null)
                        {
                            // Pick image
                            startActivityForResult(pickPhotoIntent, REQUEST_CHOOSE_IMAGE);
                        }

                        break;
                    // Details only
                    case 2:
                        // No photo, even where a cancelled camera left its path.
                        mCurrentPhotoPath = null;
                        showDetails();

                        break;
                }
            }
        });

        builder.show();
    }

    private void showDetails()
    {
        Intent details = new Intent(this.getActivity(), ReportItDetailsActivity.class);

        // When no path is recorded the extra is left out, which is how the details screen learns
        // there is no photo.
        if(mCurrentPhotoPath != null)
        {
            details.putExtra("ImagePath", mCurrentPhotoPath);
        }

        // Cleared before launching so a later report cannot carry over this photo.
        mCurrentPhotoPath = null;

        startActivity(details);
    }

    private void showError(String title, String msg)
    {
        // Message-only dialog with no buttons; being cancelable lets the user dismiss it with
        // back.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
        alertDialogBuilder
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }




}
