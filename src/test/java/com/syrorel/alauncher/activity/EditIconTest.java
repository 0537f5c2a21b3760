/*
 * One end-to-end test of the icon editor. With the weather app loaded, it opens EditIconActivity
 * for that app, picks the second shape and chooses the gallery as the icon source. It answers the
 * picker with a red PNG through a shadowed content resolver, then applies. Clearing the singletons
 * and reloading shows the stored icon masked by the shape, and a restart without the static edit
 * target shows that the editor closes itself.
 */
package com.syrorel.alauncher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.syrorel.alauncher.R;
import com.syrorel.alauncher.TestSupport;
import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.model.AppLoader;
import com.syrorel.alauncher.view.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditIconTest {

    /**
     * Finds the weather AppInfo among any mix of loaded items and fails the test if it is missing.
     */
    private static AppInfo weather(Iterable<?> items) {
        for (Object item : items) {
            if (item instanceof AppInfo && "com.example.weather".equals(((AppInfo) item).packageName)) return (AppInfo) item;
        }
        throw new AssertionError("no weather app");
    }

    @Test
    public void pickedImageMaskedByTheChosenShapeIsTheAppsIconOnTheNextLoad() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.installApp("com.example.weather", "com.example.weather.Forecast", "Weather");
        // A plain Activity serves as host; the editor is built from the next intent this activity
        // starts.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppLoader.getInstance().loadLauncherItems(home);
        EditIconActivity.launch(home, new ItemView(home, weather(AppLoader.getInstance().getAllApps())));
        EditIconActivity editor = Robolectric.buildActivity(EditIconActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.shape_item_2).performClick();
        editor.findViewById(R.id.icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.icon_source_gallery).performClick();
        // Choosing the gallery must start a GET_CONTENT request for a result; receiveResult later
        // answers that same intent.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The registered stream is what the editor reads when it opens the returned Uri.
        shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        editor.findViewById(R.id.edit_icon_apply).performClick();
        assertTrue(editor.isFinishing());

        // Reloading with fresh singletons means the icon must come from what apply saved, not from
        // memory.
        TestSupport.resetSingletons();
        Bitmap icon = weather(AppLoader.getInstance().loadLauncherItems(home)).icon;
        // The diamond shape keeps the picked image in the middle and clears the corners.
        assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // A point a fifth of the way in from the top-left corner lies outside the shape, so it
        // must be fully transparent.
        assertEquals(0, Color.alpha(icon.getPixel(icon.getWidth() / 5, icon.getHeight() / 5)));

        // Restarted by the system after its process died, the screen has no icon to edit and closes.
        java.lang.reflect.Field target = EditIconActivity.class.getDeclaredField("editTarget");
        target.setAccessible(true);
        // Clearing the static editTarget reproduces the state of a fresh process.
        target.set(null, null);
        assertTrue(Robolectric.buildActivity(EditIconActivity.class).setup().get().isFinishing());
    }
}
