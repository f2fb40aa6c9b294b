/*
 * Edits one line of a logic script, given its list position, its text and a type string, through
 * one of several editor dialogs. Except for the file editor, each show method fills the shared
 * builder with a layout and Update, Cancel and Delete buttons, then builds the dialog itself and
 * fills in the current value before showing it. Lines are expected as "NAME = value". The editors
 * split off NAME, let the user pick or type a new value, and report "NAME = newValue" or a delete
 * through CommandEditListener. Dialogs are built locally, so the inherited dialog field stays null
 * and base methods such as dismiss have no effect here.
 */
package com.weltatia.ks.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatia.ks.custom.filedialog.FileDialog;
import com.weltatia.ks.custom.filedialog.LogicEditDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CommandEditDialog extends BaseDialog {

    /**
     * Passed back unchanged with every update and delete.
     */
    int position;
    String logicLine;
    /**
     * Only checked for a "note" prefix, which selects the note handling in the paragraph editor.
     */
    String type;

    /**
     * Only stores the values and sets the shared title; nothing is shown until one of the show
     * methods runs.
     */
    public CommandEditDialog(Context context, int position, String logicLine, String type) {
        super(context);
        this.position = position;
        this.logicLine = logicLine;
        this.type = type;

        builder.title(R.string.title_dialog_edit_logic);
    }

    /**
     * Shows the line's name with Cancel and Delete only; no Update button is set on this path.
     */
    public void showFixLogicEditor(final CommandEditListener editListener) {
        builder.customView(R.layout.dialog_edit_fix_logic, true);
        setCancelButton(R.string.action_cancel, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                //do nothing
            }
        });
        final CommandEditDialog dialog = this;
        // Delete sits in the neutral slot and reports the position and line the dialog was opened
        // with, leaving the removal to the listener.
        setDeleteButton(R.string.action_delete, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                editListener.onDelete(dialog.position, dialog.logicLine);
            }
        });

        // Built here rather than through the base show methods so the custom view's text can be
        // set before the dialog appears.
        MaterialDialog dialog2 = builder.build();
        TextView textView = dialog2.getCustomView().findViewById(R.id.text_view_logic_name);
        textView.setText(logicLine);
        dialog2.show();
    }

    public void showParagraphEditor(final CommandEditListener editListener) {
        // For "SAY = hi there" the command is "SAY" and the value becomes "hi there", keeping its
        // spaces; for a note "~buy milk" the value is "buy milk".
        String cmdOnly = logicLine.split(" ")[0];
        // A note has no " = ": its text is everything after the "~".
        final String value = type.startsWith("note") ? logicLine.substring(1) : logicLine.replace(cmdOnly + " = ", "");

        builder.customView(R.layout.dialog_edit_paragraph, true);
        builder.positiveText(R.string.action_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        View view = dialog.getCustomView();
                        String newText = ((EditText) view.findViewById(R.id.editTextNote)).getText().toString();
                        boolean changeCmd = false;
                        String newCmd = "";
                        // Notes are always rewritten as "~" plus the new text, even when unchanged
                        // or empty; other lines change only when the text is non-empty and
                        // differs.
                        if (type.startsWith("note")) {
                            changeCmd = true;
                            newCmd = "~" + newText;
                        } else {
                            // Compared with the value shown when the dialog opened, so retyping
                            // the same text counts as no change.
                            if (newText.isEmpty() || value.equals(newText)) {
                                Toast.makeText(context, "No value updated", Toast.LENGTH_SHORT).show();
                            } else {
                                changeCmd = true;
                                newCmd = cmdOnly + " = " + newText;
                            }
                        }

                        if (changeCmd) {
                            editListener.onUpdate(position, logicLine, newCmd);
                        }
                    }
                });

        final CommandEditDialog dialog = this;
        setCancelButton(R.string.action_cancel, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                //do nothing
            }
        });

        setDeleteButton(R.string.action_delete, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                editListener.onDelete(dialog.position, dialog.logicLine);
            }
        });

        MaterialDialog dialog2 = builder.build();
        EditText etNote = dialog2.getCustomView().findViewById(R.id.editTextNote);
        etNote.setText(value);
        dialog2.show();

    }


    /**
     * Requires at least three space-separated tokens and takes the third as the current value:
     * "OUT1 = HIGH" gives OUT1 and HIGH. valueItems fills the spinner.
     */
    public void showIoSelectEditor(final String[] valueItems, final CommandEditListener editListener) {
        String cmdOnly = logicLine.split(" ")[0];
        String valueToCompare = logicLine.split(" ")[2];

        builder.customView(R.layout.dialog_edit_io_select, true);
        builder.positiveText(R.string.action_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        View view = dialog.getCustomView();
                        Object selectedItem = ((Spinner) view.findViewById(R.id.spinnerIOValue)).getSelectedItem();
                        // With no selection the current value is used, which then matches and
                        // reports "No value updated".
                        String newValue = selectedItem == null ? valueToCompare : selectedItem.toString();
                        boolean changeCmd = false;
                        String newCmd = "";
                        if (valueToCompare.equals(newValue)) {
                            Toast.makeText(context, "No value updated", Toast.LENGTH_SHORT).show();
                        } else {
                            changeCmd = true;
                            // Picking LOW for "OUT1 = HIGH" sends "OUT1 = LOW" to onUpdate
                            // together with the original line.
                            newCmd = cmdOnly + " = " + newValue;
                        }

                        if (changeCmd) {
                            editListener.onUpdate(position, logicLine, newCmd);
                        }
                    }
                });

        final CommandEditDialog dialog = this;
        setCancelButton(R.string.action_cancel, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                //do nothing
            }
        });

        setDeleteButton(R.string.action_delete, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                editListener.onDelete(dialog.position, dialog.logicLine);
            }
        });

        MaterialDialog dialog2 = builder.build();
        TextView textView = dialog2.getCustomView().findViewById(R.id.textViewHintIO);
        textView.setText(cmdOnly);

        Spinner spinner = dialog2.getCustomView().findViewById(R.id.spinnerIOValue);
        // simple_spinner_item for the closed spinner and the dropdown resource for the open list
        // are standard platform layouts.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        dataAdapter.addAll(valueItems);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // indexOf matches exact strings, so the current value is preselected only if it appears in
        // valueItems with the same case.
        int index = Arrays.asList(valueItems).indexOf(valueToCompare);
        spinner.setSelection(index);
        dialog2.show();
    }



    /**
     * Same parsing and result as the spinner editor, but each choice is a radio button whose id is
     * its index in valueItems.
     */
    public void showRadioGroupEditor(final String[] valueItems, final CommandEditListener editListener) {
        String cmdOnly = logicLine.split(" ")[0];
        String valueToCompare = logicLine.split(" ")[2];

        builder.customView(R.layout.dialog_edit_io_radio_grp, true);
        builder.positiveText(R.string.action_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        View view = dialog.getCustomView();
                        RadioGroup radioGroup = view.findViewById(R.id.radio_group_value);
                        int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                        // If no button is checked, the lookup gives null and nothing is updated.
                        RadioButton selectedRadioButton = radioGroup.findViewById(selectedRadioButtonId);
                        String newValue = selectedRadioButton == null ? valueToCompare : selectedRadioButton.getText().toString();

                        boolean changeCmd = false;
                        String newCmd = "";
                        if (valueToCompare.equals(newValue)) {
                            Toast.makeText(context, "No value updated", Toast.LENGTH_SHORT).show();
                        } else {
                            changeCmd = true;
                            newCmd = cmdOnly + " = " + newValue;
                        }

                        if (changeCmd) {
                            editListener.onUpdate(position, logicLine, newCmd);
                        }
                    }
                });

        final CommandEditDialog dialog = this;
        setCancelButton(R.string.action_cancel, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                //do nothing
            }
        });

        setDeleteButton(R.string.action_delete, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                editListener.onDelete(dialog.position, dialog.logicLine);
            }
        });

        MaterialDialog dialog2 = builder.build();
        TextView textView = dialog2.getCustomView().findViewById(R.id.text_view_value_hint);
        textView.setText(cmdOnly);

        RadioGroup radioGroup = dialog2.getCustomView().findViewById(R.id.radio_group_value);

        // Create and add RadioButtons to the RadioGroup
        for (int i = 0; i < valueItems.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setText(valueItems[i]);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setTextColor(Color.GRAY);
            radioGroup.addView(radioButton);
        }

        // Set default selection; a current value outside the list leaves none checked
        int index = Arrays.asList(valueItems).indexOf(valueToCompare);
        // With valueItems {"ON", "OFF"} and "LED = ON", index 0 is checked; choosing OFF then
        // yields "LED = OFF".
        if (index >= 0) {
            ((RadioButton)radioGroup.getChildAt(index)).setChecked(true);
        }

        dialog2.show();
    }

    /**
     * Free-text editor on a layout that also has a graphic item picker, which is hidden here.
     * Unlike the paragraph editor, it accepts an empty entry, turning "SIZE = 10" into "SIZE = "
     * when the box is cleared.
     */
    public void showGraphicValueEditor(final CommandEditListener editListener) {
        final String cmdOnly = logicLine.split(" ")[0];
        // Removes "NAME = " to leave the value; a line without that text is left whole, so the
        // value is then the full line.
        final String value = logicLine.replace(cmdOnly + " = ", "");

        builder.customView(R.layout.dialog_edit_graphic_value, true);
        builder.positiveText(R.string.action_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        View view = dialog.getCustomView();
                        String newText = ((EditText) view.findViewById(R.id.edit_text_value_user)).getText().toString();

                        boolean changeCmd = false;
                        String newCmd = "";
                        if (value.equals(newText)) {
                            Toast.makeText(context, "No value updated", Toast.LENGTH_SHORT).show();
                        } else {
                            changeCmd = true;
                            newCmd = cmdOnly + " = " + newText;
                        }

                        if (changeCmd) {
                            editListener.onUpdate(position, logicLine, newCmd);
                        }
                    }
                });

        final CommandEditDialog dialog = this;
        setCancelButton(R.string.action_cancel, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                //do nothing
            }
        });

        setDeleteButton(R.string.action_delete, new DialogActionButton() {
            @Override
            public void onActionClicked() {
                editListener.onDelete(dialog.position, dialog.logicLine);
            }
        });

        MaterialDialog dialog2 = builder.build();
        TextView textView = dialog2.getCustomView().findViewById(R.id.text_view_value_current);
        textView.setText(value);

        textView = dialog2.getCustomView().findViewById(R.id.text_view_value_hint);
        textView.setText("New Value");

        EditText editText = dialog2.getCustomView().findViewById(R.id.edit_text_value_user);
        // Set in code, so this plain text input replaces whatever input type the layout declares.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        dialog2.getCustomView().findViewById(R.id.textViewHintGraphicItem).setVisibility(View.GONE);
        dialog2.getCustomView().findViewById(R.id.spinnerGraphicItem).setVisibility(View.GONE);

        dialog2.show();
    }

    /**
     * Uses a file picker instead of the builder, so the title set in the constructor does not
     * appear. The context must be an Activity for the cast below, and the current value is handed
     * to the picker.
     */
    public void showFileEditor(final String extension, final CommandEditListener editListener) {
        final String cmdOnly = logicLine.split(" ")[0];
        final String value = logicLine.replace(cmdOnly + " = ", "");
        File homeDir = FileUtils.getHomeDir();
        FileDialog fileDialog = new LogicEditDialog((Activity) context, homeDir, 0, extension, value);
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFilesSelected(ArrayList<File> fileList) {
                // NOT USED
            }

            @Override
            public void onFileSelected(File file) {
                // The chosen file's name minus the extension becomes the new value: with extension
                // ".seq", "door.seq" gives "door" and the line becomes "NAME = door".
                String newText = file.getName().replace(extension, "");

                boolean changeCmd = false;
                String newCmd = "";
                // Choosing the file already named in the line reports "No value updated" instead
                // of an update.
                if (value.equals(newText)) {
                    Toast.makeText(context, "No value updated", Toast.LENGTH_SHORT).show();
                } else {
                    changeCmd = true;
                    newCmd = cmdOnly + " = " + newText;
                }

                if (changeCmd) {
                    editListener.onUpdate(position, logicLine, newCmd);
                }
            }

            @Override
            public void onCancelled() {
                // The picker reports its Delete button as a cancel, so the line is deleted; its
                // Cancel button reports nothing and keeps the line.
                editListener.onDelete(position, logicLine);
            }
        });
        fileDialog.show();
    }

    /**
     * Receives results from every editor: onUpdate gets the line's position, its old text and the
     * rebuilt "NAME = value" or "~note" line, and onDelete gets the position and the line to
     * remove.
     */
    public interface CommandEditListener {
        void onUpdate(int position, String oldLogicLine, String newLogicLine);
        void onDelete(int position, String logicLine);
    }
}
