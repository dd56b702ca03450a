/*
 * Builds the main tabbed screen: a ViewPager of child fragments linked to a TabLayout. Three fixed
 * tabs (my work, newest, free) come first, followed by one CategoryFragment per category in the
 * order set by CategoryComparator. titleList and fragmentList are filled in step and handed to
 * FragmentAdapter, while categoryFragmentMap gives callers direct access to each category tab by
 * category id. The static selectedPage carries the chosen tab over to later setups, and refresh
 * pushes a reload to the category, newest and my-work tabs.
 */
package com.ixvetix.colorbyletters.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.adapter.FragmentAdapter;
import com.ixvetix.colorbyletters.model.Category;
import com.ixvetix.colorbyletters.service.CategoryService;
import com.ixvetix.colorbyletters.service.WorkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private FragmentAdapter adapter;
    /**
     * Static, so the choice outlives this instance; -1 means no tab has been chosen yet.
     */
    private static int selectedPage = -1;
    protected ViewPager viewPager;
    private TabLayout tabLayout;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    /**
     * Holds only the category tabs, keyed by category id, never the three fixed tabs.
     */
    private Map<Long,CategoryFragment> categoryFragmentMap;
    private MyWorkFragment myWorkFragment;
    private FreeFragment freeFragment;
    private NewestFragment newestFragment;
    @Override
    public View initView() {
        View frameLayout = layoutInflater.inflate(R.layout.main_content,null);
        viewPager = frameLayout.findViewById(R.id.pager);
        tabLayout=frameLayout.findViewById(R.id.tabs);
        return frameLayout;
    }

    @Override
    public void setupView() {
        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        viewPager.setOffscreenPageLimit(2);
        // The adapter pairs titles and fragments by index, so both lists must always be appended
        // together and in the same order.
        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        CategoryService categoryService = new CategoryService();
        String my_work = getString(R.string.my_work);
        titleList.add(my_work);
        tabLayout.addTab(tabLayout.newTab().setText(my_work));
        myWorkFragment = new MyWorkFragment();
        fragmentList.add(myWorkFragment);

        String newest = getString(R.string.newest);
        titleList.add(newest);
        tabLayout.addTab(tabLayout.newTab().setText(newest));
        newestFragment = new NewestFragment();
        fragmentList.add(newestFragment);

        String free = getString(R.string.free_);
        titleList.add(free);
        tabLayout.addTab(tabLayout.newTab().setText(free));
        freeFragment = new FreeFragment();
        fragmentList.add(freeFragment);

        // Category tabs start at index 3, after the fixed tabs.
        categoryFragmentMap = new HashMap<>();
        List<Category> categoryList = categoryService.getCategoryList();
        // Sorts the service's list in place before tabs are built, so the tab order is the
        // comparator order.
        Collections.sort(categoryList,new CategoryComparator());
        for (int i = 0;i<categoryList.size();i++){
            String title = categoryList.get(i).getLocalName(getContext());
            titleList.add(title);
            tabLayout.addTab(tabLayout.newTab().setText(title));
            CategoryFragment categoryFragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            // The category id reaches CategoryFragment as its "id" argument.
            bundle.putLong("id",categoryList.get(i).getId());
            categoryFragment.setArguments(bundle);
            fragmentList.add(categoryFragment);
            categoryFragmentMap.put(categoryList.get(i).getId(),categoryFragment);
        }

        adapter = new FragmentAdapter(getChildFragmentManager(),fragmentList, titleList);
        viewPager.setAdapter(adapter);
        // Links the tab strip and the pager so a tab tap changes the page and a swipe moves the
        // selected tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // First setup with no saved choice: with no saved works it jumps to index 2 (free),
        // otherwise it stays on 0 (my work); later setups restore the remembered page.
        if (selectedPage != -1) {
            viewPager.setCurrentItem(selectedPage);
        } else if (new WorkService().getMyWorkCount() < 1){
            // false switches without the scroll animation.
            viewPager.setCurrentItem(2, false);
            selectedPage = 2;
        } else {
            selectedPage = 0;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Recorded statically so the next setupView reopens this page.
        selectedPage = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void setupTitle() {
        toolbar.setTitle(R.string.app_name);
    }

    /**
     * Appends one category tab at the end without re-sorting. It uses the lists, map and adapter,
     * so setupView must have run first. Calling it twice with the same id adds two tabs, and the
     * map keeps only the newer fragment.
     */
    public void addCateFragment(long categoryId) {
        Category category = new CategoryService().load(categoryId);
        String title = category.getLocalName(getContext());
        titleList.add(title);
        tabLayout.addTab(tabLayout.newTab().setText(title));
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("id",category.getId());
        categoryFragment.setArguments(bundle);
        fragmentList.add(categoryFragment);
        categoryFragmentMap.put(category.getId(),categoryFragment);
        adapter.notifyDataSetChanged();
    }

    public CategoryFragment getCateFragmentById(long pid) {
        return categoryFragmentMap.get(pid);
    }

    public Set<Long> getCateFragmentIdSet() {
        // keySet is a live view of the map, so it also shows categories added later through
        // addCateFragment.
        return categoryFragmentMap.keySet();
    }

    public NewestFragment getNewestFragment() {
        return newestFragment;
    }

    public FreeFragment getFreeFragment() {
        return freeFragment;
    }

    /**
     * Category tabs reload through a direct onResume call, and only those attached to the
     * activity; the free tab is not refreshed here.
     */
    public void refresh() {
        for (Long id : categoryFragmentMap.keySet()) {
            CategoryFragment categoryFragment = categoryFragmentMap.get(id);
            if (categoryFragment != null && categoryFragment.isAdded()) {
                categoryFragment.onResume();
            }
        }
        newestFragment.refresh();
        myWorkFragment.refresh();
    }

    /**
     * Categories whose unique id is in AppStaticField.order come first, in that list's order, and
     * the rest follow by ascending unique id. Example: with order [7, 3], unique ids 3, 9, 7, 5
     * sort to 7, 3, 5, 9.
     */
    private class CategoryComparator implements Comparator<Category>{

        @Override
        public int compare(Category o1, Category o2) {
            if (AppStaticField.order.contains(o1.getUniqueid()) && AppStaticField.order.contains(o2.getUniqueid())) {
                // The difference of the two list positions gives the sign of the comparison.
                return AppStaticField.order.indexOf(o1.getUniqueid()) - AppStaticField.order.indexOf(o2.getUniqueid());
            } else if (AppStaticField.order.contains(o1.getUniqueid())) {
                return -1;
            } else if (AppStaticField.order.contains(o2.getUniqueid())) {
                return 1;
            }
            // Neither id is in the order list, so the plain id difference decides.
            return o1.getUniqueid() - o2.getUniqueid();
        }
    }
}
