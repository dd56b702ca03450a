package com.ixvetix.colorbyletters.service;

import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.dao.CategoryDao;
import com.ixvetix.colorbyletters.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryService {
    private CategoryDao categoryDao;

    public CategoryService() {
        categoryDao = IxveTixApplication.getInstance().getDaoSession().getCategoryDao();
    }

    /**
     * All categories in insertion order. The list is an ArrayList, so Home can put the free entry
     * in front.
     */
    public List<Category> getCategoryList() {
        return new ArrayList<Category>(categoryDao.queryBuilder().orderAsc(CategoryDao.Properties.ID).list());
    }

    public Category load(long id) {
        return categoryDao.load(id);
    }

    /**
     * Inserts the category, or replaces the row with the same id, and returns the row id.
     */
    public long saveOrUpdate(Category category) {
        return categoryDao.insertOrReplace(category);
    }

    public Category loadByUuid(Integer uniqueid) {
        return categoryDao.queryBuilder().where(CategoryDao.Properties.UNIQUEID.eq(uniqueid)).limit(1).unique();
    }
}
