/*
 * Stand-in for Material Dialogs (com.afollestad.material-dialogs:core 0.9.6.0). The served library
 * needs the pre-androidx support library, which cannot run beside androidx here, so this folder
 * holds only the members the app calls, built on the platform's Dialog.
 */
package com.afollestad.materialdialogs;

/** The three action buttons of a dialog. */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
