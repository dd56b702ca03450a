/*
 * Maps Gallery rows of t_gallery to objects and back; each row holds a path, a required uniqueid
 * and an optional shared value. The base class drives every read and write through these hooks.
 * Each Property ordinal fixes the bind parameter (ordinal+1) and the cursor offset
 * (offset+ordinal), and the column list in createTable follows the same order. Unlike the nullable
 * fields, uniqueid is a primitive long, and the table enforces it with NOT NULL.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.Gallery;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_gallery".
*/
public class GalleryDao extends AbstractDao<Gallery, Long> {

    /**
     * Read by reflection into the DaoConfig, so it must match the name used in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "t_gallery";

    /**
     * Properties of entity Gallery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        /**
         * These column names are upper case; SQLite matches identifiers without regard to case,
         * but they must still match the names in createTable.
         */
        public final static Property PATH = new Property(1, String.class, "path", false, "PATH");
        /**
         * Typed long.class rather than Long.class, so the field can never hold null; this is why
         * createTable declares the column NOT NULL.
         */
        public final static Property UNIQUEID = new Property(2, long.class, "uniqueid", false, "UNIQUEID");
        public final static Property SHARED = new Property(3, Integer.class, "shared", false, "SHARED");
    }

    public GalleryDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The UNIQUEID column rejects NULL, so every insert needs a value for it; bindValues
        // always supplies one.
        db.execSQL("CREATE TABLE " + constraint + "\"t_gallery\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"UNIQUEID\" INTEGER NOT NULL ," + // 2: uniqueid
                "\"SHARED\" INTEGER);"); // 3: shared
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_gallery\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Gallery entity) {
        // Clearing first means a null path or shared value is written as NULL, not left over from
        // the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        // Bound without a null check because a primitive always has a value; a Gallery whose
        // uniqueid was never set is stored with 0.
        stmt.bindLong(3, entity.getUniqueid());
 
        Integer shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(4, shared);
        }
    }

    /** The same binding, through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Gallery entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Gallery readEntity(Cursor cursor, int offset) {
        // The uniqueid at offset+2 is read without an isNull check because its column is NOT NULL;
        // the other three values become null when their column is NULL.
        Gallery entity = new Gallery(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2), // uniqueid
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // shared
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Gallery entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Relies on the same NOT NULL column as the constructing readEntity.
        entity.setUniqueid(cursor.getLong(offset + 2));
        entity.setShared(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Gallery entity, long rowId) {
        // The generated row id becomes the entity's id; for example, after rows 1 and 2 have been
        // the only inserts, the next insert sets id 3.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Gallery entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected boolean hasKey(Gallery entity) {
        // Lets save() in the base class choose between update and insert.
        return entity != null && entity.getId() != null;
    }
    
}
