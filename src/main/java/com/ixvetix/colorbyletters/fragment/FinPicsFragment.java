package com.ixvetix.colorbyletters.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvetix.colorbyletters.IxveTixApplication;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.activity.ShareActivity;
import com.ixvetix.colorbyletters.model.Gallery;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.ImageLoader;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.ixvetix.colorbyletters.view.GalleryImageView;
import com.ixvetix.colorbyletters.widget.ScaleInOutPageTransformer;

import java.util.Collections;
import java.util.List;

/**
 * Gallery of finished pictures, newest first, one page each. The pages are narrower than the
 * screen so the shrunken neighbours show at the sides. Tapping a picture opens ShareActivity for
 * its work. The list is read again when IxveTixActivity reports a new finished picture.
 */
public class FinPicsFragment extends Fragment {
    private ViewPager viewPager;
    private GalleryAdapter adapter;
    private List<Gallery> galleryList;
    private BroadcastReceiver receiver;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        viewPager = new ViewPager(context);
        int sidePadding = ViewUtil.getScreenWidth(context) / 8;
        viewPager.setPadding(sidePadding, 0, sidePadding, 0);
        viewPager.setClipToPadding(false);
        return viewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        galleryList = loadGalleryList();
        adapter = new GalleryAdapter();
        viewPager.setPageTransformer(false, new ScaleInOutPageTransformer());
        viewPager.setAdapter(adapter);

        receiver = new GalleryUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.colorfeel.ixvetix.gallery_update_action");
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Rows come back in the order they were inserted, so reversing puts the newest first.
     */
    private List<Gallery> loadGalleryList() {
        List<Gallery> list = IxveTixApplication.getInstance().getDaoSession().getGalleryDao().queryBuilder().list();
        Collections.reverse(list);
        return list;
    }

    private class GalleryUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            galleryList = loadGalleryList();
            adapter.notifyDataSetChanged();
        }
    }

    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return galleryList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Gallery gallery = galleryList.get(position);
            Context context = container.getContext();
            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);

            FrameLayout page = new FrameLayout(context);
            page.setPadding(padding, padding, padding, padding);
            // GalleryImageView sizes itself to the picture's aspect within the page, so it is
            // centred instead of filling the page.
            GalleryImageView imageView = new GalleryImageView(context);
            imageView.setBackgroundColor(Color.WHITE);
            imageLoader.load(gallery.getPath(), imageView);
            imageView.setOnClickListener(new PictureClickListener(gallery.getUniqueid()));
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Every page is built again after the list is reloaded.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    class PictureClickListener implements View.OnClickListener {
        private final long uniqueid;

        PictureClickListener(long uniqueid) {
            this.uniqueid = uniqueid;
        }

        @Override
        public void onClick(View view) {
            // ShareActivity finds the work by its unique id when no "wid" is given. A deleted
            // work leaves its gallery picture behind with nothing to share: an imported one has no
            // row, a catalogue one is reset without its fill picture.
            Work work = new WorkService().getWorkByUuid(uniqueid);
            if (work == null || work.getFillBitmap() == null) {
                return;
            }
            Intent intent = new Intent(getContext(), ShareActivity.class);
            intent.putExtra("id", uniqueid);
            startActivity(intent);
        }
    }
}
