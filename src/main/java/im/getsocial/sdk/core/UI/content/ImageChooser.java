/*
 * Lets the user pick an image from a three-column grid. Its first cells are a camera tile, shown
 * only when a camera exists and permission is granted, and a screenshot tile; device images
 * follow, newest first. Images come from a MediaStore cursor. Each image cell shows a placeholder
 * and queues an ImageLoadAction on one background ImageLoader thread, which decodes the file at
 * cell size and posts the bitmap back to the cell's view. Cancelling an action, when its cell is
 * reused or the grid is torn down, recycles any bitmap it holds. A tap disables further taps,
 * tears down the loader and cells, and for the screenshot or an image tile hands a bitmap or a
 * file path to the OnImageListener before returning to the previous page.
 */
package im.getsocial.sdk.core.UI.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ImageChooser extends ContentView {

    /**
     * Half of this goes on the grid padding and half on every cell, so two neighbouring images are
     * a full IMAGE_SPACING apart.
     */
    private static final int IMAGE_SPACING = 4;

    /**
     * Used both by the grid's column count and by the cell size calculation in getView.
     */
    private static final int COLUMNS = 3;

    /**
     * True only when the device reports a camera and the camera permission is granted; it decides
     * whether one or two fixed tiles lead the grid.
     */
    boolean hasAvailableCamera = false;

    GridView gridView;
    /**
     * Null when the query throws a SecurityException, in which case the adapter shows only the
     * fixed tiles.
     */
    Cursor cursor;
    ImageLoader imageLoader;
    private Bitmap placeholder, camera, screenshot;
    /**
     * Half of IMAGE_SPACING after scale, used as padding on both the grid and every cell.
     */
    private int spacing;

    private OnImageListener onImageListener;

    public interface OnImageListener {
        void onImageBitmap(Bitmap bitmap);
        void onImagePath(String path);
    }

    public ImageChooser(Context context, int targetSize,  final OnImageListener onImageListener) {
        super(context);
        this.onImageListener = onImageListener;
        setTitle(Localisation.getLanguageStrings().ChoosePhoto);
        hasAvailableCamera = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        imageLoader = new ImageLoader();
        // Started at once; the thread waits on its empty list until the adapter queues work.
        imageLoader.start();

        placeholder = GetSocial.getConfiguration().getBitmap("image-chooser-placeholder.bg-image");
        camera = GetSocial.getConfiguration().getBitmap("image-chooser-camera.bg-image");
        screenshot = GetSocial.getConfiguration().getBitmap("image-chooser-screenshot.bg-image");

        try {
            // Reads only the id and file path columns, ordered by date taken, newest first; the
            // backquotes quote the column name for SQLite.
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.DATA
                    },
                    null, null, "`" + MediaStore.Images.ImageColumns.DATE_TAKEN + "` DESC"
            );
        } catch (SecurityException e) {
            cursor = null;
        }

        spacing = scale(IMAGE_SPACING >> 1);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        gridView = new GridView(context) {
            // Every size change drops queued loads and installs a new adapter, because cell size
            // is computed from the grid width when a cell is created.
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                imageLoader.clearImageLoadActions();
                setAdapter(new Adapter());
            }
        };
        gridView.setLayoutParams(layoutParams);
        gridView.setNumColumns(COLUMNS);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        // Zero spacing because the gap between images comes from the cells' own padding.
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing the listener stops a second tap from acting on a grid that is being
                // torn down.
                gridView.setOnItemClickListener(null);
                destroy();

                if (position == 0 && hasAvailableCamera) {

                    return;
                } else if (position == 0 || (position == 1 && hasAvailableCamera)) {
                    GetSocial.getInstance().takeScreenshot(new Communication.OnBitmapReceivedListener() {
                        @Override
                        public void onBitmapReceived(final Bitmap bitmap) {
                            onImageListener.onImageBitmap(bitmap);
                        }
                    });
                    // Runs straight away; the bitmap arrives later through the callback.
                    previous();
                    return;
                }

                // Subtracts the fixed tiles to get the cursor row: with a camera, position 5 maps
                // to row 3; without one, to row 4.
                cursor.moveToPosition(hasAvailableCamera ? (position - 2) : (position - 1));
                onImageListener.onImagePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                previous();
            }
        });
        addStaticView(gridView);
    }

    public OnImageListener getOnImageListener() {
        return onImageListener;
    }

    /**
     * Stops the loader thread, then, for each cell currently attached to the grid, clears its
     * image and cancels its pending load before the adapter is detached.
     */
    public void destroy() {
        imageLoader.interrupt();
        for (int i = 0, len = gridView.getChildCount(); i < len; i += 1) {
            FrameLayout frame = (FrameLayout) gridView.getChildAt(i);
            // Camera and screenshot cells that were never reused carry no tag, hence the null
            // check below.
            ImageLoadAction imageLoadAction = (ImageLoadAction) frame.getTag();
            ((ImageView) frame.getChildAt(0)).setImageBitmap(null);
            if (imageLoadAction != null) {
                imageLoadAction.cancel();
            }
        }
        gridView.setAdapter(null);
        System.gc();
    }

    @Override
    public void onDestroy() {
        // Ends the loader also when the page closes without a tap.
        imageLoader.interrupt();
        // The cursor is closed here rather than in destroy, because the click path still reads it
        // after calling destroy.
        if (cursor != null) {
            cursor.close();
        }
    }

    class Adapter extends BaseAdapter {

        /**
         * Number of fixed tiles ahead of the device images.
         */
        private int offset = hasAvailableCamera  ? 2 : 1;

        @Override
        public int getCount() {
            // Image rows plus fixed tiles; with no cursor only the fixed tiles are counted.
            return (cursor == null ? 0 : cursor.getCount()) + offset;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FrameLayout frame;
            ImageView imageView;

            if (convertView == null) {
                // The cell wraps its image view, so the cell's size comes from imageSize plus
                // padding.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                frame = new FrameLayout(getContext());
                frame.setLayoutParams(params);
                frame.setPadding(spacing, spacing, spacing, spacing);

                // Subtracts grid padding, splits into columns, then removes cell padding. For
                // example, width 1080 and spacing 6 give (1068 / 3) - 12 = 344.
                int imageSize = ((gridView.getWidth() - (spacing << 1)) / COLUMNS) - (spacing << 1);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);

                imageView = new ImageView(getContext());
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frame.addView(imageView);
            } else {
                frame = (FrameLayout) convertView;
                imageView = (ImageView) frame.getChildAt(0);
                // A reused cell may still have a load pending for its old position; cancelling it
                // keeps a late bitmap from appearing in the new position.
                ImageLoadAction imageLoadAction = (ImageLoadAction) frame.getTag();
                if (imageLoadAction != null) {
                    synchronized (imageLoadAction) {
                        imageLoadAction.cancel();
                    }
                }
            }

            if (position == 0 && hasAvailableCamera) {
                imageView.setImageBitmap(camera);
            } else if (position == 0 || (position == 1 && hasAvailableCamera)) {
                imageView.setImageBitmap(screenshot);
            } else {
                // The placeholder stays until the loader posts the decoded bitmap.
                imageView.setImageBitmap(placeholder);
                cursor.moveToPosition(position - offset);
                ImageLoadAction imageLoadAction = new ImageLoadAction(imageView,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                imageLoader.addImageLoadAction(imageLoadAction);
                // The tag lets later reuse and destroy find and cancel this pending load.
                frame.setTag(imageLoadAction);
            }

            return frame;
        }

    }

    /**
     * One pending decode for one cell. The instance lock guards all its state, so the loader
     * thread and the UI thread agree on cancelled. Once cancelled, any bitmap it holds or later
     * receives is recycled instead of shown.
     */
    static class ImageLoadAction {
        private ImageView imageView;
        private String path;
        private Bitmap bitmap;
        private boolean cancelled;
        private int size;

        private ImageLoadAction(final ImageView imageView, final String path) {
            this.imageView = imageView;
            this.path = path;
            // Takes the image view's layout width, which getView set to imageSize, so the decode
            // targets the cell size.
            size = imageView.getLayoutParams().width;
        }

        private synchronized ImageView getImageView() {
            return imageView;
        }

        private synchronized String getPath() {
            return path;
        }

        private synchronized int getSize() {
            return size;
        }

        private synchronized void setBitmap(final Bitmap bitmap) {
            this.bitmap = bitmap;
            // A bitmap that arrives after cancellation is recycled at once.
            if (cancelled) recycleBitmap();
        }

        final synchronized void setImageBitmapOnImageView() {
            // Runs on the UI thread through post; a cancel between decoding and this call recycles
            // the bitmap instead of showing it.
            if (!cancelled) imageView.setImageBitmap(bitmap);
            else recycleBitmap();
        }

        private synchronized void cancel() {
            cancelled = true;
            recycleBitmap();
        }

        private synchronized boolean isCancelled() {
            return cancelled;
        }

        /**
         * Has no lock of its own, but its only callers are synchronized methods that already hold
         * the instance lock.
         */
        private void recycleBitmap() { if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        }
    }

    /**
     * A single worker thread draining a first-in, first-out list; the list object serves as both
     * the lock and the wait/notify monitor.
     */
    static class ImageLoader extends Thread {

        private List<ImageLoadAction> imageLoadActions;

        private ImageLoader() {
            imageLoadActions = new ArrayList<ImageLoadAction>();
        }

        private void addImageLoadAction(final ImageLoadAction imageLoadAction) {
            synchronized (imageLoadActions) {
                imageLoadActions.add(imageLoadAction);
                // Wakes the worker if it is waiting on an empty list.
                imageLoadActions.notify();
            }
        }

        /**
         * Drops only queued actions; an action the worker has already taken still finishes unless
         * it is cancelled.
         */
        final void clearImageLoadActions() {
            synchronized (imageLoadActions) {
                imageLoadActions.clear();
            }
        }

        @Override
        public void run() {

            // Checked once per pass, so an interrupt during a decode ends the loop after that
            // decode.
            while (!isInterrupted()) {

                final ImageLoadAction imageLoadAction;

                synchronized (imageLoadActions) {
                    while (imageLoadActions.size() == 0) {
                        try {
                            // Sleeps until addImageLoadAction notifies, and again when the list
                            // was cleared meanwhile or the wakeup was spurious. An interrupt while
                            // waiting ends the thread.
                            imageLoadActions.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // Oldest first, so cells load in the order the adapter queued them.
                    imageLoadAction = imageLoadActions.remove(0);
                }

                // Skips cancelled actions without decoding.
                if (imageLoadAction.isCancelled()) continue;

                // Decodes outside the list lock so the UI thread can keep queueing during a slow
                // decode.
                final Bitmap bitmap = Utilities.getBitmapFromPath(imageLoadAction.getPath(), imageLoadAction.getSize(), imageLoadAction.getSize(), true);

                // Checked again after decoding; a cancel that lands later is handled by setBitmap
                // or by setImageBitmapOnImageView recycling the bitmap.
                if (!imageLoadAction.isCancelled()) {
                    imageLoadAction.setBitmap(bitmap);
                    // Views may only be touched on the UI thread, so the bitmap is handed over
                    // through the view's post.
                    imageLoadAction.getImageView().post(new Runnable() {
                        @Override
                        public void run() {
                            imageLoadAction.setImageBitmapOnImageView();
                        }
                    });
                }
            }
        }
    }
}
