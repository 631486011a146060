/*
 * Shows a loaded address string in the activity's address view and stores it on the activity, or
 * hides the view on error.
 */
package rs.belrevia.mobtrack24;

import android.view.View;

import rs.belrevia.mobtrack24.net.callback.Callback;

class TextLoadCallback implements Callback {
    final ObjectDetailActivity activity;

    TextLoadCallback(ObjectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message, Exception e) {
        // Any exception while touching the views is swallowed, so the UI is left as it was at that
        // point.
        try {
            activity.progressBar.setVisibility(View.GONE);
            activity.addressView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSuccess(Object data) {
        String address = (String) data;
        try {
            activity.progressBar.setVisibility(View.GONE);
            // The address is stored before any view is touched, so it is kept even if a view
            // update then throws.
            activity.address = address;
            activity.addressView.setVisibility(View.VISIBLE);
            activity.addressView.setText(address);
        } catch (Exception ignored) {
        }
    }
}
