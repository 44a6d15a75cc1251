/*
 * Robolectric checks of tile rearranging on the home activity, reading each tile's place either
 * from its layout margins on screen or from its saved column and row after a restart. setUp
 * installs six apps, writes a tile list with one double-width tile and starts the home activity.
 * The helpers find tiles by app name in the static Androse.ViewArray, feed built drag events to
 * the home's drag listener and format places as "column,row" pairs. scheme reorders that same
 * static list and sets Androse's static ids before running MovingScheme, so the other static state
 * must already match the home just started.
 */
package com.example.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.DragEvent;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zenranix.androse.AppLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;

/** J6: a tile dragged in pin mode over another; MovingScheme moves the tiles, the order is saved. */
@RunWith(RobolectricTestRunner.class)
public class ArrangeTilesTest {

    Androse home;

    @Before
    public void setUp() throws Exception {
        // Four rows: a b / c d / w (wide) / e.
        String tiles = "<tiles>";
        // List order sets the grid: a and b fill row 0, c and d row 1, w alone takes row 2, e row
        // 3.
        for (String name : new String[] {"a", "b", "c", "d", "w", "e"}) {
            TestDevice.installApp("com.example." + name, name);
            // Passes 2 for w, the wide tile, and 1 for every other tile.
            tiles += TileSelectionTest.tile(name, name.equals("w") ? 2 : 1);
        }
        TestDevice.writeFile("app_list.xml", tiles + "</tiles>");
        TestDevice.setupDone();
        home = TestDevice.startHome().get();
    }

    AppLayout tile(String name) {
        // Linear search of the shared static list; an unknown name returns null, and the caller
        // then fails with a NullPointerException.
        for (AppLayout tile : Androse.ViewArray)
            if (tile.appName.equals(name))
                return tile;
        return null;
    }

    void drag(String dragged, String over, int action) {
        // The hovered tile is the event's target view and the dragged tile travels as local state,
        // so the listener tells the two apart.
        home.getDragListener().onDrag(tile(over), DragEventBuilder.newBuilder().setAction(action).setLocalState(tile(dragged)).build());
    }

    /** Column,row of each tile: on the grid, or on screen. */
    String places(boolean onScreen, String... names) {
        // Margins are in pixels, so dividing by the multiplier gives cells; with a step of 100, a
        // leftMargin of 200 reads as column 2.
        int step = TestDevice.app().getAppData().getTileMultiplier();
        String places = "";
        for (String name : names) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tile(name).getLayoutParams();
            places += onScreen ? " " + params.leftMargin / step + "," + params.topMargin / step
                    : " " + tile(name).mColumn + "," + tile(name).mRow;
        }
        // Every entry starts with a space, so trim drops only the first one.
        return places.trim();
    }

    @Test
    public void draggedTilesMoveOnScreenAndTheOrderIsSaved() throws Exception {
        // The long clicks come first so that the drags below run in pin mode.
        tile("a").performLongClick();
        tile("d").performLongClick();
        // d enters over a and takes 0,0, while a, b and c each shift one cell forward, which fills
        // d's old place at 1,1.
        drag("d", "a", DragEvent.ACTION_DRAG_ENTERED);
        assertEquals("0,0 1,0 0,1 1,1", places(true, "d", "a", "b", "c"));
        drag("w", "e", DragEvent.ACTION_DRAG_ENTERED);
        assertEquals("0,2 0,3", places(true, "e", "w"));
        // A drop ends the drag; the restart below then shows whether the new order was stored.
        drag("w", "w", DragEvent.ACTION_DROP);

        TestDevice.startHome();
        assertEquals("0,0 1,0 0,1 1,1 0,2 0,3", places(false, "d", "a", "b", "c", "e", "w"));
    }

    @Test
    public void withAnimDDTheMovedTilesSlideToTheirPlaces() throws Exception {
        // The flag is written to the same preferences file the home reads, before any drag starts.
        TestDevice.app().getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("AnimDD", true).commit();
        tile("a").performLongClick();
        drag("w", "a", DragEvent.ACTION_DRAG_ENTERED);
        // A moved tile keeps its old place until its slide ends; the dragged one is placed at once.
        assertTrue(tile("a").getAnimation() instanceof TranslateAnimation);
        assertEquals("0,0 0,0", places(true, "w", "a"));
        // 500 ms of idle main looper is enough for every slide to end, as the next assertion
        // expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The wide tile now fills row 0, so each narrow tile sits one row lower, while e stays at
        // row 3.
        assertEquals("0,1 1,1 0,2 1,2 0,3", places(true, "a", "b", "c", "d", "e"));
    }

    @Test
    public void movingSchemeShiftsTheTilesBetweenTheTwoPlaces() throws Exception {
        // As the listener calls it: the list reordered, mPrevCurrentId the old place, mEnteredId the new.
        scheme("d", 0);
        // c moves forward into d's old cell 1,1.
        assertEquals("1,0 0,1 1,1", places(false, "a", "b", "c"));
        // A wide tile moved to the front pushes the tiles before its old place down a row.
        TestDevice.startHome();
        scheme("w", 0);
        assertEquals("0,1 1,1 0,2 1,2 0,3", places(false, "a", "b", "c", "d", "e"));
        // e to the front: d moves into the row of the wide tile, now the last one, which goes down a row.
        TestDevice.startHome();
        scheme("e", 0);
        assertEquals("0,2 0,3", places(false, "d", "w"));
    }

    void scheme(String name, int to) {
        AppLayout dragged = tile(name);
        // The old index has to be read before the tile is removed from the list.
        Androse.mPrevCurrentId = Androse.ViewArray.indexOf(dragged);
        Androse.ViewArray.remove(dragged);
        Androse.ViewArray.add(to, dragged);
        // The entered and current ids both point at the new index, as after an enter event.
        Androse.mEnteredId = Androse.mCurrentId = to;
        new MovingScheme(TestDevice.app()).newMovingScheme(false);
    }
}
