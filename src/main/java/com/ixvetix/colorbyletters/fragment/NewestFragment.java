package com.ixvetix.colorbyletters.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.BaseActivity;
import com.ixvetix.colorbyletters.activity.GroupActivity;
import com.ixvetix.colorbyletters.activity.MainActivity;
import com.ixvetix.colorbyletters.bean.IconAd;
import com.ixvetix.colorbyletters.helper.IconAdHelper;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.view.CenterCropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NewestFragment extends Fragment{
    /**
     * Top spacing in pixels, applied only to the first visual row.
     */
    private int itemOffset;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private GroupService groupService;
    private List<Group> groupList;
    private ImageLoader imageLoader;
    private RecyclerView.LayoutManager layoutManager;
    private BroadcastReceiver translateReceiver, refreshReceiver;
    /**
     * True only while a fling is settling; together with slowScroll it decides whether a bind may
     * request a cover download.
     */
    private boolean scrolling;
    /**
     * True when the last scroll step moved less than 100 pixels vertically.
     */
    private boolean slowScroll;
    private IconAdHelper iconAdHelper;
    /**
     * One entry per row, for the groups plus the ad slots, with true marking an ad row; its length
     * is the adapter's item count.
     */
    private boolean[] adFlags;
    /**
     * Maps an ad row position to its ad slot number, counted from 0 top to bottom.
     */
    private Map<Integer, Integer> adIndexMap;
    /**
     * Columns per visual row; SpacingDecoration uses it to find the top row.
     */
    private int spanCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_layout, null);
        recyclerView = v.findViewById(R.id.recycle_view);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (((BaseActivity)getActivity()).isPortrait()) {
            spanCount = 1;
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            spanCount = 2;
            layoutManager = new GridLayoutManager(getContext(), 2);
        }
        recyclerView.setLayoutManager(layoutManager);
        groupService = new GroupService();
        groupList = groupService.getNewestGroupList();
        // A null result becomes an empty list so that later size checks and loops still work.
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        // Must come before the adapter is attached, because getItemCount and getItemViewType read
        // adFlags.
        setupAdSlots();
        itemOffset = getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        imageLoader = ImageLoader.getInstance();

        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.addOnScrollListener(new ScrollListener());
    }

    /**
     * Rebuilds adFlags and adIndexMap for the current groupList and must run before the adapter
     * reads them. Each call that finds groups registers a new RefreshReceiver in refreshReceiver
     * and unregisters the one it replaces.
     */
    private void setupAdSlots() {
        iconAdHelper = ((MainActivity)getActivity()).getIconAdHelper();
        if (groupList.size() == 0) {
            adFlags = new boolean[0];
        } else {
            int adSlotCount = 0;
            if (!AppConfig.subscribe_user && !AppConfig.vip_user) {
                // One ad row for every full ten groups, capped by the helper's slot count.
                // Example: with 35 groups and 5 slots, min(5, 3) gives 3 ad rows, so there are 38
                // rows in all. Fewer than 10 groups gives no ads.
                adSlotCount = Math.min(iconAdHelper.getAdSlotCount(), groupList.size() / 10);
            }
            adFlags = new boolean[groupList.size() + adSlotCount];
            int adCount = adSlotCount;
            // A single random value supplies every placement: each pass uses a remainder as its
            // choice and then divides the value down for the next pass.
            long rd = Math.abs(new Random().nextLong());
            while (adCount > 0) {
                // Picks one of the rows still free, excluding row 0. With adCount ads left to
                // place there are exactly groupList.size() + adCount - 1 such rows.
                long rowIndex = rd % (groupList.size() + adCount - 1);
                // Scanning from row 1, each unflagged row counts rowIndex down, and the free row
                // where it reaches 0 becomes an ad. Row 0 is therefore never an ad.
                for (int i = 1; i < adFlags.length; i++) {
                    if (!adFlags[i]) {
                        if (rowIndex == 0) {
                            adFlags[i] = true;
                            break;
                        }
                        --rowIndex;
                    }
                }
                // Decrements adCount first, then divides rd, so the next pass draws from a
                // different part of the same random value.
                rd /= groupList.size() + --adCount;
            }
            adIndexMap = new HashMap<>(adSlotCount);
            int adIndex = 0;
            // Numbers the ad rows in screen order. Example: flags at rows 4, 12 and 20 map to
            // slots 0, 1 and 2.
            for (int i = 0;i<adFlags.length;i++){
                if (adFlags[i] && adIndex < adSlotCount) {
                    adIndexMap.put(i, adIndex++);
                }
            }

            // Drops the previous receiver so only one RefreshReceiver stays registered across
            // reloads.
            if (refreshReceiver != null) {
                getContext().unregisterReceiver(refreshReceiver);
            }
            refreshReceiver = new RefreshReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.colorfeel.ixvetix._action");
            getContext().registerReceiver(refreshReceiver,filter);
        }
    }

    private void sendDownloadTasks() {
        ArrayList<Long[]> tasks = new ArrayList<>();
        for (int i = 0;i<groupList.size();i++) {
            if (groupList.get(i).getCover().startsWith("gs://")) {
                tasks.add(new Long[]{Long.parseLong(groupList.get(i).getCover().substring(5)), groupList.get(i).getId()});
            }
        }
        if (tasks.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.colorfeel.ixvetix.download_task_action");
            intent.putExtra("ids", tasks);
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is no longer registered, so the error is only
        // logged and the field is cleared either way.
        if (translateReceiver != null) {
            try {
                getContext().unregisterReceiver(translateReceiver);
            }catch (Exception e) {
                e.printStackTrace();
            }
            translateReceiver = null;
        }
        if (refreshReceiver != null) {
            try {
                getContext().unregisterReceiver(refreshReceiver);
            }catch (Exception e) {
                e.printStackTrace();
            }
            refreshReceiver = null;
        }
    }

    /**
     * Reloads the newest groups and rebuilds the list.
     */
    public void refreshGroupList() {
        List<Group> groups = groupService.getNewestGroupList();
        // A null result leaves the current list and ad layout untouched.
        if (groups != null) {
            groupList = groups;
            // Ad rows are redrawn at new random positions on every successful reload.
            setupAdSlots();
            adapter.notifyDataSetChanged();
            sendDownloadTasks();
        }
    }

    /**
     * Replaces only the first group with this id and redraws its row, found through toPosition.
     */
    public void reloadGroup(long id) {
        for (int i = 0;i<groupList.size();i++) {
            if (groupList.get(i).getId() == id) {
                groupList.set(i, groupService.getGroupById(id));
                adapter.notifyItemChanged(toPosition(i));
                break;
            }
        }
    }

    /**
     * Matches on unique id rather than id, marks each match enabled in memory and redraws its row.
     */
    public void setGroupEnable(Set<Integer> idList) {
        for (int i = 0;i<groupList.size();i++) {
            if (idList.contains(groupList.get(i).getUniqueid())) {
                groupList.get(i).setEnable(1);
                adapter.notifyItemChanged(toPosition(i));
            }
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private class GroupAdapter extends RecyclerView.Adapter{
        // view type 767 is a group row, 0 an ad row
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return viewType == 767 ? new GroupViewHolder(inflater.inflate(R.layout.category_item, null)) :
                    new AdViewHolder(inflater.inflate(R.layout.category_ad_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Must agree with getItemViewType, because the holder was created for that row's type
            // and the cast depends on it.
            if (adFlags[position]) {
                ((AdViewHolder)holder).bindAd(adIndexMap.get(position));
            } else {
                ((GroupViewHolder)holder).bindGroup(toGroupIndex(position));
            }
        }

        @Override
        public int getItemCount() {
            // Includes the ad rows, not just the groups.
            return adFlags.length;
        }

        @Override
        public int getItemViewType(int position) {
            return adFlags[position] ? 0 : 767;
        }
    }

    /**
     * Subtracts the ad rows above the position. Example: with an ad at row 4, row 6 gives group
     * index 5. The result is capped at the last group index.
     */
    private int toGroupIndex(int index){
        int pos = index;
        for (int i = 0;i<index;i++) {
            if (adFlags[i]) {
                pos--;
            }
        }
        if (pos >= groupList.size()) {
            pos = groupList.size() - 1;
        }
        return pos;
    }

    /**
     * Turns a groupList index back into its row position by skipping the ad rows up to it.
     */
    private int toPosition(int groupIndex) {
        int pos = groupIndex;
        // The loop bound grows with pos, so each ad row found extends the scan. Example: with ads
        // at rows 1 and 3, group index 2 passes both and ends at row 4.
        for (int i = 0;i<=pos;i++) {
            if (adFlags[i]) {
                pos++;
            }
        }
        return pos;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * An index into groupList, not a row position.
         */
        private int position;
        private TextView nameText,infoText,priceText;
        private CenterCropImageView coverImage;
        private View newGroupBadge;

        public GroupViewHolder(View itemView) {
            super(itemView);
            View mask = itemView.findViewById(R.id.mask);
            mask.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.name_text);
            infoText = itemView.findViewById(R.id.info_text);
            coverImage = itemView.findViewById(R.id.image);
            newGroupBadge = itemView.findViewById(R.id.new_group);
            priceText = itemView.findViewById(R.id.price_text);
        }

        public void bindGroup(int pos){
            position = pos;
            Group group = groupList.get(position);
            nameText.setText(group.getLocalName(getContext()));
            // The "new" badge shows while the group's version equals the saved version; a null
            // version hides it.
            if (group.getFirebaseVersion() != null && group.getFirebaseVersion() == AppStaticField.saveVersion) {
                newGroupBadge.setVisibility(View.VISIBLE);
            } else {
                newGroupBadge.setVisibility(View.INVISIBLE);
            }
            infoText.setText(group.getSize()+getString(R.string.pictures));
            // No price is shown for groups already enabled or for subscribers.
            if (group.isEnable() == 1 || AppConfig.subscribe_user) {
                priceText.setVisibility(View.INVISIBLE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                priceText.setText(StringUtil.formatNumber(group.getPrice()));
            }

            // Remote covers show center-inside, and the download request is skipped during a fast
            // fling. When scrolling stops at IDLE, ScrollListener redraws every row, and that bind
            // sends the skipped requests.
            if (group.getCover().startsWith("gs://")) {
                coverImage.setCenterInside();
                if (!scrolling || slowScroll) {
                    Intent intent = new Intent();
                    intent.setAction("com.colorfeel.ixvetix.download_task_action");
                    intent.putExtra("tid", Long.parseLong(group.getCover().substring(5)));
                    intent.putExtra("gid", group.getId());
                    getContext().sendBroadcast(intent);
                }
            } else {
                imageLoader.load(group.getCover(), coverImage);
            }
        }

        @Override
        public void onClick(View v) {
            // Adds up the offsets of the cover's parent, grandparent and fourth ancestor for top,
            // and of the first two for left. These values and the cover size go to GroupActivity
            // as extras.
            int top = ((View) coverImage.getParent()).getTop()+((View) coverImage.getParent().getParent()).getTop()+((View) coverImage.getParent().getParent().getParent().getParent()).getTop();
            int left = ((View) coverImage.getParent()).getLeft()+((View) coverImage.getParent().getParent()).getLeft();
            int width = coverImage.getWidth();
            int height = coverImage.getHeight();
            Group group = groupList.get(position);
            // Clearing the version and saving it hides the "new" badge for good, not just for this
            // view.
            group.setFirebaseVersion(null);
            newGroupBadge.setVisibility(View.INVISIBLE);
            groupService.update(group);
            Intent intent = new Intent(getContext(), GroupActivity.class);
            intent.putExtra("id",group.getId());
            intent.putExtra("top",top);
            intent.putExtra("width",width);
            intent.putExtra("left",left);
            intent.putExtra("height",height);
            startActivity(intent);
            getActivity().overridePendingTransition(0,R.anim.activity_fade_exit);
            // Registered on each click and removed when a visible=true broadcast arrives, on the
            // next click or in onDestroy.
            if (translateReceiver != null) {
                getContext().unregisterReceiver(translateReceiver);
            }
            translateReceiver = new TranslateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.colorfeel.ixvetix.translate_animator_action");
            getContext().registerReceiver(translateReceiver,filter);
        }

        /**
         * Handles two kinds of broadcast. One with a "gid" enables that group and redraws its row.
         * One without it sets this holder's cover visibility and unregisters itself once
         * visible=true arrives.
         */
        private class TranslateReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                long gid = intent.getLongExtra("gid", -1);
                if (gid != -1) {
                    for (int i = 0;i<groupList.size();i++) {
                        if (groupList.get(i).getId() == gid) {
                            groupList.get(i).setEnable(1);
                            int idx = 0;
                            // Counts the non-ad rows until it reaches group index i, which gives
                            // the same row position as toPosition.
                            for (int k = 0;k<adFlags.length;k++) {
                                if (!adFlags[k]) {
                                    if (idx == i) {
                                        adapter.notifyItemChanged(k);
                                    }
                                    ++idx;
                                }
                            }
                        }
                    }
                } else {
                    boolean isVisible = intent.getBooleanExtra("visible",false);
                    coverImage.setVisibility(isVisible? View.VISIBLE : View.INVISIBLE);
                    newGroupBadge.setVisibility(View.INVISIBLE);
                    groupList.get(position).setFirebaseVersion(null);
                    if (isVisible) {
                        getContext().unregisterReceiver(this);
                        translateReceiver = null;
                    }
                }
            }
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private int position;
        private TextView nameText, infoText;
        private ImageView adImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            View mask = itemView.findViewById(R.id.mask);
            mask.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.name_text);
            infoText = itemView.findViewById(R.id.info_text);
            adImage = itemView.findViewById(R.id.image);
        }

        /**
         * pos is the ad slot number from adIndexMap, not a row position.
         */
        public void bindAd(int pos) {
            position = pos;
            IconAd ad = iconAdHelper.getIconAd(position);
            imageLoader.loadWithoutResize(ad.getImg(), adImage);
            nameText.setText(ad.getTitle());
            infoText.setText(ad.getUrl());
        }

        @Override
        public void onClick(View view) {
            iconAdHelper.openAd(getActivity(), position);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            // Only SETTLING counts as scrolling, so binds made during a finger drag can still
            // request downloads.
            if (state == RecyclerView.SCROLL_STATE_SETTLING) {
                scrolling = true;
            } else {
                scrolling = false;
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // Redraws every row at rest so covers skipped during the fling are requested.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            slowScroll = Math.abs(dy) < 100;
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first visual row gets top spacing: row 0 in portrait, rows 0 and 1 in the
            // two-column grid.
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = itemOffset;
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        final NewestFragment fragment;
        private RefreshReceiver(final NewestFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws only the ad rows and leaves the group rows alone.
            for (int i = 0;i<fragment.adFlags.length;i++) {
                if (fragment.adFlags[i]) {
                    fragment.adapter.notifyItemChanged(i);
                }
            }
        }
    }

}
