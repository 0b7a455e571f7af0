package dk.mivemex.client;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal progress indicator with a text, shown while a download runs.
 */
public class LoadingOverlay {
    private ProgressDialog progressDialog;

    public LoadingOverlay(Context context, String text) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(false);
    }

    public void show() {
        progressDialog.show();
    }

    public void hide() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
