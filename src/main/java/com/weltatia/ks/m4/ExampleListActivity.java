/*
 * Lists the bundled examples, lets the user pick one, and loads the chosen example's commands into
 * the current project before returning to the caller. onCreate reads the optional filter, the
 * temporary-login flag and the enabled example IDs, then builds the adapter. A tap only selects a
 * row, while a long press or the OK menu item starts openExample. openExample may first ask to
 * save the current project through exportAndOpen, may show a board reminder, and ends in
 * importExample, which opens the commands in LogicData, sets RESULT_OK and finishes. The view menu
 * item instead shows the selected example's commands in ExampleViewActivity.
 */
package com.weltatia.ks.m4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.adapter.ExampleListAdapter;
import com.weltatia.ks.custom.filedialog.FileDialog;
import com.weltatia.ks.custom.filedialog.ProjectExportDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.ExampleData;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.entity.ExampleObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.LogicUtils;
import com.weltatia.ks.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.afollestad.materialdialogs.MaterialDialog;

public class ExampleListActivity extends AppCompatActivity {
    /**
     * Starts empty so the filtered branch of loadExamples can append to it; the unfiltered branch
     * replaces it with the list from ExampleData.get().
     */
    private List<ExampleObj> examples = new ArrayList<>();
    private ListView listView;
    private ExampleListAdapter adapter;
    /**
     * Holds the current project; openExample asks it whether anything exists to save, and
     * exportAndOpen writes it out.
     */
    private LogicData logicData = new LogicData(this);

    /**
     * IDs the account may open, parsed from the LIST_EXAMPLE_ENABLE setting; an ID outside this
     * list is refused on tap and long press unless isTemporaryLogin is set.
     */
    private List<String> enabledExampleIds = new ArrayList<>();
    /**
     * Position in the adapter's current, possibly filtered, view, or -1 for no selection; both
     * menu items read it.
     */
    private int selectedIndex = -1;
    private static String LOG_TAG = "ExampleListActivity";
    private boolean isTemporaryLogin = false;
    private String filterText;

    /**
     * Reads the asset named by the ID plus ".txt", for example "C3.txt", through
     * LogicUtils.readCommands and opens the commands as the project. A read failure is only
     * logged, leaving whatever commands were read before it. Only when at least one command was
     * read does the caller get RESULT_OK and the activity close; otherwise it stays open on the
     * toast.
     */
    private void importExample(String exampleID) {
        ArrayList<String> commands = new ArrayList<>();
        try {
            BufferedReader myData = new BufferedReader(new InputStreamReader(getAssets().open(exampleID + ".txt")));
            LogicUtils.readCommands(myData, commands);
        } catch (Exception ex) {
            Logger.error(LOG_TAG, Utils.getStackTraceString(ex));
        }

        if (commands.size() == 0) {
            Toast.makeText(ExampleListActivity.this, "There is no valid command", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ExampleListActivity.this, "Example added", Toast.LENGTH_SHORT).show();
            LogicData logicData = new LogicData(this);

            logicData.openProject(commands, "");

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * With askSave set, the prompt is skipped when getTotal reports zero, since the method then
     * calls itself with askSave false. Otherwise Save goes through exportAndOpen, Just open
     * continues without saving, and Cancel leaves everything as it is. With askSave false, IDs
     * beginning with "C" need the user to confirm the board reminder before importExample runs;
     * any other ID is imported at once.
     */
    private void openExample(final String exampleID, boolean askSave) {
        if (askSave) {
            if (logicData.getTotal() == 0) {
                openExample(exampleID, false);
            } else {
                new MaterialDialog.Builder(this)
                        .title("Confirmation")
                        .content("Do you want to save current coding in 'Home' page?")
                        .positiveText(R.string.action_save)
                        .negativeText(R.string.action_just_open)
                        .neutralText(R.string.action_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                openExample(exampleID, false);
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // The example is opened only after the export dialog reports a
                                // chosen file and the write succeeds.
                                exportAndOpen(exampleID);
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                super.onPositive(dialog);
                            }
                        })
                        .build()
                        .show();
            }
        } else {
            // For example, "C3" gets the reminder and "A1" does not; choosing Cancel on the
            // reminder imports nothing.
            if (exampleID.startsWith("C")) {
                new MaterialDialog.Builder(this)
                        .title("Reminder")
                        .content("You need project board with specified I/O pin to test this example")
                        .positiveText(R.string.action_ok)
                        .negativeText(R.string.action_cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                importExample(exampleID);
                            }
                        })
                        .build()
                        .show();
            } else {
                importExample(exampleID);
            }
        }
    }

    /**
     * Called once from onCreate, before the adapter is built. With no filter, examples becomes
     * ExampleData's list; otherwise each example whose ID Utils.matchesRegex accepts against
     * filterText is appended, in ExampleData's order.
     */
    private void loadExamples() {
        if (filterText == null || filterText.isEmpty()) {
            examples = ExampleData.get();
        } else {
            for (ExampleObj e : ExampleData.get()) {
                if (Utils.matchesRegex(filterText, e.getId())) {
                    examples.add(e);
                }
            }
        }
    }

    /**
     * Creates the home directory when missing and asks the media scanner to index it, then offers
     * ProjectExportDialog seeded with the current project name. Only a single successful write
     * leads on to openExample with askSave false, so the user is not asked again. A failed write
     * shows a toast and the example stays unopened; cancelling or a multi-file selection does
     * nothing.
     */
    private void exportAndOpen(final String exampleID) {
        File dir = FileUtils.getHomeDir();
        if (!dir.exists()) { // create the directory
            dir.mkdirs();
            MediaScannerConnection.scanFile(this, new String[]{dir.toString()}, null, null);
        }
        FileDialog fileDialog = new ProjectExportDialog(this, dir, logicData.getProjectName());
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFileSelected(File file) {
                try {
                    logicData.writeToFile(file);
                    MediaScannerConnection.scanFile(ExampleListActivity.this, new String[]{file.toString()}, null, null);
                    openExample(exampleID, false);
                } catch (Exception ex) {
                    Logger.error(LOG_TAG, Utils.getStackTraceString(ex));
                    Toast.makeText(ExampleListActivity.this, "Write to file failed", Toast.LENGTH_SHORT).show();
                }
            }

            // multiple files selected
            @Override
            public void onFilesSelected(ArrayList<File> file) {
            }

            @Override
            public void onCancelled() {
            }
        });
        fileDialog.show();
    }

    private void setupToolbar() {
        Drawable drawable = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        //noinspection ConstantConditions
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        this.setTitle("Example");

        // Finishes without setResult, so the caller receives RESULT_CANCELED, as with the back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_list);

        Bundle bundle = getIntent().getExtras();
        // filterText stays null when the intent carries no extras, and loadExamples treats null
        // like an empty filter.
        if (bundle != null) {
            filterText = bundle.getString("ExampleFilter", "");
            Logger.debug(LOG_TAG, "ExampleFilter=" + filterText);
        }

        // When this flag is true, every example may be selected and opened regardless of
        // enabledExampleIds.
        isTemporaryLogin = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);

        // get example list
        String example_list = AppSettings.getEncryptedString(this, "LIST_EXAMPLE_ENABLE", "");

        // The setting is expected to hold a JSON array of ID strings; a value that fails to parse
        // is logged and leaves the list empty, so no example passes the check unless
        // isTemporaryLogin is set.
        try {
            if (!example_list.isEmpty()) {
                JSONArray jsonArray = new JSONArray(example_list);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = jsonArray.getString(i);
                    enabledExampleIds.add(id);
                }
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, Utils.getStackTraceString(e));
        }

        setupToolbar();

        // Must run before the adapter is created, since the adapter receives the examples list
        // object.
        loadExamples();

        adapter = new ExampleListAdapter(this, examples, enabledExampleIds);

        //noinspection ConstantConditions
        listView = findViewById(R.id.list_view_example);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with enabledExampleIds holding only "A1" and isTemporaryLogin false,
                // tapping "B2" shows the upgrade toast and keeps the previous selection.
                String exampleID = adapter.getItem(position).getId();
                if (!enabledExampleIds.contains(exampleID) && !isTemporaryLogin) {
                    Toast.makeText(ExampleListActivity.this, "Please upgrade your account", Toast.LENGTH_SHORT).show();
                } else {
                    // setSelectedItem with notifyDataSetChanged redraws the highlight;
                    // selectedIndex mirrors the same position for the menu items.
                    adapter.setSelectedItem(position);
                    adapter.notifyDataSetChanged();

                    selectedIndex = position;
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String exampleID = adapter.getItem(position).getId();
                if (!enabledExampleIds.contains(exampleID) && !isTemporaryLogin) {
                    Toast.makeText(ExampleListActivity.this, "Please upgrade your account", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setSelectedItem(position);
                    adapter.notifyDataSetChanged();

                    selectedIndex = position;

                    // The long press both selects the row and starts opening it, asking first
                    // about saving a non-empty project.
                    openExample(exampleID, true);

                }
                // Returning true keeps the tap handler from running after the long press.
                return true;
            }
        });

        //noinspection ConstantConditions
        EditText editText = findViewById(R.id.input_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing filters the adapter's own view. It does not reload the examples list.
                // Positions change with the filter, so the selection is cleared.
                selectedIndex = -1;
                adapter.getFilter().filter(editable.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.v("M4", "onDestroy");
        super.onDestroy();
        Utils.forceGc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_example, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_view) {
            // selectedIndex stays at -1 until an allowed item is tapped; typing a filter resets it.
            if (selectedIndex > -1) {
                // selectedIndex indexes the adapter, so the item comes from the filtered view the
                // user saw.
                String exampleID = adapter.getItem(selectedIndex).getId();
                Intent intent = new Intent(this, ExampleViewActivity.class);
                intent.putExtra("ExampleID", exampleID);
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, "Please select a example", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (id == R.id.action_ok) {
            if (selectedIndex > -1) {
                String exampleID = adapter.getItem(selectedIndex).getId();
                // Same path as a long press on the selected row, including the save prompt.
                openExample(exampleID, true);
            } else {
                Toast.makeText(this, "Please select a example", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED; only importExample
        // returns RESULT_OK.
        finish();
    }
}
