/*
 * Maps CategoryGroup link rows of t_category_group to objects and back. Each row pairs a category
 * id (field cid, column category_id) with a group id (field gid, column group_id) under its own
 * generated _id. This DAO keeps the DaoSession it was built with and gives it to every entity the
 * base class attaches, so those entities can reach other DAOs. The Property ordinals, the
 * createTable column order, the bind parameters (ordinal+1) and the cursor offsets
 * (offset+ordinal) must stay aligned.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.CategoryGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_category_group", which links a group (gid) to a category (cid).
*/
public class CategoryGroupDao extends AbstractDao<CategoryGroup, Long> {

    public static final String TABLENAME = "t_category_group";

    /**
     * Properties of entity CategoryGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        /**
         * The field name and the column name differ: code uses cid while SQL uses category_id, so
         * renaming either one means changing this Property and createTable together.
         */
        public final static Property CATEGORY_ID = new Property(1, Long.class, "cid", false, "category_id");
        public final static Property GROUP_ID = new Property(2, Long.class, "gid", false, "group_id");
    }

    /**
     * Stays null when the one-argument constructor is used; in that case attachEntity gives each
     * entity a null session.
     */
    private DaoSession daoSession;


    public CategoryGroupDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both link columns are plain INTEGERs with no NOT NULL constraint and no REFERENCES
        // clause, so the table itself accepts a link with one side empty.
        db.execSQL("CREATE TABLE " + constraint + "\"t_category_group\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"category_id\" INTEGER," + // 1: cid
                "\"group_id\" INTEGER);"); // 2: gid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_category_group\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryGroup entity) {
        // Resets every parameter so that a null cid or gid is stored as NULL, not as the value
        // last bound on this cached statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(2, cid);
        }
 
        Long gid = entity.getGid();
        if (gid != null) {
            stmt.bindLong(3, gid);
        }
    }

    /** The same binding, through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryGroup entity) {
        // Wraps the platform statement so that both entry points share one set of bind rules.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Every loaded link gets the session, so its active-entity methods work.
     */
    @Override
    protected final void attachEntity(CategoryGroup entity) {
        // The base call registers the entity in the identity scope first; the session is then set
        // on that same instance.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CategoryGroup readEntity(Cursor cursor, int offset) {
        // Offsets follow the column order: with offset 0, column 0 is _id, column 1 is category_id
        // and column 2 is group_id.
        CategoryGroup entity = new CategoryGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // gid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CategoryGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CategoryGroup entity, long rowId) {
        // Copies the generated row id onto the entity so that later updates and deletes target
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CategoryGroup entity) {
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
    protected boolean hasKey(CategoryGroup entity) {
        // True only once the entity has an id, either from an insert or from a load.
        return entity != null && entity.getId() != null;
    }
    
}
