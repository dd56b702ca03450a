/*
 * Join row tying a Work, through wid, to a Group, through gid, with greenDAO-style lazy to-one
 * access. getWork and getGroup load the related entity through the attached DaoSession whenever
 * the id field differs from its cache. setDaoSession must therefore run with a non-null session
 * before those getters or delete. setWork and setGroup store the object, copy its id and refresh
 * the cache together under the object's lock.
 */
package com.ixvetix.colorbyletters.model;

import com.ixvetix.colorbyletters.dao.DaoSession;
import com.ixvetix.colorbyletters.dao.GroupWorkDao;

import org.greenrobot.greendao.DaoException;

public class GroupWork {
    private Long id;
    private Long gid;
    private Long wid;

    private Work work;
    private Group group;

    public GroupWork() {
    }


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupWorkDao myDao;

    /**
     * Needs myDao, which only setDaoSession with a non-null session provides; otherwise it throws
     * DaoException.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void setWork(Work work) {
        synchronized (this) {
            this.work = work;
            // A null work, or a work whose wid is null, leaves wid null.
            wid = work == null ? null : work.getWid();
            workIdCache = wid;
        }
    }


    public GroupWork(Long id,Long gid,Long wid) {
        this.id =id;
        this.gid=gid;
        this.wid=wid;
    }


    /** To-one relationship, resolved on first access. */
    public Work getWork() {
        Long __key = this.wid;
        // A null cache, or an id changed through setWid, forces a reload. Example: with
        // workIdCache 3, setWid(7) makes the next call load Work 7 and cache 7.
        if (workIdCache == null || !workIdCache.equals(__key)) {
            DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock, so two threads can both load, and whichever assigns
            // last wins.
            Work workNew = daoSession.getWorkDao().load(__key);
            synchronized (this) {
                work = workNew;
                workIdCache = __key;
            }
        }
        return work;
    }

    /** To-one relationship, resolved on first access. */
    public Group getGroup() {
        Long __key = this.gid;
        // Same cache check as getWork, keyed on gid.
        if (groupIdCache == null || !groupIdCache.equals(__key)) {
            DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Group groupNew = daoSession.getGroupDao().load(__key);
            synchronized (this) {
                group = groupNew;
                groupIdCache = __key;
            }
        }
        return group;
    }

    public void setGroup(Group group) {
        synchronized (this) {
            this.group = group;
            gid = group == null ? null : group.getId();
            groupIdCache = gid;
        }
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGroupWorkDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWid() {
        return wid;
    }

    public void setWid(Long wid) {
        this.wid = wid;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }


    private transient Long workIdCache;

    private transient Long groupIdCache;
}
