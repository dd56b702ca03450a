package com.ixvetix.colorbyletters.service;

import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.dao.CategoryGroupDao;
import com.ixvetix.colorbyletters.dao.DaoSession;
import com.ixvetix.colorbyletters.dao.GroupDao;
import com.ixvetix.colorbyletters.model.CategoryGroup;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.Work;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes groups and their category links. The free group has uniqueid 0 and belongs to
 * no category.
 */
public class GroupService {
    private DaoSession daoSession;
    private GroupDao groupDao;
    private CategoryGroupDao categoryGroupDao;

    public GroupService() {
        daoSession = IxveTixApplication.getInstance().getDaoSession();
        groupDao = daoSession.getGroupDao();
        categoryGroupDao = daoSession.getCategoryGroupDao();
    }

    public Group getGroupById(long id) {
        return groupDao.load(id);
    }

    public void update(Group group) {
        groupDao.update(group);
    }

    /**
     * After a coin unlock, works started in this group under a subscription (enable 2) become
     * plain unlocked works (enable 1).
     */
    public void setWorkEnableInGroup(long gid) {
        List<Work> works = new WorkService().getWorkListByGid(gid);
        List<Work> changed = new ArrayList<Work>();
        for (Work work : works) {
            if (work.isEnable() == 2) {
                work.setEnable(1);
                changed.add(work);
            }
        }
        daoSession.getWorkDao().updateInTx(changed);
    }

    /**
     * Groups linked to the category row id in t_category_group, in insertion order.
     */
    public List<Group> getGroupListByCid(long cid) {
        return new ArrayList<Group>(groupDao.queryRaw("WHERE T._id IN (SELECT group_id FROM t_category_group WHERE category_id=?) ORDER BY T._id",
                String.valueOf(cid)));
    }

    /**
     * The groups of the categories, newest first; the free group (uniqueid 0) is not one of them.
     */
    public List<Group> getNewestGroupList() {
        return new ArrayList<Group>(groupDao.queryBuilder()
                .where(GroupDao.Properties.UNIQUEID.notEq(0))
                .orderDesc(GroupDao.Properties.ID).list());
    }

    public Group getFreeGroup() {
        return loadGroupByUniqueid(0);
    }

    /**
     * Inserts the group, or replaces the row with the same id, and returns the row id.
     */
    public long saveOrUpdate(Group group) {
        return groupDao.insertOrReplace(group);
    }

    /**
     * Inserts the group, links it to the category row id and returns the group's row id.
     */
    public long addGroup2Cate(Group group, long cid) {
        long gid = groupDao.insert(group);
        categoryGroupDao.insert(new CategoryGroup(null, cid, gid));
        return gid;
    }

    /**
     * Clears the user's works: each started work loses its saved progress and fill picture and
     * goes back to enable 0, so it leaves My Works. Templates that were never started are not
     * touched.
     */
    public void clearMyWorks() {
        List<Work> works = new WorkService().getMyWorkList();
        for (Work work : works) {
            if (work.getIxveTixId() != null) {
                daoSession.getIxveTixDao().deleteByKey(work.getIxveTixId());
            }
            new File(work.getFillBitmap()).delete();
            work.setFillBitmap(null);
            work.setPositionData(null);
            work.setIxveTixId(null);
            work.setFinished(0);
            work.setEnable(0);
        }
        daoSession.getWorkDao().updateInTx(works);
    }

    public Group loadGroupByUniqueid(Integer uniqueid) {
        return groupDao.queryBuilder().where(GroupDao.Properties.UNIQUEID.eq(uniqueid)).limit(1).unique();
    }
}
