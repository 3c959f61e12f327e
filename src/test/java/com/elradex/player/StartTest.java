/*
 * Checks that the application object is PfpApp and that the package's launcher intent names
 * MainActivity. It also checks that starting MainActivity with that intent shows the pairing view
 * and a code of six capital letters or digits, which getOrCreatePairingCode then returns again
 * rather than making a new one.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsTheAppOnItsPairingScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof PfpApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its views are shown as
        // on a real launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        String code = ((TextView) activity.findViewById(R.id.main_status_text)).getText().toString();
        assertTrue(code, code.matches("[A-Z0-9]{6}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pairing_view).getVisibility());
        assertEquals(code, activity.getOrCreatePairingCode());
    }
}
