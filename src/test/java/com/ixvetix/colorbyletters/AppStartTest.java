/*
 * Launches the app to Home on a fresh install and checks the seeded catalogue counts, the starting
 * coin balance and the titles the Home list binds.
 */
package com.ixvetix.colorbyletters;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvetix.colorbyletters.activity.HomeActivity;
import com.ixvetix.colorbyletters.service.CategoryService;
import com.ixvetix.colorbyletters.util.UserDataUtil;

import org.junit.Test;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherSeedsTheCatalogueAndOpensHome() {
        HomeActivity home = TestApp.startToHome();

        IxveTixApplication app = IxveTixApplication.getInstance();
        assertEquals(6, app.getDaoSession().getCategoryDao().count());
        assertEquals(33, app.getDaoSession().getGroupDao().count());
        assertEquals(271, app.getDaoSession().getWorkDao().count());
        assertEquals(1000, UserDataUtil.getCoins());
        // The Home list below holds seven cards for these six categories, with the Free card
        // first.
        assertEquals(6, new CategoryService().getCategoryList().size());

        RecyclerView.Adapter adapter = ((RecyclerView) home.findViewById(R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        // Binds each position into a fresh holder by hand, passing a null parent, so every title
        // is read whether or not the RecyclerView has laid that row out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(null, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.textView)).getText().toString());
        }
        assertEquals(Arrays.asList("Free", "Animals", "Ocean", "Flowers", "Insects", "Arts", "Landscape"), names);
    }
}
