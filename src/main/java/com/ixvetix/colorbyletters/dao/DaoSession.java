/*
 * Turns the shared DaoConfig map from DaoMaster into one DAO instance per entity type, all bound
 * to the same database. Each config is cloned and given the requested identity scope before its
 * DAO is built. Each DAO is then registered under its entity class, so the base session's generic
 * methods can route any entity object to the right DAO. The getters return these same instances
 * for the life of the session.
 */
package com.ixvetix.colorbyletters.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.ixvetix.colorbyletters.model.Category;
import com.ixvetix.colorbyletters.model.CategoryGroup;
import com.ixvetix.colorbyletters.model.Gallery;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.GroupWork;
import com.ixvetix.colorbyletters.model.IxveTix;
import com.ixvetix.colorbyletters.model.Work;

/**
 * Holds one DAO per entity type for a database, each with its own copy of the DAO config, so the
 * identity scope of one session is not shared with another.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies for this session; their identity scopes hold only the entities cached by this
     * session.
     */
    private final DaoConfig workDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig categoryGroupDaoConfig;
    private final DaoConfig groupWorkDaoConfig;
    private final DaoConfig ixveTixDaoConfig;
    private final DaoConfig galleryDaoConfig;

    private final WorkDao workDao;
    private final GroupDao groupDao;
    private final CategoryDao categoryDao;
    private final CategoryGroupDao categoryGroupDao;
    private final GroupWorkDao groupWorkDao;
    private final IxveTixDao ixveTixDao;
    private final GalleryDao galleryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class missing from the map, and clone() would then throw a
        // NullPointerException; DaoMaster's constructor registers all seven classes read here.
        workDaoConfig = daoConfigMap.get(WorkDao.class).clone();
        // Must run on the clone so that the shared config in the map does not take on this
        // session's scope.
        workDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        categoryGroupDaoConfig = daoConfigMap.get(CategoryGroupDao.class).clone();
        categoryGroupDaoConfig.initIdentityScope(type);

        groupWorkDaoConfig = daoConfigMap.get(GroupWorkDao.class).clone();
        groupWorkDaoConfig.initIdentityScope(type);

        ixveTixDaoConfig = daoConfigMap.get(IxveTixDao.class).clone();
        ixveTixDaoConfig.initIdentityScope(type);

        galleryDaoConfig = daoConfigMap.get(GalleryDao.class).clone();
        galleryDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config is ready and receives this session;
        // CategoryGroupDao and GroupWorkDao keep the session and pass it to their entities.
        workDao = new WorkDao(workDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        categoryGroupDao = new CategoryGroupDao(categoryGroupDaoConfig, this);
        groupWorkDao = new GroupWorkDao(groupWorkDaoConfig, this);
        ixveTixDao = new IxveTixDao(ixveTixDaoConfig, this);
        galleryDao = new GalleryDao(galleryDaoConfig, this);

        // registerDao maps an entity class to its DAO, so a generic session call such as
        // insert(entity) finds the DAO from the object's class.
        registerDao(Work.class, workDao);
        registerDao(Group.class, groupDao);
        registerDao(Category.class, categoryDao);
        registerDao(CategoryGroup.class, categoryGroupDao);
        registerDao(GroupWork.class, groupWorkDao);
        registerDao(IxveTix.class, ixveTixDao);
        registerDao(Gallery.class, galleryDao);
    }
    
    /**
     * Returns the one WorkDao of this session, the same instance on every call.
     */
    public WorkDao getWorkDao() {
        return workDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public CategoryGroupDao getCategoryGroupDao() {
        return categoryGroupDao;
    }

    public GroupWorkDao getGroupWorkDao() {
        return groupWorkDao;
    }

    public IxveTixDao getIxveTixDao() {
        return ixveTixDao;
    }

    public GalleryDao getGalleryDao() {
        return galleryDao;
    }

}
