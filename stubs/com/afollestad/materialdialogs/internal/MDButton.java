/*
 * Stand-in for Material Dialogs' action button (see DialogAction for why the library is replaced).
 */
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.widget.Button;

/** One action button of a MaterialDialog. */
public class MDButton extends Button {
    public MDButton(Context context) {
        super(context);
    }
}
