package com.my.peiyinapp.ui.fragment;

import androidx.fragment.app.Fragment;

import com.my.peiyinapp.dialog.LoadingDialog;

public class LoadingFragment extends Fragment {
    protected LoadingDialog loadingDialog;

    boolean destroyed;

    /**
     * Safe to call from a background thread, because the work is posted to the UI thread.
     */
    public void showDialog(String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused by later calls.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity(), new LoadingDialog.Listener() {

                    });
                }
                loadingDialog.setMessage(msg);
                loadingDialog.show();
            }
        });
    }

    public void dismissDialog() {
        // After onDestroyView sets destroyed, dismiss calls are skipped; the flag is never
        // cleared.
        if (loadingDialog != null && !destroyed) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
    }
}
