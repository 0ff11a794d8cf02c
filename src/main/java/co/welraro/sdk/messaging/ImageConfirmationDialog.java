/*
 * Shows a preview of a picked image in an alert dialog with send and cancel buttons, and shrinks
 * the image file in the background until it is under 1.9 MB (bytes / 1,000,000). The host activity
 * is captured as the listener in onAttach, then onCreateDialog reads the path set by newInstance,
 * builds the dialog and starts CompressTask. The dialog and the task share imgPath and
 * isImageOperationOn: while the task runs, send only shows a toast and the button is disabled, and
 * a successful compression may point imgPath at the smaller copy that send hands to the listener.
 * On failure or an oversize result the task reports a cancel to the listener and closes the dialog
 * itself.
 */
package co.welraro.sdk.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.welraro.sdk.R;
import co.welraro.sdk.common.Functions;
import co.welraro.sdk.widget.image.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageConfirmationDialog extends DialogFragment {
    ProgressBar progressBar;
    AlertDialog thisDialog;
    ImageView previewImage;
    String imgPath;
    CompressTask compressTask;
    // To check if image is loading or not
    boolean isImageOperationOn = false;
    /**
     * Stays null until the dialog is shown, because AlertDialog buttons exist only then; both task
     * callbacks check for null before using it.
     */
    private Button positiveButton=null;

    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the DialogFragment in case the host needs to query it. */
    public interface ImageConfirmationDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String imgUrl);
        public void onDialogNegativeClick(DialogFragment dialog);
    }


    // Use this instance of the interface to deliver action events
    ImageConfirmationDialogListener mListener;

    /**
     * The path is stored in the arguments under "imgPath", and those arguments keep the original
     * path even after compression changes the imgPath field.
     */
    public static DialogFragment newInstance(String imgPath) {
        DialogFragment myFragment = new ImageConfirmationDialog();

        Bundle args = new Bundle();
        args.putString("imgPath", imgPath);
        myFragment.setArguments(args);

        return myFragment;
    }


    /**
     * Builds the dialog, starts the preview load and starts compression in one pass, so
     * compression begins before the dialog is ever shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        imgPath = getArguments().getString("imgPath");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(co.welraro.sdk.R.layout.dialog_image_sharing, null);
        progressBar = (ProgressBar) view.findViewById(R.id.dialogProgressBar);
        previewImage = (ImageView) view.findViewById(R.id.dialogImagePreview);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                .setPositiveButton(R.string.label_btn_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // While compression is running, the listener is not told about the send;
                        // the user only sees a toast.
                        if (isImageOperationOn){
                            Toast.makeText(getActivity(), "Please wait while the image is loaded", Toast.LENGTH_LONG).show();
                        }
                        else {

                            mListener.onDialogPositiveClick(ImageConfirmationDialog.this, imgPath);
                            ImageConfirmationDialog.this.getDialog().cancel();
                        }
                    }
                })
                .setNegativeButton(R.string.label_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(ImageConfirmationDialog.this);
                        File f = new File(imgPath.replace("file://", ""));
                        // Cancelling a still-running AsyncTask means onCancelled runs instead of
                        // onPostExecute, so the task will not also close the dialog or call the
                        // listener.
                        if (compressTask != null && !compressTask.isCancelled())
                            compressTask.cancel(true);
                        // Only the compressed copy is deleted; the picked image itself stays.
                        if (f.exists() && !imgPath.equals(getArguments().getString("imgPath"))) {
                            f.delete();
                        }
                        ImageConfirmationDialog.this.getDialog().cancel();
                    }
                });

        // A blank path skips the preview load, but compression is still started below.
        if (imgPath.trim().length() > 0)
            Image.with(previewImage)
                    .placeholder(R.drawable.welraro_icon)
                    .get(imgPath);
        thisDialog=builder.create();
        thisDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                positiveButton = thisDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if(isImageOperationOn){
                    positiveButton.setEnabled(false);
                }
                else
                    positiveButton.setEnabled((true));

            }
        });

        compressImageInBackground();
        return thisDialog;
    }

    /**
     * Each call replaces compressTask, so the cancel handler can only stop the most recent task.
     */
    void compressImageInBackground() {
        compressTask = new CompressTask();
        compressTask.execute();
    }

    // Override the Fragment.onAttach() method to obtain the ImageConfirmationDialogListener
    @Override
    public void onAttach(Activity activity) {
        // Both buttons and the task results report through mListener, so a host that does not
        // implement the interface fails here instead of at the first click.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            mListener = (ImageConfirmationDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    /*
    0 - Failed
    1 - Success
    2 - Too Big
     */

    class CompressTask extends AsyncTask<Void, Void, Short> {
        /**
         * These codes match the comment above. onPostExecute compares its boxed Short result
         * against them with ==, which unboxes the value and compares numbers.
         */
        private final short SUCCESS = 1, FAIL = 0, TOO_BIG = 2;

        @Override
        protected void onPreExecute() {
            // The flag is set first because AsyncTask.execute runs this synchronously on the
            // calling thread, before onShow reads it.
            try {
                isImageOperationOn = true;
                if(positiveButton!=null)
                    positiveButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }
            catch(NullPointerException npe){
                Functions.logD(ImageConfirmationDialog.this, "Possibly closed before CompressionTask could finish. NPE in OnPostExecute");
                npe.printStackTrace();
            }
        }

        @Override
        protected Short doInBackground(Void... params) {
            // Three outcomes. A file under 1.9 MB returns SUCCESS with imgPath unchanged.
            // Otherwise it is re-encoded as JPEG quality 70, and if that copy is under the limit
            // imgPath points to it. Otherwise the bitmap is scaled by 1/1.5 and encoded again: for
            // example 3000x2000 becomes 2000x1333. An OutOfMemoryError while decoding or scaling
            // is reported as TOO_BIG.
            try{
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath.replace("file://", ""));
                File f = new File(imgPath.replace("file://", ""));
                // If the fragment has been detached, getActivity() is null and the
                // NullPointerException below turns this into FAIL.
                File root = getActivity().getExternalFilesDir("other2");
                float size;
                //Check file size before compression needs to be done
                size = (f.length() / 1000000f);

                // The copy is named after the last path segment, so an earlier copy with the same
                // name in that folder is overwritten.
                String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
                File outFile = new File(root, fileName);
                if (size < 1.9)
                    return SUCCESS;
                boolean compressed = compressImage(70, outFile, bitmap);
                //Check file size after compression needs to be done
                float fileSize = outFile.length() / 1000000f;
                if (compressed && fileSize < 1.9) {
                    imgPath = "file://" + outFile.getAbsolutePath();
                    return SUCCESS;
                }
                // The int casts truncate, so 1001 px becomes 667.
                Bitmap eff_bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 1.5f), (int) (bitmap.getHeight() / 1.5f), true);
                // Success of this second pass is judged by the file's existence and size rather
                // than by compress's return value.
                compressImage(70, outFile, eff_bitmap);
                if (!outFile.exists())
                    return FAIL;
                float file_size = outFile.length() / 1000000f;
                if (file_size < 1.9)
                    imgPath = "file://" + outFile.getAbsolutePath();
                else
                    return TOO_BIG;
            }
            catch(NullPointerException e){
                Functions.logD(ImageConfirmationDialog.this, "Possibly closed before CompressionTask could finish. NPE in doInBackground");
                e.printStackTrace();
                return FAIL;
            }
            catch (OutOfMemoryError e) {
                Functions.logD(ImageConfirmationDialog.this, "Possibly Device ran out of memory. OutOfMemory Error");
                e.printStackTrace();
                return TOO_BIG;
            }
            // Only reached after the scaled copy came in under the limit and imgPath was updated.
            return SUCCESS;
        }

        /**
         * Writes the bitmap as JPEG into outFile. It returns false if the stream cannot be opened,
         * closes the stream in finally and ignores close failures.
         */
        private boolean compressImage(int quality, File outFile, Bitmap bitmap) {
            boolean compressed;
            try {
                FileOutputStream out = new FileOutputStream(outFile);
                try {
                    compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                compressed = false;
            }
            return compressed;
        }

        /**
         * The button is re-enabled in every case. SUCCESS leaves the dialog open for the user to
         * send, while FAIL and TOO_BIG each show a toast, notify a cancel and close the dialog.
         */
        @Override
        protected void onPostExecute(Short result) {
            try{
                progressBar.setVisibility(View.GONE);
                isImageOperationOn = false;
                if(positiveButton!=null)
                    positiveButton.setEnabled(true);
                if (result == FAIL) {
                    Toast.makeText(getActivity(), "Couldn't prepare image. Please try again", Toast.LENGTH_LONG).show();
                    mListener.onDialogNegativeClick(ImageConfirmationDialog.this);
                    ImageConfirmationDialog.this.getDialog().cancel();
                }
                if (result == TOO_BIG) {
                    Toast.makeText(getActivity(), "Image is too large to upload.", Toast.LENGTH_LONG).show();
                    mListener.onDialogNegativeClick(ImageConfirmationDialog.this);
                    ImageConfirmationDialog.this.getDialog().cancel();
                }
            }
            catch (NullPointerException npe){
                Functions.logD(ImageConfirmationDialog.this, "Possibly closed before CompressionTask could finish. NPE in OnPostExecute");
                npe.printStackTrace();
            }
        }

    }
}
