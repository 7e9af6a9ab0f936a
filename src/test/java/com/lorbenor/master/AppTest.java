/*
 * Drives the app end to end under Robolectric. @Before starts the SDK stub server on a temporary
 * copy of its data, adds a synthetic "shoes" target and clears static SDK state. Each test then
 * launches ActivityMain through start(), moves between screens with touchSideItem or runAction,
 * and inspects the fragment in layoutContent. waitFor, drawerOpen and history pump the main looper
 * or lay out views, because fragment changes, drawer slides and list rows appear only after that.
 * Singletons such as ArLorbenor, AppInfo and BeacoTini carry data between marker reads, the
 * history list and the favourites.
 */
package com.lorbenor.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbenor.beacotini.BeacoTini;
import com.lorbenor.master.backend.AppInfo;
import com.lorbenor.master.backend.Finals;
import com.lorbenor.master.lib.Utils;
import com.lorbenor.master.models.Action;
import com.lorbenor.master.models.CloneInfo;
import com.lorbenor.master.models.Element;
import com.vuforia.Vuforia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdk.lorbenor.ArFragment;
import sdk.lorbenor.ArLorbenor;
import sdk.lorbenor.ArLorbenorDownloadMarkerInterface;
import sdk.lorbenor.BLKBarcode;
import sdk.lorbenor.TakeWithMeActivity;
import sdk.lorbenor.VideoPlayerHelper;
import sdk.lorbenor.models.Marker;
import sdk.lorbenor.models.Startup;
import server.SdkServer;

/**
 * The app's screens, each reached from ActivityMain as a user does: through the side navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Fresh for each test and removed afterwards; it holds the server's data folder and, in one
     * test, the asset package.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SdkServer server;
    private ActivityMain activity;
    /**
     * Both are replaced on each start() call; the controller drives the pause and resume in the
     * audio test.
     */
    private ActivityController<ActivityMain> controller;

    @Before
    public void startServer() throws Exception {
        File data = temp.newFolder("data");
        server = SdkServer.startOnCopy(new File("stubs/server/data"), data);
        // A target whose title holds a description after "|".
        Path shoes = Files.createDirectories(data.toPath().resolve("targets/shoes/files"));
        // The new target reuses the poster target's image, so the stub data must hold
        // targets/poster/files/poster.png.
        Files.copy(data.toPath().resolve("targets/poster/files/poster.png"), shoes.resolve("shoes.png"));
        // marker.json is written beside the files directory; ipre names the copied image and
        // channels is left empty.
        Files.write(shoes.resolveSibling("marker.json"), ("{\"target\": {\"n\": \"shoes\", \"pk\": \"{base_url}files/targets/shoes.zip\","
                + " \"upd\": 1, \"mt\": \"Shoes|Summer sale\", \"ipre\": \"shoes.png\", \"channels\": []}}").getBytes(StandardCharsets.UTF_8));
        // Static state otherwise carries over from earlier tests in the same JVM: the SDK instance
        // is dropped and the beacon list emptied.
        ArLorbenor.instance = null;
        BeacoTini.getInstance().getVisualizedBeacons().clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 300 rounds of 50 ms looper time plus a 10 ms real sleep, about 15 s simulated and at
     * least 3 s real; the final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start and resume; the wait covers the first
     * fragment, which appears only after posted work runs. A second call builds a new activity and
     * replaces both fields.
     */
    private ActivityMain start() throws InterruptedException {
        activity = (controller = Robolectric.buildActivity(ActivityMain.class).setup()).get();
        waitFor(() -> screen() != null);
        return activity;
    }

    /**
     * Null until a fragment has been committed into layoutContent.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutContent);
    }

    /**
     * Returns the first exact match, depth-first, or null when there is none; callers here would
     * then hit a NullPointerException.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A down and an up at (0, 0) with zero times, enough for views that treat ACTION_UP as a
     * click.
     */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Touches a TEXT element of the side navigation: its view is the text's row (text, row, element). */
    private void touchSideItem(String text) throws InterruptedException {
        touch((View) findText(activity.findViewById(R.id.layoutSideNavigation), text).getParent().getParent());
        // Runs the posted work, such as the screen change the touch starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer slides while it is drawn. */
    private boolean drawerOpen() {
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the decor serves only as a drawing target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten rounds of 100 ms, 1 s of looper time, each followed by a draw so the slide can
        // progress; only the state after the last round is returned.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START);
    }

    private ListView history(String item) throws InterruptedException {
        touchSideItem(item);
        // The history screens' root view is the ListView itself.
        ListView list = (ListView) screen().getView();
        // A ListView creates child rows only during layout, so it is measured and laid out at 480
        // by 800 before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // position indexes laid-out children, not adapter positions; the two agree here because
        // the lists start at their first row.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheArScanAndTheSideNavigationOpensTheScreens() throws Exception {
        start();
        assertTrue(screen() instanceof ArFragment);
        assertEquals("Inquadra un marker", ((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString());

        // The DRAWER action is sent with a null source.
        activity.actionListener.onActionRequested(null, new Action(Finals.ActionType.DRAWER));
        assertTrue(drawerOpen());
        touchSideItem("Ascolta");
        assertTrue(screen() instanceof FragmentAudio);
        // Choosing a screen also closes the drawer.
        assertFalse(drawerOpen());
    }

    @Test
    public void aSideNavigationElementOfAnUnknownTypeIsLeftOutAtTheStart() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        JsonObject config;
        try (Reader reader = new InputStreamReader(assets.open("app_config.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonArray items = config.getAsJsonObject("sideNavigation").getAsJsonArray("items");
        // Count of items before the extra one is added.
        int known = items.size();
        // An element type the side navigation has no view for.
        items.add(JsonParser.parseString("{\"type\": \"VIDEO\"}"));
        // The app's config with that element, in an asset package laid over the app's assets.
        File apk = temp.newFile("config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/app_config.json"));
            zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        // addAssetPath is not public API, so it is called by reflection; afterwards
        // app_config.json resolves to the package's modified copy.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());

        start();
        assertTrue(screen() instanceof ArFragment);
        // Only the original items produced views; the VIDEO one added nothing.
        assertEquals(known, ((ViewGroup) activity.findViewById(R.id.layoutSideNavigation)).getChildCount());
    }

    @Test
    public void theStatusLineShowsOverTheArScanOnly() throws Exception {
        start();
        TextView status = activity.findViewById(R.id.textViewStatus);
        history("Cronologia");
        // The status line is hidden on the history screen.
        assertEquals(View.GONE, status.getVisibility());
        // BACK returns to the AR scan, where the status line shows again.
        activity.runAction(Finals.ActionType.BACK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ArFragment);
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    @Test
    public void audioScreenShowsItsTranslatedTextAndAnswersBackAndDrawer() throws Exception {
        start();
        touchSideItem("Ascolta");
        View view = screen().getView();
        TextView earing = view.findViewById(R.id.textViewEaring);
        assertEquals("In ascolto...", earing.getText().toString());
        // The text uses the dejavusans font resource.
        assertEquals(ResourcesCompat.getFont(activity, R.font.dejavusans), earing.getTypeface());
        // A pause keeps the screen's view models: its destroy alone clears them.
        ViewModelProvider models = new ViewModelProvider(screen(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
        AndroidViewModel model = models.get(AndroidViewModel.class);
        // A pause then a resume, with no destroy between them.
        controller.pause().resume();
        assertSame(model, models.get(AndroidViewModel.class));

        // The screen's own drawer and back buttons open the drawer and return to the AR scan.
        view.findViewById(R.id.buttonDrawer).performClick();
        assertTrue(drawerOpen());
        view.findViewById(R.id.buttonBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ArFragment);
    }

    @Test
    public void beaconsScreenListsTheBeaconsSeenUnderItsTitle() throws Exception {
        // Added before start so the beacon screen has it when it builds its list.
        BeacoTini.getInstance().getVisualizedBeacons().add("Beacon 7 - 2 m");
        start();
        touchSideItem("Beacon");
        View view = screen().getView();
        assertEquals("Beacon vicini", ((TextView) view.findViewById(R.id.textViewTitle)).getText().toString());
        // The toolbar background is compared as a ColorDrawable holding #102A43.
        assertEquals(Color.parseColor("#102A43"), ((ColorDrawable) view.findViewById(R.id.layoutToolbar).getBackground()).getColor());
        ListView list = view.findViewById(R.id.listView);
        // The adapter builds the row directly, with no layout pass; each row is a TextView.
        assertEquals("Beacon 7 - 2 m", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The close icon returns to the AR scan.
        view.findViewById(R.id.imageViewClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof ArFragment);
    }

    @Test
    public void historyListsTheReadMarkerAndBarcodeKeepsFavouritesRemovesAndOpens() throws Exception {
        start();
        // Flags set from the SDK callbacks: index 0 for the marker download, index 1 for the
        // barcode read; waitFor polls both.
        boolean[] done = new boolean[2];
        ArLorbenor.getInstance().downloadMarker("shoes", true, new ArLorbenorDownloadMarkerInterface() {
            @Override
            public void onLoadingPercent(int percent) {
            }

            @Override
            public void onCompleted(boolean completed) {
                done[0] = completed;
            }
        });
        // A barcode read as well, so history holds a marker row and a barcode row.
        ArLorbenor.getInstance().readBarcode("8001234567890", (success, result) -> done[1] = success);
        waitFor(() -> done[0] && done[1]);

        ListView list = history("Cronologia");
        // Two rows: the shoes marker first, then the barcode.
        assertEquals(2, list.getChildCount());
        // The title is split at the bar: Shoes as the text and Summer sale as the description.
        assertEquals("Shoes", rowText(list, 0, R.id.textView));
        assertEquals("Summer sale", rowText(list, 0, R.id.textViewDescription));
        // Starring the marker row makes it a favourite.
        list.getChildAt(0).findViewById(R.id.imageStar).performClick();

        // The favourite survives a new start of the activity.
        start();
        // The favourites list holds the target name, not its title.
        assertEquals("[shoes]", AppInfo.getInstance().favouritesList.toString());
        list = history("Cronologia");
        // The star now shows the ic_star drawable.
        assertEquals(R.drawable.ic_star, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.imageStar)).getDrawable()).getCreatedFromResId());

        // Trashing the second row, the barcode, removes it from both the adapter and the SDK's
        // barcode list.
        list.getChildAt(1).findViewById(R.id.imageTrash).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(ArLorbenor.getInstance().barcodes.isEmpty());

        // Tapping the row's swipeContainer starts TakeWithMeActivity, read back from the shadow
        // application's started intents.
        list.getChildAt(0).findViewById(R.id.swipeContainer).performClick();
        assertEquals(TakeWithMeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyHoldsTheMarkerReadByTheArScanOpensAndRemovesIt() throws Exception {
        // Every media source reports a 5000 ms duration and no preparation delay, so the target's
        // video can become ready.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        start();
        // The Vuforia stub reports the target cover until it is given null.
        Vuforia.showTarget("cover");
        waitFor(() -> ArLorbenor.getInstance().markers.contains(new Marker("cover")));
        Vuforia.showTarget(null);

        ListView list = history("Cronologia");
        assertEquals(1, list.getChildCount());
        assertEquals("Cover", rowText(list, 0, R.id.textView));
        list.getChildAt(0).findViewById(R.id.swipeContainer).performClick();
        assertEquals(TakeWithMeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Opening the row also made cover the current marker.
        assertEquals("cover", ArLorbenor.getInstance().getCurrentMarker().getTarget().getN());

        list.getChildAt(0).findViewById(R.id.imageTrash).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // History opened anew is empty too, so the removal outlives the adapter.
        assertEquals(0, history("Cronologia").getAdapter().getCount());

        // Shown again, the trashed target is read as a new one: checked once more, loaded, listed.
        long firstReading = ArLorbenor.getInstance().getCurrentMarker().getFirstReadingDate();
        // BACK is repeated until the AR scan is the screen, however many screens are stacked.
        while (!(screen() instanceof ArFragment)) {
            activity.runAction(Finals.ActionType.BACK);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArFragment ar = (ArFragment) screen();
        int index = ArLorbenor.getInstance().startup.getMarkers().indexOf(new Startup.MarkersBean("cover"));
        // The texture is kept by reference, so the wait can tell when a new one replaces it.
        Bitmap texture = ArFragment.getTargetTextures(ar)[index];
        Vuforia.showTarget("cover");
        waitFor(() -> ArLorbenor.getInstance().markers.contains(new Marker("cover")) && ArFragment.getTargetTextures(ar)[index] != texture);
        Vuforia.showTarget(null);
        // checkedMarkers holds cover exactly once after the second reading.
        assertEquals(1, Collections.frequency(ArLorbenor.getInstance().checkedMarkers, new Marker("cover")));
        // The video player at the target's index is READY, which the media info set at the start
        // allows.
        assertEquals(VideoPlayerHelper.MEDIA_STATE.READY, ArFragment.getVideoPlayers(ar)[index].getStatus());
        list = history("Cronologia");
        assertEquals("Cover", rowText(list, 0, R.id.textView));
        // The first listed marker's first-reading date is later than before the trash.
        assertTrue(ArLorbenor.getInstance().markers.get(0).getFirstReadingDate() > firstReading);
    }

    @Test
    public void unstarringInTheFavouritesRemovesTheRow() throws Exception {
        Marker marker = new Gson().fromJson("{\"target\": {\"n\": \"shoes\", \"mt\": \"Shoes\"}}", Marker.class);
        // Markers are placed in the SDK's read list before start, as if read earlier.
        ArLorbenor.getInstance().readMarkers.add(marker);
        ArLorbenor.getInstance().readMarkers.add(new Gson().fromJson("{\"target\": {\"n\": \"hats\", \"mt\": \"Hats\"}}", Marker.class));
        start();
        // Only shoes is a favourite, so the favourites screen shows one of the two markers.
        AppInfo.getInstance().favouritesList.add("shoes");
        ListView list = history("Preferiti");
        assertEquals(1, list.getChildCount());

        // Unstarring there drops the row from the adapter and empties the favourites list.
        list.getChildAt(0).findViewById(R.id.imageStar).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AppInfo.getInstance().favouritesList.isEmpty());
    }

    @Test
    public void aTitleEndingInTheSeparatorShowsAnEmptyDescriptionAndABarcodeRowNoMarkerImage() throws Exception {
        // A title ending in the bar: the description is the empty text after it.
        ArLorbenor.getInstance().readMarkers.add(new Gson().fromJson("{\"target\": {\"n\": \"shoes\", \"mt\": \"Shoes|\"}}", Marker.class));
        ArLorbenor.getInstance().barcodes.add(new BLKBarcode("8001234567890"));
        start();
        ListView list = history("Cronologia");
        assertEquals("Shoes", rowText(list, 0, R.id.textView));
        assertEquals("", rowText(list, 0, R.id.textViewDescription));

        // The marker's row, taken again for the barcode, drops the marker's image.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        list.getAdapter().getView(1, row, list);
        // The barcode row shows no image in imageView.
        assertNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void iconsTakeTheNavigationBarColourWhenTheirColourEqualsTheBackground() throws Exception {
        ArLorbenor.getInstance().readMarkers.add(new Gson().fromJson("{\"target\": {\"n\": \"shoes\", \"mt\": \"Shoes\"}}", Marker.class));
        start();
        ImageView trash = history("Cronologia").getChildAt(0).findViewById(R.id.imageTrash);
        // By default the trash icon is tinted white with SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), trash.getDrawable().getColorFilter());

        // In this style the text colour and the second bar colour are both #E3F2FD, so an icon in
        // the text colour would match the background; it takes the navigation bar colour #102A43
        // instead.
        AppInfo.getInstance().cloneInfo = new Gson().fromJson("{\"style\": {\"fontFamilyRegular\": \"DejaVuSans.ttf\","
                + " \"navigationBarTextColor\": \"#E3F2FD\", \"secondNavigationBarColor\": \"#E3F2FD\", \"navigationBarColor\": \"#102A43\"}}", CloneInfo.class);
        // HISTORY builds the screen again, so it reads the new cloneInfo.
        activity.runAction(Finals.ActionType.HISTORY);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen().getView();
        // A fresh row, built with no view to reuse.
        trash = list.getAdapter().getView(0, null, list).findViewById(R.id.imageTrash);
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#102A43"), PorterDuff.Mode.SRC_IN), trash.getDrawable().getColorFilter());
    }

    @Test
    public void elementsFallBackOnTheStyleAndAlignTheirContainers() throws Exception {
        start();
        Gson gson = new Gson();
        CloneInfo.SideNavigationModel.SideStyle style = gson.fromJson("{\"textColor\": \"#212121\", \"textSize\": 18, \"height\": 48,"
                + " \"divider\": {\"padding\": {\"paddingLeft\": 16}}}", CloneInfo.SideNavigationModel.SideStyle.class);
        HashMap<String, String> lang = new HashMap<>();
        lang.put("Scan", "Scansiona");

        // An element without a type gives no view.
        assertNull(new Element().getView(activity, lang, style, null, true));

        Element text = gson.fromJson("{\"type\": \"TEXT\", \"text\": \"Scan\", \"align\": \"RIGHT\", \"padding\": {\"paddingTop\": 4}}", Element.class);
        // The text is looked up in lang, Scan becoming Scansiona, and the colour and height come
        // from the style because the element sets neither.
        LinearLayout row = (LinearLayout) text.getView(activity, lang, style, null, true);
        // The row, then its first child, then the TextView: the same nesting that touchSideItem
        // climbs back up.
        TextView textView = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        assertEquals("Scansiona", textView.getText().toString());
        assertEquals(Color.parseColor("#212121"), textView.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Height 48 from the style, given in dp and converted to pixels.
        assertEquals(Utils.PXfromDP(48), row.getLayoutParams().height);
        // Only paddingTop was given, and the unset left padding reads 0.
        assertEquals(Integer.valueOf(0), text.getPadding().getPaddingLeft());
        assertEquals(Utils.PXfromDP(4), row.getPaddingTop());

        // Without padding of its own a divider is inset by the style's divider padding, 1dp high and white.
        FrameLayout divider = (FrameLayout) gson.fromJson("{\"type\": \"DIVIDER\"}", Element.class).getView(activity, lang, style, null, true);
        FrameLayout line = (FrameLayout) divider.getChildAt(0);
        assertEquals(Utils.PXfromDP(1), divider.getLayoutParams().height);
        assertEquals(Utils.PXfromDP(16), ((FrameLayout.LayoutParams) line.getLayoutParams()).leftMargin);
        assertEquals(Color.WHITE, ((ColorDrawable) line.getBackground()).getColor());
        // A style without a divider gives it 1dp; padding of its own insets it, whatever the style's divider lacks.
        divider = (FrameLayout) gson.fromJson("{\"type\": \"DIVIDER\"}", Element.class).getView(activity, lang, new CloneInfo.SideNavigationModel.SideStyle(), null, true);
        assertEquals(Utils.PXfromDP(1), divider.getLayoutParams().height);
        divider = (FrameLayout) gson.fromJson("{\"type\": \"DIVIDER\", \"padding\": {\"paddingLeft\": 8}}", Element.class)
                .getView(activity, lang, gson.fromJson("{\"divider\": {\"height\": 2}}", CloneInfo.SideNavigationModel.SideStyle.class), null, true);
        assertEquals(Utils.PXfromDP(8), ((FrameLayout.LayoutParams) divider.getChildAt(0).getLayoutParams()).leftMargin);

        // An aligned container is wrapped in a full-width row; a child without a type is left out.
        Element container = gson.fromJson("{\"type\": \"CONTAINER_HORIZONTAL\", \"align\": \"CENTER\", \"items\": [{\"type\": \"IMAGE\","
                + " \"icon\": \"placeholder.png\"}, {}]}", Element.class);
        LinearLayout wrapper = (LinearLayout) container.getView(activity, lang, style, null, false);
        LinearLayout inner = (LinearLayout) wrapper.getChildAt(0);
        assertEquals(Gravity.CENTER, wrapper.getGravity());
        assertEquals(LinearLayout.HORIZONTAL, inner.getOrientation());
        // The typeless {} child was dropped and the IMAGE one remains.
        assertEquals(1, inner.getChildCount());
        assertTrue(inner.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void swipeSampleRevealsARowsActionsAndKeepsThemOpenByPosition() {
        // The sample adapter over the marker row layout and two strings.
        ArraySwipeAdapterSample<String> adapter = new ArraySwipeAdapterSample<>(RuntimeEnvironment.getApplication(),
                R.layout.listview_item_marker, R.id.textView, Arrays.asList("Shoes", "Hats"));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals("Shoes", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // The row is measured at 480 px wide with its own height, then laid out so touches land
        // inside it.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        View swipe = row.findViewById(R.id.swipe);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at x 400, a move to 100, up at 100: a 300 px drag to the left at y 10.
        float[] xs = {400, 100, 100};
        for (int i = 0; i < 3; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], 10, 0));
        }
        float open = row.findViewById(R.id.swipeContainer).getTranslationX();
        // A negative translation means the container slid left and shows the actions.
        assertTrue(open < 0);

        // Reusing the row for position 1 closes it, while reusing it for position 0 again restores
        // the same offset, so the open state is kept per position.
        adapter.getView(1, row, parent);
        assertEquals(0f, row.findViewById(R.id.swipeContainer).getTranslationX(), 0f);
        adapter.getView(0, row, parent);
        assertEquals(open, row.findViewById(R.id.swipeContainer).getTranslationX(), 0f);
    }
}
