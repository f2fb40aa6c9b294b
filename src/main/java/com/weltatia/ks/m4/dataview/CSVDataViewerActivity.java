package com.weltatia.ks.m4.dataview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.CSVHelper;

import java.util.List;

/**
 * Shows a program's data file (<home>/<fileName>.csv) as a table, under a title bar in the
 * program's colours, with column letters and row numbers when asked for. Extras: "fileName",
 * "dataViewTitleText", "dataViewTitleFront", "dataViewTitleBack", "isViewColumnNameEnable",
 * "isViewRowNameEnable". The running program waits on the two flags below: "Data_View = On" goes
 * on once lastResumedState is true, "Data_View = Off" once resumed is false.
 */
public class CSVDataViewerActivity extends AppCompatActivity {
    /** True while the viewer is in the foreground. */
    public static Boolean resumed = Boolean.FALSE;
    /** True once the viewer has shown the file, until it leaves the foreground. */
    public static Boolean lastResumedState = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csv_data_viewer);

        Bundle extras = getIntent().getExtras();
        // Without extras every value takes its default; an empty fileName shows an empty table.
        if (extras == null) {
            extras = new Bundle();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(extras.getString("dataViewTitleText", "Report"));
        toolbar.setTitleTextColor(extras.getInt("dataViewTitleFront", Color.BLACK));
        toolbar.setBackgroundColor(extras.getInt("dataViewTitleBack", Color.parseColor("#FFA500")));

        showTable(extras.getString("fileName", ""),
                extras.getBoolean("isViewColumnNameEnable", false),
                extras.getBoolean("isViewRowNameEnable", false));
    }

    private void showTable(String fileName, boolean columnNames, boolean rowNames) {
        TableLayout table = findViewById(R.id.data_table);
        table.removeAllViews();
        List<String[]> rows = fileName.isEmpty() ? null : new CSVHelper(this, fileName).readAll();
        // A file that cannot be read leaves the table empty.
        if (rows == null) {
            return;
        }
        // Rows may differ in length: the widest row sets the column count and shorter rows are
        // padded with empty cells.
        int columns = 0;
        for (String[] row : rows) {
            columns = Math.max(columns, row.length);
        }
        if (columnNames) {
            TableRow header = new TableRow(this);
            if (rowNames) {
                // A blank corner cell keeps the column letters above their data when row numbers
                // are shown.
                header.addView(cell("", true), cellParams());
            }
            for (int c = 0; c < columns; c++) {
                header.addView(cell(columnName(c), true), cellParams());
            }
            table.addView(header);
        }
        for (int r = 0; r < rows.size(); r++) {
            TableRow tableRow = new TableRow(this);
            if (rowNames) {
                // Row numbers start at 1, the first data row.
                tableRow.addView(cell(String.valueOf(r + 1), true), cellParams());
            }
            String[] row = rows.get(r);
            for (int c = 0; c < columns; c++) {
                tableRow.addView(cell(c < row.length ? row[c] : "", false), cellParams());
            }
            table.addView(tableRow);
        }
    }

    /** Spreadsheet column names: A..Z, then AA, AB and so on. */
    static String columnName(int index) {
        StringBuilder name = new StringBuilder();
        // Bijective base 26: index 0 gives A, 25 gives Z, 26 gives AA, 27 gives AB, 701 gives ZZ,
        // 702 gives AAA.
        for (int n = index + 1; n > 0; n = (n - 1) / 26) {
            name.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return name.toString();
    }

    /** One pixel apart, so the table's grey shows as grid lines. */
    private TableRow.LayoutParams cellParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT);
        params.setMargins(1, 1, 1, 1);
        return params;
    }

    private View cell(String text, boolean heading) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(12, 6, 12, 6);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.BLACK);
        view.setBackgroundResource(heading ? R.drawable.data_cell_heading : R.drawable.data_cell);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed is set before lastResumedState and cleared after it, so whenever
        // lastResumedState is true, resumed is true too.
        resumed = Boolean.TRUE;
        lastResumedState = Boolean.TRUE;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastResumedState = Boolean.FALSE;
        resumed = Boolean.FALSE;
    }
}
