/*
 * Maps Group rows of t_group to objects and back. Each row holds a name, an optional cover, three
 * required integers (price, size, enable) and three optional integers (uniqueid, FIREBASE_VERSION,
 * date). The base class calls these hooks for every query and write. The nine Property ordinals
 * fix the createTable column order, the bind parameters 1 to 9 and the cursor offsets offset+0 to
 * offset+8. Required fields are Java primitives stored in NOT NULL columns and are bound and read
 * without null checks; boxed fields are bound only when set and read as null from a NULL column.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.Group;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_group".
*/
public class GroupDao extends AbstractDao<Group, Long> {

    /**
     * Read by reflection into the DaoConfig, so it must match the table name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "t_group";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        public final static Property NAME = new Property(1, String.class, "name", false, "name");
        public final static Property COVER = new Property(2, String.class, "cover", false, "cover");
        /**
         * price, size and enable use int.class, so these fields are never null, and their columns
         * are NOT NULL.
         */
        public final static Property PRICE = new Property(3, int.class, "price", false, "price");
        public final static Property SIZE = new Property(4, int.class, "size", false, "size");
        public final static Property ENABLE = new Property(5, int.class, "enable", false, "enable");
        public final static Property UNIQUEID = new Property(6, Integer.class, "uniqueid", false, "uniqueid");
        /**
         * The only property here whose column name is not its field name as written:
         * firebaseVersion is stored in FIREBASE_VERSION, which raw SQL must use.
         */
        public final static Property FIREBASE_VERSION = new Property(7, Integer.class, "firebaseVersion", false, "FIREBASE_VERSION");
        /**
         * date is a boxed Integer, so it holds at most a 32-bit value and stays null when not set.
         */
        public final static Property DATE = new Property(8, Integer.class, "date", false, "date");
    }

    public GroupDao(DaoConfig config) {
        super(config);
    }
    
    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must follow the Properties ordinals, because bindValues and readEntity
        // address columns by position.
        db.execSQL("CREATE TABLE " + constraint + "\"t_group\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"cover\" TEXT," + // 2: cover
                "\"price\" INTEGER NOT NULL ," + // 3: price
                "\"size\" INTEGER NOT NULL ," + // 4: size
                "\"enable\" INTEGER NOT NULL ," + // 5: enable
                "\"uniqueid\" INTEGER," + // 6: uniqueid
                "\"FIREBASE_VERSION\" INTEGER," + // 7: firebaseVersion
                "\"date\" INTEGER);"); // 8: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_group\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Group entity) {
        // Clearing first makes each skipped optional field (name, cover, uniqueid,
        // FIREBASE_VERSION, date) NULL, not a value from the previous Group on this reused
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // The free group has no cover, so the column stays NULL for it.
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
        // Primitive getters always return a value, so these three are bound unconditionally, and a
        // field never set is written as 0.
        stmt.bindLong(4, entity.getPrice());
        stmt.bindLong(5, entity.getSize());
        // enable is stored as an integer, not a boolean, and readEntity reads it back with getInt.
        stmt.bindLong(6, entity.isEnable());
 
        Integer uniqueid = entity.getUniqueid();
        if (uniqueid != null) {
            stmt.bindLong(7, uniqueid);
        }
 
        // Nullable like uniqueid and date, so leaving it unset stores NULL, not 0.
        Integer firebaseVersion = entity.getFirebaseVersion();
        if (firebaseVersion != null) {
            stmt.bindLong(8, firebaseVersion);
        }
 
        Integer date = entity.getDate();
        if (date != null) {
            stmt.bindLong(9, date);
        }
    }


    /** The same binding, through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Group entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // With offset 0, column 3 is price and column 8 is date; the constructor takes the nine
        // values in this order, so reordering the Properties also means reordering these
        // arguments.
        Group entity = new Group(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.getInt(offset + 3), // price
            cursor.getInt(offset + 4), // size
            cursor.getInt(offset + 5), // enable
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // uniqueid
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // firebaseVersion
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // date
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The primitive setters take getInt directly, since the NOT NULL columns always hold a
        // value at these offsets.
        entity.setPrice(cursor.getInt(offset + 3));
        entity.setSize(cursor.getInt(offset + 4));
        entity.setEnable(cursor.getInt(offset + 5));
        entity.setUniqueid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setFirebaseVersion(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Group entity, long rowId) {
        // Copies the generated row id onto the entity so that later updates and deletes target
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Group entity) {
        if(entity != null) {
            // Returns null for an entity that has not been inserted yet, so the identity cache
            // does not track it.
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
    protected boolean hasKey(Group entity) {
        // False before the first insert; save() in the base class then inserts instead of
        // updating.
        return entity != null && entity.getId() != null;
    }
    
}
