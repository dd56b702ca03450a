/*
 * Maps Category objects to rows of t_category and back for greenDAO's AbstractDao, which owns the
 * SQL statements, the cursors and the identity cache, and calls these methods as hooks. Three
 * things must stay in the same column order: the Properties ordinals, the column list in
 * createTable, and the bind and cursor positions. A property with ordinal n is bound at parameter
 * n+1 and read at cursor offset+n. SQLite generates the id on insert, and the id is then copied
 * back onto the entity.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.Category;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_category".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * Read by reflection when the DaoConfig for this DAO is built, so it must match the table name
     * used in createTable and dropTable.
     */
    public static final String TABLENAME = "t_category";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only this property has the primary-key flag (the fourth argument set to true); it maps
         * the Java field id to the column _id.
         */
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        public final static Property NAME = new Property(1, String.class, "name", false, "name");
        /**
         * A boxed Integer, so the column can be NULL and the field can be null; bindValues binds
         * it only when it is set.
         */
        public final static Property UNIQUEID = new Property(2, Integer.class, "uniqueid", false, "uniqueid");
    }

    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form instead.
     */
    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing on an existing table; without it,
        // execSQL throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_category\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"uniqueid\" INTEGER);"); // 2: uniqueid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // The statement is compiled once and reused, so clearing first resets every parameter to
        // NULL; without this, a null name or uniqueid would keep the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The seed sets only the uniqueid, so the name is usually NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer uniqueid = entity.getUniqueid();
        if (uniqueid != null) {
            stmt.bindLong(3, uniqueid);
        }
    }

    /** The same binding, through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so the base class can look the entity up in its identity
        // cache before building a new object; offset is where this entity's columns start in the
        // row, for example 0 for a plain query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        Category entity = new Category(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // uniqueid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refreshes an existing instance in place; the offsets must match those in the
        // constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUniqueid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the _id value, so this gives the
        // inserted object its key; for example, the first insert into a new table gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Category entity) {
        // Returns null for a null entity instead of throwing.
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
    protected boolean hasKey(Category entity) {
        // False for a null entity or one that was never inserted or loaded; save() in the base
        // class uses this to choose between update and insert.
        return entity != null && entity.getId() != null;
    }
    
}
