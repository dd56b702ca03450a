/*
 * Opens the database through the generated DaoMaster helper and holds private routines that repair
 * t_group and t_category data with raw SQL. onUpgrade has an empty body, so a version change runs
 * nothing here. The routines assign fixed unique IDs by name, make sure some group holds ID 9,
 * merge categories that share an ID, and zero every group's date.
 */
package com.ixvetix.colorbyletters.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvetix.colorbyletters.dao.DaoMaster;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.database.Database;

public class HMROpenHelper extends DaoMaster.DBOpenHelper {


    public HMROpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

    /**
     * 按名称设置所有组和分类的唯一ID
     */
    private void setUniqueIds(Database db) {

        // Each pair is bound as (uniqueid, name); a name with no matching row updates nothing, and
        // two rows with the same name both receive the ID.
        Object[][] groupIds = {{0, "Free"}, {1, "Animals"}, {2, "Beats"},
                {3, "Birds"}, {4, "Ocean"}, {5, "Mandala Ⅰ"}, {6, "Mandala Ⅱ"},
                {7, "Mandala Ⅲ"}, {8, "Pattern"}, {9, "Flower"}, {10, "Rose"},
                {11, "Tulip"}, {12, "Vase"}, {13, "Famous Building Ⅰ"},
                {14, "Famous Building Ⅱ"}, {15, "Mountain"}, {16, "Scenery"},
                {17, "Cats"}, {18, "Dogs"}, {19, "Parrots"}, {20, "Rabbits"}};
        for (Object[] os : groupIds)
            db.execSQL("update t_group set uniqueid=? where name=?", os);


        Object[][] categoryIds = {{1, "animals"}, {2, "arts"}, {3, "flower"},
                {4, "landscape"}, {5, "pets"}};
        for (Object[] os : categoryIds)
            db.execSQL("update t_category set uniqueid=? where name=?", os);
    }

    /**
     * 没有uniqueid为9的组时，给Flower组设置唯一ID
     */
    private void ensureFlowerGroup(Database db) {

        // Only whether a row exists matters: if no group has ID 9, the row named Flower gets it,
        // and if Flower is missing too, nothing changes.
        Cursor cursor = db.rawQuery("select * from t_group where uniqueid=9",
                null);
        if (!cursor.moveToNext()) {
            db.execSQL("update t_group set uniqueid=? where name=?",
                    new Object[]{9, "Flower"});
        }
        cursor.close();
    }

    /**
     * 合并唯一ID重复的分类：保留第一条，关联改到保留的分类上，其余删除
     */
    private void mergeDuplicateCategories(Database db) {
        Set<Integer> uniqueIds = new HashSet<Integer>();
        // Each unique ID returned here belongs to at least two categories, so count in the loop
        // below is always 2 or more.
        Cursor cursor = db.rawQuery("select uniqueid from t_category group by uniqueid  having count(*) > 1", null);
        while (cursor.moveToNext()) {
            uniqueIds.add(cursor.getInt(0));
        }
        cursor.close();
        for (int uniqueId : uniqueIds) {
            cursor = db.rawQuery("select _id from t_category where uniqueid=?",
                    new String[]{uniqueId + ""});
            int count = cursor.getCount();
            Long[] ids = new Long[count];

            // The query has no ORDER BY, so the kept category is whichever row SQLite returns
            // first.
            cursor.moveToNext();

            int i = 0;
            ids[i] = cursor.getLong(0);
            StringBuffer updateSb = new StringBuffer("update t_category_group set category_id=? where category_id in (?");
            StringBuffer deleteSb = new StringBuffer("delete from t_category where _id in (?");

            // Placeholders match the ids array: for rows 7, 8, 9 the update is set category_id=?
            // where category_id in (?,?) bound to 7, 8, 9, and the delete is in (?,?) bound to 8,
            // 9.
            for (i = 2; i < count; i++) {
                updateSb.append(",?");
                deleteSb.append(",?");
            }

            updateSb.append(')');
            deleteSb.append(')');
            i = 0;
            while (cursor.moveToNext()) {
                ids[++i] = cursor.getLong(0);
            }
            cursor.close();
            // Links are moved before the delete so no t_category_group row is left pointing at a
            // removed category.
            db.execSQL(updateSb.toString(), ids);

            Long[] deleteIds = new Long[count - 1];
            for (i = 0; i < deleteIds.length; i++)
                deleteIds[i] = ids[i + 1];
            db.execSQL(deleteSb.toString(), deleteIds);
        }
    }

    /**
     * 将所有组的date清零
     */
    private void resetGroupDates(Database db) {
        db.execSQL("update t_group set date=0");
    }

}
