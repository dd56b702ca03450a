/*
 * Shows the works of the free group in a staggered grid sized from the screen width, and lets the
 * user open a work, start it again, share it or save its image. onViewCreated loads the group's
 * works, sorts and de-duplicates them with distinct, binds them through the adapter and broadcasts
 * a download request for works whose images are still remote. Two receivers reload the whole list
 * or replace a single work when broadcasts arrive. Static flags outlive the fragment instance, so
 * onResume of a recreated fragment can show the rate or share dialog again if one was open when
 * the old instance was destroyed.
 */
package com.ixvetix.colorbyletters.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.BaseActivity;
import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.MainActivity;
import com.ixvetix.colorbyletters.activity.ShareActivity;
import com.ixvetix.colorbyletters.activity.TipsActivity;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.RateShareDialog;
import com.ixvetix.colorbyletters.model.Group;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.AppUtil;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.IntentUtil;
import com.ixvetix.colorbyletters.util.PermissionsUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.view.ScaleCardView;
import com.ixvetix.colorbyletters.view.WorkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FreeFragment extends Fragment {

    private static String TAG = FreeFragment.class.getSimpleName();

    /**
     * Both flags are read and cleared only in onResume, where either one being true shows the
     * buy-coins animator dialog.
     */
    private boolean coinsDialogPending = false, coinsAnimationPending = false;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * spanCount is 2 in portrait and 3 in landscape; itemWidth is the image width of one column;
     * gap is the dimen_2dp offset placed on each side of every item.
     */
    private int spanCount, itemWidth, gap;
    /**
     * Set by the scroll listener on every scroll-state change; slowScroll below is likewise set on
     * every scrolled event.
     */
    private boolean scroll_settling;
    private FreeAdapter adapter;
    private List<Work> workList;
    private Group group;
    private boolean slowScroll;
    private ImageLoader imageLoader;
    private BroadcastReceiver groupUpdateReceiver, groupWorkUpdateReceiver;
    /**
     * Index of the work whose share dialog was last opened, kept static so onResume can rebuild
     * that dialog's target after the fragment is recreated.
     */
    public static int selectedPosition;
    private Drawable smallIcon, middleIcon, largeIcon;
    public static boolean rateDialogShown = false;
    public static boolean workDialogShown = false;
    /**
     * Set to true in onDestroy and cleared at the end of onResume, so onResume can tell that an
     * earlier instance was destroyed while a dialog flag was still set.
     */
    public static boolean fragmentDestroyed = false ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The group-work receiver is registered here, before onViewCreated, and its null check
        // keeps a second call from registering it twice.
        View contentView = inflater.inflate(R.layout.fragment_mywork_layout, null);
        recyclerView = contentView.findViewById(R.id.recycle_view);
        contentView.findViewById(R.id.no_stitch).setVisibility(View.INVISIBLE);
        registerUpdateGroupWork();
        return contentView;
    }

    /**
     * Holds one grid cell: a tap on the mask opens the work, and a tap on the more button opens a
     * popup menu acting on the bound position.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView sizeTextView;
        private WorkImageView imgView;
        private int position;
        private View moreBtn, newTagView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.mask).setOnClickListener(this);
            moreBtn = itemView.findViewById(R.id.more);
            moreBtn.setOnClickListener(this);
            imgView = itemView.findViewById(R.id.img);
            newTagView = itemView.findViewById(R.id.new_tag);
            sizeTextView = itemView.findViewById(R.id.size_text);
        }

        /**
         * Sizes the cell from the work's pixel dimensions, e.g. itemWidth 500, gap 4, work 100
         * wide by 150 high gives width 508 and height 150*500/100+8 = 758.
         */
        public void onBind(int position) {
            this.position = position;
            Work w = workList.get(position);
            ViewGroup.LayoutParams param = itemView.getLayoutParams();
            if (param == null) {
                param = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(param);
            }
            param.width = itemWidth + gap * 2;
            // A width of 0 would divide by zero below, so such works get a square cell and no size
            // label.
            if (w.getWidth() == 0) {
                param.height = itemWidth + gap * 2;
                sizeTextView.setVisibility(View.INVISIBLE);
            } else {
                // Multiplies before dividing so integer division keeps the aspect ratio, e.g.
                // 150*500/100 = 750, rather than rounding 150/100 down to 1.
                param.height = w.getHeight() * itemWidth / w.getWidth() + gap * 2;
                if (w.getFillBitmap() != null) {
                    sizeTextView.setVisibility(View.INVISIBLE);
                } else {
                    // The "w*h" label appears only on works not yet filled; the icon is picked by
                    // pixel count, e.g. 100*100 = 10000 is not below 10000 so it gets the middle
                    // icon, and 200*200 = 40000 gets the large one.
                    sizeTextView.setVisibility(View.VISIBLE);
                    sizeTextView.setText(w.getWidth() + "*" + w.getHeight());
                    int size = w.getWidth() * w.getHeight();
                    if (size < 10000) {
                        sizeTextView.setCompoundDrawables(smallIcon, null, null, null);
                    } else if (size < 30000) {
                        sizeTextView.setCompoundDrawables(middleIcon, null, null, null);
                    } else {
                        sizeTextView.setCompoundDrawables(largeIcon, null, null, null);
                    }
                }
            }
            itemView.setLayoutParams(param);
            imgView.setSrcBitmap(w.getSrcBitmap());
            imgView.setPixelsBitmap(w.getPixelsBitmap());
            // The fill bitmap is passed together with the cell's final pixel size, which was
            // computed above.
            imgView.setFillBitmap(w.getFillBitmap(), param.width, param.height);
            // The more menu is offered only for works that already have a fill bitmap.
            if (w.getFillBitmap() == null) {
                moreBtn.setVisibility(View.INVISIBLE);
            } else {
                moreBtn.setVisibility(View.VISIBLE);
            }

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more:
                    final ScaleCardView popupView = (ScaleCardView) View.inflate(getContext(), R.layout.more_popup_layout, null);
                    // Delete is hidden, and its case in the listener below does nothing except
                    // dismiss the popup.
                    popupView.findViewById(R.id.more_delete).setVisibility(View.GONE);
                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.more_new:
                                    FreeFragment.this.newWork(position);
                                    break;
                                case R.id.more_share:
                                    FreeFragment.this.share(position);
                                    break;
                                case R.id.more_save:
                                    FreeFragment.this.save(position);
                                    break;
                                case R.id.more_delete:
                                    break;
                            }
                            popupWindow.dismiss();
                        }
                    };
                    popupView.findViewById(R.id.more_new).setOnClickListener(listener);
                    popupView.findViewById(R.id.more_share).setOnClickListener(listener);
                    popupView.findViewById(R.id.more_save).setOnClickListener(listener);
                    popupView.findViewById(R.id.more_delete).setOnClickListener(listener);
                    popupWindow.setOutsideTouchable(true);
                    // A background drawable is set together with outside-touchable so that a tap
                    // outside the popup dismisses it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setAnimationStyle(-1);

                    // bottom of the clicked view, measured from the content view
                    View contentView = getActivity().findViewById(R.id.content);
                    // Adds up the top of each ancestor until the activity's content view is
                    // reached, which gives the clicked view's bottom in content coordinates; the
                    // content view must be an ancestor of the clicked view, or the walk leaves the
                    // view tree.
                    View tmpView = view;
                    int topInWindow = view.getBottom();
                    while (tmpView != contentView) {
                        tmpView = ((View)tmpView.getParent());
                        topInWindow += tmpView.getTop();
                    }

                    Point screenSize = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
                    // popupHeight is four 48dp rows; e.g. with a 1920px screen and topInWindow
                    // 1800, bottomHeight is 120, which is less than 576 at 144px per row, so the
                    // popup is shifted up by 576 and opens above the button.
                    int bottomHeight = screenSize.y - topInWindow;
                    int popupHeight = getResources().getDimensionPixelSize(R.dimen.dimen_48dp) * 4;
                    int popupWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
                    if (bottomHeight > popupHeight) {
                        if (screenSize.x - itemView.getRight() > popupWidth) {
                            // A y-offset of minus the anchor height puts the popup's top level
                            // with the top of the more button, so it covers the button instead of
                            // hanging below it.
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());
                        } else {
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());
                        }
                    } else {
                        if (screenSize.x - itemView.getRight() > popupWidth) {
                            popupWindow.showAsDropDown(view, 0, -popupHeight);
                        } else {
                            popupWindow.showAsDropDown(view, 0, -popupHeight);
                        }
                    }
                    break;
                default:
                    // Opening a work clears its Firebase version, saves the work and rebinds its
                    // cell.
                    Work wi = workList.get(position);
                    if (wi.getFirebaseVersion() != null) {
                        wi.setFirebaseVersion(null);
                        new WorkService().update(wi);
                        adapter.notifyItemChanged(position);
                    }
                    Intent intent;
                    // The first work ever opened goes through TipsActivity with "first" set; the
                    // flag is cleared both in memory and in shared preferences so this happens
                    // only once.
                    if (AppStaticField.first_tip) {
                        AppStaticField.first_tip = false;
                        SharedPreferencesUtil.putBoolean(getContext(), "first_tip", false);
                        intent = new Intent(getContext(), TipsActivity.class);
                        intent.putExtra("first", true);
                    } else {
                        intent = new Intent(getContext(), IxveTixActivity.class);
                    }
                    intent.putExtra("id", workList.get(position).getWid());
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Gives every item gap on all sides so neighbours are 2*gap apart, and doubles the top gap for
     * the first spanCount positions and the bottom gap for the last item so the outer edges match.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position >= spanCount) {
                outRect.top = gap;
            } else {
                outRect.top = gap * 2;
            }
            if (position != workList.size() - 1) {
                outRect.bottom = gap;
            } else {
                outRect.bottom = gap * 2;
            }
            outRect.left = gap;
            outRect.right = gap;
        }
    }

    /**
     * Reads workList on every call, so code that replaces the list and then notifies the adapter
     * is enough to show new data.
     */
    private class FreeAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cell is inflated with no parent; onBind creates layout params when the inflated
            // view has none.
            return new ViewHolder(View.inflate(getContext(), R.layout.layout_imageview, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return workList.size();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // setCompoundDrawables draws nothing without bounds, so each icon's bounds are set here
        // once to its intrinsic size.
        smallIcon = getResources().getDrawable(R.drawable.ic_s);
        middleIcon = getResources().getDrawable(R.drawable.ic_mid);
        largeIcon = getResources().getDrawable(R.drawable.ic_l);
        smallIcon.setBounds(0, 0, smallIcon.getIntrinsicWidth(), smallIcon.getIntrinsicHeight());
        middleIcon.setBounds(0, 0, middleIcon.getIntrinsicWidth(), middleIcon.getIntrinsicHeight());
        largeIcon.setBounds(0, 0, largeIcon.getIntrinsicWidth(), largeIcon.getIntrinsicHeight());

        gap = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        if (((BaseActivity)getActivity()).isPortrait()) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        // E.g. a 1080px screen, gap 4 and 2 spans give (1080-8)/2-8 = 528, and each cell is laid
        // out at 528+8 = 536 wide.
        itemWidth = (size.x - gap * 2) / spanCount - gap * 2;
        group = new GroupService().getFreeGroup();
        workList = new WorkService().getWorkListByGid(group.getId());
        // distinct sorts the list in place and may remove entries from it before it becomes the
        // adapter's data.
        workList = distinct(group, workList);
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FreeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemDecoration());
        recyclerView.addOnScrollListener(new OnScrollListener());
        imageLoader = ImageLoader.getInstance();
        // If the view is rebuilt on the same fragment instance, the receiver from the earlier view
        // is unregistered first so the broadcast is not handled twice.
        if (groupUpdateReceiver != null) {
            getContext().unregisterReceiver(groupUpdateReceiver);
        }
        groupUpdateReceiver = new GroupUpdateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvetix.colorbyletters.group_update_action");
        getContext().registerReceiver(groupUpdateReceiver, filter);

        // Runs last because it reads the workList loaded above.
        download();
    }

    private void download() {
        ArrayList<Long[]> ids = new ArrayList<>();
        for (int i = 0; i < workList.size(); i++) {
            Work w = workList.get(i);
            if (w.getFillBitmap() == null) {
                if (w.getSrcBitmap().startsWith("gs://")) {
                    ids.add(new Long[]{Long.parseLong(w.getSrcBitmap().substring(5)), w.getWid()});
                } else if (w.getPixelsBitmap().startsWith("gs://")) {
                    ids.add(new Long[]{Long.parseLong(w.getPixelsBitmap().substring(5)), w.getWid()});
                }
            }
        }
        if (ids.size() > 0) {
            Intent downloadIntent = new Intent();
            downloadIntent.setAction("com.colorfeel.ixvetix.download_task_action");
            downloadIntent.putExtra("ids", ids);
            getContext().sendBroadcast(downloadIntent);
        }
    }

    /**
     * Reloads and re-sorts the list, but notifies only positions 0 to count-1 as changed, then
     * requests downloads for any images still remote.
     */
    public void load(int count) {
        workList = new WorkService().getWorkListByGid(group.getId());
        workList = distinct(group, workList);
        adapter.notifyItemRangeChanged(0, count);
        download();
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When scrolling comes to rest, every visible cell is rebound.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                scroll_settling = true;
            } else {
                scroll_settling = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Counts a scroll as slow when it moved less than 100 pixels vertically in one event.
            slowScroll = Math.abs(dy) < 100;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An exception from unregistering this receiver is caught and printed so the rest of
        // onDestroy still runs.
        if (groupUpdateReceiver != null) {
            try {
                getContext().unregisterReceiver(groupUpdateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (groupWorkUpdateReceiver != null) {
            getContext().unregisterReceiver(groupWorkUpdateReceiver);
            // Nulled so that registerUpdateGroupWork can register again later.
            groupWorkUpdateReceiver = null;
        }
        // Read by the onResume of the next instance to decide whether to show the rate or share
        // dialog again.
        fragmentDestroyed = true ;
    }

    /**
     * Rebuilds the whole list from the database for the held fragment and rebinds every cell.
     */
    private class GroupUpdateReceiver extends BroadcastReceiver {

        final FreeFragment fragment;

        private GroupUpdateReceiver(FreeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.workList = new WorkService().getWorkListByGid(fragment.group.getId());
            fragment.workList = distinct(group, fragment.workList);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    // sorts by position; when there are more works than the group holds, drops works sharing a position
    private List<Work> distinct(Group g, List<Work> works) {
        // After sorting, equal positions are adjacent and the newest comes first; walking
        // backwards keeps index i-1, so e.g. positions [1,1,2] with group size 2 become [newest 1,
        // 2], and removals never shift indices not yet visited.
        Collections.sort(works, new WorkComparator());
        if (works.size() > g.getSize()) {
            for (int i = works.size() - 1; i > 0; i--) {
                if (works.get(i).getPos() == works.get(i - 1).getPos()) {
                    works.remove(i);
                }
            }
        }
        return works;
    }

    /**
     * Opens the editor on the chosen work with "new" set and the group id, while the original work
     * stays in the list.
     */
    private void newWork(int position) {
        Intent intent = new Intent(getContext(), IxveTixActivity.class);
        intent.putExtra("id", workList.get(position).getWid());
        intent.putExtra("new", true);
        intent.putExtra("g_id", group.getId());
        startActivity(intent);
    }

    private void share(int position) {
        final Work work = workList.get(position);
        // A finished work goes straight to ShareActivity, keyed by both its unique id and its work
        // id; otherwise a dialog offers to open the editor, and the flag and position saved below
        // let onResume show that dialog again.
        if (work.isFinished() == 1) {
            Intent shareIntent = new Intent(getContext(), ShareActivity.class);
            shareIntent.putExtra("id", work.getUniqueid());
            shareIntent.putExtra("wid", work.getWid());
            startActivity(shareIntent);
        } else {
            final RateShareDialog dialog = new RateShareDialog(getContext(), false, false);
            final AlertDialog d = dialog.show();
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.pos:
                            Intent intent = new Intent(getContext(), IxveTixActivity.class);
                            intent.putExtra("id", workList.get(position).getWid());
                            startActivity(intent);
                            break;
                    }
                    d.dismiss();
                }
            });
            d.setOnDismissListener(new ShareDismissListener());
            workDialogShown = true;
            selectedPosition = position;
        }
    }

    /**
     * Clears the share-dialog flag once that dialog closes, so onResume does not show it again.
     */
    class ShareDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            workDialogShown = false;
        }
    }

    /**
     * Builds the filled bitmap before checking permission; without write permission the bitmap is
     * stored on the host activity, which must be MainActivity or ContainActivity for the cast to
     * succeed.
     */
    private void save(int position) {
        Bitmap b = AppUtil.createFillBitmap(getActivity(), workList.get(position));
        if (PermissionsUtil.checkWriteStoragePermission(getActivity())) {
            FileUtil.save(getContext(), b, true);
            Snackbar snackmsg = Snackbar.make(getView(), R.string.save_to_album, Snackbar.LENGTH_SHORT);
            snackmsg.getView().setBackgroundColor(0xff2B262D);
            ((TextView) snackmsg.getView().findViewById(R.id.snackbar_text)).setTextColor(0xffffffff);
            snackmsg.show();
        } else {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).workBmp = b;
            } else {
                ((ContainActivity)getActivity()).workBmp = b;
            }
        }
    }

    /**
     * Orders by position ascending and, within a position, by time descending, so the newest work
     * comes first; distinct relies on this order.
     */
    private class WorkComparator implements Comparator<Work> {

        @Override
        public int compare(Work work, Work work2) {
            int dif = work.getPos() - work2.getPos();
            if (dif == 0) {
                dif = Long.compare(work2.getTime(), work.getTime());
            }
            return dif;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        // The rate dialog shows when it was requested, or when it was still open when the previous
        // instance was destroyed.
        if (AppStaticField.rate || (rateDialogShown && fragmentDestroyed)) {
            AppStaticField.rate = false;
            final RateShareDialog dialog = new RateShareDialog(getContext(), true);
            final AlertDialog d = dialog.show();
            d.setOnDismissListener(new RateDismissListener());
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.pos:
                            // Accepting stores -10000 under "rate_counter" and then opens the
                            // app's market page.
                            SharedPreferencesUtil.putInt(getContext(), "rate_counter", -10000);
                            IntentUtil.goMarket(getContext(), AppConfig.packageName);
                            break;
                    }
                    d.dismiss();
                }
            });
            // Stays true until RateDismissListener clears it, so a fragment destroyed while the
            // dialog is open shows it again on resume.
            rateDialogShown = true;
        } else if (coinsDialogPending || coinsAnimationPending) {
            new BuyCoinsAnimatorDialog.Builder(getContext()).show();
            coinsAnimationPending = false;
            coinsDialogPending = false;
        }
        if (workDialogShown && fragmentDestroyed) {
            final RateShareDialog dialog = new RateShareDialog(getContext(), false, false);
            final AlertDialog d = dialog.show();
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.pos:
                            Intent intent = new Intent(getContext(), IxveTixActivity.class);
                            // Uses the static selectedPosition because this dialog can belong to a
                            // new instance, not the one where share was tapped.
                            intent.putExtra("id", workList.get(FreeFragment.selectedPosition).getWid());
                            startActivity(intent);
                            break;
                    }
                    d.dismiss();
                }
            });
            d.setOnDismissListener(new ResumeDismissListener());
            workDialogShown = true;
        }
        fragmentDestroyed = false;
    }

    /**
     * When "cover" is false, replaces the first work matching the "id" extra with a fresh copy
     * from the database and rebinds only that cell; with "cover" true, or an id not in the list,
     * nothing changes.
     */
    private class GroupWorkUpdateReceiver extends BroadcastReceiver {

        private final FreeFragment fragment;

        private GroupWorkUpdateReceiver(FreeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean force_cover = intent.getBooleanExtra("cover", false);
            long wid = intent.getLongExtra("id", 0);
            if (!force_cover) {
                for (int i = 0; i < fragment.workList.size(); i ++) {
                    if (fragment.workList.get(i).getWid() == wid) {
                        fragment.workList.set(i, new WorkService().getWorkById(wid));
                        fragment.adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Registers only when no receiver is held; onDestroy clears the field, so each registration is
     * paired with one unregistration.
     */
    public void registerUpdateGroupWork() {
        if (groupWorkUpdateReceiver == null) {
            groupWorkUpdateReceiver = new GroupWorkUpdateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.colorfeel.ixvetix.group_work_update_action");
            getContext().registerReceiver(groupWorkUpdateReceiver, filter);
        }
    }

    /**
     * Clears the rate flag once its dialog closes, so a later recreation of the fragment does not
     * show it again.
     */
    class RateDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            rateDialogShown = false ;
        }
    }

    /**
     * Clears the share-dialog flag for a dialog shown again from onResume, in the same way
     * ShareDismissListener does for one opened by share.
     */
    class ResumeDismissListener implements  DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            workDialogShown = false ;
        }
    }

}
