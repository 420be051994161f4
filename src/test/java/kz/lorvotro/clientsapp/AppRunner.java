package kz.lorvotro.clientsapp;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, against the stub server, signs in as a user would and
 * prints what the main screen shows. Not a test: run it with `mvn -q test -Dtest=AppRunner`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        Run.stub();
        mainform main = Run.signIn(System.getProperty("login", "demo"), System.getProperty("password", "demo123"));
        System.out.println("Section: " + main.getSupportActionBar().getTitle());
        ListView news = (ListView) main.findViewById(R.id.news_list);
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            System.out.println(Run.text(news, i, R.id.news_date) + "  " + Run.text(news, i, R.id.news_topic)
                    + ": " + Run.text(news, i, R.id.news_body));
        }
    }
}
