/*
 * Rebuilds greenDAO tables while keeping their rows: each existing table is renamed to a _TEMP
 * copy, the DAO recreates it from its current schema, and the columns both versions share are
 * copied back before the copy is dropped. The three steps must run in this order, because creation
 * does not use IF NOT EXISTS and would fail while the old table still has its name, and restoring
 * reads the _TEMP tables made by renaming. Columns missing from the new schema lose their data,
 * and new columns are left to the table's defaults.
 */
package com.ixvetix.colorbyletters.db;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class MigrationHelper {

    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        renameTables(db, daoClasses);
        createAllTables(db, false, daoClasses);
        restoreData(db, daoClasses);
    }

    private static void renameTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        String tableName;
        String tempTableName;
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            tableName = daoConfig.tablename;
            // A DAO whose table does not exist yet is skipped, so restoreData later finds no _TEMP
            // table for it and only the fresh table remains.
            if (tableExists(db, tableName)) {
                tempTableName = daoConfig.tablename.concat("_TEMP");
                StringBuilder renameTableStringBuilder = new StringBuilder();
                renameTableStringBuilder.append("alter table ").append(tableName).append(" rename to ").append(tempTableName).append(";");
                db.execSQL(renameTableStringBuilder.toString());
            }
        }


    }

    private static Boolean tableExists(Database db, String tableName) {

        StringBuilder countSb = new StringBuilder();
        // Counts matching rows in sqlite_master; the name is spliced into the SQL text, and a
        // count above zero means the table exists.
        countSb.append("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='")
                .append(tableName).append("'");
        Cursor c = db.rawQuery(countSb.toString(), null);
        try {
            if (!c.moveToNext()) {
                return false;
            } else if (c.getInt(0) > 0) {
                return true;
            }
        } finally {
            c.close();
        }

        return false;
    }

    private static void createAllTables(Database db, boolean ifNotExists, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        invokeDaoMethod(db, "createTable", ifNotExists, daoClasses);
    }

    @SuppressWarnings("unchecked")
    private static void invokeDaoMethod(Database db, String methodName, boolean ifNotExists, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        try {
            // The try wraps the whole loop, so if one DAO lacks the method or it throws, the error
            // is printed and the remaining classes are not processed.
            if (daoClasses.length < 1) return;
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                // Looks up the static createTable(Database, boolean) that greenDAO generates on
                // each DAO class; null is passed as the receiver because the method is static.
                Method method = daoClass.getDeclaredMethod(methodName, Database.class, boolean.class);
                method.invoke(null, db, ifNotExists);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static void restoreData(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            if (tableExists(db, tempTableName)) {
                List<String> columns = getColumnNames(db, tempTableName);

                ArrayList<String> properties = new ArrayList<>(columns.size());
                for (Property property : daoConfig.properties) {
                    String columnName = property.columnName;
                    // Only columns present in both the old table and the DAO's current properties
                    // are copied. Example: old columns _id, NAME, OLD and new properties _id,
                    // NAME, NEW give INSERT INTO T (_id,NAME) SELECT _id,NAME FROM T_TEMP.
                    if (columns.contains(columnName)) {
                        properties.add(columnName);
                    }
                }
                if (properties.size() > 0) {
                    String columnSQL = TextUtils.join(",", properties);

                    StringBuilder insertTableStringBuilder = new StringBuilder();
                    insertTableStringBuilder.append("INSERT INTO ").append(tableName).append(" (");
                    insertTableStringBuilder.append(columnSQL);
                    insertTableStringBuilder.append(") SELECT ");
                    insertTableStringBuilder.append(columnSQL);
                    insertTableStringBuilder.append(" FROM ").append(tempTableName).append(";");
                    db.execSQL(insertTableStringBuilder.toString());
                }
                // The _TEMP table is dropped even when no column was shared, so its rows are
                // discarded in that case.
                StringBuilder dropTableStringBuilder = new StringBuilder();
                dropTableStringBuilder.append("DROP TABLE ").append(tempTableName);
                db.execSQL(dropTableStringBuilder.toString());

            }
        }
    }

    private static List<String> getColumnNames(Database db, String tableName) {
        List<String> columnNames = new ArrayList<>();
        Cursor cursor = null;
        try {
            // an empty result still carries the table's column names
            cursor = db.rawQuery("SELECT * FROM " + tableName + " limit 0", null);
            if (cursor != null) {
                for (String columnName : cursor.getColumnNames()) {
                    columnNames.add(columnName);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return columnNames;
    }
}
