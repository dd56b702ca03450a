/*
 * Maps Work objects to rows of the SQLite table t_work through greenDAO's AbstractDao, keyed by a
 * nullable Long in the _id column. On the way in, createTable builds the table and the two
 * bindValues methods copy a Work's 22 fields into statement parameters 1 to 22. On the way out,
 * readEntity and readKey read the same columns back from a cursor, starting at a caller-supplied
 * offset. After an insert, updateKeyAfterInsert stores the new row id in the entity, and getKey
 * and hasKey later read it. The column order must match in Properties, createTable, both
 * bindValues methods and both readEntity methods.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.Work;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_work".
*/
public class WorkDao extends AbstractDao<Work, Long> {

    /**
     * Table name used by createTable and dropTable, which each spell it out again as a literal.
     */
    public static final String TABLENAME = "t_work";

    /**
     * Properties of entity Work.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the zero-based column position, so it must equal the cursor offset
         * used in readEntity and be one less than the parameter index in bindValues; the last
         * argument is the SQL column name.
         */
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        public final static Property pixels_bitmap = new Property(1, String.class, "pixelsBitmap", false, "pixels_bitmap");
        public final static Property fill_bitmap = new Property(2, String.class, "fillBitmap", false, "fill_bitmap");
        public final static Property position_data = new Property(3, String.class, "positionData", false, "position_data");
        public final static Property SRC_BITMAP = new Property(4, String.class, "srcBitmap", false, "SRC_BITMAP");
        /**
         * Int-typed properties like this one map to NOT NULL columns, while Integer, Long and
         * String properties other than the second map to nullable columns.
         */
        public final static Property FINISHED = new Property(5, int.class, "finished", false, "FINISHED");
        public final static Property TIME = new Property(6, long.class, "time", false, "TIME");
        public final static Property MILLISECONDS = new Property(7, long.class, "milliseconds", false, "MILLISECONDS");
        public final static Property PRICE = new Property(8, int.class, "price", false, "PRICE");
        public final static Property ENABLE = new Property(9, int.class, "enable", false, "ENABLE");
        public final static Property POS = new Property(10, int.class, "pos", false, "POS");
        public final static Property COPYRIGHT = new Property(11, int.class, "copyright", false, "COPYRIGHT");
        public final static Property RATE = new Property(12, int.class, "rate", false, "RATE");
        public final static Property UNIQUEID = new Property(13, long.class, "uniqueid", false, "UNIQUEID");
        public final static Property WIDTH = new Property(14, int.class, "width", false, "WIDTH");
        public final static Property HEIGHT = new Property(15, int.class, "height", false, "HEIGHT");
        public final static Property COLORS = new Property(16, int.class, "colors", false, "COLORS");
        public final static Property FIREBASE_VERSION = new Property(17, Integer.class, "firebaseVersion", false, "FIREBASE_VERSION");
        public final static Property CROSS_STITCH_ID = new Property(18, Long.class, "ixveTixId", false, "CROSS_STITCH_ID");
        public final static Property SHARED = new Property(19, Integer.class, "shared", false, "SHARED");
        public final static Property FILE_BASE_DATA = new Property(20, String.class, "fileBaseData", false, "FILE_BASE_DATA");
        public final static Property remove_ad = new Property(21, Integer.class, "removeAd", false, "remove_ad");
    }

    /**
     * The session-less form passes only the config to AbstractDao.
     */
    public WorkDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session along with the config to AbstractDao.
     */
    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "t_work" (...),
        // so calling it on an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite pick the key when no id is bound, which
        // updateKeyAfterInsert then copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"t_work\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"pixels_bitmap\" TEXT NOT NULL ," + // 1: pixelsBitmap
                "\"fill_bitmap\" TEXT," + // 2: fillBitmap
                "\"position_data\" TEXT," + // 3: positionData
                "\"SRC_BITMAP\" TEXT," + // 4: srcBitmap
                "\"FINISHED\" INTEGER NOT NULL ," + // 5: finished
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"MILLISECONDS\" INTEGER NOT NULL ," + // 7: milliseconds
                "\"PRICE\" INTEGER NOT NULL ," + // 8: price
                "\"ENABLE\" INTEGER NOT NULL ," + // 9: enable
                "\"POS\" INTEGER NOT NULL ," + // 10: pos
                "\"COPYRIGHT\" INTEGER NOT NULL ," + // 11: copyright
                "\"RATE\" INTEGER NOT NULL ," + // 12: rate
                "\"UNIQUEID\" INTEGER NOT NULL ," + // 13: uniqueid
                "\"WIDTH\" INTEGER NOT NULL ," + // 14: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 15: height
                "\"COLORS\" INTEGER NOT NULL ," + // 16: colors
                "\"FIREBASE_VERSION\" INTEGER," + // 17: firebaseVersion
                "\"CROSS_STITCH_ID\" INTEGER," + // 18: ixveTixId
                "\"SHARED\" INTEGER," + // 19: shared
                "\"FILE_BASE_DATA\" TEXT," + // 20: fileBaseData
                "\"remove_ad\" INTEGER);"); // 21: removeAd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Work entity) {
        // Clearing is needed because the statement is reused between entities; otherwise a field
        // that is null and skipped below would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so the insert stores NULL and SQLite assigns the next row id;
        // a non-null id is written as is.
        Long id = entity.getWid();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL pixels_bitmap column, so every stored
        // Work is expected to carry this value.
        stmt.bindString(2, entity.getPixelsBitmap());
 
        String fillBitmap = entity.getFillBitmap();
        if (fillBitmap != null) {
            stmt.bindString(3, fillBitmap);
        }
 
        String positionData = entity.getPositionData();
        if (positionData != null) {
            stmt.bindString(4, positionData);
        }
 
        String srcBitmap = entity.getSrcBitmap();
        if (srcBitmap != null) {
            stmt.bindString(5, srcBitmap);
        }
        // The flag is bound as a number, so SQLite stores it as an INTEGER rather than a boolean.
        stmt.bindLong(6, entity.isFinished());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getMilliseconds());
        stmt.bindLong(9, entity.getPrice());
        stmt.bindLong(10, entity.isEnable());
        stmt.bindLong(11, entity.getPos());
        stmt.bindLong(12, entity.getCopyright());
        stmt.bindLong(13, entity.getRate());
        stmt.bindLong(14, entity.getUniqueid());
        stmt.bindLong(15, entity.getWidth());
        stmt.bindLong(16, entity.getHeight());
        stmt.bindLong(17, entity.getColorCount());
 
        // From here on the fields are wrapper types, and each one is bound only when non-null,
        // leaving its nullable column NULL otherwise.
        Integer firebaseVersion = entity.getFirebaseVersion();
        if (firebaseVersion != null) {
            stmt.bindLong(18, firebaseVersion);
        }
 
        Long ixveTixId = entity.getIxveTixId();
        if (ixveTixId != null) {
            stmt.bindLong(19, ixveTixId);
        }
 
        Integer shared = entity.isShared();
        if (shared != null) {
            stmt.bindLong(20, shared);
        }
 
        String fileBaseData = entity.getFileBaseData();
        if (fileBaseData != null) {
            stmt.bindString(21, fileBaseData);
        }
 
        Integer removeAd = entity.isRemoveAd();
        if (removeAd != null) {
            stmt.bindLong(22, removeAd);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Work entity) {
        // This body must stay identical to the DatabaseStatement version above, since which
        // overload runs depends on the statement type AbstractDao uses.
        stmt.clearBindings();
 
        Long id = entity.getWid();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPixelsBitmap());
 
        String fillBitmap = entity.getFillBitmap();
        if (fillBitmap != null) {
            stmt.bindString(3, fillBitmap);
        }
 
        String positionData = entity.getPositionData();
        if (positionData != null) {
            stmt.bindString(4, positionData);
        }
 
        String srcBitmap = entity.getSrcBitmap();
        if (srcBitmap != null) {
            stmt.bindString(5, srcBitmap);
        }
        stmt.bindLong(6, entity.isFinished());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getMilliseconds());
        stmt.bindLong(9, entity.getPrice());
        stmt.bindLong(10, entity.isEnable());
        stmt.bindLong(11, entity.getPos());
        stmt.bindLong(12, entity.getCopyright());
        stmt.bindLong(13, entity.getRate());
        stmt.bindLong(14, entity.getUniqueid());
        stmt.bindLong(15, entity.getWidth());
        stmt.bindLong(16, entity.getHeight());
        stmt.bindLong(17, entity.getColorCount());
 
        Integer firebaseVersion = entity.getFirebaseVersion();
        if (firebaseVersion != null) {
            stmt.bindLong(18, firebaseVersion);
        }
 
        Long ixveTixId = entity.getIxveTixId();
        if (ixveTixId != null) {
            stmt.bindLong(19, ixveTixId);
        }
 
        Integer shared = entity.isShared();
        if (shared != null) {
            stmt.bindLong(20, shared);
        }
 
        String fileBaseData = entity.getFileBaseData();
        if (fileBaseData != null) {
            stmt.bindString(21, fileBaseData);
        }
 
        Integer removeAd = entity.isRemoveAd();
        if (removeAd != null) {
            stmt.bindLong(22, removeAd);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, returning null for a NULL _id rather than the 0 a plain
        // getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Work readEntity(Cursor cursor, int offset) {
        // The offset lets Work columns sit after other columns in a wider result: with offset 3,
        // the id comes from column 3 and removeAd from column 24.
        Work entity = new Work(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // wid
            cursor.getString(offset + 1), // pixelsBitmap
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fillBitmap
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // positionData
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // srcBitmap
            cursor.getInt(offset + 5), // finished
            cursor.getLong(offset + 6), // time
            cursor.getLong(offset + 7), // milliseconds
            cursor.getInt(offset + 8), // price
            cursor.getInt(offset + 9), // enable
            cursor.getInt(offset + 10), // pos
            cursor.getInt(offset + 11), // copyright
            cursor.getInt(offset + 12), // rate
            cursor.getLong(offset + 13), // uniqueid
            cursor.getInt(offset + 14), // width
            cursor.getInt(offset + 15), // height
            cursor.getInt(offset + 16), // colors
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // firebaseVersion
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // ixveTixId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // shared
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // fileBaseData
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) // removeAd
        );
        // Returns a new object, whereas the three-argument overload below refills an existing one.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Work entity, int offset) {
        // Each setter mirrors the matching constructor argument above, so a column added to one
        // form must be added to the other.
        entity.setWid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPixelsBitmap(cursor.getString(offset + 1));
        entity.setFillBitmap(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPositionData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSrcBitmap(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFinished(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setMilliseconds(cursor.getLong(offset + 7));
        entity.setPrice(cursor.getInt(offset + 8));
        entity.setEnable(cursor.getInt(offset + 9));
        entity.setPos(cursor.getInt(offset + 10));
        entity.setCopyright(cursor.getInt(offset + 11));
        entity.setRate(cursor.getInt(offset + 12));
        entity.setUniqueid(cursor.getLong(offset + 13));
        entity.setWidth(cursor.getInt(offset + 14));
        entity.setHeight(cursor.getInt(offset + 15));
        entity.setColorCount(cursor.getInt(offset + 16));
        entity.setFirebaseVersion(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setIxveTixId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setShared(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setFileBaseData(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRemoveAd(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Work entity, long rowId) {
        // Example: inserting a Work with a null id that SQLite stores as row 5 sets its id to 5
        // and returns 5, so later updates and deletes can find the row.
        entity.setWid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Work entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getWid();
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true marks Work as an entity whose rows AbstractDao may update in place and
        // whose key it may write back.
        return true;
    }
    
    @Override
    protected boolean hasKey(Work entity) {
        // An entity counts as keyed only when it exists and its id is set; a Work whose id has
        // never been set or written back after an insert reports false.
        return entity != null && entity.getWid() != null;
    }
    
}
