/*
 * Creates and holds the app's SQLite schema, and stores and reads users, plan units, downloaded
 * works with their assets and stages, and the work-progress records that wait for upload. Every
 * query method takes an open SQLiteDatabase from its caller instead of opening one. The caller
 * therefore sets the order: open a handle with getReadableDb or getWritableDatabase, call one or
 * more methods, then closeDb. Rows are linked only by text values such as userid and workcode,
 * with no foreign keys, so the delete methods remove related rows themselves.
 */
package nic.mactionsoft_live.dbconnection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import nic.mactionsoft_live.entities.MassetDetailEntity;
import nic.mactionsoft_live.entities.PlanunitEntity;
import nic.mactionsoft_live.entities.SaveWorkDetailsEntity;
import nic.mactionsoft_live.entities.UserEntity;
import nic.mactionsoft_live.entities.WorkListEntity;

/** The app's SQLite database: users and plan units of the logins, downloaded works, assets and stages, saved records. */
public class DataBaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mactionsoft.db";
    /**
     * Raising this number runs onUpgrade, which drops and recreates every table and loses any
     * saved records not yet uploaded.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * These are the tables onUpgrade drops. A table created in onCreate but missing here would
     * make the upgrade's CREATE TABLE fail, because that table would already exist.
     */
    private static final String[] TABLES = {"userdetails", "planunit", "workdetails", "assetdetails", "stagedetails", "workdetailssavetable"};

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only workdetailssavetable has a key; the other tables accept duplicate rows as they
        // come.
        db.execSQL("CREATE TABLE userdetails (username TEXT, password TEXT, userid TEXT)");
        db.execSQL("CREATE TABLE planunit (planunitcode INTEGER, planunitname TEXT, userid TEXT)");
        db.execSQL("CREATE TABLE workdetails (workcode TEXT, workname TEXT, planunitcode INTEGER, planyear TEXT)");
        db.execSQL("CREATE TABLE assetdetails (workcode TEXT, assetcode TEXT, assetname TEXT)");
        db.execSQL("CREATE TABLE stagedetails (workcode TEXT, stagecode TEXT, stagename TEXT)");
        // AUTOINCREMENT keeps row ids growing and never reuses the id of a deleted row, so an id
        // read for upload still points to the same record when deleteRow runs.
        db.execSQL("CREATE TABLE workdetailssavetable (id INTEGER PRIMARY KEY AUTOINCREMENT, workcode TEXT, workname TEXT,"
                + " planyear TEXT, locationcode TEXT, stagecode TEXT, image BLOB, mulgeotag TEXT, ipaddress TEXT, imeino TEXT,"
                + " remark TEXT, longitude REAL, latitude REAL, accuracy REAL, capturetime TEXT, uploadtime TEXT)");
    }

    /** Drops every table and creates them anew: all data on the device is cleared. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the loop run even for a table that was never created.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Callers pass the handle from here to the query methods and close it with closeDb; none of
     * the methods below closes the handle it is given.
     */
    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public void closeDb(SQLiteDatabase db) {
        db.close();
    }

    /** The stored (encrypted) user id of that user name and password hash, or null. */
    public String checkuserExist(String userName, String password, SQLiteDatabase db) {
        // Both the user name and the password must match a stored row exactly; when several rows
        // match, the user id of the first row returned is used.
        try (Cursor cursor = db.rawQuery("SELECT userid FROM userdetails WHERE username = ? AND password = ?",
                new String[]{userName, password})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public Boolean checkuserIdExist(String userId, SQLiteDatabase db) {
        // This counts the matching rows, so duplicate rows still give a single true.
        return DatabaseUtils.queryNumEntries(db, "userdetails", "userid = ?", new String[]{userId}) > 0;
    }

    /** Removes the user and the user's plan units. */
    public void deleteUserTable(String userId, SQLiteDatabase db) {
        db.delete("userdetails", "userid = ?", new String[]{userId});
        db.delete("planunit", "userid = ?", new String[]{userId});
    }

    public void addUserDetails(UserEntity user, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUserName());
        values.put("password", user.getPassword());
        values.put("userid", user.getUserId());
        db.insert("userdetails", null, values);
    }

    /**
     * An empty list inserts nothing. Each row is tagged with the user id so that getplanUnitList
     * can filter by it.
     */
    public void addPlanunit(List<PlanunitEntity> planUnits, String userId, SQLiteDatabase db) {
        for (PlanunitEntity planUnit : planUnits) {
            ContentValues values = new ContentValues();
            values.put("planunitcode", planUnit.getPlanUnitCode());
            values.put("planunitname", planUnit.getPlanUnitName());
            values.put("userid", userId);
            db.insert("planunit", null, values);
        }
    }

    public List<PlanunitEntity> getplanUnitList(String userId, SQLiteDatabase db) {
        List<PlanunitEntity> planUnits = new ArrayList<>();
        // Rows are sorted by name, so the list is in alphabetical order rather than code order.
        try (Cursor cursor = db.rawQuery("SELECT planunitcode, planunitname FROM planunit WHERE userid = ? ORDER BY planunitname",
                new String[]{userId})) {
            while (cursor.moveToNext()) {
                PlanunitEntity planUnit = new PlanunitEntity();
                planUnit.setPlanUnitCode(cursor.getInt(0));
                planUnit.setPlanUnitName(cursor.getString(1));
                planUnits.add(planUnit);
            }
        }
        return planUnits;
    }

    /** Whether saved records wait for their upload. */
    public boolean checkWorkExistForSync(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "workdetailssavetable") > 0;
    }

    /** Removes the works of that plan unit and year with their assets and stages. */
    public void clearExistRecord(String planUnitCode, String planYear, SQLiteDatabase db) {
        // The same two arguments fill the subquery's placeholders in each delete. Assets and
        // stages are removed first because their subquery reads workdetails, which would return no
        // codes once those works were gone.
        String[] args = {planUnitCode, planYear};
        String works = "SELECT workcode FROM workdetails WHERE planunitcode = ? AND planyear = ?";
        db.delete("assetdetails", "workcode IN (" + works + ")", args);
        db.delete("stagedetails", "workcode IN (" + works + ")", args);
        db.delete("workdetails", "planunitcode = ? AND planyear = ?", args);
    }

    public void addWorkDtl(List<MassetDetailEntity> works, SQLiteDatabase db) {
        for (MassetDetailEntity work : works) {
            ContentValues values = new ContentValues();
            values.put("workcode", work.getWorkCode());
            values.put("workname", work.getWorkName());
            // getPlanUnitCode returns an Integer; a null one is stored as SQL NULL.
            values.put("planunitcode", work.getPlanUnitCode());
            values.put("planyear", work.getPlanYear());
            db.insert("workdetails", null, values);
        }
    }

    public void addAssetDtl(List<MassetDetailEntity> assets, SQLiteDatabase db) {
        for (MassetDetailEntity asset : assets) {
            ContentValues values = new ContentValues();
            values.put("workcode", asset.getWorkCode());
            values.put("assetcode", asset.getAssetCode());
            values.put("assetname", asset.getAssetName());
            db.insert("assetdetails", null, values);
        }
    }

    public void addWorkStage(List<MassetDetailEntity> stages, SQLiteDatabase db) {
        for (MassetDetailEntity stage : stages) {
            ContentValues values = new ContentValues();
            values.put("workcode", stage.getWorkCode());
            values.put("stagecode", stage.getStageCode());
            values.put("stagename", stage.getStageName());
            db.insert("stagedetails", null, values);
        }
    }

    public List<SaveWorkDetailsEntity> getAllWorkDataToUpload(SQLiteDatabase db) {
        List<SaveWorkDetailsEntity> records = new ArrayList<>();
        // The column order here must match the parameter order of SaveWorkDetailsEntity's
        // constructor, because the values are passed to it by index.
        try (Cursor c = db.rawQuery("SELECT id, workcode, locationcode, stagecode, image, mulgeotag, ipaddress, imeino, remark,"
                + " longitude, latitude, accuracy, capturetime, uploadtime FROM workdetailssavetable ORDER BY id", null)) {
            while (c.moveToNext()) {
                records.add(new SaveWorkDetailsEntity(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getBlob(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getDouble(9), c.getDouble(10),
                        c.getDouble(11), c.getString(12), c.getString(13)));
            }
        }
        return records;
    }

    /** The saved records as the records list shows them. */
    public List<WorkListEntity> getSavedWorkList(SQLiteDatabase db) {
        List<WorkListEntity> records = new ArrayList<>();
        // The integer id is read as text and becomes WorkListEntity's workPlaceCount.
        try (Cursor c = db.rawQuery("SELECT workname, workcode, planyear, id, image FROM workdetailssavetable ORDER BY id", null)) {
            while (c.moveToNext()) {
                records.add(new WorkListEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getBlob(4)));
            }
        }
        return records;
    }

    public void deleteRow(int id, String table, SQLiteDatabase db) {
        // The id is bound as a string. The INTEGER PRIMARY KEY column's affinity still compares it
        // as a number, and an unknown id deletes nothing.
        db.delete(table, "id = ?", new String[]{String.valueOf(id)});
    }
}
