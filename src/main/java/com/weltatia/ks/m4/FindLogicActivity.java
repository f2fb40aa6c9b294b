/*
 * Lets the user search a list of command entries passed in by the caller and queue chosen commands
 * into AddLogicActivity's static pendingCommands and pendingGroups lists. A tap selects a row, a
 * long press queues it at once, and the OK menu item queues the selected row; the account checks
 * run on tap and long press. The search box, the find button and the clear button all route
 * through applyFilter, and the adapter's refresh callback switches between the list and the
 * not-found text. The description menu item can hand over to ExampleListActivity with the
 * command's example filter.
 */
package com.weltatia.ks.m4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.adapter.FindLogicAdapter;
import com.weltatia.ks.custom.ClearableEditText;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.CommandData;
import com.weltatia.ks.entity.CommandObj;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class FindLogicActivity extends AppCompatActivity {

    private ListView listView;
    private TextView notFoundText;
    private ImageButton findButton;

    /**
     * Replaced by the caller's "listData" extra when extras exist; otherwise the adapter starts
     * from this empty list.
     */
    private List<LogicObj> logicList = new ArrayList<>();

    private FindLogicAdapter adapter;
    private ClearableEditText searchInput;

    /**
     * True lets any command be selected or queued, except commands treated as cloud commands,
     * which need a full login.
     */
    private boolean isTemporaryLogin = false;

    /**
     * The back arrow finishes with RESULT_OK, like the back key, while the back-to-home menu item
     * uses RESULT_CANCELED, so the caller receives different codes for the two.
     */
    private void setupToolbar() {
        Drawable drawable = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        //noinspection ConstantConditions
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        this.setTitle("Find Command");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        setResult(Activity.RESULT_OK);
        finish();//go back to the previous Activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_logic);

        setupToolbar();

        if (getIntent().getExtras() != null) {
            logicList = (List<LogicObj>) getIntent().getSerializableExtra("listData");
        }

        isTemporaryLogin = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);

        adapter = new FindLogicAdapter(this, logicList);
        // An empty filter result hides the list and shows the not-found text. runOnUiThread makes
        // the visibility change run on the UI thread whichever thread calls onRefresh.
        adapter.setRefreshEvent(new FindLogicAdapter.RefreshEvent() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.getCount() == 0) {
                            notFoundText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            notFoundText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        listView = findViewById(R.id.list_view_logic_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with isTemporaryLogin false and the command absent from
                // AddLogicActivity.enabledCommands, the tap shows the upgrade toast; with
                // isTemporaryLogin true and a key containing "cloud", it asks for a login and
                // leaves the selection unchanged.
                String command = adapter.getItem(position).getCommand();
                String key = EvaluateLogic.getCommandKey(command);
                if (AddLogicActivity.enabledCommands.contains(command) || isTemporaryLogin) {
                    if (isTemporaryLogin && key.contains("cloud")) {
                        Toast.makeText(FindLogicActivity.this, "Please login to your account", Toast.LENGTH_SHORT).show();
                    } else
                        adapter.setSelectedItem(position);
                } else {
                    Toast.makeText(FindLogicActivity.this, "Please upgrade your account", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the selection first means that, after any long press, the OK and
                // description menu items report no selection.
                adapter.setSelectedItem(-1);

                String command = adapter.getItem(position).getCommand();
                String group = adapter.getItem(position).getGroup();
                if (AddLogicActivity.enabledCommands.contains(command) || isTemporaryLogin) {

                    if (isTemporaryLogin && EvaluateLogic.isCloudCommand(command)) {
                        Toast.makeText(FindLogicActivity.this, "Please login to your account", Toast.LENGTH_SHORT).show();
                    } else {
                        // Commands and groups are appended in pairs, so index i of pendingCommands
                        // matches index i of pendingGroups; the OK menu item keeps the same
                        // pairing.
                        AddLogicActivity.pendingCommands.add(command);
                        AddLogicActivity.pendingGroups.add(group);

                        Toast.makeText(FindLogicActivity.this, "Command added", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindLogicActivity.this, "Please upgrade your account", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        notFoundText = findViewById(R.id.mTxtNotFound);

        searchInput = findViewById(R.id.input_search);

        findButton = findViewById(R.id.imageButtonFind);
        // The find button filters with the current text, the same as typing does.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filter = searchInput.getText().toString();
                applyFilter(filter);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String filter = editable.toString();
                applyFilter(filter);

                searchInput.updateClearButton(filter);
            }
        });

        // Clearing hides the keyboard and filters with an empty keyword.
        searchInput.setListener(new ClearableEditText.Listener() {
            @Override
            public void onClear() {
                Utils.hideSoftInput(FindLogicActivity.this);
                applyFilter("");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_back_to_home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        } else if (id == R.id.action_show_desc) {

            // The description comes from CommandData, keyed by EvaluateLogic.getCommandKey of the
            // selected command; without a match a Warning dialog with only Cancel is shown.
            LogicObj logicObj = adapter.getSelectedItem();
            if (logicObj == null) {
                Toast.makeText(this, "Please select a command", Toast.LENGTH_SHORT).show();
            } else {
                String command = EvaluateLogic.getCommandKey(logicObj.getCommand());
                final CommandObj commandObj = CommandData.get().get(command);
                String title = "Warning";
                String desc = "There is no description information";
                if (commandObj != null) {
                    title = commandObj.getCommand();
                    desc = commandObj.getDescription();
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(title)
                        .content(desc)
                        .negativeText("Cancel");
                if (commandObj != null) {
                    // The Example button is added only when a description exists. It opens
                    // ExampleListActivity with startActivity, so no result comes back here, and
                    // this activity finishes with RESULT_CANCELED.
                    builder.positiveText("Example").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Intent intent = new Intent(FindLogicActivity.this, ExampleListActivity.class);
                            intent.putExtra("ExampleFilter", commandObj.getExampleList());
                            startActivity(intent);

                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }
                builder.build().show();
            }
            return true;
        } else if (id == R.id.action_ok) {
            // In this activity the selection is set only by a tap that passed the account checks,
            // so the selected command is queued without checking again. The selection is then
            // cleared, so a second OK needs a new tap.
            LogicObj logicObj = adapter.getSelectedItem();
            if (logicObj == null) {
                Toast.makeText(this, "Please select a command", Toast.LENGTH_SHORT).show();
            } else {
                AddLogicActivity.pendingCommands.add(logicObj.getCommand());
                AddLogicActivity.pendingGroups.add(logicObj.getGroup());
                adapter.setSelectedItem(-1);

                Toast.makeText(this, "Command added", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by typing, the find button and the clear button, so all three filter the adapter the
     * same way.
     */
    public void applyFilter(String keyword) {
        adapter.getFilter().filter(keyword);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find_logic, menu);
        return true;
    }
}
