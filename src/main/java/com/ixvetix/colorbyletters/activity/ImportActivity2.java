/*
 * Turns a picked gallery image into a pattern of blocky stitches with few colors and saves it as a
 * new Work. A worker thread decodes the pick into orgBmp, and the Handler then sets the stitch
 * size. A second worker scales and contrast-boosts the image into srcBmp and counts its colors,
 * after which the Handler sizes the colors bar and quantizes srcBmp into pixelsBmp for display.
 * Subscribers save straight away; anyone else goes through an import dialog that offers coins, a
 * free import, a subscription or buying coins. Bitmaps and settings survive recreation in a
 * retained fragment, and static flags reopen any dialog that was open.
 */
package com.ixvetix.colorbyletters.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.colorbyletters.AppConfig;
import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.ImportDialog;
import com.ixvetix.colorbyletters.dialog.PurchaseCoinsDialog;
import com.ixvetix.colorbyletters.dialog.PurchaseCoinsDialogLand;
import com.ixvetix.colorbyletters.dialog.SubscribeDialog;
import com.ixvetix.colorbyletters.fragment.retained.ImportRetainFragment;
import com.ixvetix.colorbyletters.helper.BillingClientHelper;
import com.ixvetix.colorbyletters.helper.BuyCoinsHelper;
import com.ixvetix.colorbyletters.listener.OnPurchaseListener;
import com.ixvetix.colorbyletters.model.Work;
import com.ixvetix.colorbyletters.quant.QuantOptions;
import com.ixvetix.colorbyletters.quant.Quantizer;
import com.ixvetix.colorbyletters.service.GroupService;
import com.ixvetix.colorbyletters.service.WorkService;
import com.ixvetix.colorbyletters.util.BitmapUtil;
import com.ixvetix.colorbyletters.util.FileUtil;
import com.ixvetix.colorbyletters.util.PermissionsUtil;
import com.ixvetix.colorbyletters.util.SharedPreferencesUtil;
import com.ixvetix.colorbyletters.util.UserDataUtil;
import com.ixvetix.colorbyletters.util.ViewUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelector;

public class ImportActivity2 extends BaseActivity implements SeekBar.OnSeekBarChangeListener, SubscribeDialog.SubscribeListener, BillingClientHelper.BillingListener, BuyCoinsHelper.BuyCoinsListener, OnPurchaseListener {

    private ImageView imageView;
    private AppCompatSeekBar stitchesSeekBar;
    private AppCompatSeekBar colorsSeekBar;
    private TextView stitchesTextView;
    private TextView colorsTextView;

    /**
     * True when a coin purchase was started from onConsumeByCoins, so that onBought spends 500
     * coins and saves rather than returning to the import dialog.
     */
    private boolean payWithCoins = false;
    private BuyCoinsHelper buyCoinsHelper;


    /**
     * Static so they outlive a recreated instance; setupView reads them to reopen the import or
     * purchase dialog, and the dismiss listeners clear them.
     */
    private static boolean importDialogShown = false;
    private static boolean purchaseDialogShown = false;

    /**
     * Created with the activity on the main thread, so messages posted by the worker threads run
     * their UI steps on the main thread.
     */
    private Handler handler = new ImportStepHandler();

    /**
     * Quantized pattern shown in imageView and written by asyncSave; it stays null until the first
     * quantization, which keeps the save button inert.
     */
    private Bitmap pixelsBmp;
    /**
     * Decoded, subsampled pick, replaced on each rotate; every stitch size is measured against it.
     */
    private Bitmap orgBmp;
    /**
     * orgBmp scaled to one pixel per stitch and contrast-boosted; this is the quantizer's input.
     */
    private Bitmap srcBmp;

    /**
     * Source pixels per stitch that give 160 (min) or 60 (max) stitches along the longer side.
     */
    private float minStitchScale;
    private float maxStitchScale;

    private float stitchScale;
    private int colorCount;
    /**
     * Distinct colors in srcBmp, which caps the colors bar in REFRESH_COLORS_RANGE.
     */
    private int rawColorCount;

    /**
     * Values at the start of a bar touch, compared in onStopTrackingTouch to decide what to redo.
     */
    private float lastStitchScale;
    private int lastColorCount;

    private ImportRetainFragment importRetainFragment;

    @Override
    protected boolean needToolBar() {
        return true;
    }

    @Override
    public int getContentViewRes() {
        return R.layout.activity_import;
    }

    @Override
    public void setupTitle() {
        toolbar.setTitle(R.string.edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the slide applies to this activity's entrance; finish plays
        // the reverse slide.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

        stitchesSeekBar = findViewById(R.id.seek_bar_stitches);
        colorsSeekBar = findViewById(R.id.seek_bar_colors);
        stitchesTextView = findViewById(R.id.text_stitches);
        colorsTextView = findViewById(R.id.text_colors);

        imageView = findViewById(R.id.img);
        findViewById(R.id.rotate).setOnClickListener(new RotateClickListener());


    }

    @Override
    public void setupView() {

        stitchesSeekBar.setOnSeekBarChangeListener(this);
        colorsSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.save).setOnClickListener(new SaveClickListener());

        boolean hasData = false;

        // The fragment is found by tag only after a recreation; a new fragment, or a found one
        // whose orgBmp is still null, means no image was decoded, so the picker opens.
        FragmentManager fm = getSupportFragmentManager();
        importRetainFragment = (ImportRetainFragment) fm.findFragmentByTag("import_retain_fragment");
        if (importRetainFragment == null) {
            importRetainFragment = new ImportRetainFragment();
            fm.beginTransaction().add(importRetainFragment, "import_retain_fragment").commit();
        } else {
            hasData = true;
        }

        if (hasData && importRetainFragment.getOrgBmp() != null) {

            orgBmp = importRetainFragment.getOrgBmp();
            srcBmp = importRetainFragment.getSrcBmp();
            minStitchScale = importRetainFragment.getMinStitchScale();
            maxStitchScale = importRetainFragment.getMaxStitchScale();
            stitchScale = importRetainFragment.getStitchScale();
            colorCount = importRetainFragment.getColorCount();
            lastStitchScale = importRetainFragment.getLastStitchScale();
            lastColorCount = importRetainFragment.getLastColorCount();
            pixelsBmp = importRetainFragment.getPixelsBmp();
            payWithCoins = importRetainFragment.isPayWithCoins();

            // Stitch counts are the decoded size divided by pixels per stitch, e.g. 1200 x 900 at
            // 15 gives 80 x 60.
            stitchesTextView.setText((int) (orgBmp.getWidth() / stitchScale) + " x " + (int) (orgBmp.getHeight() / stitchScale));
            colorsTextView.setText(colorCount + "");

            Drawable drawable = new BitmapDrawable(getResources(), pixelsBmp);
            // With filtering off, each stitch stays a hard-edged block when the small pattern is
            // stretched to fill the view.
            drawable.setFilterBitmap(false);
            imageView.setImageDrawable(drawable);

            // Reopens any dialog that was still open when the previous instance went away.
            if (importDialogShown) {
                ImportDialog importDialog = new ImportDialog(this);
                // Cost in coins; it must match the 500 checked and spent in onConsumeByCoins and
                // onBought.
                importDialog.setCoins(500);
                importDialog.setOnPurchaseListener(this);
                AlertDialog alertDialog = importDialog.show();
                alertDialog.setOnDismissListener(new ImportDialogDismissListener());
            }

            if (purchaseDialogShown) {
                AlertDialog alertDialog;
                // Only one BuyCoinsHelper is kept; the old one is released before it is replaced.
                if (buyCoinsHelper != null) {
                    buyCoinsHelper.release();
                }
                buyCoinsHelper = new BuyCoinsHelper(this);
                buyCoinsHelper.setListener(this);
                // Portrait and landscape use different dialog classes, and the landscape one opens
                // through showDialog.
                if (isPortrait) {
                    alertDialog = new PurchaseCoinsDialog(this, buyCoinsHelper).show();
                } else {
                    alertDialog = new PurchaseCoinsDialogLand(this, buyCoinsHelper).showDialog();
                }
                alertDialog.setOnDismissListener(new PurchaseDialogDismissListener());

            }

        } else {
            openImageSelector();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void onSave() {
        // Subscribers save at once with vip set; others choose how to pay in the import dialog,
        // whose callbacks below lead to asyncSave.
        if (AppConfig.subscribe_user) {
            asyncSave(true);
        } else {
            ImportDialog importDialog = new ImportDialog(this);
            importDialog.setCoins(500);
            importDialog.setOnPurchaseListener(this);
            AlertDialog alertDialog = importDialog.show();
            alertDialog.setOnDismissListener(new SaveDialogDismissListener());

            importDialogShown = true;
        }
    }

    /**
     * With too few coins, this opens the purchase dialog and sets payWithCoins, so that a finished
     * purchase in onBought spends the 500 coins and saves straight away.
     */
    @Override
    public void onConsumeByCoins() {
        if (UserDataUtil.getCoins() < 500) {
            purchaseDialogShown = true;
            payWithCoins = true;

            AlertDialog alertDialog;
            if (buyCoinsHelper != null) {
                buyCoinsHelper.release();
            }
            buyCoinsHelper = new BuyCoinsHelper(this);
            buyCoinsHelper.setListener(this);
            if (isPortrait) {
                alertDialog = new PurchaseCoinsDialog(this, buyCoinsHelper).show();
            } else {
                alertDialog = new PurchaseCoinsDialogLand(this, buyCoinsHelper).showDialog();
            }
            alertDialog.setOnDismissListener(new ConsumeCoinsDismissListener());

        } else {
            // With enough coins, the 500 are spent and the Work is saved with enable 1.
            UserDataUtil.useCoins(500);
            asyncSave(false);
        }
    }

    class ConsumeCoinsDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
            purchaseDialogShown = false;
        }
    }

    @Override
    public void onFreeUsed() {
        // Uses up one free import and saves without charging coins.
        UserDataUtil.reduceImportNum();
        asyncSave(false);
    }

    @Override
    public void onSubscribe() {
        // A phone in portrait or any tablet gets the in-place dialog; a phone in landscape opens
        // SubscribeActivity instead, since && binds tighter than ||.
        if (isPortrait && ViewUtil.isPhone(this) || ViewUtil.isTablet(this)) {
            SubscribeDialog subscribeDialog = new SubscribeDialog(this);
            subscribeDialog.setSubscribeListener(this);
            subscribeDialog.show();
        } else {
            Intent subscribeIntent = new Intent(this, SubscribeActivity.class);
            startActivity(subscribeIntent);
        }
    }

    @Override
    public void monthlySubscribe() {
        // Both plans go through the shared billing helper with this activity as the listener for
        // the result.
        BillingClientHelper.getInstance().purchase(this, BillingClientHelper.sku_monthly, this, false);
    }

    @Override
    public void yearlySubscribe() {
        BillingClientHelper.getInstance().purchase(this, BillingClientHelper.sku_yearly, this, false);
    }

    @Override
    public void onSuccess(int statusCode, String response) {

    }

    @Override
    public void onSubscribe(boolean success, String purchaseState) {
        // The vip flag is stored only when the purchase succeeded with a non-null state and
        // AppConfig.subscribe_user already holds.
        if (purchaseState != null && success && AppConfig.subscribe_user) {
            SharedPreferencesUtil.putBoolean(this, "vip_user", true);
            AppConfig.vip_user = true;
        }
    }

    @Override
    public void onError(int textId) {
        // Shows the billing error text with a single button that only dismisses the alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(textId);
        alert.setPositiveButton(R.string.sure, null);
        alert.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialog_posi));
    }


    @Override
    public void onBuyCoins() {
        AlertDialog alertDialog;
        purchaseDialogShown = true;
        // A plain coin purchase, so onBought returns to onSave instead of spending coins.
        payWithCoins = false;
        if (buyCoinsHelper != null) {
            buyCoinsHelper.release();
        }
        buyCoinsHelper = new BuyCoinsHelper(this);
        buyCoinsHelper.setListener(this);
        if (isPortrait) {
            alertDialog = new PurchaseCoinsDialog(this, buyCoinsHelper).show();
        } else {
            alertDialog = new PurchaseCoinsDialogLand(this, buyCoinsHelper).showDialog();
        }
        alertDialog.setOnDismissListener(new BuyCoinsDismissListener());
    }

    @Override
    public void onBought(int coins) {
        if (payWithCoins) {
            UserDataUtil.useCoins(500);
            asyncSave(false);
        } else {
            // Runs onSave again, which reopens the import dialog, or saves at once if the user has
            // subscribed in the meantime.
            onSave();
        }
    }

    /**
     * vip marks the Work with enable 2 and any other save with 1. This runs on a worker thread and
     * reads the pixelsBmp of the moment save was chosen, which the colors bar may replace meanwhile.
     */
    private void asyncSave(final boolean vip) {
        final Bitmap pixelsBmp = this.pixelsBmp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is named by the current millisecond time under files/pixels_bitmap, and
                // the Work stores this path.
                String baseName = getFilesDir().getAbsolutePath() + File.separator + "pixels_bitmap" + File.separator + System.currentTimeMillis();
                FileUtil.save(pixelsBmp, new File(baseName));

                WorkService workService = new WorkService();
                new GroupService();

                // The stored color count comes from the pixels actually saved, not from the colors
                // bar.
                Set<Integer> colorSet = new HashSet<>(32);
                for (int i = 0; i < pixelsBmp.getWidth(); i++) {
                    for (int j = 0; j < pixelsBmp.getHeight(); j++) {
                        colorSet.add(pixelsBmp.getPixel(i, j));
                    }
                }

                Work work = new Work();
                work.setColorCount(colorSet.size());
                work.setWidth(pixelsBmp.getWidth());
                work.setHeight(pixelsBmp.getHeight());
                work.setUniqueid(System.currentTimeMillis());
                work.setEnable(vip ? 2 : 1);
                work.setShared(0);
                work.setPixelsBitmap(baseName);
                work.setTime(System.currentTimeMillis());
                work.setFileBaseData("share_link");

                // The returned row id goes to IxveTixActivity together with import=true; this
                // activity is not finished here.
                long workId = workService.insert(work);

                Intent mIntent = new Intent(ImportActivity2.this, IxveTixActivity.class);
                mIntent.putExtra("id", workId);
                mIntent.putExtra("import", true);
                startActivity(mIntent);
            }
        }).start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bars act only once the picked image is decoded.
        if (fromUser && orgBmp != null) {
            if (seekBar == stitchesSeekBar) {
                // Progress 0 gives maxStitchScale (fewest stitches) and 10 gives minStitchScale;
                // for a 1200 px longer side, min is 7.5 and max is 20, so progress 4 gives 20 -
                // 12.5 * 4 / 10 = 15, or 80 stitches.
                stitchScale = maxStitchScale - (maxStitchScale - minStitchScale) * progress / 10;
                stitchesTextView.setText((int) (orgBmp.getWidth() / stitchScale) + " x " + (int) (orgBmp.getHeight() / stitchScale));
            } else {
                // The colors bar is offset by 8, so progress 0 means 8 colors.
                colorCount = progress + 8;
                colorsTextView.setText(colorCount + "");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Snapshot taken on every touch, whichever bar is touched.
        lastStitchScale = stitchScale;
        lastColorCount = colorCount;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A new stitch size needs a new srcBmp and color count, and that step quantizes in turn; a
        // change of colors alone only requantizes the existing srcBmp.
        if (stitchScale != lastStitchScale) {
            countRawColors();
        } else if (lastColorCount != colorCount && srcBmp != null) { // before srcBmp is made, REFRESH_COLORS_RANGE quantizes
            quant(colorCount);
        }
    }

    /**
     * Runs on a worker thread and reads orgBmp and stitchScale as they stand when it runs; the
     * Handler then sizes the colors bar and quantizes on the main thread.
     */
    private void countRawColors() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = (int) (orgBmp.getWidth() / stitchScale);
                int height = (int) (orgBmp.getHeight() / stitchScale);

                // Drawing into the smaller bitmap scales orgBmp down to one pixel per stitch, with
                // no paint.
                Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dstBmp);
                canvas.drawBitmap(orgBmp, new Rect(0, 0, orgBmp.getWidth(), orgBmp.getHeight()), new Rect(0, 0, width, height), null);

                srcBmp = BitmapUtil.boostContrast(dstBmp);

                Set<Integer> colorSet = new HashSet<>();
                for (int i = 0; i < srcBmp.getWidth(); i++) {
                    for (int j = 0; j < srcBmp.getHeight(); j++) {
                        colorSet.add(srcBmp.getPixel(i, j));
                    }
                }
                rawColorCount = colorSet.size();
                handler.sendEmptyMessage(ImportStepHandler.REFRESH_COLORS_RANGE);
            }
        }).start();
    }

    /**
     * Runs on the calling thread, which is the main thread both from the Handler and from
     * onStopTrackingTouch.
     */
    private void quant(int colorCount) {

        QuantOptions.Build options = new QuantOptions.Build().setMaxColors(3);

        // REFRESH_COLORS_RANGE can pass a count below the bar's floor of 8; e.g. 1 raw color
        // yields colorCount 1, which is raised to 2 here.
        colorCount = colorCount < 2 ? 2 : colorCount;

        pixelsBmp = Quantizer.fromBitmap(this, srcBmp, options.setColorCount(colorCount).setDitherLevel(0.0F).build());
        Drawable drawable = new BitmapDrawable(getResources(), pixelsBmp);
        drawable.setFilterBitmap(false);
        imageView.setImageDrawable(drawable);

    }


    class RotateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing to rotate until the picked image is decoded.
            if (orgBmp == null) {
                return;
            }
            Matrix matrix = new Matrix();
            // A quarter turn about the center; createBitmap with this matrix returns a new bitmap
            // whose width and height are swapped.
            matrix.setRotate(90, orgBmp.getWidth() / 2f, orgBmp.getHeight() / 2f);
            orgBmp = Bitmap.createBitmap(orgBmp, 0, 0, orgBmp.getWidth(), orgBmp.getHeight(), matrix, true);
            float imageRatio = (float) orgBmp.getWidth() / orgBmp.getHeight();
            // The longer side keeps its length under a quarter turn, so these values come out the
            // same as before.
            minStitchScale = (imageRatio < 1 ? orgBmp.getHeight() : orgBmp.getWidth()) / 160f;
            maxStitchScale = (imageRatio < 1 ? orgBmp.getHeight() : orgBmp.getWidth()) / 60f;

            // IMPORT_SUCCESS resets the stitches bar and rebuilds srcBmp and the pattern for the
            // new orientation.
            handler.sendEmptyMessage(ImportStepHandler.IMPORT_SUCCESS);
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // There is nothing to save before the first quantization.
            if(pixelsBmp != null){
                onSave();
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back reopens the picker rather than leaving; cancelling the picker then finishes the
        // activity through onActivityResult.
        openImageSelector();
    }

    public void openImageSelector() {
        // Without read-storage permission nothing opens here; 229 is the request code that
        // onActivityResult waits for.
        if(PermissionsUtil.checkReadStoragePermission(this)){
            MultiImageSelector.create().showCamera(false).count(1).single().start(this, 229);
        }
    }

    /**
     * Called on a worker thread from onActivityResult; it reads only the bounds first so that the
     * full decode can be subsampled.
     */
    private void loadSourceImage(final String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float imageRatio = (float) options.outWidth / options.outHeight;

        // power-of-two sample size so that longer side / 160 / sampleSize stays at most 2
        int inSample = 1;
        int tmpMaxSize = imageRatio < 1 ? options.outHeight : options.outWidth;
        // E.g. a 4000 px side: 25 divided by 1, 2, 4 and 8 gives 25, 12, 6 and 3, all above 2,
        // then 25 / 16 = 1 stops the loop at 16, decoding about 250 px.
        while ((tmpMaxSize / 160 / inSample) > 2) {
            inSample *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSample;
        orgBmp = BitmapFactory.decodeFile(path, options);

        // A file that fails to decode sends the user back to the picker.
        if (orgBmp == null) {
            openImageSelector();
            return;
        }

        // Measured on the decoded bitmap, so the bar spans roughly 60 to 160 stitches on the
        // longer side whatever inSample was; 250 px gives about 1.56 to 4.17.
        minStitchScale = (imageRatio < 1 ? orgBmp.getHeight() : orgBmp.getWidth()) / 160f;
        maxStitchScale = (imageRatio < 1 ? orgBmp.getHeight() : orgBmp.getWidth()) / 60f;

        handler.sendEmptyMessage(ImportStepHandler.IMPORT_SUCCESS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On request code 261, a granted first result opens the picker; a refusal shows a message
        // and leaves.
        if (requestCode == 261) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MultiImageSelector.create().showCamera(false).count(1).single().start(this, 229);
            } else {
                Toast.makeText(this,R.string.permission_storage, Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onDestroy() {

        // Hands every bitmap and setting to the retained fragment, which setupView reads back
        // after a recreation.
        importRetainFragment.saveState(orgBmp, srcBmp, minStitchScale, maxStitchScale, stitchScale, colorCount, lastStitchScale, lastColorCount, payWithCoins, pixelsBmp);

        if (buyCoinsHelper != null) {
            buyCoinsHelper.release();
        }
        // Drops this activity as the shared billing helper's listener.
        BillingClientHelper.getInstance().setBillingListener(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 229:
                if (resultCode == RESULT_OK) {
                    // Only the first returned path is read.
                    final List<String> selectedPaths = data.getStringArrayListExtra("select_result");
                    // A null path or a file that no longer exists ends the import.
                    if (!(selectedPaths.get(0) != null && new File(selectedPaths.get(0)).exists())) {
                        finish();
                        overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
                        return;
                    }
                    // Decoding runs off the main thread; loadSourceImage posts IMPORT_SUCCESS when
                    // it is done.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadSourceImage(selectedPaths.get(0));
                        }
                    }).start();
                } else {
                    // Cancelling the picker ends the import.
                    finish();
                    overridePendingTransition(R.anim.main_activity_in_enter, R.anim.main_activity_in_exit);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class ImportStepHandler extends Handler {
        /**
         * Message ids; their values only need to differ.
         */
        final static int IMPORT_SUCCESS = 239;
        final static int REFRESH_COLORS_RANGE = 516;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COLORS_RANGE: {
                    // The bar max is rawColorCount - 8 capped at 24, so at most 32 colors; 100 raw
                    // colors give max 24, and a kept progress of 10 means 18 colors, while 20 raw
                    // colors give max 12, so a progress of 15 drops to 12, i.e. 20 colors.
                    int range = (rawColorCount - 8) < 24 ? (rawColorCount - 8) : 24;
                    int max = range;
                    if (max < 0) {
                        max = 0;
                    }
                    int progress = colorsSeekBar.getProgress();
                    colorsSeekBar.setMax(max);
                    if (progress < max) {
                        colorsSeekBar.setProgress(progress);
                        colorsTextView.setText((progress + 8) + "");
                        colorCount = progress + 8;
                    } else {
                        colorsSeekBar.setProgress(max);
                        colorsTextView.setText((range + 8) + "");
                        colorCount = range + 8;
                    }
                    quant(colorCount);
                    break;
                }
                case IMPORT_SUCCESS: {
                    // onProgressChanged is called by hand with fromUser true, because a
                    // programmatic setProgress reports fromUser false and stitchScale would not
                    // follow.
                    stitchesSeekBar.setProgress(4);
                    onProgressChanged(stitchesSeekBar, 4, true);
                    countRawColors();
                    break;
                }
            }
        }
    }


    /**
     * Each dismiss listener clears its flag so that a recreated activity does not reopen a dialog
     * the user has closed.
     */
    class SaveDialogDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            importDialogShown = false;
        }
    }

    class PurchaseDialogDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            purchaseDialogShown = false;
        }
    }

    class BuyCoinsDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            purchaseDialogShown = false;
        }
    }


    class ImportDialogDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            importDialogShown = false;
        }
    }



}
