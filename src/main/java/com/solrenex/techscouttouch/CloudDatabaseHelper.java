/*
 * Stores and reads the app's jobs, gear catalogue, per-job gear counts and cloud-sync records in a
 * local SQLite database, which the constructor opens once as _db for the query and save methods to
 * share. Jobs live in ZJOBITEM, the catalogue tree in ZGEARCATEGORY and ZGEARITEM, and per-job
 * quantities in ZGEARITEMCOUNTS. In ZGEARITEMCOUNTS, zcount is the local count and zcloudcount the
 * last value synced, so rows where they differ are the pending changes: the difference queries
 * return them and markAllCloudJobGearCountsSynced clears them. Cloud payloads enter through
 * updateJobsAndGearFromCloud and the upsert methods, which match rows by cloud key.
 * updateRootSortForCategories numbers the whole tree depth-first into ZROOTSORT, so that flat item
 * lists can be put in tree order.
 */
package com.solrenex.techscouttouch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.solrenex.techscouttouch.model.CloudJobHistoryModel;
import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobCrewNote;
import com.solrenex.techscouttouch.model.JobInfoModel;
import com.solrenex.techscouttouch.model.JobPermission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so opening a database with a lower stored version runs onCreate or
 * onUpgrade before any query here executes.
 */
public class CloudDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "CloudDatabaseHelper";

    /**
     * Supplies the asset holding the schema script and is passed to CloudUtilities during the
     * cloud refresh.
     */
    private final Context _context;
    /**
     * Opened for writing in the constructor and used by the query and save methods until close().
     */
    private SQLiteDatabase _db;

    private static final String DB_NAME = "TechScoutTouch";
    /**
     * A device database stored with a lower number is brought up to 8 by onUpgrade when the
     * constructor opens it.
     */
    private static final int DB_VERSION = 8;

    public CloudDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d(TAG, "Opening database helper");
        // _context must be set before getWritableDatabase, because opening a brand new database
        // runs onCreate, which reads the schema script through _context.
        _context = context;
        _db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (_db != null) {
            _db.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.v(TAG, "Creating a brand new database.");
        executeDatabaseSQL(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        Log.d(TAG, "DB onUpgrade called.");
        Log.d(TAG, "Database version higher than old one.  Upgrading.");

        // Below version 5, the whole schema script is run. From version 5 on, the changes of each
        // later version are applied in turn.
        if (newVer >= 5 && oldVer < 5) {
            // Databases older than version 5 get only the script; each block below requires oldVer
            // of at least 5, so none of them runs for these databases.
            executeDatabaseSQL(sqLiteDatabase);
        }
        // Traced for an upgrade to 8: from 5, the version 6, 7 and 8 blocks all run; from 6, only
        // the 7 and 8 blocks; from 7, only the 8 block.
        if (newVer >= 6 && oldVer ==5) {
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZPURCHASENUM VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZADDITIONALNUM VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZADDITIONALNUMTYPE INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZTAGS VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZCREW VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZLOCATION VARCHAR");
        }
        // ZCOVERPHOTO is added when coming from 5 or 6; when coming from 5, it follows the version
        // 6 columns added just above.
        if (newVer >= 7 && (oldVer == 5 || oldVer ==6)) {
            sqLiteDatabase.execSQL("ALTER TABLE zjobitem ADD ZCOVERPHOTO BLOB");
        }
        // Both tables are created only when the target is exactly 8. Each is keyed by its cloud
        // key, and its created and updated times default to SQLite's current UTC timestamp.
        if (newVer == 8 && oldVer >= 5) {
            sqLiteDatabase.execSQL("CREATE TABLE ZJOBPERMISSION (ZCLOUDKEY VARCHAR PRIMARY KEY, ZJOBCLOUDKEY VARCHAR, ZJOBUSER VARCHAR, ZJOBUSEREMAIL VARCHAR, ZJOBUSERNAME VARCHAR, ZPERMISSIONTYPE VARCHAR, ZCREATED TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ZUPDATED TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
            sqLiteDatabase.execSQL("CREATE TABLE ZJOBCREWNOTE (ZCLOUDKEY VARCHAR PRIMARY KEY, ZJOBCLOUDKEY VARCHAR, ZJOBUSER VARCHAR, ZJOBUSEREMAIL VARCHAR, ZJOBUSERNAME VARCHAR, ZNOTETYPE VARCHAR, ZCREATED TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ZUPDATED TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ZTEXT VARCHAR, ZIMAGE BLOB)");
        }

    }

    /**
     * Copies every distinct zjobinfo row into ZJOBITEM under the same column names, reading each
     * value as a string. z_pk is not copied, so each copied row gets a new key.
     */
    private void migrateOldDataToCloud(SQLiteDatabase sqLiteDatabase) {
        Cursor infoCursor = sqLiteDatabase.query(true, "zjobinfo", new String[] {"ziscomplete",
                "zisdelivery", "zdeliverdate", "zenddate", "zsortdate", "zcompletedate",
        "zstartdate", "ztitle","zproduction","zdelivernote","zordername","zisarchived"}, null, null, null, null, null, null);
        while(infoCursor.moveToNext()) {
            ContentValues jobInfoValues = new ContentValues();
            jobInfoValues.put("ziscomplete", infoCursor.getString(0));
            jobInfoValues.put("zisdelivery", infoCursor.getString(1));
            jobInfoValues.put("zdeliverdate", infoCursor.getString(2));
            jobInfoValues.put("zenddate", infoCursor.getString(3));
            jobInfoValues.put("zsortdate", infoCursor.getString(4));
            jobInfoValues.put("zcompletedate", infoCursor.getString(5));
            jobInfoValues.put("zstartdate", infoCursor.getString(6));
            jobInfoValues.put("ztitle", infoCursor.getString(7));
            jobInfoValues.put("zproduction", infoCursor.getString(8));
            jobInfoValues.put("zdelivernote", infoCursor.getString(9));
            jobInfoValues.put("zordername", infoCursor.getString(10));
            jobInfoValues.put("zisarchived", infoCursor.getString(11));
            sqLiteDatabase.insert("ZJOBITEM", null, jobInfoValues);
        }
        infoCursor.close();
    }

    /**
     * Each line of the asset is passed to execSQL on its own, so the script must hold one complete
     * statement per line. An IOException is only logged, and any statements that ran before it
     * stay in place.
     */
    private void executeDatabaseSQL(SQLiteDatabase sqLiteDatabase) {
        //Read in database commands from assets and execute them
        try (BufferedReader br = new BufferedReader(new InputStreamReader(_context.getResources().getAssets().open("TechScoutTouch_Cloud.sql")))) {
            String line;
            while ((line = br.readLine()) != null) {
                Log.v(TAG, line);
                sqLiteDatabase.execSQL(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Columns are read in this order, which must match the parameter order of the JobInfoModel
     * constructor. Rows are keyed by z_pk, so the TreeMap iterates in ascending primary key order.
     * With showArchived false, the filter "is not 1" also keeps rows whose zisarchived is NULL,
     * not only those holding 0.
     */
    public TreeMap<Integer, JobInfoModel> getJobInfoMap(boolean showArchived) {
        Cursor cursor = _db.query(true, "ZJOBITEM", new String[]{"z_pk", "ziscomplete", "zisdelivery", "zdeliverdate", "zenddate",
                        "zsortdate", "zcompletedate", "zstartdate", "ztitle", "zproduction", "zdelivernote", "zordername", "zcloudkey",
                "zauthorizedemails", "zowner", "zisarchived", "zpurchasenum", "zadditionalnum", "zadditionalnumtype", "ztags", "zcrew",
                "zlocation", "zcoverphoto"}, showArchived ? null : "zisarchived is not 1", null, null, null, null, null);
        TreeMap<Integer, JobInfoModel> jobMap = new TreeMap<>();
        JobInfoModel model;
        while (cursor.moveToNext()) {
            // The date columns are read as longs holding epoch milliseconds, the form saveJobInfo
            // and updateJobInfo write.
            model = new JobInfoModel(cursor.getInt(0), cursor.getInt(1),
                    cursor.getInt(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5),
                    cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getString(9),
                    cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                    cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17),
                    cursor.getInt(18), cursor.getString(19), cursor.getString(20), cursor.getString(21),
                    cursor.getBlob(22));
            jobMap.put(model.pk, model);
        }
        cursor.close();
        return jobMap;
    }

    public TreeMap<Integer, JobInfoModel> getJobInfoMapSearch(String search, boolean showArchived) {
        // The text is wrapped for substring matching, so "cam" becomes "%cam%". SQLite's LIKE
        // compares ASCII letters without case, so a title "Camera" matches.
        search = "%" + search + "%";
        //Query for job info matching the search text
        String whereString = "(ztitle like ? or zproduction like ? or zdelivernote like ? or zordername like ? or " +
                "ztags like ? or zcrew like ? or zlocation like ? or zpurchasenum like ? or zadditionalnum like ?)";

        // The archive filter is appended after the parenthesised OR group, so it applies to every
        // alternative.
        if (!showArchived) {
            whereString += " and zisarchived is not 1";
        }
        // The nine arguments fill the nine placeholders in order. Searching one more column needs
        // both a new placeholder and a new argument.
        Cursor cursor = _db.query(true, "ZJOBITEM", new String[]{"z_pk", "ziscomplete", "zisdelivery", "zdeliverdate", "zenddate",
                        "zsortdate", "zcompletedate", "zstartdate", "ztitle", "zproduction", "zdelivernote", "zordername", "zcloudkey",
                "zauthorizedemails", "zowner", "zisarchived", "zpurchasenum", "zadditionalnum", "zadditionalnumtype", "ztags", "zcrew",
                "zlocation", "zcoverphoto"}, whereString, new String[]{search, search, search, search, search, search, search, search, search}, null, null, null, null);
        TreeMap<Integer, JobInfoModel> jobMap = new TreeMap<>();
        JobInfoModel model;
        while (cursor.moveToNext()) {
            model = new JobInfoModel(cursor.getInt(0), cursor.getInt(1),
                    cursor.getInt(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5),
                    cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getString(9),
                    cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                    cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17),
                    cursor.getInt(18), cursor.getString(19), cursor.getString(20), cursor.getString(21),
                    cursor.getBlob(22));
            jobMap.put(model.pk, model);
        }
        cursor.close();
        return jobMap;
    }

    /**
     * Returns the first matching job or null, and closes the cursor on both paths.
     */
    public JobInfoModel getJobInfoByCloudKey(String cloudKey) {
        Cursor cursor = _db.query(true, "ZJOBITEM", new String[]{"z_pk", "ziscomplete", "zisdelivery", "zdeliverdate", "zenddate",
                        "zsortdate", "zcompletedate", "zstartdate", "ztitle", "zproduction", "zdelivernote", "zordername", "zcloudkey",
                "zauthorizedemails", "zowner", "zisarchived", "zpurchasenum", "zadditionalnum", "zadditionalnumtype", "ztags", "zcrew",
        "zlocation", "zcoverphoto"}, "zcloudkey = ?", new String[]{cloudKey}, null, null, null, null);
        JobInfoModel model;
        while (cursor.moveToNext()) {
            model = new JobInfoModel(cursor.getInt(0), cursor.getInt(1),
                    cursor.getInt(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5),
                    cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getString(9),
                    cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                    cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17),
                    cursor.getInt(18), cursor.getString(19), cursor.getString(20), cursor.getString(21),
                    cursor.getBlob(22));
            cursor.close();
            return model;
        }
        cursor.close();
        return null;
    }

    /**
     * Inserts a new job and returns the SQLite row id as an int, or -1 if the insert fails.
     * model.pk is neither written nor set here, so callers such as duplicateJobInfo assign the
     * returned key themselves. Null dates are stored as NULL and the others as epoch milliseconds.
     */
    public int saveJobInfo(JobInfoModel model) {
        _db.beginTransaction();
        ContentValues values = new ContentValues();
        //Add item to ZJOBITEM
        values.put("ztitle", model.title);
        values.put("zordername", model.orderName);
        values.put("zproduction", model.production);
        values.put("zdelivernote", model.deliverNote);
        values.put("zisdelivery", model.isDelivery ? 1 : 0);
        values.put("ziscomplete", model.isComplete ? 1 : 0);
        values.put("zstartdate", model.startDate != null ? model.startDate.getTime() : null);
        values.put("zenddate", model.endDate != null ? model.endDate.getTime() : null);
        values.put("zdeliverdate", model.deliverDate != null ? model.deliverDate.getTime() : null);
        values.put("zsortdate", model.sortDate != null ? model.sortDate.getTime() : null);
        values.put("zcompletedate", model.completeDate != null ? model.completeDate.getTime() : null);
        values.put("zcloudkey", model.cloudKey);
        values.put("zauthorizedemails", model.authorizedEmails);
        values.put("zowner", model.ownerEmail);
        values.put("zisarchived", model.isArchived ? 1 : 0);
        values.put("zpurchasenum", model.purchaseNum);
        values.put("zadditionalnum", model.additionalNum);
        values.put("zadditionalnumtype", model.additionalNumType);
        values.put("ztags", model.tags);
        values.put("zcrew", model.crew);
        values.put("zlocation", model.location);
        values.put("zcoverphoto", model.coverPhoto);

        int insertJobId = (int) _db.insert("ZJOBITEM", null, values);

        _db.setTransactionSuccessful();
        _db.endTransaction();
        return insertJobId;
    }

    /**
     * Rewrites the row whose z_pk equals the model's pk, so pk must already hold the local key.
     * Unlike saveJobInfo, this method does not write zisarchived, so an update keeps the archive
     * flag as it was; setArchiveJobInfo is what changes it.
     */
    public void updateJobInfo(JobInfoModel jobInfoModel) {
        _db.beginTransaction();
        ContentValues values = new ContentValues();
        //Add item to ZJOBITEM
        values.put("ztitle", jobInfoModel.title);
        values.put("zordername", jobInfoModel.orderName);
        values.put("zproduction", jobInfoModel.production);
        values.put("zdelivernote", jobInfoModel.deliverNote);
        values.put("zisdelivery", jobInfoModel.isDelivery ? 1 : 0);
        values.put("ziscomplete", jobInfoModel.isComplete ? 1 : 0);
        values.put("zstartdate", jobInfoModel.startDate != null ? jobInfoModel.startDate.getTime() : null);
        values.put("zenddate", jobInfoModel.endDate != null ? jobInfoModel.endDate.getTime() : null);
        values.put("zdeliverdate", jobInfoModel.deliverDate != null ? jobInfoModel.deliverDate.getTime() : null);
        values.put("zsortdate", jobInfoModel.sortDate != null ? jobInfoModel.sortDate.getTime() : null);
        values.put("zcompletedate", jobInfoModel.completeDate != null ? jobInfoModel.completeDate.getTime() : null);
        values.put("zcloudkey", jobInfoModel.cloudKey);
        values.put("zauthorizedemails", jobInfoModel.authorizedEmails);
        values.put("zowner", jobInfoModel.ownerEmail);
        values.put("zpurchasenum", jobInfoModel.purchaseNum);
        values.put("zadditionalnum", jobInfoModel.additionalNum);
        values.put("zadditionalnumtype", jobInfoModel.additionalNumType);
        values.put("ztags", jobInfoModel.tags);
        values.put("zcrew", jobInfoModel.crew);
        values.put("zlocation", jobInfoModel.location);
        values.put("zcoverphoto", jobInfoModel.coverPhoto);

        _db.update("ZJOBITEM", values, "z_pk = ?", new String[] {jobInfoModel.pk + ""});

        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Root categories are those with a NULL parent key. Only enabled ones are returned, in
     * zsortorder order, and no items are included. Z_PK is read at index 11 but passed as the
     * constructor's first argument.
     */
    public List<GearNode> getTopLevelGearNodeList() {
        List<GearNode> gearNodeList = new ArrayList<>();
        Cursor gearCatCursor = _db.query(true, "ZGEARCATEGORY", new String[]{"ZCLOUDKEY", "ZPARENTKEY", "ZTITLE", "ZDESCRIPTION", "ZADLINK",
        "ZADIMAGE", "ZSORTORDER", "ZISGROUP", "ZISENABLED", "ZCREATED", "ZUPDATED", "Z_PK", "ZNAVONE", "ZNAVTWO"}, "zparentkey is null and zisenabled = 1", null, null, null, "zsortorder", null);

        while(gearCatCursor.moveToNext()) {
            GearCategoryModel categoryModel = new GearCategoryModel(gearCatCursor.getInt(11), gearCatCursor.getString(0), gearCatCursor.getString(1), gearCatCursor.getString(2), gearCatCursor.getString(3),
                    gearCatCursor.getString(4), gearCatCursor.getString(5), gearCatCursor.getInt(6), gearCatCursor.getInt(7) != 0, gearCatCursor.getInt(8) != 0,
                    gearCatCursor.getString(9), gearCatCursor.getString(10), gearCatCursor.getString(12),gearCatCursor.getString(13));
            gearNodeList.add(categoryModel);
        }
        gearCatCursor.close();

        return gearNodeList;
    }

    /**
     * Returns the enabled child categories and items of one parent, each item carrying its count
     * for the given job. The job test sits in the join's ON clause, so items with no count row for
     * that job still appear. Grouping by item and job keeps one row per item if several count rows
     * match.
     */
    public List<GearNode> getGearListForParentKeyAndJob(String parentKey, int jobPk) {
        List<GearNode> gearNodeList = new ArrayList<>();
        Cursor gearCatCursor = _db.query(true, "ZGEARCATEGORY", new String[]{"ZCLOUDKEY", "ZPARENTKEY", "ZTITLE", "ZDESCRIPTION", "ZADLINK",
                "ZADIMAGE", "ZSORTORDER", "ZISGROUP", "ZISENABLED", "ZCREATED", "ZUPDATED", "Z_PK", "ZNAVONE", "ZNAVTWO"}, "zparentkey = ? AND zisenabled = 1", new String[] {parentKey}, null, null, "zsortorder", null);
        //first categories
        while(gearCatCursor.moveToNext()) {
            GearCategoryModel categoryModel = new GearCategoryModel(gearCatCursor.getInt(11), gearCatCursor.getString(0), gearCatCursor.getString(1), gearCatCursor.getString(2), gearCatCursor.getString(3),
                    gearCatCursor.getString(4), gearCatCursor.getString(5), gearCatCursor.getInt(6), gearCatCursor.getInt(7) != 0, gearCatCursor.getInt(8) != 0,
                    gearCatCursor.getString(9), gearCatCursor.getString(10), gearCatCursor.getString(12), gearCatCursor.getString(13));
            gearNodeList.add(categoryModel);
        }
        gearCatCursor.close();
        //now items
        Cursor cursor = _db.rawQuery("select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, c.zcount, c.z_pk, g1.zolduid from zgearitem g1 left outer join ZGEARITEMCOUNTS c on g1.zcloudkey = c.zitemcloudkey and c.zjob = ?" +
                " where g1.zparentkey = ? AND g1.zisenabled = 1 group by g1.z_pk, c.zjob order by g1.zsortorder", new String[] {"" + jobPk, parentKey});

        while(cursor.moveToNext()) {
            // The count and its row key come from the joined count row; the category title is
            // passed as an empty string.
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
        cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getInt(14), cursor.getInt(15), "", cursor.getString(16));
            gearNodeList.add(itemModel);
        }
        cursor.close();

        // Collections.sort is stable, so after categories and items are merged by sort order, a
        // category and an item with equal zsortorder keep the category first, because categories
        // were added first.
        Collections.sort(gearNodeList, new Comparator<GearNode>() {
            @Override
            public int compare(GearNode gearNode, GearNode gearNode2) {
                return Integer.valueOf(gearNode.getSortOrder()).compareTo(gearNode2.getSortOrder());
            }
        });
        return gearNodeList;
    }

    /**
     * Catalogue view without a job: items get count 0 and count row key -1, which saveJobGearList
     * treats as having no row. Categories and items are each in zsortorder order but are not
     * merged afterwards, so every category comes before every item.
     */
    public List<GearNode> getGearListForParentKey(String parentKey) {
        List<GearNode> gearNodeList = new ArrayList<>();
        Cursor gearCatCursor = _db.query(true, "ZGEARCATEGORY", new String[]{"ZCLOUDKEY", "ZPARENTKEY", "ZTITLE", "ZDESCRIPTION", "ZADLINK",
                "ZADIMAGE", "ZSORTORDER", "ZISGROUP", "ZISENABLED", "ZCREATED", "ZUPDATED", "Z_PK", "ZNAVONE", "ZNAVTWO"}, "zparentkey = ? AND zisenabled = 1", new String[] {parentKey}, null, null, "zsortorder", null);
        while(gearCatCursor.moveToNext()) {
            GearCategoryModel categoryModel = new GearCategoryModel(gearCatCursor.getInt(11), gearCatCursor.getString(0), gearCatCursor.getString(1), gearCatCursor.getString(2), gearCatCursor.getString(3),
                    gearCatCursor.getString(4), gearCatCursor.getString(5), gearCatCursor.getInt(6), gearCatCursor.getInt(7) != 0, gearCatCursor.getInt(8) != 0,
                    gearCatCursor.getString(9), gearCatCursor.getString(10), gearCatCursor.getString(12), gearCatCursor.getString(13));
            gearNodeList.add(categoryModel);
        }
        gearCatCursor.close();
        //now items
        Cursor cursor = _db.rawQuery("select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, g1.zolduid, g1.zcustomreplacekey, g1.ziscustomowner from zgearitem g1" +
                " where g1.zparentkey = ? AND g1.zisenabled = 1 order by g1.zsortorder", new String[] {parentKey});

        while(cursor.moveToNext()) {
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), 0, -1, "", cursor.getString(14));
            // getGearListForParentKeyAndJob does not read these two columns; here they are set on
            // the model after construction.
            itemModel.customReplaceKey = cursor.getString(15);
            itemModel.isCustomOwner = cursor.getInt(16) != 0;
            gearNodeList.add(itemModel);
        }
        cursor.close();

        return gearNodeList;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no job has that key.
     */
    public int deleteJobInfo(int jobInfoPk) {
        return _db.delete("ZJOBITEM", "z_pk = ?", new String[]{jobInfoPk + ""});
    }

    /**
     * Changes only the archive flag, stored as 1 or 0, which the "is not 1" filters in the job
     * list queries test.
     */
    public void setArchiveJobInfo(boolean isArchived, int jobPK) {
        ContentValues values = new ContentValues();
        values.put("ZISARCHIVED", isArchived ? 1 : 0);
        _db.update("ZJOBITEM", values, "z_pk = ?", new String[] {jobPK + ""});
    }

    /**
     * A node that already has a count row (pk > 0) is always updated, even to a count of 0, so the
     * row remains. A node without a row is inserted only when its count is above 0, so untouched
     * items never create rows. New rows get zcloudcount 0 and so read as changed until synced.
     * A category's row is found by job and cloud key, since categories carry no row key.
     */
    public void saveJobGearList(List<GearNode> gearList, int jobPk) {
        // All nodes are written in one transaction and are committed together at endTransaction.
        _db.beginTransaction();
        //Add gear to ZGEARITEMCOUNTS with jobId
        for (GearNode gear : gearList) {
            ContentValues values = new ContentValues();
            // Used only in the category branch, as the job key and cloud key arguments.
            String[] categoryRow = {"" + jobPk, gear.getCloudKey()};
            // A category with a null cloud key, or with no row yet for this job, falls through to
            // the count row key and count tests below, like an item.
            if (gear instanceof GearCategoryModel && gear.getCloudKey() != null
                    && DatabaseUtils.queryNumEntries(_db, "ZGEARITEMCOUNTS", "zjob = ? and zitemcloudkey = ?", categoryRow) > 0) {
                values.put("zcount", gear.getItemCount());
                _db.update("ZGEARITEMCOUNTS", values, "zjob = ? and zitemcloudkey = ?", categoryRow);
            }
            else if (gear.getGearCountPk() > 0) {
                values.put("zjob", jobPk);
                values.put("zitem", gear.getPrimaryKey());
                values.put("zcount", gear.getItemCount());
                values.put("zitemcloudkey", gear.getCloudKey());
                _db.update("ZGEARITEMCOUNTS",values, "z_pk = ?", new String[]{"" + gear.getGearCountPk()});
            }
            else if (gear.getItemCount() > 0) {
                values.put("zjob", jobPk);
                values.put("zitem", gear.getPrimaryKey());
                values.put("zcount", gear.getItemCount());
                values.put("zitemcloudkey", gear.getCloudKey());
                values.put("zcloudcount", 0);
                _db.insert("ZGEARITEMCOUNTS", null, values);
            }
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Upsert keyed by item cloud key and job. The update runs first, and only when it matched no
     * row is a new row inserted, with zcloudcount 0; an existing row keeps its zcloudcount. For
     * example, setting 2 on an item with no row inserts zcount 2 and zcloudcount 0, which the
     * difference queries then list.
     */
    public void saveJobGearCount(GearCountModel model) {
        _db.beginTransaction();
        ContentValues values = new ContentValues();
        //Add gear to ZGEARITEMCOUNTS with jobId
        values.put("zcount", model.count);
        values.put("zitemcloudkey", model.itemCloudKey);
        values.put("zitem", model.gearpk);
        values.put("zjob", model.jobpk);


        // Appending empty strings turns a null key into the text "null" rather than a null
        // argument.
        int updated = _db.update("ZGEARITEMCOUNTS",values, "zitemcloudkey = ? and zjob = ?", new String[] {model.itemCloudKey + "",model.jobpk + ""});
        if (updated == 0) {
            values.put("zcloudcount", 0);
            _db.insert("ZGEARITEMCOUNTS", null, values);
        }

        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Each key is an item cloud key. Its value is either {"count": n} or a bare n. zcloudcount gets
     * the cloud value, and so does zcount, except in an existing row with a local change not yet
     * saved, which keeps its zcount. For example, {"abc": 3} gives a new row zcount=3 and
     * zcloudcount=3. The row is updated when one exists for this job, and inserted otherwise.
     */
    public void saveJobGearCountsFromCloud(JSONObject countJson, int jobPk) {
        _db.beginTransaction();
        // One ContentValues is reused for every key. zjob and zitemcloudkey are put again on each
        // pass, and so are both counts whenever the value parses, replacing the previous key's
        // values.
        ContentValues values = new ContentValues();
        //Add gear to ZGEARITEMCOUNTS with jobId
        Iterator<String> gearKeys = countJson.keys();
        while(gearKeys.hasNext()) {
            String gearKey = gearKeys.next();
            // The existing row, if there is one, is read before writing so that its local and
            // cloud counts can be compared.
            Cursor cursor = _db.query("ZGEARITEMCOUNTS", new String[]{"z_pk", "zcount", "zcloudcount"}, "zitemcloudkey = ? and zjob = ?", new String[]{gearKey + "", "" + jobPk}, null, null, null);
            values.put("zjob", jobPk);
            values.put("zitemcloudkey", gearKey);
            try {
                // A nested object is read through its "count" field; any other value is read as a
                // plain integer.
                if (countJson.get(gearKey) instanceof JSONObject) {
                    int cloudCount = countJson.getJSONObject(gearKey).getInt("count");
                    values.put("zcount", cloudCount);
                    values.put("zcloudcount", cloudCount);
                }
                else {
                    int cloudCount = countJson.getInt(gearKey);
                    values.put("zcount", cloudCount);
                    values.put("zcloudcount", cloudCount);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!cursor.moveToNext()) {
                _db.insert("ZGEARITEMCOUNTS",null, values);
            }
            else {
                // For example, a row at zcount 5 and zcloudcount 3 that receives 4 keeps zcount 5
                // and gets zcloudcount 4, because its differing counts mark an unsent local
                // change.
                if (cursor.getInt(1) != cursor.getInt(2))
                    values.remove("zcount");
                _db.update("ZGEARITEMCOUNTS", values, "z_pk = ?", new String[] {cursor.getString(0)});
            }
            cursor.close();
        }

        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Writes each node through the update for its own type, all in one transaction. Any node that
     * is not a GearItemModel is cast to GearCategoryModel.
     */
    public void updateGearList(List<GearNode> gearNodes) {
        _db.beginTransaction();

        for (GearNode gear : gearNodes) {
            if (gear instanceof GearItemModel)
                updateGearItem((GearItemModel)gear);
            else
                updateGearCategory((GearCategoryModel)gear);
        }

        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * The WHERE conditions on c reject rows the outer join left unmatched, so only items with a
     * positive count on this job are returned. Category title and old id are passed as null. Root
     * sort and group root sort come from the columns that updateRootSortForCategories maintains.
     */
    public List<GearNode> getGearItemListForJob(int jobPk) {
        List<GearNode> gearNodeList = new ArrayList<>();
        Cursor cursor = _db.rawQuery("select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, c.zcount, c.z_pk, g1.zrootsort, g1.zgrouprootsort from zgearitem g1 left outer join ZGEARITEMCOUNTS c on g1.zcloudkey = c.zitemcloudkey " +
                " where c.zcount > 0 AND c.zjob = ?", new String[] {"" + jobPk});

        while(cursor.moveToNext()) {
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getInt(14), cursor.getInt(15), null, null);
            itemModel.setRootSort(cursor.getInt(16));
            itemModel.setGroupRootSort(cursor.getInt(17));
            gearNodeList.add(itemModel);
        }
        cursor.close();
        //sort by rootsort

        Collections.sort(gearNodeList, new Comparator<GearNode>() {
            @Override
            public int compare(GearNode gearNode, GearNode t1) {
                // Sorting by root sort puts the items in tree order: an item under a category
                // numbered earlier comes first.
                return Integer.compare(gearNode.getRootSort(), t1.getRootSort());
            }
        });
        return gearNodeList;
    }

    /**
     * Only items whose count differs from the synced cloud value. _prevCount holds that cloud
     * value. For example, zcount 5 with zcloudcount 3 is listed with _prevCount 3. Items reduced
     * to 0 are listed too, so their removal reaches the cloud.
     */
    public List<GearNode> getGearItemListForCloudJobDifferences(int jobPk) {
        List<GearNode> gearNodeList = new ArrayList<>();
        // Rows are ordered by the parent category's root sort, then by item sort. The category
        // title comes from a second outer join on the parent key.
        Cursor cursor = _db.rawQuery("select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, c.zcount, c.z_pk, gc.ztitle, c.zcloudcount from zgearitem g1 left outer join ZGEARITEMCOUNTS c on g1.zcloudkey = c.zitemcloudkey " +
                " left outer join zgearcategory gc on g1.zparentkey = gc.zcloudkey " +
                " where c.zjob = ? AND c.zcount != c.zcloudcount order by gc.zrootsort, g1.zsortorder", new String[] {"" + jobPk});

        while(cursor.moveToNext()) {
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getInt(14), cursor.getInt(15), cursor.getString(16), null);
            itemModel._prevCount = cursor.getInt(17);

            gearNodeList.add(itemModel);
        }
        cursor.close();

        return gearNodeList;
    }

    /**
     * Lists this job's counted items whose cloud keys are the keys of the usedGear JSON object,
     * ordered by category root sort and then by item sort. The values in the JSON are not read.
     */
    public List<GearNode> getGearNodeListForJobAndGearPkList(int jobPk, String usedGear) {
        String[] itemsParamAry = new String[] {};
        String[] paramsAry = new String[] {};
        try {
            List<String> params = new ArrayList<>();
            // The job key goes first because its placeholder precedes the IN list in the SQL.
            params.add("" + jobPk);
            List<String> itemsParams = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(usedGear);
            Iterator<String> it = jsonObject.keys();
            while(it.hasNext()) {
                String gearPk = it.next();
                // One placeholder per key. For example, {"a":1,"b":2} gives an IN list of (?,?),
                // with the arguments being the job key, "a" and "b".
                params.add(gearPk);
                itemsParams.add("?");
            }
            itemsParamAry = itemsParams.toArray(itemsParamAry);
            paramsAry = params.toArray(paramsAry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sql = "select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, c.zcount, c.z_pk, gc.ztitle from zgearitem g1 left outer join ZGEARITEMCOUNTS c on g1.zcloudkey = c.zitemcloudkey " +
                " left outer join zgearcategory gc on g1.zparentkey = gc.zcloudkey " +
                " where c.zcount > 0 AND c.zjob = ? AND g1.zcloudkey IN (%s) order by gc.zrootsort, g1.zsortorder";
        // Only the "?" markers are formatted into the SQL; the keys themselves are bound as
        // arguments.
        sql = String.format(sql, TextUtils.join(",", itemsParamAry));
        Cursor cursor = _db.rawQuery(sql, paramsAry);
        List<GearNode> gearNodeList = new ArrayList<>();
        while(cursor.moveToNext()) {
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getInt(14), cursor.getInt(15), cursor.getString(16), null);

            gearNodeList.add(itemModel);
        }
        cursor.close();

        return gearNodeList;
    }



    /**
     * Catalogue search over the title, subtitle and notes of enabled items. No job is involved, so
     * each result has count 0 and count row key -1. The text is wrapped in % as in the job search.
     */
    public List<GearNode> searchGearForString(String string) {
        String searchString = "%" + string + "%";
        Cursor cursor = _db.rawQuery("select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, gc.ztitle from zgearitem g1 " +
                " left outer join zgearcategory gc on g1.zparentkey = gc.zcloudkey " +
                " where (g1.ztitle like ? or g1.zsubtitle like ? or g1.znotes like ?) and g1.zisenabled = 1 order by gc.zrootsort, g1.zsortorder", new String[] {searchString,searchString, searchString});

        List<GearNode> gearNodeList = new ArrayList<>();
        while(cursor.moveToNext()) {
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), 0, -1, cursor.getString(14), null);

            gearNodeList.add(itemModel);
        }
        cursor.close();

        return gearNodeList;
    }

    /**
     * Same search, with this job's counts joined. The job test is in the ON clause, so matching
     * items without a count row still appear. The job key is bound first because its placeholder
     * comes before the three LIKE placeholders.
     */
    public List<GearNode> searchGearForStringWithJobCount(String string, int jobPK) {
        String searchString = "%" + string + "%";
        Cursor cursor = _db.rawQuery("select g1.zcloudkey, g1.zparentkey, g1.ztitle, g1.zsubtitle, g1.zadlink," +
                " g1.zadimage, g1.zsortorder, g1.zisaccessory, g1.zisenabled, g1.zcreated, g1.zupdated, g1.zspecifications," +
                " g1.znotes, g1.z_pk, c.zcount, c.z_pk, gc.ztitle from zgearitem g1 left outer join ZGEARITEMCOUNTS c on g1.zcloudkey = c.zitemcloudkey and c.zjob = ? " +
                " left outer join zgearcategory gc on g1.zparentkey = gc.zcloudkey " +
                " where (g1.ztitle like ? or g1.zsubtitle like ? or g1.znotes like ?) and g1.zisenabled = 1 order by gc.zrootsort, g1.zsortorder", new String[] {"" + jobPK,searchString,searchString, searchString});

        List<GearNode> gearNodeList = new ArrayList<>();
        while(cursor.moveToNext()) {
            GearItemModel itemModel = new GearItemModel(cursor.getInt(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7) != 0, cursor.getInt(8) != 0,
                    cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getInt(14), cursor.getInt(15), cursor.getString(16), null);

            gearNodeList.add(itemModel);
        }
        cursor.close();

        return gearNodeList;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no item has that key.
     */
    public int deleteGearItem(Integer primaryKey) {
        return _db.delete("ZGEARITEM", "Z_PK = ?", new String[]{"" + primaryKey});
    }

    /**
     * Reads the job with this primary key, using the same column order as the other job readers.
     */
    public JobInfoModel getJobInfo(int pk) {
        JobInfoModel model;
        Cursor cursor = _db.query(true, "ZJOBITEM", new String[] // result columns
                        {"z_pk", "ziscomplete", "zisdelivery", "zdeliverdate", "zenddate",
                                "zsortdate", "zcompletedate", "zstartdate", "ztitle", "zproduction", "zdelivernote", "zordername", "zcloudkey",
                        "zauthorizedemails", "zowner", "zisarchived", "zpurchasenum", "zadditionalnum", "zadditionalnumtype", "ztags", "zcrew",
                        "zlocation", "zcoverphoto"},
                // selection criteria
                "z_pk = ?", new String[]{pk + ""},
                null, // group by
                null, // having
                null, // order by
                null); // limit

        cursor.moveToNext();
        model = new JobInfoModel(cursor.getInt(0), cursor.getInt(1),
                cursor.getInt(2), cursor.getLong(3), cursor.getLong(4), cursor.getLong(5),
                cursor.getLong(6), cursor.getLong(7), cursor.getString(8), cursor.getString(9),
                cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
                cursor.getString(14), cursor.getInt(15), cursor.getString(16), cursor.getString(17),
                cursor.getInt(18), cursor.getString(19), cursor.getString(20), cursor.getString(21),
                cursor.getBlob(22));
        cursor.close();
        return model;
    }

    /**
     * Saves a copy of the job under the first free numbered title, copies its counted gear to the
     * copy and returns the new key. The passed model is changed in place and ends up describing
     * the copy.
     */
    public int duplicateJobInfo(JobInfoModel jobModel) {
        int currentId = jobModel.pk;
        String newJobName;
        boolean exists;
        int jobCount = 1;
        // Example: for "Show" where "Show (1)" exists, the loop tries "Show (1)", then "Show (2)",
        // and stops at the first title that checkIfJobNameExists does not find.
        do {
            newJobName = jobModel.title + " (" + jobCount + ")";
            exists = checkIfJobNameExists(newJobName);
            jobCount++;
        } while(exists);

        // The copy gets no cloud key and no authorized emails, and is not archived, so it starts
        // as a local job.
        jobModel.pk = 0;
        jobModel.title = newJobName;
        jobModel.cloudKey = null;
        jobModel.authorizedEmails = null;
        jobModel.isArchived = false;
        jobModel.pk = saveJobInfo(jobModel);

        // currentId was read before pk changed, so the counts come from the source job. Only items
        // with a positive count are returned, and each goes through saveJobGearCount, so the new
        // rows get zcloudcount 0.
        for (GearNode gear : getGearItemListForJob(currentId)) {
            saveJobGearCount(new GearCountModel(null, jobModel.pk, gear.getPrimaryKey(), gear.getItemCount(), gear.getCloudKey()));
        }

        return jobModel.pk;
    }

    /**
     * Matches titles with LIKE, so ASCII letters compare without case, and a % or _ in the name
     * matches any text or any single character.
     */
    public boolean checkIfJobNameExists(String jobName) {
        Cursor cursor = _db.query(true, "ZJOBITEM", new String[]{"z_pk"}, "ztitle like ?", new String[]{jobName + ""},
                null, null, null, null);
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * A row is listed only when zcount != zcloudcount is true. In SQL, that comparison with NULL
     * on either side is not true, so such rows are left out.
     */
    public List<GearCountModel> getGearCountDifferencesForCloudJob(int jobPk) {
        //get list of job gear
        Cursor gearCursor = _db.rawQuery("select z_pk, zitem, zcount, zcloudcount, zitemcloudkey " +
                " from ZGEARITEMCOUNTS c where c.zjob = ? and c.zcount != c.zcloudcount",
        new String[] {""+jobPk});

        List<GearCountModel> gearList = new ArrayList<>();

        while (gearCursor.moveToNext()) {
            GearCountModel model = new GearCountModel(gearCursor.getInt(0), jobPk,
                    gearCursor.getInt(1), gearCursor.getInt(2), gearCursor.getInt(3),
                    gearCursor.getString(4));
            gearList.add(model);
        }

        gearCursor.close();
        return gearList;
    }

    /**
     * Copies each differing row's zcount into zcloudcount in one transaction, after which the
     * difference queries return nothing for this job. For example, a row at zcount 5 and
     * zcloudcount 3 ends at 5 and 5.
     */
    public void markAllCloudJobGearCountsSynced(int jobPk) {
        _db.beginTransaction();
        List<GearCountModel> gearList = getGearCountDifferencesForCloudJob(jobPk);
        ContentValues values = new ContentValues();
        for (GearCountModel model : gearList){
            values.put("zcloudcount", model.count);
            _db.update("ZGEARITEMCOUNTS", values, "z_pk = ?", new String[] {""+model.pk});
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Jobs are processed before gear, so every gear entry can find the local key of its job in
     * localCloudJobs.
     */
    public void updateJobsAndGearFromCloud(JSONObject cloudData) {
        try {

            // Maps each cloud key to a local job model. It supplies the job key for gear counts
            // and the models for the history refresh.
            Map<String, JobInfoModel> localCloudJobs = new HashMap<>();

            //update jobs and save them in array
            JSONArray jobArray = cloudData.getJSONArray("jobs");
            JSONArray gearArray = cloudData.getJSONArray("gear");
            for (int i =0 ; i < jobArray.length(); i++) {
                JSONObject object = jobArray.getJSONObject(i);
                JobInfoModel newInfo = new JobInfoModel(object);
                JobInfoModel localInfo = getJobInfoByCloudKey(newInfo.cloudKey);
                // An existing job keeps its local pk and is rewritten with the cloud values; the
                // map keeps the model as it was read before the update.
                if (localInfo != null) {
                    newInfo.pk = localInfo.pk;
                    localCloudJobs.put(newInfo.cloudKey, localInfo);
                    updateJobInfo(newInfo);
                }
                else {
                    // A new job is inserted, and the returned row id becomes its pk.
                    newInfo.pk = saveJobInfo(newInfo);
                    localCloudJobs.put(newInfo.cloudKey, newInfo);
                }

            }

            //update gear
            for (int i =0 ; i < gearArray.length(); i++) {
                JSONObject gearObject = gearArray.getJSONObject(i);
                // Each gear entry becomes a one-key object of item cloud key to count. For
                // example, gearpk "k1" with count 4 gives {"k1":4 }. The cloud count, and the
                // local one unless it holds a change not yet saved, are then set to 4.
                saveJobGearCountsFromCloud(new JSONObject("{\""+gearObject.getString("gearpk") + "\":" + gearObject.getInt("count") + " }"), localCloudJobs.get(gearObject.getString("jobCloudKey")).pk);
            }

            //refresh job history
            for (JobInfoModel model : localCloudJobs.values()) {
                // History is refreshed once for each distinct job cloud key in this payload.
                CloudUtilities.refreshCloudJobHistory(_context, model, null);
            }

            //refresh my custom gear
            CloudUtilities.refreshCustomGearItems(_context, null);

            //fetch gear items used on jobs that are missing locally
            Cursor differenceCursor = _db.rawQuery("select i.zitemcloudkey from ZGEARITEMCOUNTS i where i.zitemcloudkey NOT IN (SELECT g.zcloudkey FROM ZGEARITEM g)", null);
            ArrayList<String> itemGearCloud = new ArrayList<>();
            while(differenceCursor.moveToNext()) {
                itemGearCloud.add(differenceCursor.getString(0));
            }
            differenceCursor.close();

            // The fetch runs only when some keys are missing. Its callback renumbers root sorts
            // only when it reports completion, so the fetched items take their place in tree
            // order.
            if (!itemGearCloud.isEmpty()) {
                CloudUtilities.getCustomGearItems(_context, itemGearCloud, new OnCompleteDelegate() {
                    @Override
                    public void onCompleted(boolean completed) {
                        if (completed) {
                            //update root sort
                            updateRootSortForCategories();
                        }
                    }
                });
            }

        } catch (JSONException e) {
            // Exceptions are only logged, and rows written by the earlier steps stay in place.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Categories are matched by cloud key, unlike updateGearItem, which matches items by primary
     * key.
     */
    public void updateGearCategory(GearCategoryModel model) {
        _db.update("zgearcategory", model.getContentValues(), "zcloudkey = ?", new String[] {model.cloudKey});
    }

    /**
     * Updates by primary key, so items added on the device without a cloud key are written too.
     */
    public void updateGearItem(GearItemModel model) {
        _db.update("zgearitem", model.getContentValues(), "z_pk = ?", new String[] {"" + model.getPrimaryKey()});
    }

    /**
     * Upsert by primary key. A model whose pk still exists in zgearitem is updated and its pk is
     * returned; otherwise a new row is inserted and its row id is returned, or -1 if the insert
     * fails. A null pk means the item has not been saved yet.
     */
    public long insertUpdateGearItem(GearItemModel model) {

        GearItemModel dbModel = model.pk != null ? getGearItemByPrimaryKey(model.getPrimaryKey()) : null;
        ContentValues values = model.getContentValues();

        if (dbModel != null) {
            _db.update("zgearitem", values, "z_pk = ?", new String[] {""+model.getPrimaryKey()});
            return model.getPrimaryKey();
        }
        else {
            long newId = _db.insert("zgearitem", null, values);
            Log.d(TAG, "created new gear " + newId);
            return newId;
        }

    }

    /**
     * Returns the category with this cloud key whether or not it is enabled, or null. The cloud
     * key is not selected, so each index is one lower than in the list readers, and the argument
     * is passed in its place. A null key is sent as the text "null", which finds nothing unless a
     * row holds that text.
     */
    public GearCategoryModel getGearCategoryByCloudKey(String cloudKey) {
        GearCategoryModel categoryModel;
        Cursor cursor = _db.query(true, "ZGEARCATEGORY", new String[] // result columns
                        {"ZPARENTKEY", "ZTITLE", "ZDESCRIPTION", "ZADLINK",
                                "ZADIMAGE", "ZSORTORDER", "ZISGROUP", "ZISENABLED", "ZCREATED", "ZUPDATED", "Z_PK", "ZNAVONE", "ZNAVTWO", "ZROOTSORT"},
                // selection criteria
                "zcloudkey = ?", new String[]{cloudKey + ""},
                null, // group by
                null, // having
                null, // order by
                null); // limit

        if (cursor.moveToNext()) {
            categoryModel = new GearCategoryModel(cursor.getInt(10), cloudKey, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6) != 0, cursor.getInt(7) != 0,
                    cursor.getString(8), cursor.getString(9), cursor.getString(11), cursor.getString(12));
            categoryModel.setRootSort(cursor.getInt(13));
        }
        else {
            categoryModel = null;
        }
        cursor.close();
        return categoryModel;
    }

    /**
     * Looks a category up by its zuid column instead of its cloud key. Here ZCLOUDKEY is selected
     * at index 13 and ZROOTSORT at 14.
     */
    public GearCategoryModel getGearCategoryByUID(String oldUID) {
        GearCategoryModel categoryModel;
        Cursor cursor = _db.query(true, "ZGEARCATEGORY", new String[] // result columns
                        {"ZPARENTKEY", "ZTITLE", "ZDESCRIPTION", "ZADLINK",
                                "ZADIMAGE", "ZSORTORDER", "ZISGROUP", "ZISENABLED", "ZCREATED", "ZUPDATED", "Z_PK", "ZNAVONE", "ZNAVTWO","ZCLOUDKEY", "ZROOTSORT"},
                // selection criteria
                "zuid = ?", new String[]{oldUID + ""},
                null, // group by
                null, // having
                null, // order by
                null); // limit

        if (cursor.moveToNext()) {
            categoryModel = new GearCategoryModel(cursor.getInt(10), cursor.getString(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6) != 0, cursor.getInt(7) != 0,
                    cursor.getString(8), cursor.getString(9), cursor.getString(11), cursor.getString(12));
            categoryModel.setRootSort(cursor.getInt(14));
        }
        else {
            categoryModel = null;
        }
        cursor.close();
        return categoryModel;
    }

    /**
     * Returns the item with this cloud key, or null. The result has count 0 and count row key -1,
     * and zolduid goes in the last constructor argument.
     */
    public GearItemModel getGearItemByCloudKey(String cloudKey) {
        GearItemModel gearItemModel;
        Cursor cursor = _db.query(true, "ZGEARITEM", new String[] // result columns
                        {"ZPARENTKEY", "ZTITLE", "ZSUBTITLE", "ZADLINK",
                                "ZADIMAGE", "ZSORTORDER", "ZISACCESSORY", "ZISENABLED", "ZCREATED", "ZUPDATED", "ZSPECIFICATIONS",
                                "ZNOTES", "Z_PK", "ZOLDUID","ZCUSTOMREPLACEKEY", "ZISCUSTOMOWNER"},
                // selection criteria
                "zcloudkey = ?", new String[]{cloudKey + ""},
                null, // group by
                null, // having
                null, // order by
                null); // limit

        if (cursor.moveToNext()) {
            gearItemModel = new GearItemModel(cursor.getInt(12), cloudKey, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6) != 0, cursor.getInt(7) != 0,
                    cursor.getString(8), cursor.getString(9),cursor.getString(10), cursor.getString(11), 0, -1, "", cursor.getString(13));
            gearItemModel.customReplaceKey = cursor.getString(14);
            gearItemModel.isCustomOwner = cursor.getInt(15) != 0;
        }
        else {
            gearItemModel = null;
        }
       cursor.close();
        return gearItemModel;
    }

    /**
     * Same reader, keyed by primary key. The cloud key is read from the row, and the old id is
     * passed as null.
     */
    public GearItemModel getGearItemByPrimaryKey(int pk) {
        GearItemModel gearItemModel;
        Cursor cursor = _db.query(true, "ZGEARITEM", new String[] // result columns
                        {"ZPARENTKEY", "ZTITLE", "ZSUBTITLE", "ZADLINK",
                                "ZADIMAGE", "ZSORTORDER", "ZISACCESSORY", "ZISENABLED", "ZCREATED", "ZUPDATED", "ZSPECIFICATIONS",
                                "ZNOTES", "Z_PK", "ZCLOUDKEY", "ZCUSTOMREPLACEKEY", "ZISCUSTOMOWNER"},
                // selection criteria
                "z_pk = ?", new String[]{pk + ""},
                null, // group by
                null, // having
                null, // order by
                null); // limit

        if (cursor.moveToNext()) {
            gearItemModel = new GearItemModel(cursor.getInt(12), cursor.getString(13), cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6) != 0, cursor.getInt(7) != 0,
                    cursor.getString(8), cursor.getString(9),cursor.getString(10), cursor.getString(11), 0, -1, "", null);
            gearItemModel.customReplaceKey = cursor.getString(14);
            gearItemModel.isCustomOwner = cursor.getInt(15) != 0;
        }
        else {
            gearItemModel = null;
        }
        cursor.close();
        return gearItemModel;
    }

    /**
     * Builds a JSON object of item cloud key to count, in the shape of the changes. For example,
     * items "a"×2 and "b"×5 give {"a":{"count":2, "previous":2},"b":{"count":5, "previous":5}},
     * and no items give "{}". Locale.ENGLISH keeps the digits ASCII.
     */
    public long saveCloudJobHistory(int pk, String changes, String email, Date created) {
        List<GearNode> itemList = getGearItemListForJob(pk);
        String allGear = "{";
        for (GearNode gearItemModel : itemList) {
            if (gearItemModel instanceof GearItemModel) {
                allGear += String.format(Locale.ENGLISH, "\"%s\":{\"count\":%d, \"previous\":%d},", gearItemModel.getCloudKey(), gearItemModel.getItemCount(), gearItemModel.getPrevCount());
            }
        }
        // A length of 1 means only "{" was written, so there is no trailing comma to strip.
        allGear = allGear.length() > 1 ? allGear.substring(0, allGear.length() - 1) : allGear;
        allGear += "}";

        ContentValues values = new ContentValues();
        values.put("zjob", pk);
        values.put("zallgear", allGear);
        values.put("zchanges", changes);
        values.put("zchangedby", email);
        // zcreated is written as UTC text in the form yyyy-MM-dd HH:mm:ss, which sorts in time
        // order.
        values.put("zcreated", getSQLiteDateFormatString(created));
        // Returns the new row id, or -1 if the insert fails.
        return _db.insert("ZCLOUDJOBHISTORY", null, values);

    }

    public void removeCloudJobHistory(int pk) {
        // Removes every history row for the job key.
        _db.execSQL("delete from zcloudjobhistory where zjob = ?", new String[] {pk + ""});
    }

    /**
     * Upserts a permission from cloud JSON, keyed by its cloud key. It returns the number of rows
     * updated when a row exists, or the new row id otherwise. It returns 0 without writing when a
     * field is missing or a date cannot be parsed, because getString or parse throws before the
     * update runs.
     */
    public long saveUpdateCloudJobPermission(JSONObject json) {

        try {
            DateFormat serverFormat = AppConstants.getCloudTimestampFormat();

            ContentValues values = new ContentValues();
            String cloudKey = json.getString("cloudKey");
            values.put("zcloudkey", cloudKey);
            values.put("zjobcloudkey", json.getString("jobCloudKey"));
            values.put("zjobuser", json.getString("jobUser"));
            values.put("zjobuseremail", json.getString("jobUserEmail"));
            values.put("zjobusername", json.getString("jobUserName"));
            values.put("zpermissiontype", json.getString("permissionType"));
            // Dates arrive in the cloud timestamp format and are stored as UTC SQLite text, so
            // ordering by zcreated as text is chronological.
            values.put("zcreated", getSQLiteDateFormatString(serverFormat.parse(json.getString("created"))));
            values.put("zupdated", getSQLiteDateFormatString(serverFormat.parse(json.getString("updated"))));
            long updated = _db.update("zjobpermission", values, "zcloudkey = ?", new String[]{cloudKey + ""});
            if (updated == 0) {
               return _db.insert("zjobpermission", null, values);
            }
            return updated;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void removeJobPermissions(String jobCloudKey) {
        // Deletes all permission rows of one job, matched by the job's cloud key.
        _db.execSQL("delete from zjobpermission where zjobcloudkey = ?", new String[] {jobCloudKey + ""});
    }

    /**
     * Ordered by zcreated, whose yyyy-MM-dd HH:mm:ss text sorts in time order.
     */
    public List<JobPermission> getJobPermissions(String jobCloudKey) {
        List<JobPermission> list = new ArrayList<>();
        Cursor cursor = _db.query("zjobpermission", new String[] {"zcloudkey", "zjobcloudkey", "zjobuser", "zjobuseremail", "zjobusername", "zpermissiontype", "zcreated", "zupdated"},
                "zjobcloudkey = ?", new String[] {jobCloudKey},
                null, null, "zcreated");
        while(cursor.moveToNext()) {
            list.add(new JobPermission(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7)));
        }
        cursor.close();
        return list;
    }

    /**
     * Upserts by cloud key and returns the updated row count, or the new row id (-1 if the insert
     * fails). The note type and image are not written, so an update keeps them as they were and an
     * insert leaves them NULL. Created and updated are stored as given.
     */
    public long saveUpdateJobCrewNote(JobCrewNote crewNote) {
        ContentValues values = new ContentValues();
        String cloudKey = crewNote.cloudKey;
        values.put("zcloudkey", cloudKey);
        values.put("zjobcloudkey", crewNote.jobCloudKey);
        values.put("zjobuser", crewNote.jobUserKey);
        values.put("zjobuseremail", crewNote.jobUserEmail);
        values.put("zjobusername", crewNote.jobUserDisplayName);
        values.put("zcreated", crewNote.created);
        values.put("zupdated", crewNote.updated);
        values.put("ztext", crewNote.text);
        long updated = _db.update("zjobcrewnote", values, "zcloudkey = ?", new String[]{cloudKey + ""});
        if (updated == 0) {
            return _db.insert("zjobcrewnote", null, values);
        }
        return updated;
    }

    /**
     * No ORDER BY is given, so notes come back in whatever order SQLite yields. znoteType names
     * the ZNOTETYPE column, because SQLite column names ignore case.
     */
    public List<JobCrewNote> getJobCrewNotes(String jobCloudKey) {
        List<JobCrewNote> list = new ArrayList<>();
        Cursor cursor = _db.query("zjobcrewnote", new String[] {"zcloudkey", "zjobcloudkey", "zjobuser", "zjobuseremail", "zjobusername", "znoteType", "zcreated", "zupdated",
                        "ztext"},
                "zjobcloudkey = ?", new String[] {jobCloudKey},
                null, null, null);
        while(cursor.moveToNext()) {
            list.add(new JobCrewNote(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8)));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the synced cloud count for one item on one job, or 0 when no row exists.
     */
    private int getGearCountForJobAndCloudItem(int jobPk, String uuid) {
        Cursor cursor = _db.query("ZGEARITEMCOUNTS", new String[] {"zcloudcount"}, "zjob = ? and zitemCloudKey = ?", new String[] {"" + jobPk, uuid + ""}, null, null, null, null);
        int cloudcount = 0;
        if (cursor.moveToNext())
            cloudcount = cursor.getInt(0);
        cursor.close();
        return cloudcount;
    }

    /**
     * Newest first, because ZCREATED holds yyyy-MM-dd HH:mm:ss text that sorts in time order.
     */
    public List<CloudJobHistoryModel> getCloudHistoryForJob(int jobPk) {
        Cursor historyCursor = _db.query(
                // table name
                "ZCLOUDJOBHISTORY",
                // result columns
                new String[] {"Z_PK", "ZCHANGES", "ZALLGEAR", "ZCHANGEDBY", "ZCREATED"},
                // selection criteria
                "ZJOB = ?", new String[]{jobPk + "", },
                null, // group by
                null, // having
                "ZCREATED DESC", // order by
                null); // limit
        List<CloudJobHistoryModel> itemList = new ArrayList<>();
        while(historyCursor.moveToNext()) {
            CloudJobHistoryModel jobHistoryModel = new CloudJobHistoryModel(historyCursor.getInt(0), jobPk, historyCursor.getString(1),
                    historyCursor.getString(2), historyCursor.getString(3), historyCursor.getString(4));
            itemList.add(jobHistoryModel);
        }
        historyCursor.close();
        return itemList;
    }

    /**
     * Renumbers every category and item depth-first and writes the numbers to ZROOTSORT, and also
     * to ZGROUPROOTSORT for items. Example: root A (sort 0) with children B (sort 1) and C (sort
     * 2), where B holds D, gives A=0, B=1, D=2, C=3. Roots are visited in ascending sort order,
     * each followed by all its descendants before the next root.
     */
    public void updateRootSortForCategories() {
        Cursor cursor = _db.query(true, "ZGEARCATEGORY", new String[]{"Z_PK", "ZPARENTKEY", "ZSORTORDER", "ZCLOUDKEY"}, null, null, null, null, null, null);
        Map<String, GearNode> cloudKeyIndex = new HashMap<>();
        Map<String, List<GearNode>> parentKeyOrderIndex = new HashMap<>();
        TreeMap<Integer, GearNode> topNodes = new TreeMap<>();
        Cursor itemCursor = _db.query(true, "ZGEARITEM",  new String[]{"Z_PK", "ZPARENTKEY", "ZSORTORDER", "ZCLOUDKEY"}, null, null, null, null, null, null);

        // Categories are read first, then items; currentCursor tells the loop which model to
        // build.
        Cursor[] cursors = new Cursor[] {cursor, itemCursor};
        int currentCursor = 0;
        for (Cursor nodeCursor : cursors) {
            while(nodeCursor.moveToNext()) {
                GearNode node = null;
                if (currentCursor == 0) {
                    node = new GearCategoryModel(nodeCursor.getInt(0), nodeCursor.getString(3), nodeCursor.getString(1), nodeCursor.getInt(2));
                }
                else if (currentCursor == 1) {
                    node = new GearItemModel(nodeCursor.getInt(0),nodeCursor.getString(3), nodeCursor.getString(1), nodeCursor.getInt(2));
                }
                // Nodes with a parent are grouped by parent key; nodes without one are roots.
                if (node.getParentKey() != null) {
                    cloudKeyIndex.put(node.getCloudKey(), node);
                    List<GearNode> list = parentKeyOrderIndex.get(node.getParentKey());
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(node);
                        parentKeyOrderIndex.put(node.getParentKey(), list);
                    }else {
                        list.add(node);
                        // The parent's list is re-sorted after each addition, so it always stays
                        // in ascending sort order. Collections.sort is stable, so children with
                        // equal sort order keep the order in which they were added, which puts
                        // categories before items.
                        Collections.sort(list, new Comparator<GearNode>() {
                            @Override
                            public int compare(GearNode o1, GearNode o2) {
                                if (o1.getSortOrder() == o2.getSortOrder())
                                    return 0;
                                if (o1.getSortOrder() > o2.getSortOrder())
                                    return 1;
                                if (o1.getSortOrder() < o2.getSortOrder())
                                    return -1;
                                return -1;
                            }
                        });
                    }
                }
                else {
                    // Roots are keyed by sort order, so a later root with the same sort order
                    // replaces the earlier one in topNodes and only it is numbered, although both
                    // stay in cloudKeyIndex.
                    topNodes.put(node.getSortOrder(), node);
                    cloudKeyIndex.put(node.getCloudKey(), node);
                }
            }
            currentCursor++;
        }

        cursor.close();
        itemCursor.close();
        // The counter is static and reset here, so each run numbers from 0; the counter is shared
        // by every instance of this class.
        recursiveItemCount = 0;
        for (GearNode node : topNodes.values()) {
            node.setRootSort(recursiveItemCount++);
            List<GearNode> keyIndex = parentKeyOrderIndex.get(node.getCloudKey());
            // A root with no children finds no list, which the recursive step treats as nothing to
            // number.
            recursiveRootSortChildElements(parentKeyOrderIndex, keyIndex);
        }

        // Writes every node collected in cloudKeyIndex. When two nodes share a cloud key, only the
        // last one read remains in that index.
        updateRootSortForCategoryList(cloudKeyIndex);
    }

    /**
     * Writes each node's computed root sort to its own table, matched by Z_PK, in one transaction.
     */
    private void updateRootSortForCategoryList(Map<String,GearNode> items) {
        _db.beginTransaction();
        for (GearNode item : items.values()) {
            ContentValues values = new ContentValues();
            values.put("ZROOTSORT", item.getRootSort());
            if (item instanceof GearItemModel) {
                // An item's group root sort is its parent category's root sort, or the
                // grandparent's when the parent is a group. For example, an item in group G under
                // category K gets K's number.
                GearCategoryModel groupModel = (GearCategoryModel) items.get(item.getParentKey());
                if (groupModel != null) {
                    if (groupModel.isGearGroup()){
                        groupModel = (GearCategoryModel) items.get(groupModel.getParentKey());
                    }
                    values.put("ZGROUPROOTSORT", groupModel.getRootSort());
                }
            }
            _db.update(item instanceof GearCategoryModel ? "ZGEARCATEGORY" : "ZGEARITEM", values, "Z_PK = ?", new String[] {""+item.getPrimaryKey()});
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Next number to hand out during the depth-first walk. It is static, so it keeps counting
     * across the whole tree rather than restarting per level.
     */
    private static int recursiveItemCount = 0;
    /**
     * Pre-order walk: each node takes the next number before its children, found by its cloud key
     * in the parent index, are numbered.
     */
    private void recursiveRootSortChildElements(Map<String, List<GearNode>> parentIndex, List<GearNode> nodes) {
        if (nodes != null) {
            for (GearNode gearNode : nodes) {
                gearNode.setRootSort(recursiveItemCount++);
                List<GearNode> children = parentIndex.get(gearNode.getCloudKey());
                recursiveRootSortChildElements(parentIndex, children);
            }
        }
    }

    /**
     * Upserts items by cloud key in one transaction. A row inserted because no row matched is
     * flagged new, unless the item is custom-owned.
     */
    public void insertUpdateGearItems(List<GearItemModel> gearArray) {
        _db.beginTransaction();
        for (GearItemModel model : gearArray) {
            ContentValues values = model.getContentValues();
            int updated = _db.update("zgearitem", values, "zcloudkey = ?", new String[] {model.getCloudKey()});
            if (updated == 0) {
                _db.insert("zgearitem", null, values);
                if (!model.isCustomOwner)
                    model.setIsNew(true);
            }
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Same upsert for categories, except that every inserted category is flagged new.
     */
    public void insertUpdateGearCategories(List<GearCategoryModel> gearArray) {
        _db.beginTransaction();
        for (GearCategoryModel gearModel : gearArray) {
            ContentValues values = gearModel.getContentValues();
            int updated = _db.update("zgearcategory", values, "zcloudkey = ?", new String[] {gearModel.cloudKey});
            if (updated == 0) {
                _db.insert("zgearcategory", null, values);
                gearModel.setIsNew(true);
            }
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * An item's path starts at its parent category, so the item's own title is not part of it; a
     * category's path ends with its own title.
     */
    public String getPathForGear(GearNode node) {
        if (node instanceof GearItemModel) {
            return getPathForItem_(getGearCategoryByCloudKey(node.getParentKey()));
        }
        else {
            return getPathForItem_(node);
        }
    }

    /**
     * Builds "A \ B \ C" from the root down by prefixing each ancestor's title. A group category
     * is shown by its parent's title instead of its own, and the walk goes on from the
     * grandparent. Example: an item under "LED", which sits under root "Lighting", gives "Lighting
     * \ LED".
     */
    private String getPathForItem_(GearNode node) {
        String title = node.getTitle();
        GearCategoryModel parent = getGearCategoryByCloudKey(node.getParentKey());
        if (node instanceof GearCategoryModel) {
            if (node.isGearGroup()) {
                title = parent.getTitle();
                parent = getGearCategoryByCloudKey(parent.getParentKey());
            }
        }

        // Walking past the root asks for a null parent key, which getGearCategoryByCloudKey
        // answers with null, ending the loop.
        while(parent != null) {
            // The escaped backslash in the format gives one backslash between titles, with a space
            // on each side.
            title = String.format("%s \\ %s", parent.getTitle(), title);
            parent = getGearCategoryByCloudKey(parent.getParentKey());
        }

        return title;
    }

    /**
     * Formats in UTC with English digits, in the same text form as SQLite's CURRENT_TIMESTAMP, so
     * values written here and column defaults compare and sort together. A new formatter is built
     * on each call, so no formatter is shared between threads.
     */
    private String getSQLiteDateFormatString(Date date) {
        SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        stringFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return stringFormat.format(date);
    }

    /**
     * Parses the same UTC text form and returns null, after logging the error, when the text does
     * not parse.
     */
    public Date getSQLiteDateFromString(String timeStamp) {
        SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        stringFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = stringFormat.parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
