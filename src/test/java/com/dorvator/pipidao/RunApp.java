package com.dorvator.pipidao;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: the replacement server, a device location (its geocoder names the city), the launcher activity.
 * Prints the visible texts once the home page has loaded and writes a screenshot to target/runapp.png.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHarness.DeviceGeocoder.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        AppHarness.setLocation(30.2741, 120.1551, "杭州市");
        // a user who chose 杭州 on an earlier start (a first start shows empty lists until a city is chosen)
        MySharedPreferencesUtils.put("sp_city", "杭州市");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // the home page has loaded when its texts stop changing
        List<String> texts = new ArrayList<String>();
        long end = System.currentTimeMillis() + 10000;
        int stable = 0;
        while (System.currentTimeMillis() < end && stable < 25) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            List<String> now = new ArrayList<String>();
            collect(root, now);
            stable = now.equals(texts) ? stable + 1 : 0;
            texts = now;
        }
        System.out.println("MainActivity shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/runapp.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
