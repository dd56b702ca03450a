/*
 * Passes each load, insert, update and delete straight to the progress DAO taken from the
 * application's shared DAO session, so it holds no state of its own beyond that DAO.
 */
package com.ixvetix.colorbyletters.service;

import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.dao.IxveTixDao;
import com.ixvetix.colorbyletters.model.IxveTix;

/**
 * Saved colouring progress, one row per started work (Work.ixveTixId).
 */
public class IxveTixService {
    private IxveTixDao ixveTixDao;

    public IxveTixService() {
        ixveTixDao = IxveTixApplication.getInstance().getDaoSession().getIxveTixDao();
    }

    public IxveTix load(Long id) {
        return ixveTixDao.load(id);
    }

    /**
     * Returns the new row's id, the key that load and remove take.
     */
    public long insert(IxveTix ixveTix) {
        return ixveTixDao.insert(ixveTix);
    }

    public void update(IxveTix ixveTix) {
        ixveTixDao.update(ixveTix);
    }

    public void remove(Long id) {
        ixveTixDao.deleteByKey(id);
    }
}
