/*
 * Stores simulator components and circuits in two SQLite tables keyed by simulator id. Each row
 * holds the record's JSON text from toString(), next to its name and, for components, its type.
 * Each write method opens the writable database, runs its statements and closes it. The read
 * methods rebuild objects from the JSON and fall back to the row id when the JSON carries a
 * negative id. setDebug turns every write method into a no-op that reports success, while reads
 * still query the database. Upgrading the schema version drops both tables and recreates them
 * empty.
 */
package com.weltatia.ks.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weltatia.ks.simulator.components.BaseCircuit;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.constant.ComponentType;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private boolean debugMode = false;
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Inserts first to get an autoincrement row. If restoreId is given, it rewrites that row's
     * primary key to restoreId and returns restoreId. Otherwise it returns the new row id, which
     * is -1 if the insert failed. Example: the insert creates row 12 and restoreId is 5, so row 12
     * becomes row 5 and 5 is returned.
     */
    public long insertComponent(BaseComponent record, Long restoreId) {
        // In debug mode this returns restoreId without writing, or -1 when restoreId is null.
        if(debugMode)
            return restoreId != null ? restoreId : -1L;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TB_COLUMN_SIM_ID, record.getSimulatorId());
        values.put(TB_COMPONENT_COLUMN_NAME, record.getTitle());
        values.put(TB_COMPONENT_COLUMN_TYPE, record.getType());
        values.put(TB_COMPONENT_COLUMN_DATA, record.toString());

        // Inserting Row
        long compId = db.insert(TB_COMPONENT_NAME, null, values);
        if(restoreId != null) {
            Logger.debug("DBHelper", "Restore ID : "+restoreId);
            values = new ContentValues();
            values.put(TB_COMPONENT_COLUMN_ID, restoreId);
            // restoreId has to be free in the table, because the primary key is unique and a row
            // already holding it makes this update fail.
            db.update(TB_COMPONENT_NAME, values, TB_COMPONENT_COLUMN_ID+"=?", new String[] {String.valueOf(compId)});
            compId = restoreId;
        }
        // Closing here means the next call reopens the database through getWritableDatabase.
        db.close();
        Logger.debug("DBHelper", "Added Component : "+compId);
        return compId;
    }

    /**
     * Matches the row by record.getId(), so the record must carry the id that insert returned.
     * Returns false when no row has that id.
     */
    public boolean updateComponent(BaseComponent record) {
        if(debugMode)
            return true;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TB_COLUMN_SIM_ID, record.getSimulatorId());
        values.put(TB_COMPONENT_COLUMN_NAME, record.getTitle());
        values.put(TB_COMPONENT_COLUMN_TYPE, record.getType());
        values.put(TB_COMPONENT_COLUMN_DATA, record.toString());

        // Updating Row
        int res = db.update(TB_COMPONENT_NAME, values, TB_COMPONENT_COLUMN_ID+"=?", new String[] {String.valueOf(record.getId())});
        db.close();
        Logger.debug("DBHelper", "Updated Component : "+record.getId());
        return res != 0;
    }

    /**
     * Returns true only when a row with that id existed.
     */
    public boolean deleteComponent(long componentId) {
        if(debugMode)
            return true;
        SQLiteDatabase db = this.getWritableDatabase();
        int res = db.delete(TB_COMPONENT_NAME, TB_COMPONENT_COLUMN_ID+"=?", new String[]{String.valueOf(componentId)});
        db.close();
        Logger.debug("DBHelper", "Deleted Component : "+componentId);
        return res != 0;
    }

    public boolean deleteBySimulatorId(int simId) {
        if(debugMode)
            return true;
        SQLiteDatabase db = this.getWritableDatabase();
        // Components and circuits are deleted in two separate statements, with no transaction
        // joining them.
        int count = db.delete(TB_COMPONENT_NAME, TB_COLUMN_SIM_ID+"=?", new String[]{String.valueOf(simId)});
        count =  count + db.delete(TB_CIRCUIT_NAME, TB_COLUMN_SIM_ID+"=?", new String[]{String.valueOf(simId)});
        db.close();
        // Returns true when at least one row was deleted from either table, matching the
        // meaning deleteComponent gives its result.
        return count != 0;
    }

    /**
     * simulatorId is an int, so concatenating it into the SQL yields only digits. Columns are read
     * by position in the order onCreate declares them: id, simulator id, name, type, data.
     */
    public ArrayList<BaseComponent> getComponents(Context context, int simulatorId) {
        Logger.debug("QueryDB", "getAllComponents");
        ArrayList<BaseComponent> recordList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TB_COMPONENT_NAME + " WHERE " + TB_COLUMN_SIM_ID + " = "+simulatorId;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    int simId = cursor.getInt(1);
                    String title = cursor.getString(2);
                    int type = cursor.getInt(3);
                    String data = cursor.getString(4);
                    // A null from ComponentType.create leaves that row out of the result.
                    BaseComponent newRecord = ComponentType.create(context, type);
                    if(newRecord != null) {
                        newRecord.importFromJson(data);
                        // The id inside the JSON takes precedence, and the row id is used only
                        // when the imported id is negative.
                        if(newRecord.getId() < 0)
                            newRecord.setId(id);
                        recordList.add(newRecord);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recordList;
    }
    /**
     * Same insert-then-rewrite flow as insertComponent, on the circuits table.
     */
    public long insertCircuit(BaseCircuit record, Long restoreId) {
        if(debugMode)
            return restoreId != null ? restoreId : -1L;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TB_COLUMN_SIM_ID, record.getSimulatorId());
        values.put(TB_CIRCUIT_COLUMN_NAME, record.getName());
        values.put(TB_CIRCUIT_COLUMN_DATA, record.toString());

        // Inserting Row
        long circuitId = db.insert(TB_CIRCUIT_NAME, null, values);
        if(restoreId != null) {
            Logger.debug("DBHelper", "Restore ID : "+restoreId);
            values = new ContentValues();
            values.put(TB_CIRCUIT_COLUMN_ID, restoreId);
            db.update(TB_CIRCUIT_NAME, values, TB_CIRCUIT_COLUMN_ID+"=?", new String[] {String.valueOf(circuitId)});
            circuitId = restoreId;
        }
        db.close();
        Logger.debug("DBHelper", "Added Circuit : "+circuitId);
        return circuitId;
    }
    /**
     * Returns false when no circuit row has record.getId().
     */
    public boolean updateCircuit(BaseCircuit record) {
        if(debugMode)
            return true;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TB_COLUMN_SIM_ID, record.getSimulatorId());
        values.put(TB_CIRCUIT_COLUMN_NAME, record.getName());
        values.put(TB_CIRCUIT_COLUMN_DATA, record.toString());

        // Updating Row
        int res = db.update(TB_CIRCUIT_NAME, values, TB_CIRCUIT_COLUMN_ID+"=?", new String[] {String.valueOf(record.getId())});
        db.close();
        Logger.debug("DBHelper", "Updated Circuit : "+record.getId());
        return res != 0;
    }
    public boolean deleteCircuit(long circuitId) {
        if(debugMode)
            return true;
        Logger.debug("DBHelper", "Deleted Circuit : "+circuitId);
        SQLiteDatabase db = this.getWritableDatabase();
        int res = db.delete(TB_CIRCUIT_NAME, TB_CIRCUIT_COLUMN_ID+"=?", new String[]{String.valueOf(circuitId)});
        db.close();
        return res != 0;
    }
    /**
     * Reads circuit columns by position: id, simulator id, name, data. Every row becomes a
     * BaseCircuit, with no type lookup.
     */
    public ArrayList<BaseCircuit> getCircuits(Context context, int simulatorId) {
        Logger.debug("QueryDB", "getAllConnectors");
        ArrayList<BaseCircuit> recordList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TB_CIRCUIT_NAME + " WHERE " + TB_COLUMN_SIM_ID + " = "+simulatorId;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    int simId = cursor.getInt(1);
                    String title = cursor.getString(2);
                    String data = cursor.getString(3);
                    BaseCircuit newRecord = new BaseCircuit(context);
                    newRecord.loadFromJson(data);
                    if(newRecord.getId() < 0)
                        newRecord.setId(id);
                    recordList.add(newRecord);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recordList;
    }


    /**
     * Runs only when the database file does not exist yet. Both primary keys use AUTOINCREMENT, so
     * new rows get ids above any the table has held, unless restoreId sets one directly.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("CreateDB", "Create DB successful");
        String CREATE_COMPONENTS_TABLE = "create table "+ TB_COMPONENT_NAME+"("+ TB_COMPONENT_COLUMN_ID+" integer primary key autoincrement, "+ TB_COLUMN_SIM_ID +" integer, "+
                TB_COMPONENT_COLUMN_NAME+" varchar, "+TB_COMPONENT_COLUMN_TYPE+" integer, "+TB_COMPONENT_COLUMN_DATA+" TEXT);";
        db.execSQL(CREATE_COMPONENTS_TABLE);
        String CREATE_CIRCUITS_TABLE = "create table "+ TB_CIRCUIT_NAME+"("+ TB_CIRCUIT_COLUMN_ID+" integer primary key autoincrement, "+ TB_COLUMN_SIM_ID +" integer, "+
                TB_CIRCUIT_COLUMN_NAME+" varchar, "+TB_CIRCUIT_COLUMN_DATA+" TEXT);";
        db.execSQL(CREATE_CIRCUITS_TABLE);
    }

    /**
     * Discards every stored component and circuit, then rebuilds empty tables through onCreate,
     * whatever the old and new versions are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DBHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        Logger.debug("DBHelper", "Drop DB successful");
        db.execSQL("DROP TABLE IF EXISTS "+ TB_COMPONENT_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+ TB_CIRCUIT_NAME);
        onCreate(db);
    }

    public void setDebug(boolean isActive) {
        debugMode = isActive;
    }


    // Database
    private static final String DB_NAME = "m6.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value here runs
     * onUpgrade and wipes the data, while a lower one reaches the default onDowngrade, which
     * throws.
     */
    private static final int DB_VERSION = 20170903;

    // Table Names
    private static final String TB_COMPONENT_NAME = "components";
    private static final String TB_CIRCUIT_NAME = "circuits";

    // Common column names
    private static final String TB_COLUMN_SIM_ID = "simulator_id";

    // Component table column names
    private static final String TB_COMPONENT_COLUMN_ID = "component_id";
    private static final String TB_COMPONENT_COLUMN_NAME = "component_name";
    private static final String TB_COMPONENT_COLUMN_TYPE = "component_type";
    private static final String TB_COMPONENT_COLUMN_DATA = "component_data";

    // Circuit table column names
    private static final String TB_CIRCUIT_COLUMN_ID = "circuit_id";
    private static final String TB_CIRCUIT_COLUMN_NAME = "circuit_name";
    private static final String TB_CIRCUIT_COLUMN_DATA = "circuit_data";
}
