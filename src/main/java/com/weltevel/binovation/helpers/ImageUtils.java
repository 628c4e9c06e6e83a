package com.weltevel.binovation.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    private static final String PRIVATE_FOLDER = "msevents";
    private static final int TARGET_WIDTH = 200, TARGET_HEIGHT = 200; // Target size used when resampling images.

    // Create a new temporary JPEG file in the app's pictures directory.
    public static File createImageFile(Context context) throws IOException {
        // The timestamp has one-second resolution. createTempFile adds its own unique part, so two
        // calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", getStorageDirectory(context));
    }

    // Copies the contents of the source file to the destination file. Does nothing if the source doesn't exist.
    public static void copyFile(File source, File destination) throws IOException {
        // A missing source leaves the destination untouched; it is not even created.
        if (!source.exists())
            return;

        FileChannel inChannel = new FileInputStream(source).getChannel();
        // Opening the output stream truncates an existing destination, so it ends up holding only
        // the copied bytes.
        FileChannel outChannel =  new FileOutputStream(destination).getChannel();

        if (inChannel != null)
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        if (inChannel != null)
            inChannel.close();

        outChannel.close();
    }

    // Resolve a URI to return the actual file path within the Android file system.
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    // Decodes an image file into a bitmap, sampled down towards the target size.
    public static Bitmap resampleImage(String pictureFileName) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        BitmapFactory.decodeFile(pictureFileName, options);

        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;

        // Uses integer division on the smaller ratio. For example, 1600x1200 gives min(8, 6) = 6,
        // which the decoder rounds down to a power of two: 4, so 400x300. Images under 200 on a
        // side give 0, which decodes at full size.
        int scaleFactor = Math.min(photoWidth / TARGET_WIDTH, photoHeight / TARGET_HEIGHT);

        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;

        return BitmapFactory.decodeFile(pictureFileName, options);
    }

    // Rotates and/or flips the bitmap according to the EXIF orientation of the picture file.
    // Returns the original bitmap if no change is needed or the transform fails.
    public static Bitmap correctOrientation(Bitmap bitmap, String pictureFileName) {
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(pictureFileName);
        }
        catch (IOException e) { return bitmap; }

        // A missing tag reads as 0. Both 0 and 1 (normal) fall to the default case and return the
        // bitmap unchanged.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();

        // EXIF values 2–8 mirror and/or rotate. In 4, 5 and 7 the horizontal flip is applied after
        // the rotation.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;

        }

        try {
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled only once a new bitmap exists. Callers must not use the passed
            // bitmap after a transformed result comes back.
            bitmap.recycle();

            return result;

        } catch (OutOfMemoryError e) { return bitmap; }
    }

    // Returns the app-specific external pictures directory, creating it if needed.
    private static File getStorageDirectory(Context context) throws IOException {
        // App-specific external storage. No storage permission is needed, and the files are
        // removed on uninstall.
        File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Fail if the directory doesn't exist and can't be created.
        if (!file.exists() && !file.mkdirs())
            throw new IOException("Couldn't create " + file.getPath() + " dir");

        return file;
    }
}
