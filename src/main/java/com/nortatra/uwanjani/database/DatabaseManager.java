/*
 * Builds its whole screen in code: a table spinner, a query box with its button, a status line and
 * a scrolling result table. At creation it reads the table names from sqlite_master through
 * NortatraDatabase.getData and fills the spinner; picking a table or pressing Run both go through
 * show, which clears the table and redraws it from the cursors getData returns. Entry 0 of that
 * list holds the rows and entry 1 a status message.
 */
package com.nortatra.uwanjani.database;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the app's SQLite database (NortatraDatabase): pick a table to see its rows, or run a query.
 */
public class DatabaseManager extends Activity {

    private NortatraDatabase database;
    private Spinner tables;
    private EditText query;
    private TextView message;
    private TableLayout results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = NortatraDatabase.getInstance(getApplicationContext());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        tables = new Spinner(this);
        query = new EditText(this);
        query.setHint("SQL query");
        Button run = new Button(this);
        run.setText("Run query");
        message = new TextView(this);
        results = new TableLayout(this);

        ScrollView vertical = new ScrollView(this);
        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.addView(results);
        vertical.addView(horizontal);

        root.addView(tables);
        root.addView(query);
        root.addView(run);
        root.addView(message);
        // Weight 1 with zero height gives the results all the space left under the controls.
        root.addView(vertical, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        ArrayList<String> tableNames = new ArrayList<>();
        // The do-while reads before it moves, so it takes the first cursor from getData to sit on
        // its first row already.
        Cursor cursor = database.getData("SELECT name FROM sqlite_master WHERE type='table'").get(0);
        if (cursor != null) {
            do {
                tableNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
            cursor.close();
        }
        tables.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, tableNames));
        tables.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // Selecting a table shows all its rows, using the name as listed in sqlite_master.
                show("SELECT * FROM " + tableNames.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The typed text runs as given, so any statement getData accepts can be run from here.
        run.setOnClickListener(v -> show(query.getText().toString()));
    }

    private void show(String sql) {
        results.removeAllViews();
        ArrayList<Cursor> data = database.getData(sql);
        // Only the first row of the status cursor is read; when it is null or empty the previous
        // message stays on screen.
        Cursor status = data.get(1);
        if (status != null && status.moveToFirst()) {
            message.setText(status.getString(0));
            status.close();
        }
        Cursor cursor = data.get(0);
        // With no row cursor the results stay cleared and only the message shows.
        if (cursor == null) return;
        TableRow header = new TableRow(this);
        for (String column : cursor.getColumnNames()) {
            header.addView(cell(column));
        }
        results.addView(header);
        // A do-while again: the cursor must already be on its first row, as for the table names.
        do {
            TableRow row = new TableRow(this);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Blob columns show a placeholder, since getString throws on a blob in Android's
                // SQLite cursors.
                row.addView(cell(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? "(blob)" : cursor.getString(i)));
            }
            results.addView(row);
        } while (cursor.moveToNext());
        cursor.close();
    }

    private TextView cell(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        // The padding is in pixels, not dp, so cells look tighter on denser screens.
        view.setPadding(8, 4, 8, 4);
        return view;
    }
}
