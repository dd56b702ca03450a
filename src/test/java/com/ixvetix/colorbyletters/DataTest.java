/*
 * Exercises the storage layer directly, without opening any screen. It covers the coin balance in
 * user data, catalogue rows linked through the category, group and work services, loading the
 * language JSON with the preference list helper, and a round trip of colouring progress through
 * IxveTixService and its DAO.
 */
package com.ixvetix.colorbyletters;

import android.graphics.Bitmap;

import com.ixvetix.colorbyletters.bean.OnePiece;
import com.ixvetix.colorbyletters.model.Category;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.IxveTix;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.CategoryService;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.IxveTixService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.JsonUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data the app starts on: the coin balance, the catalogue storage and the colouring progress. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void coinBalanceStartsUnsetAndSurvivesARestart() {
        // Before anything is saved, the balance reads -1.
        assertEquals(-1, UserDataUtil.getCoins());
        UserDataUtil.saveCoins(1000);
        UserDataUtil.addCoins(100);
        UserDataUtil.useCoins(30);
        // 1000 + 100 - 30 = 1070.
        assertEquals(1070, UserDataUtil.getCoins());

        UserDataUtil.saveCoins(5);
        // init keeps a balance that is already stored rather than resetting it.
        UserDataUtil.init();
        assertEquals(5, UserDataUtil.getCoins());
    }

    @Test
    public void catalogueStoresCategoriesGroupsAndWorks() {
        // saveOrUpdate returns the new row id, which links the groups below.
        long cid = new CategoryService().saveOrUpdate(new Category(null, null, 7));
        GroupService groupService = new GroupService();
        long gid = groupService.addGroup2Cate(new Group(null, null, "cover.jpg", 2000, 2, 0, 40, null, 0), cid);
        // A second group under the next category id, so the lookup below must filter by category
        // and return only the first.
        groupService.addGroup2Cate(new Group(null, null, "other.jpg", 2500, 8, 0, 41, null, 0), cid + 1);
        WorkService workService = new WorkService();
        for (int pos = 0; pos < 2; pos++) {
            // Two works in the first group, differing in their file names and in the two fields
            // fed from pos.
            workService.addWork2Group(new Work(null, "p" + pos + ".png", null, null, "p" + pos + ".jpg", 0, 0, 0,
                    0, 0, pos, 0, 0, pos, 16, 16, 32, null, null, 0, "share_link", 0), gid);
        }

        List<Group> groups = groupService.getGroupListByCid(cid);
        assertEquals(1, groups.size());
        assertEquals(Integer.valueOf(40), groups.get(0).getUniqueid());
        List<Work> works = workService.getWorkListByGid(gid);
        List<String> paths = new ArrayList<>();
        for (Work work : works) {
            paths.add(work.getPixelsBitmap());
        }
        // Order is not checked, only that both stored works come back.
        assertTrue(paths.containsAll(Arrays.asList("p0.png", "p1.png")));
        assertEquals(2, works.size());
    }

    @Test
    public void storedDataWithAnOddEntryKeepsTheRest() throws Exception {
        File stored = new File(TestApp.app().getFilesDir(), "language.json");
        JSONObject language = JsonUtil.loadLanguageJson(TestApp.app());
        // Writes what loadLanguageJson returns into language.json in the files directory, with
        // "order" replaced by "2, 1".
        Files.write(stored.toPath(), language.put("order", "2, 1").toString().getBytes("UTF-8"));
        Init.initCateData(JsonUtil.load(stored), false, TestApp.app());
        // With that order entry, the categories keep the order 1 to 6.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), AppStaticField.order);

        // appendString adds a comma and the value, skipping a value already present. It matches
        // whole entries, so "a" is still added after ",ab": "ab", "a", "ab" gives ",ab,a".
        SharedPreferencesUtil.appendString(TestApp.app(), "list", "ab");
        SharedPreferencesUtil.appendString(TestApp.app(), "list", "a");
        SharedPreferencesUtil.appendString(TestApp.app(), "list", "ab");
        assertEquals(",ab,a", SharedPreferencesUtil.getString(TestApp.app(), "list", null));
    }

    @Test
    public void colouringProgressRoundTrips() {
        // A 2 x 3 grid: each char is a key into the colours map, with matching fill, error and
        // error-piece grids.
        char[][] pieces = {{0, 1, 1}, {1, 0, 2}};
        boolean[][] fills = {{true, false, false}, {false, true, true}};
        boolean[][] errors = {{false, false, true}, {false, false, false}};
        char[][] errorPieces = {{0, 0, 2}, {0, 0, 0}};
        Bitmap tile = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Map<Character, OnePiece> colours = new HashMap<>();
        colours.put((char) 0, new OnePiece('A', 0xFFFF0000, tile, 1));
        colours.put((char) 1, new OnePiece('B', 0xFF00FF00, tile, 3));
        colours.put((char) 2, new OnePiece('C', 0xFF0000FF, tile, 0));
        // The grids, protect flags and order list must come back unchanged, and (char) 2 is read
        // back as char index 2.
        IxveTix progress = new IxveTix(pieces, fills, errors, errorPieces, 1, 3, 4, 3, 1, (char) 2,
                new boolean[]{false, true, false}, new ArrayList<>(Arrays.asList(5, 1, 2)), colours);

        IxveTixService service = new IxveTixService();
        long id = service.insert(progress);
        // Clears the DAO's identity scope, so load builds the entity from the stored row instead
        // of handing back the inserted object.
        IxveTixApplication.getInstance().getDaoSession().getIxveTixDao().detachAll();
        IxveTix loaded = service.load(id);

        assertArrayEquals(pieces, loaded.getPieceArr());
        assertArrayEquals(fills, loaded.getFillArr());
        assertArrayEquals(errors, loaded.getErrorArr());
        assertArrayEquals(errorPieces, loaded.getErrorPieceArr());
        assertTrue(Arrays.equals(new boolean[]{false, true, false}, loaded.getProtectArr()));
        assertEquals(Arrays.asList(5, 1, 2), loaded.getOrderList());
        assertEquals(2, loaded.getCharIdx());
        // The colours map is rebuilt around the tile passed in; each key's letter, colour and
        // remaining count survive.
        Map<Character, OnePiece> map = loaded.getCharMapOnePiece(tile);
        assertEquals('B', map.get((char) 1).getWord());
        assertEquals(0xFF0000FF, map.get((char) 2).getColor());
        assertEquals(3, map.get((char) 1).getRemainNum());
    }
}
