/*
 * Maps GroupWork link rows of t_group_work to objects and back. Each row pairs a group id (field
 * gid, column GROUP_ID) with a work id (field wid, column WORK_ID) under its own generated _id.
 * The DAO keeps the session it was built with and sets it on every entity the base class attaches,
 * so loaded links can reach other DAOs. The Property ordinals, the createTable order, the bind
 * parameters (ordinal+1) and the cursor offsets (offset+ordinal) must stay in the same order.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.GroupWork;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_group_work", which links a work (wid) to a group (gid).
*/
public class GroupWorkDao extends AbstractDao<GroupWork, Long> {

    public static final String TABLENAME = "t_group_work";

    /**
     * Properties of entity GroupWork.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        /**
         * Code uses gid and wid while SQL uses GROUP_ID and WORK_ID; a rename must change this
         * Property and createTable together.
         */
        public final static Property GROUP_ID = new Property(1, Long.class, "gid", false, "GROUP_ID");
        public final static Property WORK_ID = new Property(2, Long.class, "wid", false, "WORK_ID");
    }

    /**
     * Stays null after the one-argument constructor, and attachEntity then passes null to each
     * entity.
     */
    private DaoSession daoSession;


    public GroupWorkDao(DaoConfig config) {
        super(config);
    }
    
    public GroupWorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both link columns allow NULL and declare no REFERENCES clause, so the table does not
        // itself require a matching group or work row.
        db.execSQL("CREATE TABLE " + constraint + "\"t_group_work\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: gid
                "\"WORK_ID\" INTEGER);"); // 2: wid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_group_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupWork entity) {
        // Resets all parameters, so a null gid or wid is stored as NULL, not as the value bound
        // for the previous link on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long gid = entity.getGid();
        if (gid != null) {
            stmt.bindLong(2, gid);
        }
 
        Long wid = entity.getWid();
        if (wid != null) {
            stmt.bindLong(3, wid);
        }
    }

    /** The same binding, through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupWork entity) {
        // Wraps the platform statement so that both entry points share the bind rules above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Every loaded link gets the session, so its active-entity methods work.
     */
    @Override
    protected final void attachEntity(GroupWork entity) {
        // The base call puts the entity in the identity scope first; the session is then set on
        // that same instance.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupWork readEntity(Cursor cursor, int offset) {
        // With offset 0, column 0 is _id, column 1 is GROUP_ID and column 2 is WORK_ID; each
        // becomes null when the column is NULL.
        GroupWork entity = new GroupWork(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // gid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // wid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupWork entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setWid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GroupWork entity, long rowId) {
        // The generated row id becomes the entity's id, so the in-memory link matches its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupWork entity) {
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
    protected boolean hasKey(GroupWork entity) {
        // True only once the link has been inserted or loaded; save() in the base class uses this
        // to choose update or insert.
        return entity != null && entity.getId() != null;
    }
    
}
