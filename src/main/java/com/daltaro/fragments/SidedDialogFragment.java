/*
 * Dialog fragment whose window is pinned to the centre or the bottom of the screen, chosen once at
 * construction. applyWindowStyle removes the title and lets an outside touch cancel the dialog. It
 * also stops soft-input resizing, dims what is behind by half and then sizes and positions the
 * window for the side. It runs in both onCreateView and onViewCreated, and subclasses can override
 * it. The base content is an empty frame from Tools, which onCreate builds from the activity
 * before any view is created.
 */
package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.creator.machinima.R;
import com.evlalio.android.Tools;
import com.evlalio.util.Side;

/**
 * This is an extension of the DialogFragment which allows a DialogFragment to be locked to a specific side
 * For now it will be one of the following:
 * Side.CENTER
 * Side.BOTTOM
 * <p/>
 * default is Side.CENTER
 */
public class SidedDialogFragment extends DialogFragment {
    protected Activity activity;
    protected Tools tools;
    /**
     * Set only through the constructors; the no-argument constructor used for system re-creation
     * gives CENTER.
     */
    private Side side;

    public SidedDialogFragment() {
        setSide(Side.CENTER);
    }

    @SuppressLint("ValidFragment")
    public SidedDialogFragment(Side side) {
        setSide(side);
    }

    private void setSide(Side side) {
        this.side = side;
        // Both constructors pass through here, so every instance gets STYLE_NO_FRAME and the
        // dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragment);
    }

    protected void applyWindowStyle(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Defaults that the switch overrides for CENTER and BOTTOM; any other side keeps
        // WRAP_CONTENT and the window's existing gravity.
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // ORs into the existing flags so flags already set are kept.
        wlp.flags = (wlp.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.dimAmount = 0.5f;

        switch (side) {
            case CENTER:
                wlp.gravity = Gravity.CENTER;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // CENTER fills the whole screen; BOTTOM below spans the full width but wraps its
                // height.
                window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                break;
            case BOTTOM:
                wlp.gravity = Gravity.BOTTOM;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                break;
        }
        // The edited attributes take effect only once they are written back to the window.
        window.setAttributes(wlp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreateView needs tools before it returns a view.
        activity = getActivity();
        tools = new Tools(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applyWindowStyle(getDialog());
        return tools.newFrame();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyWindowStyle(getDialog());
    }
}
