/*
 * Shows one list fragment picked from the launch intent's "type" extra: finished pictures, free,
 * my work, or otherwise a category identified by "id". The toolbar title comes from the "title"
 * extra, and the static start methods build those intents. A message handler routes requests by
 * code to helpers that find the main fragment by tag and pass group-enable sets, group reloads or
 * free-list loads to its child fragments, but only to those currently added. A result for
 * permission request 609 saves whichever of workPath or workBmp was set beforehand, then clears
 * both.
 */
package com.ixvetix.colorbyletters.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetix.colorbyletters.R;
import com.ixvetix.colorbyletters.dialog.BuyCoinsAnimatorDialog;
import com.ixvetix.colorbyletters.fragment.BaseFragment;
import com.ixvetix.colorbyletters.fragment.CategoryFragment;
import com.ixvetix.colorbyletters.fragment.FinPicsFragment;
import com.ixvetix.colorbyletters.fragment.FragmentHelper;
import com.ixvetix.colorbyletters.fragment.FreeFragment;
import com.ixvetix.colorbyletters.fragment.MainFragment;
import com.ixvetix.colorbyletters.fragment.MyWorkFragment;
import com.ixvetix.colorbyletters.fragment.NewestFragment;
import com.ixvetix.colorbyletters.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

public class ContainActivity extends BaseActivity implements BaseFragment.ToolbarSetupListener {
	private BroadcastReceiver receiver;
	Fragment fragment;

	/**
	 * These hold the pending save target and are read only when request 609 is answered; if both
	 * are set, workPath wins, and both are reset to null afterwards.
	 */
	public Bitmap workBmp;
	public String workPath;

	private Handler handler = new ContainHandler();

	/**
	 * Each case reads its argument from the message's data bundle: 1 expects a serializable
	 * HashSet under "set", 5 an int "size" used as the load position, 6 a long "id". Case 2 shows
	 * a coin dialog for 1800 coins, and other codes are ignored.
	 */
	class ContainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
				case 1:
					applyGroupEnable((HashSet<Integer>) data.getSerializable("set"));
					break;
				case 2:
					new BuyCoinsAnimatorDialog.Builder(ContainActivity.this)
							.setCoins(1800)
							.show();
					break;
				case 5:
					loadFreeWorkList(data.getInt("size"));
					break;
				case 6:
					reloadGroup(data.getLong("id"));
					break;
			}
		}
	}

	@Override
	protected boolean needToolBar() {
		return true;
	}

	@Override
	public int getContentViewRes() {
		return R.layout.activity_contain;
	}

	@Override
	public void setupTitle() {
		String title = getIntent().getStringExtra("title");
		// A null or empty title falls back to the app name.
		if (TextUtils.isEmpty(title)) {
			toolbar.setTitle(R.string.app_name);
		} else {
			toolbar.setTitle(title);
		}
	}

	@Override
	public void initView() {
		// Any type other than the three named, including "category" or a missing extra, yields a
		// CategoryFragment; its id is 0 when the intent carries no "id".
		String type = getIntent().getStringExtra("type");
		if ("finishedPics".equals(type)) {
			fragment = new FinPicsFragment();
		} else if ("free".equals(type)) {
			fragment = new FreeFragment();
		} else if ("myWork".equals(type)) {
			fragment = new MyWorkFragment();
		} else {
			long id = getIntent().getLongExtra("id", 0);
			fragment = new CategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putLong("id", id);
			fragment.setArguments(bundle);
		}
		// Replaces whatever occupies the content container; commit schedules the transaction
		// rather than running it immediately.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content, fragment)
				.commit();
	}

	@Override
	public void setupView() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls read its extras instead of the original
		// ones.
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The intent is dropped on every restart, so getIntent returns null until a new one
		// arrives through onNewIntent.
		if (getIntent() != null) {
			setIntent(null);
		}
	}

	/**
	 * Finds the main fragment under the first name in FragmentHelper.FRAGMENT_NAMES. Hands the set
	 * to every category fragment it tracks and to its newest fragment, skipping those not added.
	 */
	private void applyGroupEnable(HashSet<Integer> groups) {
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
				.findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
		Set<Long> set = mainFragment.getCateFragmentIdSet();
		for (Long aLong : set) {
			CategoryFragment categoryFragment = mainFragment.getCateFragmentById(aLong);
			if (categoryFragment.isAdded()) {
				categoryFragment.setGroupEnable(groups);
			}
		}

		NewestFragment newestFragment = mainFragment.getNewestFragment();
		if (newestFragment != null) {
			if (newestFragment.isAdded()) {
				newestFragment.setGroupEnable(groups);
			}
		}
	}

	/**
	 * Same fan-out as applyGroupEnable, except each added category fragment loads group id and the
	 * newest fragment reloads it.
	 */
	private void reloadGroup(long id) {
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
				.findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);

		Set<Long> set = mainFragment.getCateFragmentIdSet();
		for (Long aLong : set) {
			CategoryFragment categoryFragment = mainFragment.getCateFragmentById(aLong);
			if (categoryFragment.isAdded()) {
				categoryFragment.loadGroup(id);
			}
		}

		if (mainFragment.getNewestFragment() != null) {
			if (mainFragment.getNewestFragment().isAdded()) {
				mainFragment.getNewestFragment().reloadGroup(id);
			}
		}
	}

	/**
	 * Forwards the position only to the main fragment's free fragment, and only when it exists and
	 * is added.
	 */
	private void loadFreeWorkList(int pos) {
		MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
				.findFragmentByTag(FragmentHelper.FRAGMENT_NAMES[0]);
		if (mainFragment.getFreeFragment() != null) {
			if (mainFragment.getFreeFragment().isAdded()) {
				mainFragment.getFreeFragment().load(pos);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister failures are swallowed and the field nulled, so a repeat pass does nothing.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
			receiver = null;
		}
		// The flag is static and shared by all instances: destroy sets it true and resume sets it
		// false, so it reflects whichever instance changed it last.
		isDestroy = true;
	}

	public static boolean isDestroy = false;

	@Override
	protected void onResume() {
		super.onResume();
		isDestroy = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onToolbarSetup(Toolbar toolbar) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transition is set before super.onCreate so the slide-in plays as this activity
		// enters.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the reverse slide plays on exit.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public static void startFreeActivity(Activity activity) {
		Intent intent = new Intent(activity, ContainActivity.class);
		intent.putExtra("type", "free");
		intent.putExtra("title", activity.getString(R.string.free_));
		activity.startActivity(intent);
	}

	public static void startMyWorkActivity(Activity activity) {
		Intent intent = new Intent(activity, ContainActivity.class);
		intent.putExtra("type", "myWork");
		intent.putExtra("title", activity.getString(R.string.my_work));
		activity.startActivity(intent);
	}

	public static void startFinishedPicsActivity(Activity activity) {
		Intent intent = new Intent(activity, ContainActivity.class);
		intent.putExtra("type", "finishedPics");
		intent.putExtra("title", activity.getString(R.string.menu_gallery));
		activity.startActivity(intent);
	}

	public static void startCategoryActivity(Activity activity, long id, String title) {
		Intent intent = new Intent(activity, ContainActivity.class);
		intent.putExtra("type", "category");
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 609 is handled here, and every other code goes to the superclass.
		if (requestCode == 609) {
			// an interrupted request delivers empty results
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permission_storage, Toast.LENGTH_SHORT).show();
			} else {
				// When neither target was set, nothing is saved and no snackbar appears.
				if (workPath != null || workBmp != null) {
					if (workPath != null) {
						FileUtil.save(this, workPath, true);
					} else if (workBmp != null) {
						FileUtil.save(this, workBmp, true);
					}
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.content),
							R.string.save_to_album,
							Snackbar.LENGTH_SHORT);
					// The snackbar is restyled with a dark background, and its text view is looked
					// up by id to turn the text white.
					snackbar.getView().setBackgroundColor(0xFF2B262D);
					((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
							.setTextColor(0xFFFFFFFF);
					snackbar.show();
				}
			}
			// Cleared on every outcome, including denial, so a later grant cannot save an earlier
			// image.
			workPath = null;
			workBmp = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
