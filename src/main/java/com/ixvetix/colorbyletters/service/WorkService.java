package com.ixvetix.colorbyletters.service;

import android.graphics.BitmapFactory;

import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.dao.GroupWorkDao;
import com.ixvetix.colorbyletters.dao.WorkDao;
import com.ixvetix.colorbyletters.model.GroupWork;
import com.ixvetix.colorbyletters.model.Work;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes works and their group links. Lists are returned as ArrayList, so callers may
 * sort them and remove items.
 */
public class WorkService {
    private WorkDao workDao;
    private GroupWorkDao groupWorkDao;

    public WorkService() {
        workDao = IxveTixApplication.getInstance().getDaoSession().getWorkDao();
        groupWorkDao = IxveTixApplication.getInstance().getDaoSession().getGroupWorkDao();
    }

    /**
     * Works linked to the group in t_group_work, by position. Links to a deleted work find no row
     * and are skipped.
     */
    public List<Work> getWorkListByGid(long gid) {
        return new ArrayList<Work>(workDao.queryRaw("WHERE T._id IN (SELECT WORK_ID FROM t_group_work WHERE GROUP_ID=?) ORDER BY T.POS",
                String.valueOf(gid)));
    }

    public Work getWorkById(long wid) {
        return workDao.load(wid);
    }

    /**
     * The first work with this uniqueid. A template and the copies made from it share the
     * uniqueid, so there can be several.
     */
    public Work getWorkByUuid(long uuid) {
        return workDao.queryBuilder().where(WorkDao.Properties.UNIQUEID.eq(uuid)).limit(1).unique();
    }

    public List<Work> getWorkListByUuid(long uuid) {
        return new ArrayList<Work>(workDao.queryBuilder().where(WorkDao.Properties.UNIQUEID.eq(uuid)).list());
    }

    /**
     * Inserts a work that belongs to no group and returns its row id.
     */
    public long insert(Work work) {
        return workDao.insert(work);
    }

    public void update(Work work) {
        workDao.update(work);
    }

    /**
     * Deletes the work together with its group links.
     */
    public void delete(Work work) {
        deleteLinks(work.getWid());
        workDao.delete(work);
    }

    public void delete(long wid) {
        deleteLinks(wid);
        workDao.deleteByKey(wid);
    }

    private void deleteLinks(Long wid) {
        List<GroupWork> links = groupWorkDao.queryBuilder().where(GroupWorkDao.Properties.WORK_ID.eq(wid)).list();
        groupWorkDao.deleteInTx(links);
    }

    /**
     * Marks every work with this uniqueid as shared.
     */
    public void setWorkShared(long uuid) {
        List<Work> works = workDao.queryBuilder().where(WorkDao.Properties.UNIQUEID.eq(uuid)).list();
        for (Work work : works) {
            work.setShared(1);
        }
        workDao.updateInTx(works);
    }

    /**
     * The user's works, newest save first: works the editor has saved at least once, which sets
     * enable to 1 or 2 and gives them a fill bitmap. Untouched templates keep enable 0.
     */
    public List<Work> getMyWorkList() {
        return new ArrayList<Work>(workDao.queryBuilder()
                .where(WorkDao.Properties.ENABLE.notEq(0), WorkDao.Properties.fill_bitmap.isNotNull())
                .orderDesc(WorkDao.Properties.TIME).list());
    }

    public long getMyWorkCount() {
        return workDao.queryBuilder()
                .where(WorkDao.Properties.ENABLE.notEq(0), WorkDao.Properties.fill_bitmap.isNotNull())
                .count();
    }

    /**
     * Inserts the work, links it to the group and returns the work's row id.
     */
    public long addWork2Group(Work work, long gid) {
        long wid = workDao.insert(work);
        groupWorkDao.insert(new GroupWork(null, gid, wid));
        return wid;
    }

    /**
     * Fills in width and height, where they are 0, from the size of the pixels bitmap.
     */
    public void updateWorkWidthAndHeight() {
        List<Work> works = workDao.queryBuilder()
                .whereOr(WorkDao.Properties.WIDTH.eq(0), WorkDao.Properties.HEIGHT.eq(0)).list();
        for (Work work : works) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(work.getPixelsBitmap(), options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                work.setWidth(options.outWidth);
                work.setHeight(options.outHeight);
                workDao.update(work);
            }
        }
    }
}
