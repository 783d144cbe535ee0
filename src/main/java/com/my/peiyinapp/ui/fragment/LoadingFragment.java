package com.my.peiyinapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.my.peiyinapp.dialog.LoadingDialog;

public class LoadingFragment extends Fragment {
    protected LoadingDialog loadingDialog;

    boolean destroyed;

    /**
     * Safe to call from a background thread, because the work is posted to the UI thread.
     */
    public void showDialog(String msg) {
        // A caller that outlives the fragment gets no dialog once it is detached.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused by later calls.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity, new LoadingDialog.Listener() {

                    });
                }
                loadingDialog.setMessage(msg);
                loadingDialog.show();
            }
        });
    }

    public void dismissDialog() {
        // After onDestroyView sets destroyed, dismiss calls are skipped until the view is created
        // again.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        // A dialog still showing goes with the view, so its window does not outlive it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
