// Stand-in for Material's Snackbar (the served AAR does not link here): a bar at the bottom of the
// window's content with the message and an action button whose tap runs the listener and dismisses.
package com.google.android.material.snackbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final FrameLayout view;
    private final SnackbarContentLayout content;

    private Snackbar(ViewGroup parent, CharSequence text) {
        this.parent = parent;
        content = new SnackbarContentLayout(parent.getContext());
        content.messageView.setText(text);
        view = new FrameLayout(parent.getContext());
        view.setBackgroundColor(0xFF323232);
        view.addView(content);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Shows in the window's content frame that holds the given view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // Unlike Material, this never looks for a CoordinatorLayout and ignores the duration: the
        // bar stays until its action is tapped.
        ViewGroup parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        return new Snackbar(parent, text);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        content.actionView.setText(text);
        content.actionView.setVisibility(View.VISIBLE);
        content.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                parent.removeView(view);
            }
        });
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        // The bar is added at once, without Material's animation or its queue of bars.
        parent.addView(view);
    }
}
