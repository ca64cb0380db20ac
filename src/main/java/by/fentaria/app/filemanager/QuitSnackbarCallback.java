package by.fentaria.app.filemanager;

import com.google.android.material.snackbar.Snackbar;

/**
 * A dismissed quit snackbar is built again, so the next back on the first page asks once more.
 */
class QuitSnackbarCallback extends Snackbar.Callback {
    final MainActivity activity;

    QuitSnackbarCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        activity.setupQuitSnackbar();
    }
}
