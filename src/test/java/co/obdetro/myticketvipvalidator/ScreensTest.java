package co.obdetro.myticketvipvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void loginStoresUserAndOpensEvents() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtUsername)).setText("ana");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("ana123");
        activity.findViewById(R.id.btnLogin).performClick();
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("ana", preferences.getString("username", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
    }
}
