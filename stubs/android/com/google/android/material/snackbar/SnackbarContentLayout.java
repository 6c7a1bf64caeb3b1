// Stand-in for Material's snackbar content (the served AAR does not link here): the message and the
// action button side by side.
package com.google.android.material.snackbar;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackbarContentLayout extends LinearLayout {
    final TextView messageView;
    final Button actionView;

    public SnackbarContentLayout(Context context) {
        // Unlike Material's inflated layout, these views are built in code.
        super(context);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        addView(actionView);
    }

    public Button getActionView() {
        return actionView;
    }
}
