/*
 * Shows the app's saved photos as a three-column grid with date headers, plus a full-screen
 * horizontal pager over the same files. onCreate sets up both views and starts a background thread
 * that lists the save folder newest first. The thread builds galeryObjs (headers and files, in
 * grid order), galeryObjsWthoutHeaders (files only, in pager order) and indexInGrid (pager index
 * to grid position), and posts each insertion to the main thread. The lists, adapters and views
 * are static so the adapters, the action-mode callback and the delete dialog can reach them.
 * Selection mode can share the checked files, or delete them after a confirmation.
 */
package com.syvodor.tmpcamera;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class InAppGalery extends AppCompatActivity {
    /**
     * True while the grid is shown and false while the full-screen pager covers it; the home
     * button and the action-mode teardown both branch on it.
     */
    public static boolean isGaleryGrid = true;

    static ConstraintLayout fullScreenGalery;
    static ViewPager2 viewPager2;
    static ViewPagerAdapter viewPagerAdapter;

    private static RecyclerView galery;
    /**
     * Maps a file's id, which is also its page in the pager, to its position in the grid: the id
     * plus the number of headers above it.
     */
    public static HashMap<Integer, Integer> indexInGrid;

    private static Context context;
    public static int objHeight;
    public static int maxWidth, maxHeight;
    protected static ActionMode myActMode;
    protected static GaleryAdapter galeryAdapter;
    private static GridLayoutManager gridLayoutManager;
    public static ArrayList<GaleryObj> galeryObjs;
    /**
     * Holds only file entries, added in id order, so an id is also the index here and the page in
     * the pager.
     */
    public static ArrayList<GaleryObj> galeryObjsWthoutHeaders;

    static QuickEctions quickEctionsGalery;

    /**
     * Grid layout manager that reports no support for predictive item animations; everything else
     * is plain GridLayoutManager behavior.
     */
    private class NoPredictiveGridLayoutManager extends GridLayoutManager {
        public NoPredictiveGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public NoPredictiveGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public NoPredictiveGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_galery);
        context = this;
        isGaleryGrid = true;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The lists are static and outlive the activity, so a second launch clears them instead of
        // appending to the previous scan. Both branches leave galeryObjs empty, so the scan below
        // starts on each create.
        if (galeryObjs == null) {
            galeryObjs = new ArrayList<>();
            galeryObjsWthoutHeaders = new ArrayList<>();
            indexInGrid = new HashMap<>();
        }
        else {
            galeryObjs.clear();
            galeryObjsWthoutHeaders.clear();
            indexInGrid.clear();
        }
        canAddGaleryObj = true;

        galery = findViewById(R.id.galery);
        // Each cell is a square a third of the screen width, e.g. a 1080 px wide screen gives 360
        // px cells.
        objHeight = getWindowManager().getDefaultDisplay().getWidth()/3;
        galeryAdapter = new GaleryAdapter(getSupportActionBar(), InAppGalery.this);

        // Three spans per row; file cells take one span and headers take all three.
        gridLayoutManager = new NoPredictiveGridLayoutManager(InAppGalery.this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Type 1 is a header. A position that isn't in the lists yet throws, and it
                    // falls back to a single cell.
                    // headers take the whole row
                    switch (GaleryAdapter.getItemViewType2(position)) {
                        case GaleryAdapter.HEADER_VIEW_TYPE:
                            return 3;
                        default:
                            return  1;
                    }
                }
                catch (IndexOutOfBoundsException ex) {
                    return 1;
                }
            }
        });

        galery.setLayoutManager(gridLayoutManager);
        galery.setAdapter(galeryAdapter);

        if (galeryObjs.isEmpty()) {
            thread = new Thread(() -> {
                findMediaFiles();
            });
            thread.start();
        }

        fullScreenGalery = findViewById(R.id.fullScreenGalery);

        maxWidth = getWindowManager().getDefaultDisplay().getWidth();
        maxHeight = getWindowManager().getDefaultDisplay().getHeight();

        viewPager2 = findViewById(R.id.viewPager);
        viewPager2.setUserInputEnabled(true);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPagerAdapter = new ViewPagerAdapter(InAppGalery.this);
        viewPager2.setAdapter(viewPagerAdapter);

        quickEctionsGalery = new QuickEctions(InAppGalery.this);
        quickEctionsGalery.isGalery = true;
        quickEctionsGalery.shareOneFast(findViewById(R.id.imageView6),false);
        quickEctionsGalery.deleteOneFast(findViewById(R.id.imageView8));

    }

    /**
     * Cleared in onDestroy. When it is false the scan loops stop and any posted UI updates do
     * nothing, so nothing touches the adapters of a destroyed activity.
     */
    volatile boolean canAddGaleryObj = true;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the adapter's size to zero before the flag below stops further updates.
        galeryAdapter.updateSizeOfGalery(0);
        canAddGaleryObj = false;
    }

    Thread thread;

    /**
     * The up button first leaves the full-screen pager for the grid, and only finishes the
     * activity when the grid is already shown. Every item returns true, so none is passed on.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isGaleryGrid) {
                finish();
            }
            else {
                isGaleryGrid = true;
                fullScreenGalery.setVisibility(View.GONE);
            }
        }

        return true;
    }

    //чекать все файлы в папке
    private void findMediaFiles() {
        File directory = new File(ServerLinks.defaultSaveFolder);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File[] files = directory.listFiles();
        // null when the folder can't be read; then only the new files are listed.
        if (files == null) files = new File[0];
        // Sorted by modification time, newest first, so files from the same day are adjacent and
        // each day gets a single header.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });

        // headers counts the header rows placed so far and galeryIds is the next file id; together
        // they give each file's grid position as id + headers.
        int headers = 0;
        int galeryIds = 0;
        if (MainActivity.nowNewFiles.size() > 0) {

            // Files from MainActivity.nowNewFiles come first, under their own header at grid
            // position 0, so new file k lands at position k + 1.
            galeryObjs.add(new GaleryObj(getText(R.string.nowNewFiles).toString()));
            // The size is copied into a local so the posted task uses the count at this moment,
            // not the count when the task runs.
            int headerSize = galeryObjs.size();

            runOnUiThread(() -> {
                // Updates are posted to the main thread because adapter notifications must happen
                // there, with the sizes of when they were posted. After onDestroy they are dropped.
                if (canAddGaleryObj) {
                    synchronized (galeryAdapter) {
                        galeryAdapter.updateSizeOfGalery(headerSize);
                        galeryAdapter.notifyItemInserted(headerSize - 1);
                    }
                }
            });

            for (String date : MainActivity.nowNewFiles.keySet()) {
                if (!canAddGaleryObj) {
                    break;
                }
                // Each file is added twice as separate objects, one for the grid list and one for
                // the pager list, with the same id.
                galeryObjs.add(new GaleryObj(MainActivity.nowNewFiles.get(date), Long.valueOf(date), galeryIds));
                galeryObjsWthoutHeaders.add(new GaleryObj(MainActivity.nowNewFiles.get(date), Long.valueOf(date), galeryIds));
                indexInGrid.put(galeryIds, galeryIds+1);
                int size = galeryObjs.size(), page = galeryIds;
                runOnUiThread(() -> {
                    if (canAddGaleryObj) {
                        synchronized (galeryAdapter) {
                            galeryAdapter.updateSizeOfGalery(size);
                            galeryAdapter.notifyItemInserted(size - 1);
                            viewPagerAdapter.notifyItemInserted(page);
                        }
                    }
                });

                galeryIds++;
            }
            // Counts the new-files header, so all later grid positions are shifted by one.
            headers = 1;
        }

        String prevHeader = "";

        // the newest files are already shown as new files, so they are skipped here
        for (int i = galeryIds; i < files.length; i++) {

            if (!canAddGaleryObj){
                break;
            }

            // Example: with two new files at positions 1 and 2 and headers = 1, files[2] opens a
            // date header at position 3, headers becomes 2, and the file gets id 2 at position 2 +
            // 2 = 4. Without new files headers starts at 0, so the first file is id 0 at position
            // 1, under its header.
            String currentHeader = getDateString(new Date(files[i].lastModified()));
            if (!prevHeader.equals(currentHeader)) {
                galeryObjs.add(new GaleryObj(currentHeader));
                headers++;
                int size = galeryObjs.size();
                runOnUiThread(() -> {
                    if (canAddGaleryObj) {
                        synchronized (galeryAdapter) {
                            galeryAdapter.updateSizeOfGalery(size);
                            galeryAdapter.notifyItemInserted(size - 1);
                        }
                    }
                });
                prevHeader = currentHeader;
            }
            galeryObjs.add(new GaleryObj(files[i].getAbsolutePath(), files[i].lastModified(), galeryIds));
            galeryObjsWthoutHeaders.add(new GaleryObj(files[i].getAbsolutePath(), files[i].lastModified(), galeryIds));
            indexInGrid.put(galeryIds,galeryIds+headers);
            int size = galeryObjs.size(), page = galeryIds;

            runOnUiThread(() -> {
                if (canAddGaleryObj) {
                    synchronized (galeryAdapter) {
                        galeryAdapter.updateSizeOfGalery(size);
                        galeryAdapter.notifyItemInserted(size - 1);
                        viewPagerAdapter.notifyItemInserted(page);
                    }
                }
            });
            galeryIds++;
        }
    }

    /**
     * One formatter shared by all callers; it formats as day.month.year, so files whose dates
     * format the same share a header.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy"); // формат даты
    static String getDateString(Date date) {
        return formatter.format(date);
    }

    /**
     * Static callback for the selection action mode; it keeps the current mode in myActMode so the
     * delete dialog can close it.
     */
    public static ActionMode.Callback myActModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            myActMode = mode;

            mode.getMenuInflater().inflate(R.menu.select_menu, menu);
            mode.setTitle(R.string.select_something);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Delete only opens the confirmation; the mode stays open until the user confirms,
                // and then the dialog finishes it.
                case R.id.option1:  //делит файлы
                    InAppGalery.showAlertBeforeDelete(context);
                    return true;
                case R.id.option_2:
                    quickEctionsGalery.shareManyFast();

                    // Sharing finishes the mode right away.
                    mode.finish();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // If the mode ends while items are still selected on the grid, they are unselected and
            // the whole grid is redrawn. myActMode is then cleared so the dialog won't finish a
            // mode that has already ended.
            if (GaleryAdapter.isSelectMode && isGaleryGrid) {
                GaleryAdapter.unselectAll();
                InAppGalery.galeryAdapter.notifyDataSetChanged();
            }
            myActMode = null;
        }

    };

    /**
     * Asks for confirmation, then deletes the file of each checked entry in galeryObjs.
     */
    public static void showAlertBeforeDelete(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.title_before_delete).setMessage(R.string.info_before_delete).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (GaleryObj obj : galeryObjs) {
                    if (obj.isChecked) {
                        AutoDelete.deleteOne(obj.pathToFile);
                        // The matching pager entry is looked up with obj.itemId as an index into
                        // galeryObjsWthoutHeaders. Entries are marked with the deleted view type
                        // rather than removed, so neither list shrinks and the positions in
                        // indexInGrid keep matching.
                        galeryObjsWthoutHeaders.get(obj.itemId).view_type = GaleryAdapter.DELETED_ITEM_VIEW_TYPE;
                        obj.view_type = GaleryAdapter.DELETED_ITEM_VIEW_TYPE;
                    }
                }
                // myActMode is null when no selection mode is open, for instance when the dialog
                // was opened from the full-screen view.
                if (myActMode != null) {
                    myActMode.finish();
                }
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }
}
