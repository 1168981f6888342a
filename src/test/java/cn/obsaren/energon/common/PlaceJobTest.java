/*
 * Tests of the place screens against a fixed device position that LocationManagerProxy.setLocation
 * sets. PositionActivity lists places near that position and returns the tapped one as a
 * serializable "PointItem" extra in its result. PositionTextActivity geocodes typed text, then
 * starts PositionActivity to show the point. PoiAroundSearchActivity searches around coordinates
 * passed in as extras and can switch from its list to a map. screenRow and collectTexts read a
 * row's text without needing the row to be on screen.
 */
package cn.obsaren.energon.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import cn.obsaren.energon.AppTestBase;
import cn.obsaren.energon.R;
import cn.obsaren.energon.model.PointItem;
import cn.obsaren.energon.ui.common.PoiAroundSearchActivity;
import cn.obsaren.energon.ui.common.PositionActivity;
import cn.obsaren.energon.ui.common.PositionTextActivity;

import com.amap.api.location.LocationManagerProxy;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 37: the current place on the map, the places around it, a place picked or geocoded for a form. */
public class PlaceJobTest extends AppTestBase {

    @Test
    public void placesAroundTheCurrentPositionAreListedAndOneIsPicked() {
        // The position must be set before the screen is launched, because the search starts from
        // it.
        LocationManagerProxy.setLocation(31.2304, 121.4737, "上海市黄浦区人民大道200号");
        // An empty bundle, so the screen uses the current position rather than a point passed in.
        PositionActivity position = launch(PositionActivity.class, new Intent().putExtras(new Bundle()));
        // PullToRefreshListView wraps a ListView. The inner ListView's adapter counts header and
        // footer views, so these counts are subtracted everywhere.
        ListView places = ((PullToRefreshListView) position.findViewById(R.id.lv_poi_list)).getRefreshableView();
        waitFor(() -> places.getAdapter().getCount() - places.getHeaderViewsCount() - places.getFooterViewsCount() > 0);
        assertEquals(android.view.View.VISIBLE, position.findViewById(R.id.head_right_btn).getVisibility());
        StringBuilder names = new StringBuilder();
        // The range runs from the first data position up to the count minus the footers, so only
        // real places are read.
        for (int i = places.getHeaderViewsCount(); i < places.getAdapter().getCount() - places.getFooterViewsCount(); i++) {
            names.append(screenRow(places, i)).append('\n');
        }
        assertTrue(names.toString(), names.toString().contains("人民广场"));
        // 虹桥火车站 is 15 km away, beyond the 2 km the screen searches
        assertTrue(!names.toString().contains("虹桥火车站"));

        // Position 0 may be a header, so the first place sits at index getHeaderViewsCount(). That
        // index is also passed as the id.
        int first = places.getHeaderViewsCount();
        places.performItemClick(null, first, first);
        ShadowActivity shadow = Shadows.shadowOf(position);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        PointItem picked = (PointItem) shadow.getResultIntent().getSerializableExtra("PointItem");
        // The names string starts with the first row's text, so this checks that the tapped row is
        // the one returned.
        assertTrue(names.toString().startsWith(picked.getTitle()));
        assertEquals("人民广场", picked.getTitle());
        assertEquals("上海市黄浦区人民大道", picked.getAddress());
    }

    @Test
    public void typedAddressIsGeocodedAndShownOnTheMap() {
        PositionTextActivity text = launch(PositionTextActivity.class, new Intent());
        // With the field empty, the button only shows a toast and starts nothing.
        text.findViewById(R.id.iv_location).performClick();
        assertEquals("请输入一个基准位置", ShadowToast.getTextOfLatestToast());

        ((EditText) text.findViewById(R.id.et_location)).setText("上海博物馆");
        text.findViewById(R.id.iv_location).performClick();
        Intent[] map = new Intent[1];
        // peekNextStartedActivityForResult leaves the request queued, so it can be polled
        // repeatedly. The one-slot array lets the lambda hand the intent out.
        waitFor(() -> (map[0] = Shadows.shadowOf(text).peekNextStartedActivityForResult() == null ? null
                : Shadows.shadowOf(text).peekNextStartedActivityForResult().intent) != null);
        assertEquals(PositionActivity.class.getName(), map[0].getComponent().getClassName());
        PointItem point = (PointItem) map[0].getSerializableExtra("PointItem");
        // A tolerance of 1e-4 degrees allows for rounding in the geocoded coordinates.
        assertEquals(31.2283, point.getLat(), 1e-4);
        assertEquals(121.4753, point.getLon(), 1e-4);
        // isJustCheck is set on the intent to PositionActivity; the test only checks that it is
        // there.
        assertTrue(map[0].getBooleanExtra("isJustCheck", false));

        // The right button puts the typed text into the result as the point's address.
        text.findViewById(R.id.head_right_btn).performClick();
        PointItem saved = (PointItem) Shadows.shadowOf(text).getResultIntent().getSerializableExtra("PointItem");
        assertEquals("上海博物馆", saved.getAddress());
    }

    @Test
    public void searchAroundAGivenPointListsNearestFirst() {
        // hasLatLon plus latitude and longitude extras give the search a centre point instead of
        // the device's position.
        PoiAroundSearchActivity around = launch(PoiAroundSearchActivity.class, new Intent()
                .putExtra("hasLatLon", true).putExtra("latitude", 31.2401).putExtra("longitude", 121.4899));
        ListView places = ((PullToRefreshListView) around.findViewById(R.id.lv_poi_list)).getRefreshableView();
        int first = places.getHeaderViewsCount();
        // Waits until the adapter holds more entries than the headers, which means at least one
        // place has arrived.
        waitFor(() -> places.getAdapter().getCount() > first);
        assertTrue(screenRow(places, first).contains("外滩"));

        places.performItemClick(null, first, first);
        PointItem picked = (PointItem) Shadows.shadowOf(around).getResultIntent().getSerializableExtra("PointItem");
        assertEquals("外滩", picked.getTitle());
        assertEquals(31.2400, picked.getLat(), 1e-4);
    }

    @Test
    public void mapButtonSwitchesTheListToTheMap() {
        PoiAroundSearchActivity around = launch(PoiAroundSearchActivity.class, new Intent()
                .putExtra("hasLatLon", true).putExtra("latitude", 31.2401).putExtra("longitude", 121.4899));
        ListView places = ((PullToRefreshListView) around.findViewById(R.id.lv_poi_list)).getRefreshableView();
        int first = places.getHeaderViewsCount();
        waitFor(() -> places.getAdapter().getCount() > first);

        // After the switch, the map marker is visible and the list is GONE.
        around.findViewById(R.id.btn_show_map).performClick();
        assertEquals(android.view.View.VISIBLE, around.findViewById(R.id.map_poi_marker).getVisibility());
        assertEquals(android.view.View.GONE, around.findViewById(R.id.lv_poi_list).getVisibility());
    }

    /**
     * Builds the row through the adapter with a null convertView, so any position can be read
     * whether or not it is laid out. Texts are joined with spaces.
     */
    private static String screenRow(ListView list, int i) {
        StringBuilder out = new StringBuilder();
        collectTexts(list.getAdapter().getView(i, null, list), out);
        return out.toString();
    }

    /**
     * Walks depth first and appends every TextView's text, including views nested inside groups.
     */
    private static void collectTexts(android.view.View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append(' ');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
