package com.weltatia.ks.m4;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.adapter.LogicListAdapter;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.LogicData;
import com.weltatia.ks.m4.authenticate.SigninActivity;
import com.weltatia.ks.utils.AppSettings;

/**
 * The home screen after any login: shows the current program. Its result to SigninActivity is
 * RESULT_OK to log out and 1 to ask for a password change.
 */
public class LogicActivity extends AppCompatActivity {

    public static final int RESULT_CHANGE_PASSWORD = 1;

    private LogicData logicData;
    private LogicListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        logicData = new LogicData(this);
        logicData.restoreState();
        adapter = new LogicListAdapter(this, R.layout.list_item_logic, logicData.getData(),
                AppSettings.getLogicInt(this, "position", -1));
        adapter.temporaryLogin = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);
        ListView listView = (ListView) findViewById(R.id.list_view_logic);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens change the shared program list; show their changes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            logout();
            return true;
        } else if (id == R.id.action_change_password) {
            setResult(RESULT_CHANGE_PASSWORD);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the session so that SigninActivity shows its form instead of signing in again.
     */
    private void logout() {
        AppSettings.putLogicString(this, "TOKEN", "");
        AppSettings.putEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", false);
        SigninActivity.logoutFromFacebook(false);
        SigninActivity.logoutFromGoogle();
        setResult(RESULT_OK);
        finish();
    }
}
