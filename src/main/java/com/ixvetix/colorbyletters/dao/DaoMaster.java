/*
 * Ties the seven entity DAOs to one database. It registers each DAO class so the base class builds
 * a DaoConfig for it, creates or drops all their tables in one call, and opens DaoSession objects
 * that share the database while each gets its own identity caches. DBOpenHelper creates the tables
 * when the database is first opened at SCHEMA_VERSION.
 */
package com.ixvetix.colorbyletters.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stays fixed: HMROpenHelper's upgrade step does nothing, so a bump would not change tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists set to true, a rerun on a database that already has some of these
        // tables skips those tables instead of failing.
        WorkDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        CategoryGroupDao.createTable(db, ifNotExists);
        GroupWorkDao.createTable(db, ifNotExists);
        IxveTixDao.createTable(db, ifNotExists);
        GalleryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        WorkDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        CategoryGroupDao.dropTable(db, ifExists);
        GroupWorkDao.dropTable(db, ifExists);
        IxveTixDao.dropTable(db, ifExists);
        GalleryDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface and hands it to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registerDaoClass call builds the DaoConfig for that DAO, and every session later
        // clones these configs. A DAO left out here would make DaoSession's lookup of its config
        // return null.
        super(db, SCHEMA_VERSION);
        registerDaoClass(WorkDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(CategoryGroupDao.class);
        registerDaoClass(GroupWorkDao.class);
        registerDaoClass(IxveTixDao.class);
        registerDaoClass(GalleryDao.class);
    }

    /**
     * The session the application keeps; the same as newSession().
     */
    public DaoSession newDaoSession() {
        return newSession();
    }

    public DaoSession newSession() {
        // Uses the Session identity scope, so loading the same key twice within one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose another scope, for example IdentityScopeType.None for a session
        // that caches no entities.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. Subclasses
     * decide what an upgrade does.
     */
    public static abstract class DBOpenHelper extends DatabaseOpenHelper {
        public DBOpenHelper(Context context, String name, CursorFactory factory) {
            // The helper compares SCHEMA_VERSION with the version stored in the database to decide
            // whether onCreate runs.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is enough here, because onCreate runs only for a database that does
            // not have the schema yet.
            createAllTables(db, false);
        }
    }

}
