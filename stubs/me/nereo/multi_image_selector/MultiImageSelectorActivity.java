// Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity (MultiImageSelector library, not on
// Maven Central). Written from ImportActivity2's use of the result: it hands the choice to the system
// picker and returns file paths.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system image picker. A chosen content Uri is copied into the cache directory, since
 * the caller decodes a file path. Returns RESULT_OK with at least one path under EXTRA_RESULT, or
 * RESULT_CANCELED when nothing usable was chosen. Has no layout.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SELECT_COUNT = "select_count";
    static final String EXTRA_SINGLE = "single";

    private static final int REQUEST_PICK = 1;
    private static final String COPY_DIR = "multi_image_selector";

    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        count = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 1));
        if (savedInstanceState != null) {
            return;
        }
        boolean multiple = !getIntent().getBooleanExtra(EXTRA_SINGLE, false) && count > 1;
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        getContent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            startActivityForResult(getContent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
            } catch (ActivityNotFoundException noPicker) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < count; i++) {
                if (clipData.getItemAt(i).getUri() != null) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Copying may read from a slow provider, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = toPaths(uris);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paths.isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent result = new Intent();
                            result.putStringArrayListExtra(EXTRA_RESULT, paths);
                            setResult(RESULT_OK, result);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * A file Uri is used as it is; any other Uri is copied into a cache folder that is emptied
     * first, so copies from earlier picks do not pile up.
     */
    private ArrayList<String> toPaths(List<Uri> uris) {
        ArrayList<String> paths = new ArrayList<>();
        File dir = new File(getCacheDir(), COPY_DIR);
        File[] oldCopies = dir.listFiles();
        if (oldCopies != null) {
            for (File oldCopy : oldCopies) {
                oldCopy.delete();
            }
        }
        dir.mkdirs();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            if ("file".equals(uri.getScheme()) && uri.getPath() != null && new File(uri.getPath()).exists()) {
                paths.add(uri.getPath());
                continue;
            }
            File copy = new File(dir, System.currentTimeMillis() + "_" + i);
            if (copy(uri, copy)) {
                paths.add(copy.getAbsolutePath());
            }
        }
        return paths;
    }

    private boolean copy(Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in != null) {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                copied = true;
            }
        } catch (IOException | SecurityException e) {
            copied = false;
        } finally {
            close(in);
            close(out);
        }
        if (!copied) {
            target.delete();
        }
        return copied;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
