/*
 * Lets the user change a display name, an email address and an avatar picture, and sends each
 * change to the share service taken from ActivitiesConnections. The two text fields report saves
 * through onSave listeners, which strip excluded characters and call the service while a spinner
 * disables both fields. Tapping the image offers camera or storage. The chosen picture is cropped
 * square into temporaryUri, its orientation is kept in m_rotation and m_rotationInDegrees, and
 * SaveAvatarTask then rotates, shrinks, encodes and uploads it. temporaryUri and the two rotation
 * fields carry state from launching an intent, through its result, to the background task.
 */
package com.fendaria.cgm.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendaria.cgm.activities.controls.DexListEditTextView;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServerUnreachableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.ServiceUnavailableWSException;
import com.fendaria.cgm.appcompatability.webservice_exceptions.UnknownWSException;
import com.fendaria.cgm.logging.AppLog;
import com.fendaria.cgm.presentation_supplement.CgmPresentationExtension;
import com.fendaria.cgm.share.webservice_exceptions.InvalidEmailAddressWSException;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class AccountEditActivity extends Activity {
    /**
     * Name of the file in the external cache dir that receives the camera photo and the cropped
     * image.
     */
    private static final String TEMP_UPDATE_PHOTO ="tempImg.png";
    /**
     * Used by isInvalidEmail and matched against the whole string: dot-separated runs of
     * lower-case letters, digits and the listed symbols, an @, then domain labels each ending in a
     * dot, and a final label, with hyphens allowed only inside labels.
     */
    private final static Pattern rfc2822 = Pattern.compile(
            "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$"
    );
    ImageView m_accountImageView;
    private CgmPresentationExtension m_cgmPresentationExtension;
    DexListEditTextView m_emailEditText;
    DexListEditTextView m_nameEditText;
    ProgressBarCircularIndeterminate m_progressBar;
    /**
     * Holds the raw EXIF orientation, or 1 as a marker on the picker path. Any nonzero value makes
     * rotateBitmap apply m_rotationInDegrees, and rotateBitmap resets both fields after each use.
     */
    private int m_rotation;
    private int m_rotationInDegrees;
    private View parentLayout;
    /**
     * Holds both editable fields; each view gets this same array as its sibling list, so
     * showProgress and hideProgress can disable and re-enable them together.
     */
    private DexListEditTextView[] m_siblingArray = new DexListEditTextView[2];
    /**
     * Where the camera and the crop write the picture and where SaveAvatarTask reads it;
     * onSaveInstanceState keeps it across recreation.
     */
    Uri temporaryUri;
    File m_tmpFile;
    /**
     * Code for the permission request, checked in onRequestPermissionsResult; it is separate from
     * the activity-result codes 0 and 1 handled in onActivityResult.
     */
    int REQUEST_CAMERA = 1;

    /**
     * Turns an EXIF orientation into clockwise degrees for Matrix; for example
     * ORIENTATION_ROTATE_270 gives 270, while normal, undefined and mirrored values all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        int rotationInDegrees = 0;

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationInDegrees = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationInDegrees = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationInDegrees = 270;
        }

        return rotationInDegrees;
    }

    /**
     * Points m_tmpFile at the fixed cache file and creates it if absent. createNewFile returns
     * false rather than throwing when the file already exists, so repeated calls reuse one path.
     * Returns null only when creation throws.
     */
    final File getTempFile() {
        File file;
        m_tmpFile = new File(getExternalCacheDir(), TEMP_UPDATE_PHOTO);

        try {
            m_tmpFile.createNewFile();
            file = m_tmpFile;
        } catch (IOException e) {
            file = null;
        }

        return file;
    }

    /**
     * A file-scheme Uri, used for the camera before Android N and as the crop destination for
     * picked images.
     */
    final Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Goes through runOnUiThread so callers off the UI thread can use it; it runs at once when
     * already on the UI thread.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                m_progressBar.stop();
                DexListEditTextView.enableSiblingList(m_siblingArray);
                m_progressBar.setVisibility(View.GONE);
            }
        });
    }

    public static boolean isInvalidEmail(String email) {
        return ! rfc2822.matcher(email).matches();
    }

    /**
     * When a rationale is due, the request waits until the user taps the Snackbar action;
     * otherwise it is made at once. Either way the answer arrives in onRequestPermissionsResult.
     */
    final void requestCameraPermission() {
        AppLog.i("Account Activity", "CAMERA permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AppLog.i("Account Activity", "Displaying camera permission rationale to provide additional context.");
            Snackbar.make(parentLayout, R.string.permission_camera_account_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(AccountEditActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /**
     * Uses the rotation state set by setRotationVariables and clears it in both branches, so the
     * next avatar never inherits it; for example, with m_rotation set and 90 degrees it returns a
     * new bitmap turned 90°, and with m_rotation 0 it returns the same bitmap.
     */
    final Bitmap rotateBitmap(Bitmap photo) {
        if (m_rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.preRotate(m_rotationInDegrees);

            m_rotation = 0;
            m_rotationInDegrees = 0;
            return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        } else {
            m_rotation = 0;
            m_rotationInDegrees = 0;
            return photo;
        }
    }

    /**
     * Strips the characters listed in a string resource before sending. Returns true only when the
     * service call does not throw, and shows a toast for success and for each caught failure.
     */
    final boolean saveDisplayName(final String displayName) {
        showProgress();
        boolean saveSuccessful = false;

        try {
            String strippedDisplayName = stripChars(displayName, this.getResources().getString(R.string.sql_injection_excluded_chars));
            ActivitiesConnections.instance().getShareComponent().saveUserDisplayName(strippedDisplayName);
            new ToastHelper(this).showGreenCheckToast(R.string.account_edit_name_saved);
            saveSuccessful = true;

        } catch (ServerUnreachableWSException e) {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);

        } catch (ServiceUnavailableWSException | UnknownWSException e) {
            new ToastHelper(this).showRedXToast(R.string.toast_server_error);
        }

        hideProgress();
        return saveSuccessful;
    }

    /**
     * Follows saveDisplayName, plus a separate toast when the service rejects the address with
     * InvalidEmailAddressWSException.
     */
    final boolean saveEmailAddress(final String emailAddress) {
        showProgress();
        boolean saveSuccessful = false;

        try {
            String strippedEmail = stripChars(emailAddress, this.getResources().getString(R.string.sql_injection_excluded_chars));
            ActivitiesConnections.instance().getShareComponent().saveUserEmailAddress(strippedEmail);
            new ToastHelper(this).showGreenCheckToast(R.string.account_edit_email_saved);
            saveSuccessful = true;

        } catch (ServerUnreachableWSException e) {
            new ToastHelper(this).showRedXToast(R.string.toast_no_internet);

        } catch (ServiceUnavailableWSException | UnknownWSException e) {
            new ToastHelper(this).showRedXToast(R.string.toast_server_error);

        } catch (InvalidEmailAddressWSException e) {
            new ToastHelper(this).showRedXToast(R.string.account_edit_invalid_email);
        }

        hideProgress();
        return saveSuccessful;
    }

    /**
     * Scales each axis on its own to exactly 120×120 px; for example, a 480×480 crop gets 0.25 on
     * both axes. Only square input keeps its aspect ratio, which asSquare cropping supplies.
     */
    final Bitmap scaleBitmap(Bitmap photo) {
        Matrix matrix = new Matrix();
        int size = 120;

        float scaleHeight = (float) size / photo.getHeight();
        float scaleWidth = (float) size / photo.getWidth();

        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
    }

    /**
     * Camera path: reads the EXIF orientation from the captured file. Before N temporaryUri is a
     * file Uri, so its path is a filesystem path; from N on it is a FileProvider content Uri, so
     * the path comes from the temp file instead.
     */
    private void setRotationVariables() throws IOException {
        String imagePath;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imagePath = temporaryUri.getPath();
        } else {
            imagePath = getTempFile().getPath();
        }

        ExifInterface exifInterface = new ExifInterface(imagePath);

        m_rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        m_rotationInDegrees = exifToDegrees(m_rotation);
    }

    /**
     * Picker path: asks ImageOrientationUtil for the picked media's rotation and forces m_rotation
     * to 1, so rotateBitmap applies the degrees it got.
     */
    private void setRotationVariables(Uri photoUri) {
        int rotation = ImageOrientationUtil.getExifRotation(ImageOrientationUtil.getFromMediaUri(this, getContentResolver(), photoUri));

        m_rotationInDegrees = rotation;
        m_rotation = 1;
    }

    /**
     * Fills the fields from the cached key values; the avatar is decoded only when bytes exist,
     * otherwise the layout's image stays.
     */
    private void setupViews() {
        m_nameEditText.setText(m_cgmPresentationExtension.getKeyValues().getUserDisplayName());
        m_emailEditText.setText(m_cgmPresentationExtension.getKeyValues().getUserEmail());

        byte[] avatarBytes = m_cgmPresentationExtension.getKeyValues().getUserAvatar();
        if (avatarBytes != null) {
            Bitmap avatar = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
            m_accountImageView.setImageBitmap(avatar);
        }
    }

    private void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                m_progressBar.start();
                DexListEditTextView.disableSiblingList(m_siblingArray);
                m_progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Keeps each character of input that is absent from charactersToStrip; for example "a;b'c"
     * with ";'" gives "abc", and empty input gives an empty string.
     */
    public static String stripChars(String input, String charactersToStrip) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.toCharArray().length; i++) {
            if (charactersToStrip.indexOf(input.toCharArray()[i]) == -1) {
                result.append(input.toCharArray()[i]);
            }
        }
        return result.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        switch (requestCode) {
            // Picker result: takes the rotation from the picked Uri, then crops that image square
            // into temporaryUri.
            case 1:
                if (resultCode == RESULT_OK) {
                    setRotationVariables(returnedIntent.getData());
                    Crop.of(returnedIntent.getData(), temporaryUri)
                            .asSquare()
                            .start(this);
                }
                break;

            // The crop has written temporaryUri, so the upload starts in the background.
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    new SaveAvatarTask(this).execute();
                }
                break;

            // Camera result: the photo is already at temporaryUri and is cropped onto itself. If
            // the EXIF read fails, the trace is printed, the rotation fields keep their old values
            // and the crop still starts.
            case 0:
                if (resultCode == RESULT_OK) {
                    try {
                        setRotationVariables();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Crop.of(temporaryUri, temporaryUri)
                            .asSquare()
                            .start(this);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's or the crop's answer may reach an activity made anew.
        outState.putParcelable("temporaryUri", temporaryUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before any result callback can use it on a recreated activity.
            temporaryUri = savedInstanceState.getParcelable("temporaryUri");
        }
        setContentView(R.layout.activity_account_edit);
        parentLayout = findViewById(R.id.accountParentLayout);

        m_cgmPresentationExtension = ActivitiesConnections.instance().getCgmPresentationExtension();
        m_nameEditText = (DexListEditTextView) findViewById(R.id.user_name_editText);
        m_emailEditText = (DexListEditTextView) findViewById(R.id.user_email_editText);
        // Filled before setSiblingList so each view receives both entries.
        m_siblingArray[0] = m_nameEditText;
        m_siblingArray[1] = m_emailEditText;

        m_nameEditText.setSiblingList(m_siblingArray);
        m_emailEditText.setSiblingList(m_siblingArray);

        m_accountImageView = (ImageView) findViewById(R.id.account_imageView);
        m_progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar);
        m_progressBar.setInnerCirclePaint(ContextCompat.getColor(this, R.color.dex_lighter_gray));

        // Gives focus to the parent layout rather than to an edit field.
        parentLayout.requestFocus();
        setupViews();

        // Each listener returns the save method's result, true only when the server accepted the
        // value.
        m_nameEditText.setOnSave(new DexListEditTextView.onSaveListener() {
            @Override
            public boolean onSave(DexListEditTextView view, String text) {
                return saveDisplayName(text);
            }
        });
        m_emailEditText.setOnSave(new DexListEditTextView.onSaveListener() {
            @Override
            public boolean onSave(DexListEditTextView view, String text) {
                return saveEmailAddress(text);
            }
        });
        m_accountImageView.setOnClickListener(new ImageClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant only shows a Snackbar; the camera is not launched, because the click listener
        // returned after requesting, so the user must tap the image again.
        if (requestCode == REQUEST_CAMERA) {
            AppLog.i("Account Activity", "Received response for Camera permission request.");

            // An empty grantResults, as from a cancelled request, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLog.i("Account Activity", "CAMERA permission has now been granted. Showing preview.");
                Snackbar.make(parentLayout, R.string.permission_available_camera_account, Snackbar.LENGTH_SHORT).show();
            } else {
                AppLog.i("Account Activity", "CAMERA permission was NOT granted.");
                Snackbar.make(parentLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A field whose inner edit text is clickable is treated as still being edited; its edit is
        // cancelled with one toast for each such field.
        for (DexListEditTextView siblingEditTextView : m_siblingArray) {
            if (siblingEditTextView.getDexAccountEditText().isClickable()) {
                siblingEditTextView.cancelEditing();
                Toast.makeText(this, getResources().getString(R.string.account_edit_no_changes), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * onPreExecute shows the spinner, doInBackground builds and uploads the avatar, and
     * onPostExecute shows a toast, only while the activity is alive, and then hides the spinner.
     * The result is the uploaded PNG bytes or null.
     */
    private class SaveAvatarTask extends AsyncTask<Void, Integer, byte[]> {

        private Activity activity;


        SaveAvatarTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);

            if (!activity.isDestroyed()) {
                if (result != null) {
                    new ToastHelper(activity).showGreenCheckToast(R.string.account_edit_avatar_saved);
                } else {
                    new ToastHelper(activity).showRedXToast(R.string.account_edit_avatar_save_error);
                }
            }
            hideProgress();
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            Bitmap croppedImage;
            byte[] result = null;

            // Null when this activity instance chose no image; the task then reports failure.
            if (temporaryUri != null) {
                try {
                    croppedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), temporaryUri);

                    if (croppedImage != null) {

                        // Rotation comes before scaling, so the 120 px square is built from the
                        // upright image.
                        croppedImage = rotateBitmap(croppedImage);
                        croppedImage = scaleBitmap(croppedImage);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // PNG is lossless, so Android ignores the quality value of 100.
                        croppedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        result = bytes.toByteArray();

                        // The bytes are returned only if this upload does not throw; any listed
                        // exception sets result back to null.
                        ActivitiesConnections.instance().getShareComponent().saveUserAvatar(result);
                    }
                } catch (NullPointerException | ServerUnreachableWSException |
                        ServiceUnavailableWSException | UnknownWSException | IOException e) {
                    result = null;

                } finally {
                    // getTempFile recreates the cache file entry and delete then removes it; both
                    // are skipped once the activity is destroyed.
                    if (!activity.isDestroyed()) {
                        getTempFile().delete();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Static nested class that reaches the activity only through its field; a tap opens a
     * two-option source dialog.
     */
    static class ImageClickListener implements View.OnClickListener {
        final AccountEditActivity activity;

        private ImageClickListener(AccountEditActivity activity) {
            this.activity = activity;
        }

        private class ImageSourceClickListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into imageOptions: 0 takes a photo, anything else picks from
                // storage.
                if (which == 0) {
                    // Check permissions before continuing.
                    if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Returns without launching the camera, whatever the permission answer
                        // turns out to be.
                        activity.requestCameraPermission();
                        return;
                    }

                    // Take photo from camera.
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // From N on, passing a file Uri to another app throws, so a FileProvider
                    // content Uri is used; its authority is the package name plus ".provider".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        activity.temporaryUri = activity.getTempUri();
                    } else {
                        activity.temporaryUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", activity.getTempFile());
                    }

                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.temporaryUri);
                    // When no app handles image capture, nothing starts and no message is shown.
                    if (takePhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(takePhotoIntent, 0);
                    }

                } else {
                    // Pick an image from storage.
                    activity.temporaryUri = activity.getTempUri();

                    // temporaryUri was set just above as the crop destination; the picked image's
                    // own Uri comes back in the result intent.
                    Intent pickFileIntent = new Intent();
                    pickFileIntent.setAction(Intent.ACTION_GET_CONTENT);
                    pickFileIntent.setType("image/*");
                    // Request code 1 sends the result to the picker case in onActivityResult.
                    activity.startActivityForResult(Intent.createChooser(pickFileIntent, activity.getResources().getString(R.string.account_edit_choose_from_storage)), 1);
                }
            }
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.account_edit_select_image));
            // Array order sets the which values in ImageSourceClickListener: take photo is 0,
            // storage is 1.
            String[] imageOptions = {activity.getResources().getString(R.string.account_edit_take_photo), activity.getResources().getString(R.string.account_edit_choose_from_storage)};
            builder.setItems(imageOptions, new ImageSourceClickListener());
            builder.show();
        }
    }
}
