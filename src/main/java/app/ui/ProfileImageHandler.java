/*
 * Shows a profile photo as a circular bitmap, or a placeholder when there is none, lets the user
 * pick a gallery image and rotate it, and stores each change through updateProfileBitmap.
 * refreshView switches the views and moves the click that starts the pick onto whichever one is
 * visible. That click checks READ_EXTERNAL_STORAGE through SyncHelper. The permission answer and
 * the picker result come back through onRequestPermissionsResult and onActivityResult, which end
 * in loadImage. The photo field is the state that loading, rotating and refreshing all read and
 * replace, and loadFromProfile seeds it from the stored entry.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.IOException;

import app.base.RequestCode;
import app.data.BackgroundTask;
import app.data.DatabaseRegistry;
import app.data.MainThreadTask;
import app.entry.NoteEntry;
import app.util2.AppLogger;
import app.util2.UiUtils;
import sync.SyncHelper;

public class ProfileImageHandler {

    private final ImageView imageView;
    private final TextView placeholderView;
    private NoteEntry profile;
    private final Activity activity;
    /**
     * Null means the placeholder is shown and the rotate button hidden.
     */
    private Bitmap photo = null;
    private final View rotateButton;

    /**
     * Only wires the rotate button; nothing is shown until loadFromProfile or refreshView runs.
     */
    public ProfileImageHandler(Activity activity, NoteEntry profile, TextView placeholder, ImageView imageView, View rotateButton) {
        this.profile = profile;
        this.imageView = imageView;
        this.placeholderView = placeholder;
        this.activity = activity;
        this.rotateButton = rotateButton;
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotatePhoto();
            }
        });
    }

    /**
     * Last fallback in loadImage: decodes straight from the content resolver through a read-only
     * descriptor, for URIs that have no readable file path.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException {

        ParcelFileDescriptor parcelFileDescriptor =
                activity.getContentResolver().openFileDescriptor(selectedImage, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    /**
     * Tries, in order, the MediaStore file path, the URI's own path and the content stream, then
     * crops the first bitmap that decodes.
     */
    private void loadImage(Intent data) {
        try {
            // No intent data clears the photo, and the cleared value is still written to the
            // profile below.
            if (data == null) {
                photo = null;
            } else {

            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            String picturePath;
            try {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // When the DATA column gives no path, the URI path is tried as a file path.
            if (picturePath == null && selectedImage != null)
                picturePath = selectedImage.getPath();

            Bitmap tmp = null;
            if (picturePath != null)
                tmp = BitmapFactory.decodeFile(picturePath);

            // An IOException here counts the same as a failed decode.
            if (tmp == null) {
                try {
                    tmp = decodeUri(selectedImage);
                } catch (IOException e) {
                    tmp = null;
                }
            }

            // Returns before the database write, so the stored bitmap is kept while the view falls
            // back to the placeholder.
            if (tmp == null) {
                photo = null;
                refreshView();
                return;
            }

            // Scale the shorter side to the target size, centre-crop to a square and mask it into a circle
            int minSize = UiUtils.dpToPx(80);
            // With minSize 200 px and a 4000x3000 image, the width becomes 200*4000/3000 = 266 and
            // the height stays 200.
            int width = minSize, height = minSize;
            if (tmp.getWidth() > tmp.getHeight())
                width = width * tmp.getWidth() / tmp.getHeight();
            else
                height = height * tmp.getHeight() / tmp.getWidth();

            Bitmap bm = Bitmap.createScaledBitmap(tmp, width, height, false);

            Paint paint = new Paint();

            Bitmap circleBitmap = Bitmap.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(circleBitmap);
            // Centres the overflow: for a width of 266 the x offset is (266-200)*(-1)/2 = -33,
            // cutting 33 px from the left.
            if (tmp.getWidth() > tmp.getHeight())
                canvas.drawBitmap(bm, (bm.getWidth() - minSize) * (-1) / 2, 0, paint);
            else
                canvas.drawBitmap(bm, 0, (bm.getHeight() - minSize) * (-1) / 2, paint);

            // CLAMP with a shader the same size as the square means the circle samples only the
            // cropped pixels; the corners outside it stay transparent.
            BitmapShader shader = new BitmapShader(circleBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setShader(shader);
            paint2.setStyle(Paint.Style.FILL);
            photo = Bitmap.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(photo);
            // The centre and radius use integer halves of minSize, so the circle touches all four
            // edges.
            canvas.drawCircle(minSize / 2, minSize / 2, minSize / 2, paint2);
            placeholderView.setVisibility(View.GONE);
        }
        // The write runs on the thread that delivered the result, unlike the rotate path.
        if (profile != null)
            DatabaseRegistry.getInstance().getDatabase().updateProfileBitmap(
                    profile.getId(), photo);

        refreshView();
        } catch (Exception ex) {
            // Any failure only logs, so the view is not refreshed on this path.
            AppLogger.logException("ProfileImageHandler", "Cannot open image", ex);
        }
    }

    /**
     * A positive angle turns the image clockwise. The circle stays minSize square, so its size
     * does not change. The rotated bitmap is built on the calling thread, the database write runs
     * in a BackgroundTask, and the refresh is posted back to the main thread because it touches
     * views.
     */
    private void rotatePhoto() {
        if (photo == null)
            return;
        Matrix matrix = new Matrix();

        matrix.postRotate(90);
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),
                matrix, true);

        BackgroundTask task = new BackgroundTask() {
            @Override
            public void runWork() {
                if (profile != null)
                    DatabaseRegistry.getInstance().getDatabase().updateProfileBitmap(profile.getId(), photo);
                MainThreadTask mainThreadTask = new MainThreadTask() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                };
                mainThreadTask.runOnMainThread();
            }
        };
        task.execute();
    }

    /**
     * A null profile keeps whatever photo is already held.
     */
    public void loadFromProfile() {
        if (profile != null)
            this.photo = profile.getImage();
        refreshView();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The picked image is loaded only when checkAndRequestPermissions returns true. A picker
        // left without a pick keeps the photo.
        if (requestCode == RequestCode.Import.ordinal()) {
            if (resultCode != Activity.RESULT_OK)
                return;
            boolean res = SyncHelper.checkAndRequestPermissions(activity, RequestCode.PermissionImport, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!res)
                return;
            loadImage(data);
        }

        // A result under PermissionImport goes straight to loadImage without the result-code and
        // permission checks above.
        if (requestCode == RequestCode.PermissionImport.ordinal()) {
            loadImage(data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only PermissionImage is handled here; a grant opens the same picker as the click does.
        if (requestCode == RequestCode.PermissionImage.ordinal()) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, RequestCode.Import.ordinal());
            }
        }
    }

    /**
     * Each refresh rebinds the pick click, so tapping the placeholder or the photo starts a new
     * pick. With a photo the placeholder becomes INVISIBLE and keeps its layout space.
     */
    public void refreshView() {
        if (photo == null) {
            rotateButton.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            bindPickListener(placeholderView);
            return;
        }

        rotateButton.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(photo);
        placeholderView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        bindPickListener(imageView);
    }

    /**
     * When the permission check returns false the click stops there. The picker is then opened
     * from onRequestPermissionsResult under PermissionImage.
     */
    private void bindPickListener(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean res = SyncHelper.checkAndRequestPermissions(activity, RequestCode.PermissionImage, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!res)
                    return;
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, RequestCode.Import.ordinal());
            }
        });
    }
}
