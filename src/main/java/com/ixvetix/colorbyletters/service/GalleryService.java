package com.ixvetix.colorbyletters.service;

import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.dao.GalleryDao;
import com.ixvetix.colorbyletters.model.Gallery;

/**
 * Finished pictures kept in the gallery, keyed by the work's uniqueid.
 */
public class GalleryService {
    private GalleryDao galleryDao;

    public GalleryService() {
        galleryDao = IxveTixApplication.getInstance().getDaoSession().getGalleryDao();
    }

    /**
     * The first gallery entry for the uniqueid, or null.
     */
    public Gallery getByUuid(long uuid) {
        return galleryDao.queryBuilder().where(GalleryDao.Properties.UNIQUEID.eq(uuid)).limit(1).unique();
    }

    public long insert(Gallery gallery) {
        return galleryDao.insert(gallery);
    }
}
