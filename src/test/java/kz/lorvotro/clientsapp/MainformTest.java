package kz.lorvotro.clientsapp;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainformTest {

    private static ActivityController<mainform> open() {
        Intent intent = new Intent().putExtra("login", "demo").putExtra("password", "demo123");
        return Robolectric.buildActivity(mainform.class, intent).setup();
    }

    @Test
    public void opensWithTheDrawerAndClosesWithoutServer() throws Exception {
        Run.noServer();
        final mainform activity = open().get();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals("Монитор", drawer.getAdapter().getItem(1));
        Run.until(() -> activity.isFinishing());
        assertEquals("Новости", activity.getSupportActionBar().getTitle());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
