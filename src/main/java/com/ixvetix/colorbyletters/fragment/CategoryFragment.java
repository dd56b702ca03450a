package com.ixvetix.colorbyletters.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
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
import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.BaseActivity;
import com.ixvetix.colorbyletters.activity.GroupActivity;
import com.ixvetix.colorbyletters.bean.IconAd;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.view.CenterCropImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CategoryFragment extends Fragment {

    /**
     * Created in onViewCreated and reused by initGroupList, loadGroup and item clicks to read and
     * save groups.
     */
    private GroupService groupService;
    /**
     * Sorted by GroupComparator. Adapter positions map onto indexes here through adSlots.
     */
    private List<Group> groupList;
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    /**
     * Set to 1 in portrait and 2 in landscape. TopSpacingDecoration uses it as the number of
     * first-row items.
     */
    private int spanCount;
    private long categoryId;
    private ImageLoader imageLoader;

    /**
     * True only while a fling is settling. Read by CategoryItemHolder.onBind to hold back cover
     * download requests.
     */
    private boolean scrolling;
    /**
     * True when the last scroll step moved less than 100 pixels vertically, which lets downloads
     * go out even while settling.
     */
    private boolean slowScroll;

    /**
     * At most one instance is registered at a time. It is replaced on each item click and released
     * in onDestroy.
     */
    private BroadcastReceiver translateAnimReceiver;
    private BroadcastReceiver refreshReceiver;
    private int spacing;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Length equals the adapter item count. A true entry marks an ad row and a false entry marks a
     * group row.
     */
    private boolean[] adSlots;
    private Map<Integer, Integer> adIndexMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_category_layout, null);
        recyclerView = contentView.findViewById(R.id.recycle_view);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The host activity must be a BaseActivity, because this cast fails for any other
        // activity.
        if (((BaseActivity)getActivity()).isPortrait()) {
            spanCount = 1;
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            spanCount = 2;
            layoutManager = new GridLayoutManager(getContext(), spanCount);
        }
        recyclerView.setLayoutManager(layoutManager);

        // The fragment expects a long "id" argument naming the category whose groups are shown.
        categoryId = getArguments().getLong("id");

        groupService = new GroupService();
        groupList = groupService.getGroupListByCid(categoryId);
        // A null result from the service is treated as an empty category, so the adapter shows
        // zero rows.
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        Collections.sort(groupList, new GroupComparator());

        // Must run before the adapter is set, since getItemCount and getItemViewType read adSlots.
        initAdSlots();

        spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);

        categoryAdapter = new CategoryAdapter();
        recyclerView.setAdapter(categoryAdapter);

        imageLoader = ImageLoader.getInstance();

        // Passing the fragment gives the decoration access to spacing, which is resolved just
        // above.
        recyclerView.addItemDecoration(new TopSpacingDecoration(this));
        recyclerView.addOnScrollListener(new ScrollTracker());
    }

    /**
     * Rebuilds adSlots from the current groupList and (re)registers the RefreshReceiver.
     */
    private void initAdSlots() {
        // An empty list gives a zero-length slot array and returns before any receiver is
        // registered.
        if (groupList.size() == 0) {
            adSlots = new boolean[0];
            return;
        }
        int adCount = 0;
        if (AppConfig.subscribe_user || AppConfig.vip_user) {
            adCount = 0;
        }
        // The array has one slot per group plus one per ad.
        adSlots = new boolean[adCount + groupList.size()];
        Random random = new Random();
        long seed = Math.abs(random.nextLong());
        // pick a random free slot (never slot 0) for each ad
        while (adCount > 0) {
            long slotIndex = seed % (groupList.size() + (adCount - 1));

            seed /= groupList.size() + (adCount - 1);

            for (int i = 1; i < adSlots.length; ++i) {
                if (!adSlots[i]) {
                    if (slotIndex == 0) {
                        adSlots[i] = true;
                        break;
                    }
                    --slotIndex;
                }
            }

            --adCount;
        }
        adIndexMap = new HashMap<>(adCount);
        int position = 0;
        for (int i = 0; i < adSlots.length; ++i) {
            if (adSlots[i]) {
                if (position < 0) {
                    adIndexMap.put(i, position);
                    ++position;
                }
            }
        }

        // Unregistering the previous receiver first keeps repeated calls from initGroupList from
        // stacking duplicate registrations.
        if (refreshReceiver != null) {
            getContext().unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.colorfeel.ixvetix._action");
        getContext().registerReceiver(refreshReceiver, filter);
    }

    private void requestDownloads() {
        ArrayList<Long[]> ids = new ArrayList<>();
        for (int i = 0; i < groupList.size(); ++i) {
            if (groupList.get(i).getCover().startsWith("gs://")) {
                Long[] v = new Long[2];
                v[0] = Long.parseLong(groupList.get(i).getCover().substring(5));
                v[1] = groupList.get(i).getId();
                ids.add(v);
            }
        }
        // No broadcast is sent when every cover is already local.
        if (ids.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("com.colorfeel.ixvetix.download_task_action");
            intent.putExtra("ids", ids);
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that Android no longer holds throws, so the exception is
        // caught. The field is cleared either way.
        if (translateAnimReceiver != null) {
            try {
                getContext().unregisterReceiver(translateAnimReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            translateAnimReceiver = null;
        }
        if (refreshReceiver != null) {
            try {
                getContext().unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshReceiver = null;
        }
    }

    /**
     * Reloads the category from the service. A null result keeps the current list and display
     * unchanged.
     */
    public void initGroupList() {
        List<Group> groupList = groupService.getGroupListByCid(categoryId);
        if (groupList != null) {
            this.groupList = groupList;
            Collections.sort(this.groupList, new GroupComparator());
            initAdSlots();
            categoryAdapter.notifyDataSetChanged();

            // Runs after the adapter refresh so that downloads are requested for the new list's
            // remote covers.
            requestDownloads();
        }
    }

    /**
     * Groups with a non-null firebase version sort before those without. Within each of the two
     * sets, groups sort by ascending unique id.
     */
    private class GroupComparator implements Comparator<Group> {
        @Override
        public int compare(Group o1, Group o2) {
            if (o1.getFirebaseVersion() != null && o2.getFirebaseVersion() == null) {
                return -1;
            }
            if (o2.getFirebaseVersion() != null && o1.getFirebaseVersion() == null) {
                return 1;
            }
            // For unique ids 7 and 3 this returns 4, so 3 comes first.
            return o1.getUniqueid() - o2.getUniqueid();
        }
    }

    /**
     * Replaces the matching group with a fresh copy from the service and redraws index i. Only the
     * first match is handled.
     */
    public void loadGroup(long id) {
        for (int i = 0; i < groupList.size(); ++i) {
            if (groupList.get(i).getId() == id) {
                groupList.set(i, groupService.getGroupById(id));
                categoryAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Marks every group whose unique id is in the set as enabled, which hides its price label on
     * the next bind.
     */
    public void setGroupEnable(Set<Integer> uniqueids) {
        for (int i = 0; i < groupList.size(); ++i) {
            if (uniqueids.contains(groupList.get(i).getUniqueid())) {
                groupList.get(i).setEnable(1);
                categoryAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Tracks fling and scroll speed so that binding can skip cover download requests during fast
     * flings.
     */
    private class ScrollTracker extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The state is true only while settling. Dragging and idle both clear it.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                scrolling = true;
            } else {
                scrolling = false;
                // On reaching idle, all rows are rebound so that covers skipped during the fling
                // get their download requests sent.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Measures this scroll step only. A step of 150 pixels gives false, and a step of 60
            // gives true.
            slowScroll = Math.abs(dy) < 100;
        }
    }

    /**
     * Adds top padding to the first row only, so the list does not touch the top edge.
     */
    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {

        final CategoryFragment categoryFragment;

        public TopSpacingDecoration(CategoryFragment categoryFragment) {
            this.categoryFragment = categoryFragment;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // With 2 columns, positions 0 and 1 get the offset. With 1 column, only position 0
            // does.
            if (position < spanCount) {
                outRect.top = categoryFragment.spacing;
            }
        }
    }

    /**
     * Converts an adapter position into a groupList index by subtracting the ad rows before it.
     */
    private int toGroupIndex(int position) {
        int groupIndex = position;
        // With slots [false, true, false], position 2 has one ad before it, so it maps to group
        // index 1.
        for (int j = 0; j < position; ++j) {
            if (adSlots[j]) {
                --groupIndex;
            }
        }
        // Clamps the index to the last group so that it never runs past groupList.
        if (groupIndex >= groupList.size()) {
            groupIndex = groupList.size() - 1;
        }
        return groupIndex;
    }

    private class AdItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameTextView;
        private TextView infoTextView;
        private ImageView imageView;
        private int position;

        public AdItemHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.mask).setOnClickListener(this);
            nameTextView = itemView.findViewById(R.id.name_text);
            infoTextView = itemView.findViewById(R.id.info_text);
            imageView = itemView.findViewById(R.id.image);
        }

        public void onBind(int position) {
            this.position = position;
            IconAd iconAd = null;
            if (iconAd != null) {
                imageLoader.loadWithoutResize(iconAd.getImg(), imageView);
                nameTextView.setText(iconAd.getTitle());
                infoTextView.setText(iconAd.getUrl());
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Binds a group row and opens the group on tap. The position field holds the groupList index,
     * not the adapter position.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameTextView;
        private TextView infoTextView;
        private CenterCropImageView coverImgView;
        private TextView priceTextView;
        private View newTagView;
        private int position;

        public CategoryItemHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.mask).setOnClickListener(this);

            nameTextView = itemView.findViewById(R.id.name_text);
            infoTextView = itemView.findViewById(R.id.info_text);
            coverImgView = itemView.findViewById(R.id.image);
            newTagView = itemView.findViewById(R.id.new_group);
            priceTextView = itemView.findViewById(R.id.price_text);
        }

        public void onBind(int position) {
            this.position = position;

            Group group = groupList.get(position);
            nameTextView.setText(group.getLocalName(getContext()));
            // The "new" tag shows only when the group's firebase version matches the saved
            // version.
            if (group.getFirebaseVersion() != null && group.getFirebaseVersion() == AppStaticField.saveVersion) {
                 newTagView.setVisibility(View.VISIBLE);
            } else {
                newTagView.setVisibility(View.INVISIBLE);
            }
            infoTextView.setText(group.getSize() + getString(R.string.pictures));

            // Subscribers and enabled groups see no price.
            if (group.isEnable() == 1 || AppConfig.subscribe_user) {
                priceTextView.setVisibility(View.INVISIBLE);
            } else {
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setText(StringUtil.formatNumber(group.getPrice()));
            }

            if (group.getCover().startsWith("gs://")) {
                coverImgView.setCenterInside();

                // only request the cover download when not flinging fast
                if (!scrolling || slowScroll) {
                    // The request carries the numeric part of the cover as "tid" and the group id
                    // as "gid".
                    Intent intent = new Intent();
                    intent.setAction("com.colorfeel.ixvetix.download_task_action");
                    intent.putExtra("tid", Long.parseLong(group.getCover().substring(5)));
                    intent.putExtra("gid", group.getId());
                    getContext().sendBroadcast(intent);
                }
            } else {
                // A cover without that prefix is treated as a local file path. It is resized to
                // the cover dimensions and center-cropped.
                Picasso.with(IxveTixApplication.getInstance())
                        .load("file://" + group.getCover())
                        .resizeDimen(R.dimen.cover_width, R.dimen.cover_height)
                        .centerCrop()
                        .noFade()
                        .into(coverImgView);
            }
        }

        /**
         * Computes the cover's position from its ancestors' offsets and passes it with its size to
         * GroupActivity, which starts with no enter animation.
         */
        @Override
        public void onClick(View v) {
            // The sum covers the parent, the grandparent and the fourth ancestor, so it depends on
            // the nesting in category_item.
            int top = ((View) coverImgView.getParent()).getTop();
            top += ((View) coverImgView.getParent().getParent()).getTop();
            top += ((View) coverImgView.getParent().getParent().getParent().getParent()).getTop();

            int left = ((View) coverImgView.getParent().getParent()).getLeft();
            left += ((View) coverImgView.getParent()).getLeft();

            int width = coverImgView.getWidth();
            int height = coverImgView.getHeight();

            Group group = groupList.get(position);
            // Clearing the version removes the "new" tag for good once it is saved through the
            // service.
            group.setFirebaseVersion(null);
            newTagView.setVisibility(View.INVISIBLE);
            groupService.update(group);

            Intent intent = new Intent(getContext(), GroupActivity.class);
            intent.putExtra("id", group.getId());
            intent.putExtra("top", top);
            intent.putExtra("width", width);
            intent.putExtra("left", left);
            intent.putExtra("height", height);

            startActivity(intent);
            getActivity().overridePendingTransition(0, R.anim.activity_fade_exit);

            // Replacing any earlier receiver means only the last tapped row responds to the result
            // broadcast.
            if (translateAnimReceiver != null) {
                getContext().unregisterReceiver(translateAnimReceiver);
            }
            translateAnimReceiver = new TranslateAnimReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.colorfeel.ixvetix.translate_animator_action");
            getContext().registerReceiver(translateAnimReceiver, filter);
        }

        /**
         * Handles two kinds of reply. One carries a "gid" for a group to enable, and the other
         * carries "visible" to clear this row's new tag.
         */
        private class TranslateAnimReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                long gid = intent.getLongExtra("gid", -1);
                // A missing "gid" comes back as -1, which selects the second branch.
                if (gid != -1) {
                    for (int i = 0; i < groupList.size(); ++i) {
                        if (groupList.get(i).getId() == gid) {
                            groupList.get(i).setEnable(1);

                            // Walks the non-ad slots counting group rows, so that the adapter
                            // position whose group index equals i is the one redrawn.
                            int groupIndex = 0;
                            for (int j = 0; j < adSlots.length; ++j) {
                                if (!adSlots[j]) {
                                    if (groupIndex == i) {
                                        categoryAdapter.notifyItemChanged(j);
                                    }
                                    groupIndex++;
                                }
                            }
                        }
                    }
                } else {
                    // The receiver stays registered until a reply arrives with "visible" set to
                    // true. Then it unregisters itself and clears the field so that onDestroy
                    // skips it.
                    boolean visible = intent.getBooleanExtra("visible", false);
                    newTagView.setVisibility(View.INVISIBLE);
                    groupList.get(position).setFirebaseVersion(null);
                    if (visible) {
                        getContext().unregisterReceiver(this);
                        translateAnimReceiver = null;
                    }
                }
            }
        }
    }

    /**
     * Serves two view types from adSlots. Group rows resolve their group through toGroupIndex.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RecyclerView.ViewHolder viewHolder;
            // The constant 767 marks a group row, and any other type inflates the ad layout.
            if (viewType == 767) {
                viewHolder = new CategoryItemHolder(layoutInflater.inflate(R.layout.category_item, null));
            } else {
                viewHolder = new AdItemHolder(layoutInflater.inflate(R.layout.category_ad_item, null));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each position is looked up in adSlots, so the array must cover every index up to
            // getItemCount.
            if (adSlots[position]) {
                ((AdItemHolder)holder).onBind(adIndexMap.get(position));
            } else {
                ((CategoryItemHolder)holder).onBind(toGroupIndex(position));
            }
        }

        /**
         * This count includes the ad rows as well as the groups.
         */
        @Override
        public int getItemCount() {
            return adSlots.length;
        }

        @Override
        public int getItemViewType(int position) {
            // This must agree with onCreateViewHolder so that the holder casts in onBindViewHolder
            // succeed.
            return adSlots[position] ? 0 : 767;
        }
    }

    /**
     * Redraws only the ad rows when a refresh action is broadcast, leaving the group rows
     * untouched.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < adSlots.length; ++i) {
                if (adSlots[i]) {
                    categoryAdapter.notifyItemChanged(i);
                }
            }
        }
    }
}
