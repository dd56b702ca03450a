/*
 * Join row linking one Group through gid to one Category through cid. setGroup and setCategory
 * copy the related object's id into gid or cid under the object's lock and write the same value
 * into the matching cache field. setGid and setCid change only the id and leave the caches as they
 * were.
 */
package com.ixvetix.colorbyletters.model;

import com.ixvetix.colorbyletters.dao.CategoryGroupDao;
import com.ixvetix.colorbyletters.dao.DaoSession;

/**
 CategoryGroup 联合表，用于获取group对应的category
 * */

public class CategoryGroup {
    private Long id;
    private Long gid;
    private Long cid;
    private Group group;
    private Category category;
    /** Used for active entity operations. */
    private transient CategoryGroupDao categoryGroupDao;
    private transient Long gidCache;
    private transient Long cidCache;

    public void setGroup(Group group) {
        synchronized (this) {
            this.group = group;
            // A null group clears gid too, so the row then points to no group.
            gid = group == null ? null : group.getId();
            gidCache = gid;
        }
    }

    public void setCategory(Category category) {
        synchronized (this) {
            this.category = category;
            cid = category == null ? null : category.getId();
            cidCache = cid;
        }
    }

    /**
     * Keeps the session and takes its CategoryGroupDao; passing null clears both.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        categoryGroupDao = daoSession != null ? daoSession.getCategoryGroupDao() : null;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }
    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public CategoryGroup(Long id,Long cid,Long gid){
        this.id=id;
        this.cid=cid;
        this.gid=gid;
    }

    public CategoryGroup() {
    }

    private transient DaoSession daoSession;

}
