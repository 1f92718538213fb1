/*
 * Checks screens that no other screen opens, each started directly. The advert screen shows one
 * dot per advert for the stored city, with the first dot marked selected. Tapping a page opens its
 * web address, and swiping keeps the pager's children consistent. The download screen opens the
 * APK address as soon as it starts and closes on back. The trip screens show fixed lists, open
 * trip details and close on their back buttons.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AdvertActivity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.DownNewApkActivity;
import com.dorvator.pipidao.add.MyTripActivity;
import com.dorvator.pipidao.add.TravelagencyTripActivity;
import com.dorvator.pipidao.add.TripDetailActivity;
import com.dorvator.pipidao.utils.ControlScrollViewPager;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens nothing in the app starts, started by an intent. */
@RunWith(RobolectricTestRunner.class)
public class StartedByIntentTest extends AppTestBase {

    @Test
    public void advertsOfTheCityWithDotsOpenTheirAddress() throws Exception {
        // Adverts are chosen by this stored city.
        MySharedPreferencesUtils.put("sp_city", "杭州市");
        AdvertActivity activity = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        final LinearLayout dots = (LinearLayout) activity.findViewById(R.id.advert_ll_viewGroup);
        // The adverts load asynchronously; two dots mean two adverts for the city.
        AppHarness.idleUntil(() -> dots.getChildCount() == 2);
        Drawable selected = activity.getResources().getDrawable(R.drawable.banner_1);
        // Drawable instances differ, so the selected first dot is matched by the resource id it
        // was created from.
        assertEquals(shadowOf(selected).getCreatedFromResId(),
                shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        ControlScrollViewPager pager = (ControlScrollViewPager) activity.findViewById(R.id.advert_viewpager);
        // The pager creates its page views only once it has been measured and laid out, so the
        // test gives it a fixed 320x470 size first.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 470);
        // Tapping the shown page opens its address with ACTION_VIEW.
        pager.getChildAt(0).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().startsWith("http://www.example.com/"));
        // two swipes forward: the page let go shares its view with the page shown, which keeps it
        pager.setCurrentItem(1, false);
        // Jumps to page 2 without animation, right after page 1.
        pager.setCurrentItem(2, false);
        // Only two children remain after the two jumps.
        assertEquals(2, pager.getChildCount());

        // The close button finishes the advert screen.
        activity.findViewById(R.id.advert_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAddressIsOpened() {
        // Starting the screen alone opens the download address.
        DownNewApkActivity activity = Robolectric.buildActivity(DownNewApkActivity.class).setup().get();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://downloads.example/app.apk", browse.getDataString());
        // The back key finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tripListsAndATripsScreen() {
        MyTripActivity mine = Robolectric.buildActivity(MyTripActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.mytrip_listview);
        // The list is filled during setup, with no server wait, and always has four trips.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("春游", ((TextView) row.findViewById(R.id.item_mytrip_listview_tv_name)).getText().toString());
        // Tapping a trip starts TripDetailActivity; the started intent is then used to build it.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(TripDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Back finishes the list screen; the detail is built afterwards from the saved intent.
        mine.findViewById(R.id.mytrip_btn_back).performClick();
        assertTrue(mine.isFinishing());
        TripDetailActivity trip = Robolectric.buildActivity(TripDetailActivity.class, detail).setup().get();
        trip.findViewById(R.id.tripdetail_btn_back).performClick();
        assertTrue(trip.isFinishing());

        TravelagencyTripActivity agency = Robolectric.buildActivity(TravelagencyTripActivity.class).setup().get();
        ListView agencyList = (ListView) agency.findViewById(R.id.travelagencytrip_listview);
        // The agency list uses the same row layout as the trip list; its fourth row is 北京一日游.
        View agencyRow = agencyList.getAdapter().getView(3, null, agencyList);
        assertEquals("北京一日游", ((TextView) agencyRow.findViewById(R.id.item_mytrip_listview_tv_name)).getText().toString());
        agency.findViewById(R.id.travelagencytrip_btn_back).performClick();
        assertTrue(agency.isFinishing());
    }
}
