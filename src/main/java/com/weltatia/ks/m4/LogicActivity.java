/*
 * Hosts the program editor. LogicData holds the list of command lines, and LogicListAdapter shows
 * it; every change made through logicData is followed by notifyDataSetChanged. The selected line
 * is kept in the "position" setting, shared with other screens, and decides where added or pasted
 * commands go. The menu runs the program over USB or Bluetooth, sends it to a board and edits it
 * through dialogs. It also pastes from the clipboard with an undo stack, saves, opens and deletes
 * project files, and ends the session. A temporary login is limited by a run counter in encrypted
 * settings, checked both when the menu is built and when Run is chosen.
 */
package com.weltatia.ks.m4;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.weltatia.ks.adapter.LogicListAdapter;
import com.weltatia.ks.command.DatabaseCommands;
import com.weltatia.ks.custom.dialog.AboutDialog;
import com.weltatia.ks.custom.dialog.BaseDialog;
import com.weltatia.ks.custom.dialog.CommandEditDialog;
import com.weltatia.ks.custom.dialog.MissingCommandReminder;
import com.weltatia.ks.custom.dialog.PasteClipBoardDialog;
import com.weltatia.ks.custom.filedialog.FileDialog;
import com.weltatia.ks.custom.filedialog.ProjectDeleteDialog;
import com.weltatia.ks.custom.filedialog.ProjectExportDialog;
import com.weltatia.ks.custom.filedialog.ProjectImportDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.AdsData;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.entity.MissingLogicObj;
import com.weltatia.ks.m4.authenticate.SigninActivity;
import com.weltatia.ks.m4.webview.FAQActivity;
import com.weltatia.ks.m4.webview.GalleryActivity;
import com.weltatia.ks.m4.webview.TutorialActivity;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.simulator.activity.SimulatorActivity;
import com.weltatia.ks.utils.AdsSettings;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.LogicUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.PasteLogicHistory;
import com.weltatia.ks.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after any login: shows the current program. Its result to SigninActivity is
 * RESULT_OK to log out and 1 to ask for a password change.
 */
public class LogicActivity extends AppCompatActivity {

    /**
     * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so SigninActivity can tell a password
     * request from a logout.
     */
    public static final int RESULT_CHANGE_PASSWORD = 1;

    /**
     * The adapter is built on logicData.getData(), so edits made through logicData show only after
     * notifyDataSetChanged.
     */
    private LogicData logicData;
    private LogicListAdapter adapter;
    /**
     * Records each paste's line objects and start index together; it is cleared when a project is
     * opened, because its entries belong to the replaced program.
     */
    private final PasteLogicHistory pasteHistory = new PasteLogicHistory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        logicData = new LogicData(this);
        // The saved program is restored before the adapter is built, so the first display already
        // shows it.
        logicData.restoreState();
        // The last selected line is read back from "position"; -1 means no line is selected.
        adapter = new LogicListAdapter(this, R.layout.list_item_logic, logicData.getData(),
                AppSettings.getLogicInt(this, "position", -1));
        adapter.temporaryLogin = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);
        // Every screen after the login counts a temporary login's lines, which are never active.
        LogicUtils.includeDisabled = adapter.temporaryLogin;
        ListView listView = findViewById(R.id.list_view_logic);
        listView.setAdapter(adapter);
        // A tap edits the line; a long press makes it the place after which new commands go.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editLine(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int selected = adapter.getSelectedItem() == position ? -1 : position;
                adapter.setSelectedItem(selected);
                AppSettings.putLogicInt(LogicActivity.this, "position", selected);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        // The picture the login stored is shown on arrival; "null" counts as none, as in MainActivity.
        String loginPopupImg = AppSettings.getLogicString(this, "LOGIN_POPUP_IMG", "");
        // Shown only on first creation, not when the activity is rebuilt after a configuration
        // change.
        if (savedInstanceState == null && !loginPopupImg.isEmpty() && !loginPopupImg.equals("null")) {
            Utils.showThumbnail(this, loginPopupImg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens change the shared program list; show their changes.
        adapter.setSelectedItem(AppSettings.getLogicInt(this, "position", -1));
        adapter.notifyDataSetChanged();
        // Runs spent on other screens may have used up the temporary allowance.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logic, menu);
        // Run is disabled once a temporary session has no runs left, as in SimulatorActivity.
        int temporaryRunCounter = AppSettings.getEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", Constants.thumbnailWidth);
        // For example, a temporary login with a counter of 0 gets a disabled Run item, while a
        // normal login always gets an enabled one.
        menu.findItem(R.id.action_run_logic).setEnabled(!adapter.temporaryLogin || temporaryRunCounter > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            logout();
            return true;
        } else if (id == R.id.action_run_logic) {
            // Temporary runs use up a counter, which is reduced only while it is still positive.
            int temporaryRunCounter = AppSettings.getEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", Constants.thumbnailWidth);
            if (adapter.temporaryLogin && temporaryRunCounter > 0) {
                // For example, a counter of 1 becomes 0; when the user comes back, onResume
                // rebuilds the menu and Run is then disabled.
                AppSettings.putEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", temporaryRunCounter - 1);
            }
            // With a USB serial board attached the program runs over USB, else over Bluetooth.
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // Without a USB service the list is empty, and the Bluetooth path is taken.
            List<UsbSerialDriver> usbDrivers = usbManager == null ? new ArrayList<UsbSerialDriver>()
                    : UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
            if (!usbDrivers.isEmpty()) {
                // Only the first port of the first driver found is used.
                MainPL2303Activity.start(this, usbDrivers.get(0).getPorts().get(0), false);
                return true;
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("runMode", Constants.flagDefault);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_send_to_board) {
            // The program's lines go to a Bluetooth board as text.
            StringBuilder text = new StringBuilder();
            for (LogicObj logicObj : logicData.getData()) {
                // Lines are joined with CRLF and no trailing separator; for example, lines A and B
                // give "A\r\nB", and an empty program gives an empty string.
                if (text.length() > 0) {
                    text.append("\r\n");
                }
                text.append(logicObj.getCommand());
            }
            Intent intent = new Intent(this, ProjectBoardActivity.class);
            intent.putExtra("sendData", text.toString());
            startActivity(intent);
            return true;
        } else if (id == R.id.action_add_command) {
            Intent intent = new Intent(this, AddLogicActivity.class);
            // Passes -1 when no line is selected.
            intent.putExtra("listPosition", adapter.getSelectedItem());
            startActivity(intent);
            return true;
        } else if (id == R.id.action_paste_clipboard) {
            pasteFromClipboard();
            return true;
        } else if (id == R.id.action_undo_paste) {
            undoPaste();
            return true;
        } else if (id == R.id.action_examples) {
            startActivity(new Intent(this, ExampleListActivity.class));
            return true;
        } else if (id == R.id.action_coding_guide) {
            startActivity(new Intent(this, CodingGuideActivity.class));
            return true;
        } else if (id == R.id.action_save_project) {
            saveProject();
            return true;
        } else if (id == R.id.action_open_project) {
            openProject();
            return true;
        } else if (id == R.id.action_delete_projects) {
            deleteProjects();
            return true;
        } else if (id == R.id.action_check_commands) {
            ArrayList<MissingLogicObj> missing = LogicUtils.getMissingLogicObjs(this);
            if (missing.isEmpty()) {
                Toast.makeText(this, "No missing command", Toast.LENGTH_SHORT).show();
            } else {
                MissingCommandReminder reminder = new MissingCommandReminder(this, missing);
                reminder.setActionButtonOK(null);
                reminder.showCancelable();
            }
            return true;
        } else if (id == R.id.action_simulator) {
            startActivity(new Intent(this, SimulatorActivity.class));
            return true;
        } else if (id == R.id.action_about) {
            new AboutDialog(this).showCancelable();
            return true;
        } else if (id == R.id.action_faq) {
            startActivity(new Intent(this, FAQActivity.class));
            return true;
        } else if (id == R.id.action_tutorial) {
            startActivity(new Intent(this, TutorialActivity.class));
            return true;
        } else if (id == R.id.action_gallery) {
            startActivity(new Intent(this, GalleryActivity.class));
            return true;
        } else if (id == R.id.action_news) {
            AdsActivity.start(this, AdsData.fromJsonArray(AdsSettings.getAdsString(this, "ADS_LIST", "[]")), null);
            return true;
        } else if (id == R.id.action_change_password) {
            // The screen finishes with result 1, and SigninActivity handles the password change.
            setResult(RESULT_CHANGE_PASSWORD);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the editor that fits the line: Data_ lines through DatabaseCommands, notes as a
     * paragraph, If lines and lines without a value as view or delete, others as a value.
     */
    private void editLine(int position) {
        String line = logicData.getData().get(position).getCommand();
        // The command type picks the editor below and is handed to that editor.
        String type = EvaluateLogic.toCommandString(line);
        // One listener serves every editor. An update replaces the line in place. A delete also
        // clears the selection, because the lines after the removed one shift up by one index.
        CommandEditDialog.CommandEditListener listener = new CommandEditDialog.CommandEditListener() {
            @Override
            public void onUpdate(int position, String oldLogicLine, String newLogicLine) {
                logicData.setCommandAt(position, newLogicLine);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDelete(int position, String logicLine) {
                logicData.removeAt(position);
                adapter.setSelectedItem(-1);
                adapter.notifyDataSetChanged();
            }
        };
        // Data_ lines are checked on the raw text before the type checks, so they always go to the
        // database editor.
        if (line.startsWith("Data_")) {
            DatabaseCommands.showEditDialog(this, position, type, line, listener);
            return;
        }
        CommandEditDialog dialog = new CommandEditDialog(this, position, line, type);
        // Order matters: a note goes to the paragraph editor even without " = ". Otherwise "If x"
        // or "Stop" gets the fixed editor, and "Speed = 5" gets the value editor.
        if (type.startsWith("note")) {
            dialog.showParagraphEditor(listener);
        } else if (line.startsWith("If ") || !line.contains(" = ")) {
            dialog.showFixLogicEditor(listener);
        } else {
            dialog.showGraphicValueEditor(listener);
        }
    }

    /**
     * Shows the commands found in the clipboard text and inserts them after the selected line
     * (or at the end) when Paste is pressed; each paste can be taken back with Undo Paste.
     */
    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty or missing clipboard gives an empty string; the dialog then finds no commands,
        // and the toast below ends the method.
        String text = clip == null || clip.getItemCount() == 0 ? "" : String.valueOf(clip.getItemAt(0).coerceToText(this));
        final PasteClipBoardDialog dialog = new PasteClipBoardDialog(this, text, adapter.temporaryLogin);
        if (dialog.getPasteLogicList().isEmpty()) {
            Toast.makeText(this, "There is no valid command", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.setActionButtonIgnore(null);
        dialog.setActionButtonPaste(new BaseDialog.DialogActionButton() {
            @Override
            public void onActionClicked() {
                ArrayList<LogicObj> pasted = dialog.getPasteLogicList();
                int start = adapter.getSelectedItem() == -1 ? logicData.getTotal() : adapter.getSelectedItem() + 1;
                for (int i = 0; i < pasted.size(); i++) {
                    logicData.insert(pasted.get(i), start + i);
                }
                // The history entry is pushed only after all lines are inserted. The selection is
                // then cleared, because its index no longer points at the same line.
                pasteHistory.pushState(pasted, start);
                adapter.setSelectedItem(-1);
                adapter.notifyDataSetChanged();
            }
        });
        // The dialog closes only through its buttons.
        dialog.showNonCancelable();
    }

    private void undoPaste() {
        if (pasteHistory.isHistoryEmpty()) {
            Toast.makeText(this, "Nothing to undo", Toast.LENGTH_SHORT).show();
            return;
        }
        // The start index is popped so the two stacks stay in step, though only the line objects
        // are used. They are removed from the program as a set.
        pasteHistory.popIndex();
        logicData.removeObjects(pasteHistory.popLogic());
        adapter.setSelectedItem(-1);
        adapter.notifyDataSetChanged();
    }

    private File projectDir() {
        File dir = FileUtils.getHomeDir();
        // The home folder is created on first use and handed to the media scanner. A null folder
        // is returned unchanged to the dialogs.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
            MediaScannerConnection.scanFile(this, new String[]{dir.toString()}, null, null);
        }
        return dir;
    }

    /** Writes the program to a .txt file, one command per line. */
    private void saveProject() {
        FileDialog fileDialog = new ProjectExportDialog(this, projectDir(), logicData.getProjectName());
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFileSelected(File file) {
                try {
                    // The project name changes only after a successful write, so a failed save
                    // keeps the old name and shows a toast.
                    logicData.writeToFile(file);
                    MediaScannerConnection.scanFile(LogicActivity.this, new String[]{file.toString()}, null, null);
                    logicData.setProjectName(file.getName());
                } catch (Exception e) {
                    Toast.makeText(LogicActivity.this, "Write to file failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFilesSelected(ArrayList<File> files) {
            }

            @Override
            public void onCancelled() {
            }
        });
        fileDialog.show();
    }

    /** Opens a .txt file as the program, keeping the lines that parse, as examples do. */
    private void openProject() {
        FileDialog fileDialog = new ProjectImportDialog(this, projectDir());
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFileSelected(File file) {
                ArrayList<String> commands = new ArrayList<>();
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    // LogicUtils fills commands from the file. Any read failure shows a toast and
                    // keeps the current program.
                    LogicUtils.readCommands(reader, commands);
                    reader.close();
                } catch (Exception e) {
                    Toast.makeText(LogicActivity.this, "Read file failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A file with no valid command also leaves the current program untouched.
                if (commands.isEmpty()) {
                    Toast.makeText(LogicActivity.this, "There is no valid command", Toast.LENGTH_SHORT).show();
                    return;
                }
                logicData.openProject(commands, file.getName());
                // The undo history is dropped because its entries refer to the replaced program;
                // the selection is reset for the same reason.
                pasteHistory.clearHistory();
                adapter.setSelectedItem(-1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFilesSelected(ArrayList<File> files) {
            }

            @Override
            public void onCancelled() {
            }
        });
        fileDialog.show();
    }

    private void deleteProjects() {
        FileDialog fileDialog = new ProjectDeleteDialog(this, projectDir());
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFilesSelected(ArrayList<File> files) {
                for (File file : files) {
                    // Each chosen file is deleted in turn.
                    file.delete();
                }
            }

            @Override
            public void onFileSelected(File file) {
            }

            @Override
            public void onCancelled() {
            }
        });
        fileDialog.show();
    }

    /**
     * Ends the session on the server and here, so that SigninActivity shows its form instead of
     * signing in again.
     */
    private void logout() {
        try {
            // The server request carries the username, token and product code. Its callbacks are
            // empty, so the local logout below goes ahead whatever the server answers.
            JSONObject payload = new JSONObject();
            payload.put(JSONConstant.username, AppSettings.getLogicString(this, "USERNAME", ""));
            payload.put(JSONConstant.token, AppSettings.getLogicString(this, "TOKEN", ""));
            payload.put(JSONConstant.appId, Config.productCode);
            RestAPI.cloudLogout(this, payload.toString(), new RestAPI.APIInterface() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFailure(Object data) {
                }

                @Override
                public void onWarning(Object data) {
                }
            });
        } catch (JSONException e) {
            // A JSON error only skips the server call; the local logout still runs.
            Logger.error("LogicActivity", Utils.getStackTraceString(e));
        }
        // The stored token and the temporary-login flag are cleared before finishing.
        AppSettings.putLogicString(this, "TOKEN", "");
        AppSettings.putEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", false);
        SigninActivity.logoutFromFacebook(false);
        SigninActivity.logoutFromGoogle();
        // RESULT_OK tells SigninActivity that the user logged out.
        setResult(RESULT_OK);
        finish();
    }
}
