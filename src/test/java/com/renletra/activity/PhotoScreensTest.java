/*
 * Drives the photo album, selection and preview screens under Robolectric, starting from a
 * UnityPlayerActivity host. A fake media store provider serves rows that setUp fills with five
 * photos in two albums, Camera with three and Screenshots with two, each backed by an empty file
 * in a temporary folder. The next helper plays the system's part by starting the activity that the
 * previous screen asked for. The tests cover album listing and scrolling, selection limits and
 * counters, grid cell height, the callback path from the game, preview paging and the for-result
 * chain.
 */
package com.renletra.activity;

import static com.renletra.activity.WithInputToolWebActivityTest.idle;
import static com.renletra.activity.WithInputToolWebActivityTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.model.PhotoItem;
import com.syrario.myz.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    /** The device's media store: the image rows of the test, under MediaStore's authority. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Column order of each row; query looks up each requested column's position here.
         */
        static final List<String> COLUMNS = Arrays.asList("_id", "_data", "bucket_id", "bucket_display_name",
                "_display_name", "datetaken");
        /**
         * Static and shared by setUp and the tests, so setUp clears it before each test.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection decides the cursor's columns; selection, arguments and sort order are
            // ignored, so any grouping or ordering the screens show is their own.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A requested column missing from COLUMNS gives index -1, and the array access
                    // throws.
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Releasing the shared component keeps a selection from an earlier test from carrying
        // over.
        AppComponent.getInstance().release();
        MediaStoreProvider.rows.clear();
        // Dates run out of id order (100, 300, 200), so newest-first order differs from insertion
        // order: in Camera it is new, mid, old.
        addPhoto(1, "Camera", "old.jpg", 100);
        addPhoto(2, "Camera", "new.jpg", 300);
        addPhoto(3, "Camera", "mid.jpg", 200);
        addPhoto(4, "Screenshots", "s1.png", 50);
        addPhoto(5, "Screenshots", "s2.png", 400);
        // Registered under the "media" authority that MediaStore's URIs use, so the screens'
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The album screen needs this permission to read the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void addPhoto(int id, String album, String name, long date) throws Exception {
        File dir = new File(folder.getRoot(), album);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        // Values follow COLUMNS: id as text, file path, bucket id "b" plus the album, album name,
        // file name and date taken.
        MediaStoreProvider.rows.add(new Object[] { "" + id, file.getPath(), "b" + album, album, name, date });
    }

    private String path(String album, String name) {
        return new File(new File(folder.getRoot(), album), name).getPath();
    }

    /** Plays Android's part: starts the activity that the last one asked for. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes the next started intent off the shadow's queue, so calls must follow the
        // order in which screens were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when a different screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View cell(Activity activity, int list, int position) {
        AdapterView<?> view = activity.findViewById(list);
        // Builds a fresh cell from the adapter with no recycled view, so the list needs no layout
        // first.
        return view.getAdapter().getView(position, null, view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        ViewGroup headBar = activity.findViewById(R.id.page_head_bar);
        // The title is the head bar's third child; a change in that order breaks this helper.
        return ((TextView) headBar.getChildAt(2)).getText().toString();
    }

    /**
     * from is passed straight to openPhotoAlbum; row picks the album whose cover is clicked.
     */
    private PhotoSelectActivity openAlbum(int maxNum, boolean from, int row) {
        ActivityLauncher.openPhotoAlbum(host, maxNum, from);
        PhotoAlbumActivity albums = next(host, PhotoAlbumActivity.class);
        cell(albums, R.id.album_list, row).findViewById(R.id.cover).performClick();
        return next(albums, PhotoSelectActivity.class);
    }

    private static void tick(Activity activity, int position) {
        // Clicks the checkbox of a freshly built cell; its click handler updates the shared
        // selection.
        cell(activity, R.id.photo_select_pull, position)
                .findViewById(R.id.checkbox_select_item).performClick();
    }

    @Test
    public void albumsAreListedWithCoverNameAndCount() {
        ActivityLauncher.openPhotoAlbum(host, 9, false);
        PhotoAlbumActivity albums = next(host, PhotoAlbumActivity.class);
        Adapter adapter = ((AdapterView<?>) albums.findViewById(R.id.album_list)).getAdapter();
        // Five rows in two buckets give two albums, Camera first.
        assertEquals(2, adapter.getCount());
        View camera = cell(albums, R.id.album_list, 0);
        assertEquals("Camera", text(camera, R.id.textView_folder_name));
        assertEquals("3 photos", text(camera, R.id.textView_folder_count));
        // The cover is Camera's newest photo, new.jpg with date 300, and its path is the image
        // view's tag.
        assertEquals(path("Camera", "new.jpg"), camera.findViewById(R.id.imageView_folder).getTag());
        View shots = cell(albums, R.id.album_list, 1);
        assertEquals("Screenshots", text(shots, R.id.textView_folder_name));
        assertEquals("2 photos", text(shots, R.id.textView_folder_count));

        shots.findViewById(R.id.cover).performClick();
        PhotoSelectActivity select = next(albums, PhotoSelectActivity.class);
        assertEquals("Screenshots", title(select));
        AdapterView<?> grid = select.findViewById(R.id.photo_select_pull);
        assertEquals(2, grid.getAdapter().getCount());
        // newest first
        assertEquals(path("Screenshots", "s2.png"),
                cell(select, R.id.photo_select_pull, 0).findViewById(R.id.imageView_photo).getTag());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aListLongerThanTheScreenScrollsToItsEnd() throws Exception {
        // Ten more one-photo albums make twelve rows, more than a 640dp-high screen shows.
        for (int i = 0; i < 10; i++) {
            addPhoto(10 + i, "Album " + i, "a.jpg", 10);
        }
        ActivityLauncher.openPhotoAlbum(host, 9, false);
        PhotoAlbumActivity albums = next(host, PhotoAlbumActivity.class);
        AbsListView list = albums.findViewById(R.id.album_list);
        layOut(list);
        list.scrollListBy(list.getHeight()); // reuses the rows scrolled off
        list.scrollListBy(list.getHeight());
        // Twelve albums fill positions 0 to 11, so the end of the list is position 11.
        assertEquals(11, list.getLastVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            // Expected order: Camera at 0, Album 0 to Album 9 at 1 to 10, Screenshots at 11;
            // position 4, for example, shows Album 3, and the screen writes "1 photos" for one.
            String name = position == 11 ? "Screenshots" : "Album " + (position - 1);
            assertEquals(name, text(list.getChildAt(i), R.id.textView_folder_name));
            assertEquals(position == 11 ? "2 photos" : "1 photos", text(list.getChildAt(i), R.id.textView_folder_count));
        }
    }

    @Test
    public void anEmptyMediaStoreListsNoAlbums() {
        // Cleared after setUp; the album screen queries only when it opens, below.
        MediaStoreProvider.rows.clear();
        ActivityLauncher.openPhotoAlbum(host, 9, false);
        PhotoAlbumActivity albums = next(host, PhotoAlbumActivity.class);
        assertEquals(0, ((AdapterView<?>) albums.findViewById(R.id.album_list)).getAdapter().getCount());
    }

    @Test
    public void anAlbumWithoutANameIsListed() {
        // A row with a null album name and its own bucket id forms a third album, listed at row 1
        // with an empty name.
        MediaStoreProvider.rows.add(new Object[] { "9", path("Camera", "old.jpg"), "broot", null, "r.jpg", 10L });
        ActivityLauncher.openPhotoAlbum(host, 9, false);
        PhotoAlbumActivity albums = next(host, PhotoAlbumActivity.class);
        assertEquals(3, ((AdapterView<?>) albums.findViewById(R.id.album_list)).getAdapter().getCount());
        assertEquals("", text(cell(albums, R.id.album_list, 1), R.id.textView_folder_name));
    }

    @Test
    public void photosAreSelectedUpToTheMaximumWithTheCounterAndSent() {
        // At most two photos, from album row 0, Camera.
        PhotoSelectActivity select = openAlbum(2, false, 0);
        TextView send = select.findViewById(R.id.btn_send);
        TextView preview = select.findViewById(R.id.btn_preview);
        assertEquals("Done", send.getText().toString());
        // With nothing picked, both buttons are disabled and Done shows no count.
        assertFalse(send.isEnabled());
        assertFalse(preview.isEnabled());

        // Positions 0 and 1 are new.jpg and mid.jpg in newest-first order.
        tick(select, 0);
        tick(select, 1);
        assertEquals("Done(2)", send.getText().toString());
        assertEquals("Preview(2)", preview.getText().toString());
        assertTrue(send.isEnabled());

        tick(select, 2); // over the maximum: refused
        // The refused pick only shows a toast; the count stays at 2.
        assertEquals("You can pick at most 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals("Done(2)", send.getText().toString());

        tick(select, 0); // deselect
        assertEquals("Done(1)", send.getText().toString());

        send.performClick();
        Intent back = shadowOf(select).getNextStartedActivity();
        assertEquals("com.renletra.activity.WithInputToolWebActivity", back.getComponent().getClassName());
        // With from false the choice returns to WithInputToolWebActivity, flagged by key_photo,
        // and stays in the shared selection.
        assertTrue(back.getBooleanExtra("key_photo", false));
        List<PhotoItem> chosen = AppComponent.getInstance().getPhotoSelection().getSelectedItems();
        assertEquals(1, chosen.size());
        // Deselecting position 0, new.jpg, leaves only position 1, mid.jpg.
        assertEquals(path("Camera", "mid.jpg"), chosen.get(0).getLocalPath());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gridCellsKeepOneHeightWhateverThePhotoSize() throws Exception {
        // Real PNG data of three sizes and shapes goes into the files the rows point to, despite
        // their .jpg names.
        ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "png", new File(path("Camera", "new.jpg")));
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", new File(path("Camera", "mid.jpg")));
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(path("Camera", "old.jpg")));
        PhotoSelectActivity select = openAlbum(9, false, 0);
        ViewGroup grid = select.findViewById(R.id.photo_select_pull);
        int shown = 0;
        for (int tries = 0; shown < 3 && tries < 500; tries++) { // the image loader decodes on its own threads
            Thread.sleep(10);
            // Polls every 10 ms, up to 500 tries, until all three cells have a drawable.
            idle();
            layOut(grid);
            shown = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown += ((ImageView) grid.getChildAt(i).findViewById(R.id.imageView_photo)).getDrawable() == null ? 0 : 1;
            }
        }
        assertEquals(3, shown);
        for (int i = 0; i < 3; i++) {
            // 96dp at xhdpi, density 2, is 192 px, the same for the portrait, small and landscape
            // images.
            assertEquals(Math.round(96 * select.getResources().getDisplayMetrics().density), grid.getChildAt(i).getHeight());
        }
    }

    @Test
    public void fromTheGameTheChoiceGoesToTheSelectCallback() {
        final List<String> heard = new ArrayList<String>();
        // A static callback; with from true the choice is delivered here instead of to the web
        // activity.
        AppComponent.setSelectCallback(new AppComponent.SelectCallback() {
            @Override
            public void onSelected(ArrayList<String> paths) {
                heard.addAll(paths);
            }
        });
        // Album row 1 is Screenshots; position 1 in newest-first order is s1.png, date 50.
        PhotoSelectActivity select = openAlbum(9, true, 1);
        tick(select, 1);
        select.findViewById(R.id.btn_send).performClick();
        assertEquals(Arrays.asList(path("Screenshots", "s1.png")), heard);
        assertTrue(select.isFinishing());
        // Sending through the callback finishes the screen and empties the shared selection.
        assertEquals(0, AppComponent.getInstance().getPhotoSelection().getSelectedCount());
    }

    @Test
    public void thePreviewOpensAtTheIndexAndSwipes() {
        PhotoSelectActivity select = openAlbum(9, false, 0);
        tick(select, 0);
        // Picks new.jpg and old.jpg; the preview then holds only the two picked photos and opens
        // at the first.
        tick(select, 2);
        select.findViewById(R.id.btn_preview).performClick();
        PhotoPreviewActivity chosen = next(select, PhotoPreviewActivity.class);
        ViewPager pager = chosen.findViewById(R.id.preview_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", title(chosen));

        // Opens a preview of three URLs at index 2; the title counts from 1, so it reads 3/3.
        ActivityLauncher.openPhotoPreviewUrls(host, 2,
                new ArrayList<String>(Arrays.asList("http://127.0.0.1/a.png", "http://127.0.0.1/b.png", "http://127.0.0.1/c.png")), false);
        PhotoPreviewActivity urls = next(host, PhotoPreviewActivity.class);
        pager = urls.findViewById(R.id.preview_pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", title(urls));
        // Paging back to the first photo updates the title.
        pager.setCurrentItem(0);
        assertEquals("1/3", title(urls));
    }

    @Test
    public void theForResultChainReturnsTheSelection() {
        // The extras are the ones the album screen reads: maximum, origin and request code.
        Intent start = new Intent(host, PhotoAlbumForResultActivity.class)
                .putExtra("max_num", 9).putExtra("from", false).putExtra("code", 3);
        host.startActivityForResult(start, 3); // as the photo menu does when the forum view is attached
        PhotoAlbumForResultActivity albums = next(host, PhotoAlbumForResultActivity.class);
        cell(albums, R.id.album_list, 1).findViewById(R.id.cover).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(albums).getNextStartedActivityForResult();
        // Request code 3 is passed down, so each level's result can be sent back to the one above.
        assertEquals(3, toSelect.requestCode);
        // The for-result target is built by hand from the recorded intent, like every other screen
        // in these tests.
        PhotoSelectForResultActivity select =
                Robolectric.buildActivity(PhotoSelectForResultActivity.class, toSelect.intent).setup().get();
        tick(select, 0);
        tick(select, 1);

        // a preview left with Back keeps the grid open
        select.findViewById(R.id.btn_preview).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(select).getNextStartedActivityForResult();
        PhotoPreviewForResultActivity preview =
                Robolectric.buildActivity(PhotoPreviewForResultActivity.class, toPreview.intent).setup().get();
        // Back in the preview sets RESULT_CANCELED, and handing that result to the grid leaves it
        // open.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        shadowOf(select).receiveResult(toPreview.intent, Activity.RESULT_CANCELED, null);
        assertFalse(select.isFinishing());

        // confirmed in the preview: RESULT_OK goes up the chain
        select.findViewById(R.id.btn_preview).performClick();
        toPreview = shadowOf(select).getNextStartedActivityForResult();
        preview = Robolectric.buildActivity(PhotoPreviewForResultActivity.class, toPreview.intent).setup().get();
        // Send in the preview gives RESULT_OK, and each level passes it up by setting its own
        // result: preview, then grid, then album list, which finishes.
        preview.findViewById(R.id.btn_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(select).receiveResult(toPreview.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(albums).receiveResult(toSelect.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        assertTrue(albums.isFinishing());

        List<PhotoItem> chosen = AppComponent.getInstance().getPhotoSelection().getSelectedItems();
        assertEquals(2, chosen.size());
        // Screenshots in newest-first order: s2 with date 400, then s1 with 50, ticked at
        // positions 0 and 1 and kept in that order.
        assertEquals(path("Screenshots", "s2.png"), chosen.get(0).getLocalPath());
        assertEquals(path("Screenshots", "s1.png"), chosen.get(1).getLocalPath());
    }
}
