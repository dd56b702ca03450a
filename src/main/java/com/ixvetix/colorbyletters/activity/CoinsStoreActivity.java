/*
 * Coin store screen that lists purchasable coin packs, with an optional subscribe row and an
 * optional gift-offer row above them. setupView fills each pack's price from the SKU details
 * cached by BillingClientHelper, falling back to a generic "buy" label. It then builds a
 * one-column list in portrait or a two-column grid in landscape. Rows start purchases through
 * BillingClientHelper with this activity as the listener. The onSuccess, onSubscribe and
 * onActivityResult callbacks refresh the coin balance and the header rows, whose presence depends
 * on the AppConfig flags read every time rows are counted.
 */
package com.ixvetix.colorbyletters.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.SubscribeDialog;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.util.Init;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.StringUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;
import com.ixvetix.colorbyletters.widget.Commodity;

import java.util.Map;

/**
 * Acts as both the subscribe-dialog listener and the billing listener, so purchase results come
 * back here.
 */
public class CoinsStoreActivity extends BaseActivity implements SubscribeDialog.SubscribeListener, BillingClientHelper.BillingListener
{
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private TextView remainCoinsView;
    /**
     * Pack rows follow the order of this array; adapter positions are shifted by the header rows
     * before indexing into it.
     */
    private Commodity[] commodities;
    /**
     * Pixel size of the 4dp dimension, used as the top inset for first-row items.
     */
    private int decorationOffset;
    /**
     * Must match the span of the layout manager chosen in setupView, so CoinDecoration knows how
     * many items form the first row.
     */
    private int columnCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the slide-in animation applies to this activity's entry;
        // finish applies the reverse pair.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean needToolBar()
    {
        return true;
    }

    @Override
    public int getContentViewRes()
    {
        return R.layout.activity_coins_store;
    }

    @Override
    public void setupTitle()
    {
        toolbar.setTitle(R.string.bean_store);
    }

    @Override
    public void initView()
    {
        recyclerView=findViewById(R.id.recycler_view);
        remainCoinsView=findViewById(R.id.remain_coins);
    }

    @Override
    public void setupView()
    {
        decorationOffset=getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        columnCount=isPortrait?1:2;
        // Runs before the adapter is created, so the gift row reflects whatever this call sets.
        Init.initGiftConfig(this);
        remainCoinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
        commodities=Commodity.values();
        // Both purchase queries and the SKU sync are started before the consumable SKU map is read
        // below.
        BillingClientHelper.getInstance().queryPurchasesForUpdate(false);
        BillingClientHelper.getInstance().queryPurchasesForUpdate(true);
        BillingClientHelper.getInstance().syncSkuDetails(true);
        Map<String, SkuDetails> skuMap= BillingClientHelper.getInstance().getConsumeSkuMap();
        // Mutates the pack objects before the adapter binds them; a pack with no SKU details gets
        // the fallback label in place of a price.
        for (Commodity commodity:commodities)
        {
            SkuDetails skuDetails = skuMap.get(commodity.getSku1());
            if (skuDetails!=null)
            {
                commodity.setPrice(skuDetails.getPrice());
                commodity.setMessage(skuDetails.getDescription());
                commodity.setMessage(skuDetails.getTitle());
            }
            else
            {
                commodity.setPrice(getString(R.string.buy_));
            }
        }
        // The adapter counts rows from AppConfig each time, so a flag change shows up after the
        // next notify call.
        adapter=new CommodityAdapter(this);
        if (isPortrait)
        {
            LinearLayoutManager layoutManager=new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }else{
            // Two columns here, matching columnCount of 2 in landscape.
            recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        }
        recyclerView.setAdapter(adapter);
        // Offsets are computed per child, so the decoration adjusts when the header rows change.
        recyclerView.addItemDecoration(new CoinDecoration(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSuccess(int coins,String sku)
    {
        // Only a gift purchase changes the header rows. Other coin purchases just refresh the
        // balance below.
        if (AppConfig.gift_sku!=null&&AppConfig.gift_sku.equals(sku))
        {
            // The gift row sits at position 1 when the subscribe row is shown above it, otherwise
            // at 0, matching getItemViewType.
            int pos=!AppConfig.subscribe_user&&AppConfig.show_subscribe?1:0;
            // notifyDataSetChanged follows because the row count can change along with the gift
            // flags.
            adapter.notifyItemChanged(pos);
            adapter.notifyDataSetChanged();
        }
        if (isLive())
        {
        }
        remainCoinsView.setText(StringUtil.formatNumber(UserDataUtil.getCoins()));
    }

    @Override
    public void onSubscribe(boolean step,String pack)
    {
        // Requires step true, a non-null pack and subscribe_user already true before VIP status is
        // persisted.
        if (pack!=null&&step&&AppConfig.subscribe_user)
        {
            // The flag is saved to preferences and also set on AppConfig, so ads and store rows
            // react now, not only on the next launch.
            SharedPreferencesUtil.putBoolean(this,"vip_user",true);
            AppConfig.vip_user=true;
            // Once subscribe_user is true the subscribe row is no longer counted, so the full
            // refresh rebuilds the shifted positions.
            adapter.notifyItemChanged(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int resId)
    {
        // The alert is skipped while the activity is paused or destroyed, since showing a dialog
        // then could fail.
        if (isLive())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(resId);
            builder.setPositiveButton(R.string.sure, null);
            builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
        }
    }

    @Override
    public void monthlySubscribe()
    {
        // Subscriptions pass false as the last argument, while pack and gift purchases pass true.
        BillingClientHelper.getInstance().purchase(this, BillingClientHelper.sku_monthly,this,false);
    }

    @Override
    public void yearlySubscribe()
    {
        BillingClientHelper.getInstance().purchase(this, BillingClientHelper.sku_yearly,this,false);
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the listener slot on the shared helper after this activity is destroyed.
        BillingClientHelper.getInstance().setBillingListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // Matches the request code used when SubViewHolder launches SubscribeActivity.
            case 874:
                // Refreshes only when the result carries "sub" set to true; a cancelled result
                // with null data changes nothing.
                if (data!=null&&data.getBooleanExtra("sub",false))
                {
                    adapter.notifyItemChanged(0);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Row layout depends on two flags. If the subscribe row is shown, it is at 0, the gift row
     * (when shown) at 1, and packs follow. Otherwise the gift row is at 0 and packs follow. View
     * type 699 is the subscribe row, 85 the gift row and 0 a pack.
     */
    private class CommodityAdapter extends RecyclerView.Adapter
    {
        final CoinsStoreActivity activity;

        private CommodityAdapter(CoinsStoreActivity activity)
        {
            this.activity=activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder viewHolder;
            if (viewType==699)
            {
                // Inflated without a parent, so its layout params are usually null and are
                // replaced below with full width and wrapped height.
                View view=inflater.inflate(R.layout.bean_store_sub,null);
                RecyclerView.LayoutParams layoutParams= (RecyclerView.LayoutParams) view.getLayoutParams();
                if (layoutParams==null)
                {
                    layoutParams=new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }else{
                    layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                }
                view.setLayoutParams(layoutParams);
                viewHolder=new SubViewHolder(activity,view);
            }
            else
            {
                if(viewType==85)
                {
                    // The gift and pack rows are also inflated without a parent and keep whatever
                    // params RecyclerView assigns.
                    viewHolder=new GiftViewHolder(activity,inflater.inflate(R.layout.bean_store_gift,null));
                }else {
                    viewHolder = new NormalItemViewHolder(activity, inflater.inflate(R.layout.bean_store_item, null));
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Only pack rows are bound; the header rows are filled once in their view holder
            // constructors.
            if (getItemViewType(position)==0)
            {
                NormalItemViewHolder vh= (NormalItemViewHolder) holder;
                // Converts a position to a pack index. With both header rows shown, position 2
                // becomes 2 - 1 - 1 = 0, the first pack.
                vh.onBind(position-(AppConfig.gift_show ?1:0)-(AppConfig.subscribe_user||!AppConfig.show_subscribe ?0:1));
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // When the subscribe row is hidden, the gift row, if shown, moves up to position 0.
            if(AppConfig.subscribe_user||!AppConfig.show_subscribe)
            {
                if(AppConfig.gift_show&&position==0)
                {
                    return 85;
                }
            }else {
                // With the subscribe row present it is always at 0; the gift row, if shown,
                // follows at 1.
                if(position==0)
                {
                    return 699;
                }else
                if(AppConfig.gift_show&&position==1)
                {
                    return 85;
                }
            }
            return 0;
        }

        @Override
        public int getItemCount()
        {
            // For example, 3 packs with both header rows shown gives 3 + 1 + 1 = 5 rows.
            return commodities.length+(AppConfig.gift_show ?1:0)+(AppConfig.subscribe_user||!AppConfig.show_subscribe ?0:1);
        }
    }

    /**
     * Fills the gift card once at creation from the AppConfig gift fields and the cached SKU
     * price, so the gift card only changes after the adapter recreates its holder.
     */
    private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public GiftViewHolder(CoinsStoreActivity activity, View itemView)
        {
            super(itemView);
            // In landscape the card and its first child are stretched to the row height when their
            // params exist, so the card fills its grid cell.
            if (!activity.isPortrait)
            {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if (layoutParams!=null)
                {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                layoutParams = ((ViewGroup) itemView).getChildAt(0).getLayoutParams();
                if (layoutParams!=null)
                {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                itemView.requestLayout();
            }
            // Each reward whose AppConfig count is 0 is hidden, not shown as 0.
            if (AppConfig.gift_coins!=0)
            {
                ((TextView) itemView.findViewById(R.id.gift_coin)).setText(StringUtil.formatNumber(AppConfig.gift_coins));
            }else{
                itemView.findViewById(R.id.gift_coin).setVisibility(View.GONE);
            }
            if (AppConfig.gift_imports!=0)
            {
                ((TextView) itemView.findViewById(R.id.gift_import)).setText("x"+AppConfig.gift_imports);
            }else{
                itemView.findViewById(R.id.gift_import).setVisibility(View.GONE);
            }
            if (AppConfig.gift_clears!=0)
            {
                ((TextView) itemView.findViewById(R.id.gift_clear)).setText("x"+AppConfig.gift_clears);
            }else{
                itemView.findViewById(R.id.gift_clear).setVisibility(View.GONE);
            }
            // Falls back to the generic "buy" label when the gift SKU has no cached details,
            // including when gift_sku is null.
            SkuDetails sk=BillingClientHelper.getInstance().getConsumeSkuMap().get(AppConfig.gift_sku);
            if (sk!=null)
            {
                ((TextView) itemView.findViewById(R.id.gift_price)).setText(sk.getPrice());
            }else{
                ((TextView) itemView.findViewById(R.id.gift_price)).setText(R.string.buy_);
            }
            itemView.findViewById(R.id.gift_store).setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Buys gift_sku as a consumable; onSuccess recognises it by comparing the SKU with
            // AppConfig.gift_sku.
            BillingClientHelper.getInstance().purchase(CoinsStoreActivity.this,AppConfig.gift_sku,CoinsStoreActivity.this,true);
        }
    }

    /**
     * One pack row. The whole row is clickable through its mask view.
     */
    private class NormalItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView imageView;
        private TextView titleView,messageView,priceView,discountView;
        /**
         * Pack index saved by onBind, so a click buys the pack the holder last displayed.
         */
        private int position;

        public NormalItemViewHolder(CoinsStoreActivity activity, View itemView)
        {
            super(itemView);
            imageView=itemView.findViewById(R.id.img);
            titleView=itemView.findViewById(R.id.title);
            messageView=itemView.findViewById(R.id.message);
            priceView=itemView.findViewById(R.id.price_text);
            discountView=itemView.findViewById(R.id.discount);
            itemView.findViewById(R.id.mask).setOnClickListener(this);
        }

        public void onBind(int pos)
        {
            this.position=pos;
            // pos must already be shifted past the header rows, or it would point at the wrong
            // pack or run past the end of the array.
            Commodity commodity=commodities[pos];
            imageView.setImageResource(commodity.getImgRes());
            titleView.setText(commodity.getTitle());
            messageView.setText(commodity.getMessage());
            priceView.setText(commodity.getPrice());
            discountView.setText(commodity.getDiscount());
        }

        @Override
        public void onClick(View v)
        {
            // Buys the pack's first SKU as a consumable, with this activity receiving the billing
            // callbacks.
            BillingClientHelper.getInstance().purchase(CoinsStoreActivity.this, commodities[position].getSku1(),CoinsStoreActivity.this,true);
        }
    }

    private class SubViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public SubViewHolder(CoinsStoreActivity activity, View itemView)
        {
            super(itemView);
            itemView.findViewById(R.id.sub_store).setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Portrait tablets and large screens get an in-place dialog; all other devices open
            // SubscribeActivity and report back through onActivityResult.
            if ((isPortrait&& ViewUtil.isTablet(CoinsStoreActivity.this))||ViewUtil.isLargeScreen(CoinsStoreActivity.this))
            {
                SubscribeDialog subscribeDialog = new SubscribeDialog(CoinsStoreActivity.this);
                subscribeDialog.setSubscribeListener(CoinsStoreActivity.this);
                subscribeDialog.show();
            }else{
                startActivityForResult(new Intent(CoinsStoreActivity.this,SubscribeActivity.class),874);
            }
        }
    }

    /**
     * Adds decorationOffset above first-row items only. That is position 0 in the one-column list,
     * and positions 0 and 1 in the two-column grid.
     */
    public class CoinDecoration extends RecyclerView.ItemDecoration
    {
        final CoinsStoreActivity activity;

        public CoinDecoration(CoinsStoreActivity activity)
        {
            this.activity=activity;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Children not attached to the adapter report position -1, which is below columnCount,
            // so they also get the top offset.
            if (parent.getChildAdapterPosition(view)<activity.columnCount)
            {
                outRect.top=activity.decorationOffset;
            }
        }
    }
}
