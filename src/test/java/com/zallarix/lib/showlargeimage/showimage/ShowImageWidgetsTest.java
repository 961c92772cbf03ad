/*
 * Smoke-tests two view classes from the large-image viewer inside a Unity activity.
 * CircleProgressView is measured, laid out and drawn at 100x100 both before and after its progress
 * is set. ViewPagerFixed is built once with an empty attribute set and once from code alone, then
 * moved to the second page of a two-page adapter.
 */
package com.zallarix.lib.showlargeimage.showimage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syrario.myz.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowImageWidgetsTest {

    @Test
    public void progressCircleLaysOutAndDraws() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        CircleProgressView circle = new CircleProgressView(activity);
        circle.setRoundWidth(8);
        circle.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        circle.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // This draw happens before setMax and setProgress, so drawing with the default values must
        // not throw either.
        circle.draw(canvas);
        circle.setMax(100);
        circle.setProgress(50);
        circle.draw(canvas);
        assertEquals(50, circle.getProgress());
    }

    @Test
    public void pagerIsBuiltInCodeAndFromALayout() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ViewPagerFixed pager = new ViewPagerFixed(activity, Robolectric.buildAttributeSet().build());
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            // Each page is added to the container and returned as its own key, so isViewFromObject
            // can match pages by identity.
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Moving to index 1 needs the adapter's count of 2; any index past the last page would be
        // clamped.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // A pager built from code holds no children until an adapter is set.
        assertEquals(0, new ViewPagerFixed(activity).getChildCount());
    }
}
