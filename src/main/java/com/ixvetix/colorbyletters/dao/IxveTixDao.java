/*
 * Maps IxveTix records of t_cross_stitch to objects and back. Grid sizes and counters are stored
 * as NOT NULL integers, and eight further fields are stored as nullable BLOBs. The base class
 * calls these hooks for every query and write. Four places list the twenty columns and must keep
 * one order: the Properties ordinals 0 to 19, createTable, the bind parameters 1 to 20 and the
 * cursor offsets offset+0 to offset+19. Byte arrays pass through unchanged in both directions, and
 * this class never reads their contents.
 */
package com.ixvetix.colorbyletters.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixvetix.colorbyletters.model.IxveTix;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_cross_stitch", the saved colouring progress that t_work.CROSS_STITCH_ID points
 * to.
*/
public class IxveTixDao extends AbstractDao<IxveTix, Long> {

    /**
     * Read by reflection into the DaoConfig; it must match the name used in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "t_cross_stitch";

    /**
     * Properties of entity IxveTix.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only primary key; the generated _id is what another table's CROSS_STITCH_ID value
         * must hold to point at this row.
         */
        public final static Property ID = new Property(0, Long.class, "id", true, "_id");
        /**
         * rows, columns and colorNum are primitive ints, so these fields always hold a value,
         * which matches their NOT NULL columns.
         */
        public final static Property ROWS = new Property(1, int.class, "rows", false, "ROWS");
        public final static Property COLUMNS = new Property(2, int.class, "columns", false, "COLUMNS");
        public final static Property COLOR_NUM = new Property(3, int.class, "colorNum", false, "COLOR_NUM");
        /**
         * The byte[] properties map to BLOB columns without NOT NULL, so each one may be missing
         * and is then read back as null.
         */
        public final static Property PIECES = new Property(4, byte[].class, "pieces", false, "PIECES");
        public final static Property FILLS = new Property(5, byte[].class, "fills", false, "FILLS");
        public final static Property ERRORS = new Property(6, byte[].class, "errors", false, "ERRORS");
        public final static Property ERROR_PIECES = new Property(7, byte[].class, "errorPieces", false, "ERROR_PIECES");
        /**
         * state, the two offsets and the three counters after it are primitive ints, like rows and
         * columns, so they are never null.
         */
        public final static Property STATE = new Property(8, int.class, "state", false, "STATE");
        public final static Property OFFSET_X = new Property(9, int.class, "offsetX", false, "OFFSET_X");
        public final static Property OFFSET_Y = new Property(10, int.class, "offsetY", false, "OFFSET_Y");
        public final static Property REMAIN_NUM = new Property(11, int.class, "remainNum", false, "REMAIN_NUM");
        public final static Property ERROR_NUM = new Property(12, int.class, "errorNum", false, "ERROR_NUM");
        public final static Property CHAR_POS = new Property(13, int.class, "charPos", false, "CHAR_POS");
        public final static Property PROTECTES = new Property(14, byte[].class, "protectes", false, "PROTECTES");
        public final static Property CHARS = new Property(15, byte[].class, "chars", false, "CHARS");
        public final static Property COLORS = new Property(16, byte[].class, "colors", false, "COLORS");
        public final static Property COLOR_REMAINS = new Property(17, byte[].class, "colorRemains", false, "COLOR_REMAINS");
        public final static Property SCALE_CTRLPANEL = new Property(18, int.class, "scaleCtrlpanel", false, "SCALE_CTRLPANEL");
        /**
         * The fill queue is stored as FILL_ORDER, since ORDER is an SQL keyword.
         */
        public final static Property FILL_ORDER = new Property(19, byte[].class, "order", false, "FILL_ORDER");
    }

    public IxveTixDao(DaoConfig config) {
        super(config);
    }
    
    public IxveTixDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every int field becomes INTEGER NOT NULL and every byte[] field becomes BLOB; the
        // position of each column here must equal its Property ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"t_cross_stitch\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROWS\" INTEGER NOT NULL ," + // 1: rows
                "\"COLUMNS\" INTEGER NOT NULL ," + // 2: columns
                "\"COLOR_NUM\" INTEGER NOT NULL ," + // 3: colorNum
                "\"PIECES\" BLOB," + // 4: pieces
                "\"FILLS\" BLOB," + // 5: fills
                "\"ERRORS\" BLOB," + // 6: errors
                "\"ERROR_PIECES\" BLOB," + // 7: errorPieces
                "\"STATE\" INTEGER NOT NULL ," + // 8: state
                "\"OFFSET_X\" INTEGER NOT NULL ," + // 9: offsetX
                "\"OFFSET_Y\" INTEGER NOT NULL ," + // 10: offsetY
                "\"REMAIN_NUM\" INTEGER NOT NULL ," + // 11: remainNum
                "\"ERROR_NUM\" INTEGER NOT NULL ," + // 12: errorNum
                "\"CHAR_POS\" INTEGER NOT NULL ," + // 13: charPos
                "\"PROTECTES\" BLOB," + // 14: protectes
                "\"CHARS\" BLOB," + // 15: chars
                "\"COLORS\" BLOB," + // 16: colors
                "\"COLOR_REMAINS\" BLOB," + // 17: colorRemains
                "\"SCALE_CTRLPANEL\" INTEGER NOT NULL ," + // 18: scaleCtrlpanel
                "\"FILL_ORDER\" BLOB);"); // 19: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_cross_stitch\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxveTix entity) {
        // Clearing first matters most here: the eight BLOB parameters are bound only when
        // non-null, and without the reset a null array would keep the bytes bound for the previous
        // IxveTix on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter numbers are ordinal+1: ROWS has ordinal 1 and binds at 2, and FILL_ORDER has
        // ordinal 19 and binds at 20.
        stmt.bindLong(2, entity.getRows());
        stmt.bindLong(3, entity.getColumns());
        stmt.bindLong(4, entity.getColorNum());
 
        byte[] pieces = entity.getPieces();
        if (pieces != null) {
            // A non-null empty array is stored as a zero-length BLOB, not NULL, so it reads back
            // as an empty array rather than null.
            stmt.bindBlob(5, pieces);
        }
 
        byte[] fills = entity.getFills();
        if (fills != null) {
            stmt.bindBlob(6, fills);
        }
 
        byte[] errors = entity.getErrors();
        if (errors != null) {
            stmt.bindBlob(7, errors);
        }
 
        byte[] errorPieces = entity.getErrorPieces();
        if (errorPieces != null) {
            stmt.bindBlob(8, errorPieces);
        }
        // Six more required ints are bound unconditionally, and a field never set is stored as 0.
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getOffsetX());
        stmt.bindLong(11, entity.getOffsetY());
        stmt.bindLong(12, entity.getRemainNum());
        stmt.bindLong(13, entity.getErrorNum());
        stmt.bindLong(14, entity.getCharPos());
 
        byte[] protectes = entity.getProtectes();
        if (protectes != null) {
            stmt.bindBlob(15, protectes);
        }
 
        byte[] chars = entity.getChars();
        if (chars != null) {
            stmt.bindBlob(16, chars);
        }
 
        byte[] colors = entity.getColors();
        if (colors != null) {
            stmt.bindBlob(17, colors);
        }
 
        byte[] colorRemains = entity.getColorRemains();
        if (colorRemains != null) {
            stmt.bindBlob(18, colorRemains);
        }
        // scaleCtrlpanel sits between two BLOBs in the column order, so it binds at 19 rather than
        // next to the other integers.
        stmt.bindLong(19, entity.getScaleCtrlpanel());
 
        byte[] order = entity.getOrder();
        if (order != null) {
            stmt.bindBlob(20, order);
        }
    }


    /** The same binding, through greenDAO's wrapper of the platform statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxveTix entity) {
        // Wraps the platform statement so that both entry points use the twenty bindings above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id, so the base class can check its identity cache before decoding the other
        // nineteen columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxveTix readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order, and the constructor must take the twenty values
        // in this exact sequence. Adding a column therefore means changing the Properties,
        // createTable, bindValues, this call and the in-place readEntity together.
        IxveTix entity = new IxveTix(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // rows
            cursor.getInt(offset + 2), // columns
            cursor.getInt(offset + 3), // colorNum
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4), // pieces
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // fills
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // errors
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // errorPieces
            cursor.getInt(offset + 8), // state
            cursor.getInt(offset + 9), // offsetX
            cursor.getInt(offset + 10), // offsetY
            cursor.getInt(offset + 11), // remainNum
            cursor.getInt(offset + 12), // errorNum
            cursor.getInt(offset + 13), // charPos
            cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14), // protectes
            cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15), // chars
            cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16), // colors
            cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17), // colorRemains
            cursor.getInt(offset + 18), // scaleCtrlpanel
            cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxveTix entity, int offset) {
        // Overwrites every field of an existing instance, including all eight byte arrays, with
        // the values in the current cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRows(cursor.getInt(offset + 1));
        entity.setColumns(cursor.getInt(offset + 2));
        entity.setColorNum(cursor.getInt(offset + 3));
        entity.setPieces(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
        entity.setFills(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setErrors(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setErrorPieces(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setOffsetX(cursor.getInt(offset + 9));
        entity.setOffsetY(cursor.getInt(offset + 10));
        entity.setRemainNum(cursor.getInt(offset + 11));
        entity.setErrorNum(cursor.getInt(offset + 12));
        entity.setCharPos(cursor.getInt(offset + 13));
        entity.setProtectes(cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14));
        entity.setChars(cursor.isNull(offset + 15) ? null : cursor.getBlob(offset + 15));
        entity.setColors(cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16));
        entity.setColorRemains(cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17));
        entity.setScaleCtrlpanel(cursor.getInt(offset + 18));
        entity.setOrder(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxveTix entity, long rowId) {
        // Stores the generated row id so that the object now matches its row; before this, getKey
        // returns null for it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxveTix entity) {
        if(entity != null) {
            // Returns null for an IxveTix that has not been saved yet, which keeps it out of the
            // identity cache.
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
    protected boolean hasKey(IxveTix entity) {
        // False for a null entity or one that has never been inserted; save() in the base class
        // then inserts rather than updates.
        return entity != null && entity.getId() != null;
    }
    
}
