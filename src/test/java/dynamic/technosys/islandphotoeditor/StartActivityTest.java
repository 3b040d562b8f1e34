/*
 * Clicks each of the start screen's three choices in turn and checks which screen each one starts.
 */
package dynamic.technosys.islandphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import dynamic.technosys.islandphotoeditor.activity.CreationActivity;
import dynamic.technosys.islandphotoeditor.activity.MainLandscapeActivity;
import dynamic.technosys.islandphotoeditor.activity.MainPotraitActivity;
import dynamic.technosys.islandphotoeditor.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void eachChoiceOpensItsScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // ids and screens are paired by index: the button at ids[i] must start screens[i].
        int[] ids = {R.id.ll_landscape, R.id.ll_portrait, R.id.ll_creation};
        Class<?>[] screens = {MainLandscapeActivity.class, MainPotraitActivity.class, CreationActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // getNextStartedActivity removes the start it returns, so each check reads the start
            // made by its own click.
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
