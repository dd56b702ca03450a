/*
 * Shows the user's saved works in a staggered grid with two columns in portrait and three in
 * landscape, and lets each item open, restart, share, save to the gallery or delete its work.
 * onViewCreated loads the list from WorkService and wires the adapter, spacing decoration, scroll
 * listener and a receiver; the receiver only marks the list stale, and the next onResume reloads
 * it and sets the empty view. Static flags (hadDestroy, rateDialogShowing, shareDialogShowing,
 * sharingPosition) outlive the instance, so onResume can reopen a rate or share dialog after the
 * fragment is recreated. Locked works (isEnable() == 2) tapped by non-subscribers lead to a
 * subscription dialog or activity, and the dialog's choices start purchases through
 * BillingClientHelper with this fragment as listener.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.AppStaticField;
import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.BaseActivity;
import com.ixvetix.colorbyletters.activity.ContainActivity;
import com.ixvetix.colorbyletters.activity.IxveTixActivity;
import com.ixvetix.colorbyletters.activity.MainActivity;
import com.ixvetix.colorbyletters.activity.ShareActivity;
import com.ixvetix.colorbyletters.activity.SubscribeActivity;
import com.ixvetix.colorbyletters.dao.GroupWorkDao;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.dialog.RateShareDialog;
import com.ixvetix.colorbyletters.dialog.SubscribeDialog;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.model.GroupWork;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.IxveTixService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.AppUtil;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.IntentUtil;
import com.ixvetix.colorbyletters.util.PermissionsUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.ixvetix.colorbyletters.view.ScaleCardView;
import com.ixvetix.colorbyletters.view.WorkImageView;

import java.io.File;
import java.util.List;

/**
 * Acts as the SubscribeDialog's listener so a chosen plan starts a purchase, and as the billing
 * listener that receives its outcome.
 */
public class MyWorkFragment extends Fragment implements SubscribeDialog.SubscribeListener, BillingClientHelper.BillingListener {

    private static String TAG=MyWorkFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private MyWorkAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private ImageLoader imageLoader;
    private BroadcastReceiver receiver;
    private List<Work> workList;
    private View emptyView;
    /**
     * margin is the dimen_2dp size in pixels, itemWidth the image width inside one grid item, and
     * columnNum the column count picked from the orientation.
     */
    private int margin, itemWidth, columnNum;

    /**
     * Set by WorkUpdateReceiver and cleared by onResume once workList has been reloaded.
     */
    private boolean workListStale = false;
    /**
     * Set by ScrollTracker from the latest vertical scroll step.
     */
    private boolean scrollingSlowly;
    /**
     * onResume shows the buy-coins dialog when either of these two flags is true, then clears
     * both.
     */
    private boolean coinsDialogPending = false;
    private boolean coinsDialogRequested = false;
    private boolean scrollSettling = false;
    /**
     * Static so they keep their values when Android destroys and recreates this fragment;
     * hadDestroy is set in onDestroy and cleared at the end of onResume.
     */
    public static boolean hadDestroy = false;
    public static boolean rateDialogShowing = false;
    public static boolean shareDialogShowing = false;
    /**
     * Index into workList of the work whose share dialog was open, so onResume can rebuild that
     * dialog for the same work.
     */
    public static int sharingPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the XML root's layout params are not applied; the fragment manager
        // attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_mywork_layout, null);
        recyclerView = v.findViewById(R.id.recycle_view);
        // The empty view keeps its layout visibility unless the loaded list has works.
        emptyView = v.findViewById(R.id.no_stitch);
        return v;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        margin = getResources().getDimensionPixelOffset(R.dimen.dimen_2dp);

        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        if (((BaseActivity)getActivity()).isPortrait()) {
            columnNum = 2;
        }else {
            columnNum = 3;
        }

        // Two margins are taken off the screen width, the rest split per column, and two more
        // margins come off each column. For a 1080-pixel screen with margin 4 in portrait: (1080 -
        // 8) / 2 - 8 = 528, with integer division dropping any remainder.
        itemWidth = (point.x - 2 * margin) / columnNum - 2 * margin;

        // The adapter, decoration and click handlers all read this list by position, so each later
        // change to it must be followed by a notify call.
        workList = new WorkService().getMyWorkList();
        if (workList.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
        }

        // A staggered grid packs items of different heights, which onBind sets from each work's
        // aspect ratio.
        layoutManager = new StaggeredGridLayoutManager(columnNum, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyWorkAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());

        imageLoader = ImageLoader.getInstance();

        recyclerView.addOnScrollListener(new ScrollTracker());
        // onViewCreated can run again on the same instance, while the receiver is dropped only in
        // onDestroy, so any earlier one is unregistered first to keep a single registration.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new WorkUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvetix.colorbyletters.update_mywork_action");
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every item before anything else, so a change in subscription state shows up on
        // locked works even when the list is not reloaded.
        adapter.notifyDataSetChanged();

        if (workList != null && workListStale) {
            workList = new WorkService().getMyWorkList();
            adapter.notifyDataSetChanged();
            workListStale = false;
            // The reloaded list decides the empty view, as works may have been removed elsewhere.
            if (workList.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // The rate dialog opens when AppStaticField.rate is set, or when one was open and the
        // fragment has since been destroyed; e.g. rate false, rateDialogShowing true, hadDestroy
        // true reaches the else branch and rebuilds it. Otherwise a pending buy-coins dialog is
        // shown.
        if (!AppStaticField.rate && !(rateDialogShowing && hadDestroy)) {
            if (coinsDialogPending || coinsDialogRequested) {
                new BuyCoinsAnimatorDialog.Builder(getContext()).show();
                coinsDialogRequested = false;
                coinsDialogPending = false;
            }
        } else {
            // Cleared at once so the next resume does not ask again.
            AppStaticField.rate = false;
            RateShareDialog dialog = new RateShareDialog(getContext(), true);
            final AlertDialog rateDialog = dialog.show();
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the positive button stores -10000 under rate_counter and opens the
                    // store page for AppConfig.packageName; every button dismisses.
                    if (view.getId() == R.id.pos) {
                        SharedPreferencesUtil.putInt(getContext(), "rate_counter", -10000);
                        IntentUtil.goMarket(getContext(), AppConfig.packageName);
                    }
                    rateDialog.dismiss();
                }
            });
            // The dismiss listener clears rateDialogShowing, so the flag is true only while a rate
            // dialog is actually open.
            rateDialog.setOnDismissListener(new RateDismissListener());
            rateDialogShowing = true;
        }

        // Rebuilds the share dialog only on the first resume after a destroy; while the same
        // instance lives, share() holds the original dialog.
        if (shareDialogShowing && hadDestroy) {
            final RateShareDialog shareDialog = new RateShareDialog(getContext(), false, false);
            final AlertDialog dialog = shareDialog.show();
            shareDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.pos){
                        Intent intent = new Intent(getContext(), IxveTixActivity.class);
                        // Uses the static sharingPosition because this instance never saw the
                        // original click; it indexes the list as loaded here.
                        intent.putExtra("id", workList.get(sharingPosition).getWid());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new ResumeShareDismissListener());
            shareDialogShowing = true;
        }
        // Cleared last, so both rebuilt dialogs appear on this one resume and not again.
        hadDestroy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            // unregisterReceiver throws when the receiver is not registered, so a failure is
            // logged instead of crashing teardown.
            try {
                getContext().unregisterReceiver(receiver);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Nulled so a later onViewCreated on this instance does not try to unregister it
            // again.
            receiver = null;
        }
        hadDestroy = true;
    }

    /**
     * Rebinds all items from the current workList without reloading it from WorkService.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only flags the list, so the data never changes under a visible grid; the reload waits for
     * onResume.
     */
    private class WorkUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            workListStale = true;
        }
    }

    /**
     * Tracks fling settling and scroll speed, and rebinds the grid when scrolling comes to rest.
     */
    private class ScrollTracker extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                scrollSettling = true;
            } else {
                scrollSettling = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // DRAGGING clears scrollSettling without a rebind; only IDLE rebinds every
                    // item.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is the pixel change since the previous callback, so a step of 99 counts as slow
            // and 100 does not.
            scrollingSlowly = Math.abs(dy) < 100;
        }
    }

    /**
     * One click listener serves both the whole item and its more button, told apart by view id in
     * onClick.
     */
    private class MyWorkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private WorkImageView workImgView;
        private ImageView picthread;
        /**
         * Adapter position from the last bind; the click handlers and delete confirmation use it,
         * so the list must be rebound after items shift.
         */
        private int position;

        public MyWorkViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.more).setOnClickListener(this);
            workImgView = itemView.findViewById(R.id.img);
            picthread = itemView.findViewById(R.id.picthread);
        }

        public void onBind(int position) {
            this.position = position;
            Work work = workList.get(position);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Items are inflated without a parent, so the first bind may find no layout params and
            // creates them.
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(layoutParams);
            }

            layoutParams.width = itemWidth + 2 * margin;
            // Height keeps the work's aspect ratio: itemWidth 528 and a 40 x 60 work give 528 * 60
            // / 40 + 8 = 800 with margin 4.
            layoutParams.height = itemWidth * work.getHeight() / work.getWidth() + 2 * margin;
            itemView.setLayoutParams(layoutParams);
            if (work.isEnable() == 2 && !AppConfig.subscribe_user){
                // The image is the item height minus a margin above and below; the fill bitmap
                // gets the full item size.
                workImgView.setHeight(layoutParams.height - margin*2);
                workImgView.setPixelsBitmap(work.getPixelsBitmap());
                workImgView.setFillBitmap(work.getFillBitmap(), layoutParams.width, layoutParams.height);
            } else {
                workImgView.setHeight(layoutParams.height - margin*2);
                workImgView.setPixelsBitmap(work.getPixelsBitmap());
                workImgView.setFillBitmap(work.getFillBitmap(), layoutParams.width, layoutParams.height);
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.more:
                    ScaleCardView popup = (ScaleCardView) View.inflate(getContext(), R.layout.more_popup_layout, null);
                    // Locked works for non-subscribers hide the new and share options.
                    if (workList.get(position).isEnable() == 2 && !AppConfig.subscribe_user) {
                        popup.findViewById(R.id.more_new).setVisibility(View.GONE);
                        popup.findViewById(R.id.more_share).setVisibility(View.GONE);
                    }
                    // Focusable, so the popup takes key events such as back while shown.
                    final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.more_new:
                                    newWork(position);
                                    break;
                                case R.id.more_share:
                                    share(position);
                                    break;
                                case R.id.more_save:
                                    save(position);
                                    break;
                                case R.id.more_delete:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(R.string.delete_title);
                                    builder.setMessage(R.string.delete_msg);
                                    builder.setPositiveButton(R.string.delete, new DeleteConfirmListener());
                                    builder.setNegativeButton(R.string.cancel, null);
                                    AlertDialog dialog = builder.show();
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                                    break;
                            }
                            // Every option closes the popup; a delete only happens after its own
                            // confirm dialog.
                            popupWindow.dismiss();
                        }
                        // A local class captures the holder's position, so the confirm button
                        // deletes the work that was clicked.
                        class DeleteConfirmListener implements DialogInterface.OnClickListener {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                remove(position);
                                dialogInterface.dismiss();
                            }
                        }
                    };
                    
                    popup.findViewById(R.id.more_new).setOnClickListener(listener);
                    popup.findViewById(R.id.more_share).setOnClickListener(listener);
                    popup.findViewById(R.id.more_save).setOnClickListener(listener);
                    popup.findViewById(R.id.more_delete).setOnClickListener(listener);

                    popupWindow.setOutsideTouchable(true);
                    // A non-null background lets outside touches dismiss the popup on older
                    // platform versions.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // Bottom of the clicked view relative to the content view, then the space left below it
                    View content = getActivity().findViewById(R.id.content);
                    // R.id.content must be an ancestor of the clicked view, or the climb reaches a
                    // parent that is not a View. Each parent's top, content's included, is added:
                    // bottom 40 inside an item at top 300 in a list at top 0 gives 340.
                    int offsetY = view.getBottom();
                    View temp = view;
                    while (temp != content) {
                        temp = (View) temp.getParent();
                        offsetY += temp.getTop();
                    }

                    Point point = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(point);
                    // With a 1920-pixel display, 1920 - 340 = 1580 pixels remain below the button.
                    offsetY = point.y - offsetY;
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
                    int length;
                    // length is the expected popup height, three or five rows of dimen_48dp.
                    if (workList.get(position).isEnable() == 2 && !AppConfig.subscribe_user) {
                        length = 3 * itemHeight;
                    } else {
                        length = 5 * itemHeight;
                    }
                    int popupWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);

                    // With room below, offset -view.getHeight() puts the popup's top at the
                    // button's top; otherwise it is raised by length so it fits above. With 48dp
                    // as 144 pixels, length 720 is less than 1580, so the first case applies.
                    if (offsetY > length) {
                        if (point.x - itemView.getRight() > popupWidth) {
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());
                        } else {
                            popupWindow.showAsDropDown(view, 0, -view.getHeight());
                        }
                    } else {
                        if (point.x - itemView.getRight() > popupWidth) {
                            popupWindow.showAsDropDown(view, 0, -length);
                        } else {
                            popupWindow.showAsDropDown(view, 0, -length);
                        }
                    }
                    break;
                default:
                    // Taps anywhere else on the item land here.
                    if (workList.get(position).isEnable() == 2 && !AppConfig.subscribe_user) {
                        // && binds before ||, so tablets in any orientation and phones in portrait
                        // get the dialog, and every other case opens SubscribeActivity.
                        if (((BaseActivity)getActivity()).isPortrait() && ViewUtil.isPhoneSized(getContext())
                                || ViewUtil.isTabletSized(getContext())) {
                            SubscribeDialog monthlyDialog = new SubscribeDialog(getContext());
                            monthlyDialog.setSubscribeListener(MyWorkFragment.this);
                            monthlyDialog.show();
                        }else {
                            getActivity().startActivity(new Intent(getContext(), SubscribeActivity.class));
                            getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                        }
                    }else {
                        Intent intent = new Intent(getContext(), IxveTixActivity.class);
                        // The editor receives the work's wid as "id".
                        intent.putExtra("id", workList.get(position).getWid());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                    }
                    break;
            }
        }
    }

    /**
     * Starts a fresh coloring of an existing work, either through its group or as a new imported
     * row.
     */
    private void newWork(int position) {
        Work oldWork = workList.get(position);

        // Picks the lowest group id among the groups holding this work; limit(1).unique() yields
        // null when the work is in no group.
        GroupWork groupWork = IxveTixApplication.getInstance().getDaoSession().getGroupWorkDao()
                .queryBuilder().where(GroupWorkDao.Properties.WORK_ID.eq(oldWork.getWid()))
                        .orderAsc(GroupWorkDao.Properties.GROUP_ID).limit(1).unique();

        // A work with a source bitmap and a group reopens in new mode with that group id and its
        // locked state as "sub"; any other work is copied into a new row.
        if (oldWork.getSrcBitmap() != null && groupWork != null) {
            long gid = groupWork.getGid();
            Intent intent = new Intent(getContext(), IxveTixActivity.class);
            intent.putExtra("id", workList.get(position).getWid());
            intent.putExtra("new", true);
            intent.putExtra("g_id", gid);
            intent.putExtra("sub", oldWork.isEnable() == 2);
            startActivity(intent);
        }else {
            WorkService workService = new WorkService();
            Work work = new Work();
            work.setColorCount(oldWork.getColorCount());
            work.setWidth(oldWork.getWidth());
            work.setHeight(oldWork.getHeight());
            // The copy keeps uniqueid and the pixels bitmap path, so remove deletes that shared
            // file only when the last work with this uniqueid goes.
            work.setUniqueid(oldWork.getUniqueid());
            work.setShared(oldWork.isShared());
            work.setFileBaseData("share_link");
            work.setEnable(oldWork.isEnable());
            work.setPixelsBitmap(oldWork.getPixelsBitmap());
            // insert returns the new row id that the editor opens with the import flag.
            long id = workService.insert(work);
            Intent intent = new Intent(getContext(), IxveTixActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("import", true);
            startActivity(intent);
        }
        // Runs after either branch's startActivity.
        getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
    }

    /**
     * Deletes a work's files and remote record; a work with a source bitmap may keep its row
     * reset, while any other work loses its row.
     */
    private void remove(int position) {
        Work work = workList.get(position);
        WorkService workService = new WorkService();
        IxveTixService ixveTixService = new IxveTixService();
        // Each cleared path or id is also set to null on the work, since the row may be updated
        // rather than deleted below.
        if (work.getSrcBitmap() != null) {
            if (work.getPositionData() != null) {
                new File(work.getPositionData()).delete();
                work.setPositionData(null);
            }

            if (work.getIxveTixId() != null) {
                ixveTixService.remove(work.getIxveTixId());
                work.setIxveTixId(null);
            }

            new File(work.getFillBitmap()).delete();
            work.setFillBitmap(null);

            // The count includes this work, so two works sharing a uniqueid give 2 and this row is
            // deleted; a lone work is reset to unfinished and disabled and kept.
            if (workService.getWorkListByUuid(work.getUniqueid()).size() > 1) {
                workService.delete(work);
            }else {
                work.setShared(null);
                work.setFirebaseVersion(null);
                work.setFirebaseVersion(null);
                work.setFinished(0);
                work.setEnable(0);
                work.setFinished(0);
                work.setFileBaseData("share_link");
                workService.update(work);
            }

        }else {
            if (work.getPositionData() != null) {
                new File(work.getPositionData()).delete();
            }

            if (work.getIxveTixId() != null) {
                ixveTixService.remove(work.getIxveTixId());
            }

            new File(work.getFillBitmap()).delete();
            // The pixels bitmap is shared by every work with the same uniqueid, so it is deleted
            // only when this is the last one.
            if (workService.getWorkListByUuid(work.getUniqueid()).size() == 1)
            new File(work.getPixelsBitmap()).delete();
            workService.delete(work.getWid());
        }

        // Both branches take the work off the displayed list.
        workList.remove(position);
        adapter.notifyItemRemoved(position);
        // notifyItemRemoved animates the removal, and the full rebind then renews each holder's
        // stored position for the shifted list.
        adapter.notifyDataSetChanged();

        // Shows the empty view once the last work is gone.
        if (workList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        Intent intent = new Intent();
        // Lets any receiver of the group update action refresh after the delete.
        intent.setAction("com.ixvetix.colorbyletters.group_update_action");
        getContext().sendBroadcast(intent);
    }

    /**
     * Reads workList directly, so reassigning the field must be followed by notifyDataSetChanged.
     */
    private class MyWorkAdapter extends RecyclerView.Adapter<MyWorkViewHolder> {

        @Override
        public MyWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; onBind supplies the layout params.
            return new MyWorkViewHolder(View.inflate(getContext(), R.layout.layout_imageview, null));
        }

        @Override
        public void onBindViewHolder(MyWorkViewHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return workList.size();
        }
    }

    /**
     * Finished works open ShareActivity with the uniqueid as "id" and the row id as "wid"; an
     * unfinished work gets a dialog whose positive button opens the editor to finish it.
     */
    private void share(int position) {
        final Work work = workList.get(position);
        if (work.isFinished() == 1) {
            Intent intent = new Intent(getContext(), ShareActivity.class);
            intent.putExtra("id", work.getUniqueid());
            intent.putExtra("wid", work.getWid());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
        }else {
            final RateShareDialog shareDialog = new RateShareDialog(getContext(), false, false);
            final AlertDialog dialog = shareDialog.show();
            shareDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.pos){
                        Intent intent = new Intent(getContext(), IxveTixActivity.class);
                        intent.putExtra("id", workList.get(position).getWid());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_in_bg);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new ShareDismissListener());
            // Stored in statics so onResume can rebuild this dialog for the same work after the
            // fragment is recreated.
            shareDialogShowing = true;
            sharingPosition = position;
        }
    }

    /**
     * Clearing the flag on dismiss keeps onResume from rebuilding a dialog the user has closed.
     */
    class ShareDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            shareDialogShowing = false;
        }
    }

    /**
     * Clears the flag for the dialog rebuilt in onResume, just as for the original.
     */
    class ResumeShareDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            shareDialogShowing = false;
        }
    }

    /**
     * Renders the work's colored bitmap; with storage permission it is saved and a snackbar
     * confirms, without it the bitmap is parked in the host activity's workBmp.
     */
    private void save(int position) {
        Bitmap bitmap = AppUtil.createFillBitmap(getActivity(), workList.get(position));
        if (PermissionsUtil.checkWriteStoragePermission(getActivity())) {
            FileUtil.save(getContext(), bitmap, true);
            Snackbar snackbar = Snackbar.make(getView(), R.string.save_to_album, Snackbar.LENGTH_SHORT);
            // Both colors are ARGB with full alpha.
            snackbar.getView().setBackgroundColor(0xff2B262D);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(0xffffffff);
            snackbar.show();
        } else {

            // Any host other than MainActivity is cast to ContainActivity, so the fragment must
            // live in one of those two.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).workBmp = bitmap;
            }else {
                ((ContainActivity) getActivity()).workBmp = bitmap;
            }
        }
    }

    class RateDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            rateDialogShowing = false;
        }
    }

    /**
     * Spaces items by adapter position: positions below columnNum get a double top margin and the
     * last position a double bottom one. With two columns, items 0 and 1 get 2 * margin on top and
     * the rest get margin.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // An empty list gives -1, so no real position counts as last.
            int lastPosition = workList.size() - 1;

            if (position >= columnNum) {
                outRect.top = margin;
            }else {
                outRect.top = margin * 2;
            }

            if (position != lastPosition) {
                outRect.bottom = margin;
            }else {
                outRect.bottom = margin * 2;
            }

            outRect.left = margin;
            outRect.right = margin;
        }
    }

    @Override
    public void monthlySubscribe() {
        // Purchases the monthly plan with this fragment receiving the result.
        BillingClientHelper.getInstance().purchase(getActivity(), BillingClientHelper.sku_monthly, this, false);
    }

    @Override
    public void yearlySubscribe() {
        BillingClientHelper.getInstance().purchase(getActivity(), BillingClientHelper.sku_yearly, this, false);
    }

    @Override
    public void onSuccess(int category, String randomNum) {

    }

    @Override
    public void onSubscribe(boolean result, String productId) {
        // Persists vip_user and mirrors it in AppConfig only for a named product, a true result
        // and a user already marked as subscriber.
        if (productId != null) {
            if (result && AppConfig.subscribe_user) {
                SharedPreferencesUtil.putBoolean(getContext(), "vip_user", true);
                AppConfig.vip_user = true;
            }
        }
    }

    @Override
    public void onError(int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The error code goes to the int overload of setMessage, which treats it as a string
        // resource id, so it must name an existing string.
        builder.setMessage(code);
        builder.setPositiveButton(R.string.sure, null);
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With its view torn down, the fragment no longer hears of owned purchases.
        BillingClientHelper.getInstance().setBillingListener(null);
    }
}
