/*
 * Hosts a navigation drawer and shows one content fragment per drawer position, each of which
 * fetches its data from a server and shows it as a list. The login and password from the launching
 * intent are kept in static fields, and every request posts them as a form together with a section
 * type, plus date or search fields for some types. SendData does the network call on a background
 * thread and hands a three-slot result to onPostExecute, which parses a flat JSON object whose
 * keys end in a row index, using a different branch for each section. The monitor branch also
 * fills the static hasp_* arrays, which its list click handler later reads to open hasp_info.
 * Dialog fragments pick dates, confirm the SMS-row checkbox that sends the type "41" request, and
 * show contact actions.
 */
package kz.lorvotro.clientsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class mainform extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Filled from the launching intent in onCreate and read by every SendData request and by the
     * monitor list's click handler, which passes them on to hasp_info. Being static, they are
     * shared by all fragment instances and outlive any one of them.
     */
    static  String logintext,passtext;
    /**
     * Per-terminal values from the last monitor (type "1") reply, where index i is the i-th
     * terminal. Each monitor reply allocates fresh arrays. The list click handler reads them by
     * list position, so row order in the adapter must match array order.
     */
    static String[] hasp_id,hasp_address,hasp_version,hasp_disp_port,hasp_billac_port,hasp_nominal,hasp_phone,
            hasp_math_type,hasp_maxwin,hasp_list_number;

    /**
     * super finishes the activity first; the transition override that follows then applies to that
     * closing transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Replaces the default exit animation with the app's own pair.
        overridePendingTransition(R.anim.hide_to_top_anim, R.anim.top_to_bottom_anim);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must contain the navigation_drawer fragment, the drawer_layout DrawerLayout
        // and the container used by onNavigationDrawerItemSelected.
        setContentView(R.layout.activity_mainform);

        // The drawer fragment is declared in the layout, so it is looked up by id rather than
        // created here.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Starts with the activity title until a section fragment attaches and calls
        // onSectionAttached.
        mTitle = getTitle();

        // Credentials are taken from the launching intent before the drawer is set up; every
        // request sends these two values as they are.
        Intent intent = getIntent();
        logintext = intent.getStringExtra("login");
        passtext = intent.getStringExtra("password");


        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));


    }

    /**
     * Each selection builds a new PlaceholderFragment for that position and replaces whatever is
     * in the container. The transaction is tagged with the position as text. The new fragment's
     * onAttach then sets the title, and its onStart sends the first request for that section.
     */
    @Override
    public void onNavigationDrawerItemSelected(final int position) {

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes the previous section's fragment, so only one section fragment is in the
        // container at a time.
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position),String.valueOf(position))
                .commit();
    }

    /**
     * Called from a section fragment's onAttach. The number indexes R.array.menu_items directly,
     * so the drawer position must lie within that array. Only the stored title changes here; the
     * action bar shows it the next time restoreActionBar runs.
     */
    public void onSectionAttached(final int number) {
        // Section 0 takes the first menu item text, section 1 the second, and so on.
        String[] menu_items = getResources().getStringArray(R.array.menu_items);
        mTitle = menu_items[number];

    }

    /**
     * Applies mTitle to the support action bar. It is called while the options menu is built, so
     * the title shown follows the last attached section.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Builds this screen's menu only while the drawer is closed; with the drawer open, the base
     * class decides what the action bar shows.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.mainform, menu);
            // Pushes the current section title into the action bar each time the menu is rebuilt.
            restoreActionBar();
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Shows ContactsDialog through the support fragment manager under the tag "contacts".
     */
    public void showContacts(){
        DialogFragment newFragment = new ContactsDialog();
        newFragment.show(getSupportFragmentManager(), "contacts");
    }


    /**
     * The example item opens the contacts dialog and then still falls through to the base class,
     * because it has no return of its own. The settings item is consumed without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        if (id == R.id.action_example) {
            showContacts();
        }
        if (id == R.id.action_settings) {

            return true;
        }
        return super.onOptionsItemSelected(item);

    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Set in onCreateView only for sections 0 and 1, which use layouts with a swiperefresh
         * view. Branches 0 and 1 of onPostExecute stop its spinner; other sections leave it unset.
         */
        public SwipeRefreshLayout mSwipeRefreshLayout;
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(final int sectionNumber) {
            // The section number goes into the arguments bundle so that it survives fragment
            // re-creation. onCreateView, onStart, onAttach and the refresh listener all read it
            // from there.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * An empty public constructor lets the framework re-create the fragment from its
         * arguments.
         */
        public PlaceholderFragment() {

        }

        /**
         * Runs one form POST per execute call. params[0] is the section type as text ("0" to "4",
         * or "41"), and params[1] is used only by "41". The result array holds a status ("yes" or
         * "error"), the echoed type, and the reply body. As an inner class it reaches the
         * fragment's views, its swipe layout and the static credentials.
         */
        public class SendData extends AsyncTask<String, Integer, String[]> {



            @Override
            public String[] doInBackground(String... params) {

                // Slot 1 echoes the type so that onPostExecute knows which parser to use. Slot 0
                // is always overwritten with "yes" or "error" before the method returns.
                String[] result = new String[]{"no",params[0],""};
                List< NameValuePair > nameValuePairs = new ArrayList< NameValuePair >();
                // Every request carries the static credentials and the type, whatever section
                // sends it.
                nameValuePairs.add(new BasicNameValuePair("login", mainform.logintext));
                nameValuePairs.add(new BasicNameValuePair("password", mainform.passtext));
                nameValuePairs.add(new BasicNameValuePair("type", params[0]));

                try {
                // Types "2" and "3" also send the two date fields as they are shown, in dd.MM.yyyy
                // form. The fields are looked up in the activity's current view tree, so they must
                // belong to the visible section's layout.
                if (params[0].equals("2"))
                {
                    EditText date1 = (EditText) getActivity().findViewById(R.id.date1);
                    EditText date2 = (EditText) getActivity().findViewById(R.id.date2);
                    nameValuePairs.add(new BasicNameValuePair("date1",  date1.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("date2",  date2.getText().toString()));
                }
                if (params[0].equals("3"))
                {
                    EditText date1 = (EditText) getActivity().findViewById(R.id.date1);
                    EditText date2 = (EditText) getActivity().findViewById(R.id.date2);
                    nameValuePairs.add(new BasicNameValuePair("date1", date1.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("date2", date2.getText().toString()));
                }
                // Type "4" sends the same date range plus the free text from findeditText as the
                // "text" field.
                if (params[0].equals("4"))
                {
                    EditText date1 = (EditText) getActivity().findViewById(R.id.date1);
                    EditText date2 = (EditText) getActivity().findViewById(R.id.date2);
                    EditText findeditText = (EditText) getActivity().findViewById(R.id.findeditText);
                    nameValuePairs.add(new BasicNameValuePair("date1", date1.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("date2", date2.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("text", findeditText.getText().toString()));
                }
                // Type "41" is sent from the SMS list. params[1] is the row's tag, which is that
                // row's hasp_sms_id.
                if (params[0].equals("41"))
                {

                    nameValuePairs.add(new BasicNameValuePair("viplata", params[1]));

                }

                    // Any failure from here to the end of the read jumps to the catch block, so a
                    // network error and a malformed request both give the "error" status.
                    HttpClient httpclient = new DefaultHttpClient();
                    // The endpoint comes from the clientsapp.server system property, with a
                    // built-in address used when the property is not set.
                    HttpPost httppost = new HttpPost(System.getProperty("clientsapp.server", "http://203.0.113.10/newint/apk_php/app.php"));
                    // The pairs are sent as an application/x-www-form-urlencoded body, with the
                    // UTF-8 charset name given explicitly so that Cyrillic search text is encoded
                    // correctly.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf8"));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();


                    // The reply is decoded with the platform default charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Each line gets a newline added back, so the body ends in a newline;
                    // JSONObject ignores that trailing whitespace.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    // Marked "yes" only after the whole body has been read and the stream closed.
                    result[0]="yes";
                     result[2]=sb.toString();
                    return result;


                } catch (Exception e) {
                    // Any exception, from view lookups, the connection or reading the reply, lands
                    // here. onPostExecute then reacts by closing the activity.
                    result[0]="error";
                    Log.e("log_tag", e.toString());

                }

                return result;

             }

            /**
             * Runs on the UI thread. The fragment may have been detached while the request ran, so
             * nothing is touched without an activity.
             */
            @Override
            public void onPostExecute(String[] result) {
                if (getActivity() == null) {
                    return;
                }
                // With no usable reply, the user is told and the whole activity is finished with
                // the app's exit animation, which returns to whatever screen started it.
                if (result[0].equals("error"))
                {
                    Toast toast = Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_LONG);
                    toast.show();
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.hide_to_top_anim, R.anim.top_to_bottom_anim);

                } if (result[0].equals("yes")) {
                    // The echoed request type picks the parser. Each parser expects a flat JSON
                    // object with keys such as name0, name1 and so on. Any exception inside a
                    // branch is only logged; some branches also clear their list.
                    switch (result[1]) {
                        case "0":
                            ListView newslist;
                            try {
                                // News reply: three keys per row (topic, body, newsdate), so the
                                // row count is the key count divided by three. For example, 6 keys
                                // give k = 2 and read topic0, topic1 and so on. A missing key
                                // throws and leaves the load screen showing.
                                JSONObject json_data = new JSONObject(result[2]);
                                int k =  json_data.length() / 3;
                                String[] topic = new String[k];
                                String[] body  = new String[k];
                                String[] newsdate  = new String[k];
                                // The bound json_data.length() / 3 equals k, so the loop fills
                                // exactly the arrays allocated above.
                                for (int i = 0; i < json_data.length() / 3; i++) {
                                    topic[i] = json_data.getString("topic"+String.valueOf(i));
                                    body[i] = json_data.getString("body"+String.valueOf(i));
                                    newsdate[i] = json_data.getString("newsdate"+String.valueOf(i));
                                }

                                // Each row map uses text1 to text3; the from array and the id
                                // array below pair them by position with the topic, body and date
                                // views of news_item.
                                ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
                                        body.length);

                                Map<String, Object> m;

                                for (int i = 0; i < body.length; i++) {
                                    m = new HashMap<String, Object>();
                                    m.put("text1", topic[i]);
                                    m.put("text2", body[i]);
                                    m.put("text3", newsdate[i]);
                                    data.add(m);
                                }
                                String[] from = { "text1", "text2" , "text3"};
                                SimpleAdapter sAdapter;
                                sAdapter = new SimpleAdapter(getActivity(), data, R.layout.news_item, from,
                                        new int[] { R.id.news_topic,R.id.news_body,R.id.news_date });
                                // The list is taken from the activity's view tree, so this only
                                // works while the news layout is the one shown.
                                newslist = (ListView) getActivity().findViewById(R.id.news_list);
                                    sAdapter.setViewBinder(new News_binder());
                                    newslist.setAdapter(sAdapter);
                                    // Hides the loading overlay and stops the spinner that onStart
                                    // started. Without this the overlay stays over the list.
                                    LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                    ls.setVisibility(LinearLayout.GONE);
                                ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                imgload.clearAnimation();
                                // Ends the pull-to-refresh indicator. The overlay and the swipe
                                // spinner are both reset because either one may have started this
                                // request.
                                mSwipeRefreshLayout.setRefreshing(false);
                                } catch (Exception e) {
                                    Log.e("log_tag", "Error parsing data " + e.toString());
                                }
                            break;
                        case "1":


                        TextView tv_client_balance,tv_client_in,tv_client_out,tv_client_income;
                        ListView monitorlist;
                        try {
                            // Monitor reply: one "balance" key plus sixteen keys per terminal. For
                            // example, 33 keys give (33 - 1) / 16 = 2 terminals. The per-terminal
                            // keys are hasp_id, hasp_address, hasp_version, hasp_list_number, both
                            // ports, nominal, phone, math_type, maxwin, date, disp, billac,
                            // status, and the in and out values keyed by terminal id.
                            JSONObject json_data = new JSONObject(result[2]);
                              int k =(json_data.length()-1)/16;
                            // Reassigning the static arrays here means that rows clicked later use
                            // this reply's data.
                            hasp_id = new String[k];
                            hasp_address = new String[k];
                            String[] hasp_in = new String[k];
                            String[] hasp_out = new String[k];
                            String[] hasp_date = new String[k];
                            String[] hasp_disp = new String[k];
                            String[] hasp_billac = new String[k];
                            String[] hasp_status = new String[k];
                            hasp_version = new String[k];
                            hasp_disp_port = new String[k];
                            hasp_billac_port = new String[k];
                            hasp_nominal = new String[k];
                            hasp_phone = new String[k];
                            hasp_math_type = new String[k];
                            hasp_maxwin = new String[k];
                            hasp_list_number = new String[k];
                            String client_balance = json_data.getString("balance");
                            // Totals are summed as int across all terminals; client_sum_income is
                            // derived after the loop.
                            int client_sum_in = 0,client_sum_out=0,client_sum_income;

                             for (int i = 0; i < k; i++) {
                                 hasp_id[i]=json_data.getString("hasp_id"+String.valueOf(i));
                                 hasp_address[i]=json_data.getString("hasp_address"+String.valueOf(i));
                                 // A JSON null reads back as the text "null" and becomes an empty
                                 // version; otherwise a "v" is prefixed, so "3" is shown as "v3".
                                 hasp_version[i]= json_data.getString("hasp_version"+String.valueOf(i)).equals("null") ? "":
                                         "v"+json_data.getString("hasp_version"+String.valueOf(i));
                                 hasp_list_number[i] = json_data.getString("hasp_list_number"+String.valueOf(i));
                                 // The port value "/dev/ttyS2" is shown with a "not found" label,
                                 // an empty value with an "unknown" label, and anything else as
                                 // sent. The billac port below follows the same rule with
                                 // "/dev/ttyS1".
                                 hasp_disp_port[i]=json_data.getString("hasp_disp_port"+String.valueOf(i)).equals("/dev/ttyS2") ? "Не найден":
                                         json_data.getString("hasp_disp_port"+String.valueOf(i)).equals("") ? "Неизвестен":
                                                 json_data.getString("hasp_disp_port"+String.valueOf(i));

                                 hasp_billac_port[i]=json_data.getString("hasp_billac_port"+String.valueOf(i)).equals("/dev/ttyS1") ? "Не найден":
                                         json_data.getString("hasp_billac_port"+String.valueOf(i)).equals("") ? "Неизвестен":
                                                 json_data.getString("hasp_billac_port"+String.valueOf(i));
                                 hasp_nominal[i]=json_data.getString("hasp_nominal"+String.valueOf(i));
                                 hasp_phone[i]=json_data.getString("hasp_phone"+String.valueOf(i));
                                 hasp_math_type[i]=json_data.getString("hasp_math_type"+String.valueOf(i));
                                 hasp_maxwin[i]=json_data.getString("hasp_maxwin"+String.valueOf(i));
                                 // A missing or empty address is replaced by a prompt text, so the
                                 // row and the hasp_info screen never show an empty address.
                                 if (hasp_address[i].equals("null") || hasp_address[i].equals(""))
                                 {
                                     hasp_address[i] = "Заполните адрес!";
                                 }
                                 // Unlike the other fields, in and out are keyed by the terminal's
                                 // id rather than by its index: a terminal with id "17" reads
                                 // hasp_in_17 and hasp_out_17.
                                 hasp_in[i]=json_data.getString("hasp_in_"+hasp_id[i]);
                                 hasp_out[i]=json_data.getString("hasp_out_"+hasp_id[i]);
                                 hasp_date[i] = json_data.getString("hasp_date"+String.valueOf(i));
                                 // A null date becomes empty, so the status prefix added later is
                                 // followed by nothing.
                                 hasp_date[i] = hasp_date[i].equals("null") ? "": hasp_date[i];
                                 hasp_disp[i] = json_data.getString("hasp_disp"+String.valueOf(i));
                                 hasp_billac[i] = json_data.getString("hasp_billac"+String.valueOf(i));
                                 hasp_status[i] = json_data.getString("hasp_status"+String.valueOf(i));


                                 // Integer.valueOf throws on non-integer text such as a decimal or
                                 // "null". That sends the whole branch to the catch block, which
                                 // leaves the list as it was.
                                 client_sum_in = client_sum_in+ Integer.valueOf(hasp_in[i]);
                                 client_sum_out = client_sum_out + Integer.valueOf(hasp_out[i]);

                            }
                            // Income is total in minus total out. For example, in values 500 and
                            // 300 with out values 200 and 0 give 800 − 200 = 600.
                            client_sum_income = client_sum_in-client_sum_out;

                            // The rows are built in the same index order as the static arrays,
                            // which the click handler relies on.
                            ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
                                    hasp_id.length);

                            Map<String, Object> m;

                            for (int i = 0; i < hasp_id.length; i++) {
                                m = new HashMap<String, Object>();
                                m.put("hasp_id", hasp_id[i]);
                                m.put("hasp_address", hasp_address[i]);
                                m.put("hasp_in", hasp_in[i]);
                                m.put("hasp_out", hasp_out[i]);
                                m.put("hasp_disp",(hasp_disp[i]));
                                m.put("hasp_billac", hasp_billac[i]);
                                // Status "0", "1" and "2" prefix the date with 'o', 'w' or 'e' and
                                // pick the matching icon. MySimpleAdapter.setViewText later reads
                                // the prefix to color the date. Any other status adds neither key
                                // to the row.
                                switch (hasp_status[i]){
                                    case "0":
                                        m.put("hasp_date", "o"+hasp_date[i]);
                                        // The icon is stored as a drawable resource id (an
                                        // Integer). SimpleAdapter binds an Integer to an ImageView
                                        // through setViewImage.
                                        m.put("hasp_status", R.drawable.ico_status_ok);
                                        break;
                                    case "1":
                                        m.put("hasp_date", "w"+hasp_date[i]);
                                        m.put("hasp_status", R.drawable.ico_status_wait);
                                        break;
                                    case  "2":
                                        m.put("hasp_date", "e"+hasp_date[i]);
                                        m.put("hasp_status",R.drawable.ico_status_error );
                                        break;
                                }

                                // Per-terminal income is stored as an Integer, in minus out. For
                                // example, in "500" and out "200" give 300.
                                m.put("hasp_income", Integer.valueOf(hasp_in[i])-Integer.valueOf(hasp_out[i]));
                                data.add(m);
                            }
                            tv_client_balance = (TextView) getActivity().findViewById(R.id.client_balance);
                            tv_client_in = (TextView) getActivity().findViewById(R.id.client_in);
                            tv_client_out = (TextView) getActivity().findViewById(R.id.client_out);
                            tv_client_income = (TextView) getActivity().findViewById(R.id.client_income);
                            // The summary header shows the balance as sent and the three totals
                            // computed above.
                            tv_client_balance.setText(client_balance);
                            tv_client_in.setText(String.valueOf(client_sum_in));
                            tv_client_out.setText(String.valueOf(client_sum_out));
                            tv_client_income.setText(String.valueOf(client_sum_income));
                            // These keys pair by position with the view ids passed below, so the
                            // two arrays must stay the same length and order.
                            String[] from = { "hasp_id", "hasp_address" ,"hasp_in","hasp_out",
                                    "hasp_date","hasp_disp","hasp_billac","hasp_status","hasp_income"};

                            // The loading overlay is hidden before the list is filled, so the
                            // slide-in animations below are visible.
                            LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                            ls.setVisibility(LinearLayout.GONE);
                            ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                            imgload.clearAnimation();

                            // MySimpleAdapter is used here only to color the hasp_date text by its
                            // status prefix.
                            MySimpleAdapter sAdapter;
                            sAdapter = new MySimpleAdapter(getActivity(), data, R.layout.monitor_item,
                                    from,
                                    new int[] {R.id.hasp_id,R.id.hasp_address,
                                            R.id.hasp_in,R.id.hasp_out,
                                            R.id.hasp_date,R.id.hasp_disp_text,R.id.hasp_billac_text,
                                            R.id.hasp_status,R.id.hasp_income});

                                    monitorlist = (ListView) getActivity().findViewById(R.id.monitor_list);
                                    // News_binder handles none of the monitor view ids, so it
                                    // returns false for each of them and SimpleAdapter's default
                                    // text and image binding applies.
                                    sAdapter.setViewBinder(new News_binder());
                                    monitorlist.setAdapter(sAdapter);
                                    LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.topsummary);

                                    // The summary block slides in from the top and the list from
                                    // the bottom; the summary stays hidden until the first
                                    // successful monitor reply.
                                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top);
                                    Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom);

                                    ll.startAnimation(anim);
                                    ll.setVisibility(LinearLayout.VISIBLE);
                                    monitorlist.startAnimation(anim2);

                                    // The list has no header, so position is the index into the
                                    // static arrays filled above. Each tap opens hasp_info with
                                    // that terminal's fields and the credentials, using a slide-in
                                    // transition.
                                    monitorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(getActivity(), hasp_info.class);
                                            intent.putExtra("hasp_address",hasp_address[position]);
                                            intent.putExtra("hasp_maxwin",hasp_maxwin[position]);
                                            intent.putExtra("hasp_billac_port", hasp_billac_port[position]);
                                            intent.putExtra("hasp_disp_port", hasp_disp_port[position]);
                                            intent.putExtra("hasp_nominal", hasp_nominal[position]);
                                            intent.putExtra("hasp_math_type", hasp_math_type[position]);
                                            intent.putExtra("hasp_id", hasp_id[position]);
                                            intent.putExtra("hasp_phone", hasp_phone[position]);
                                            intent.putExtra("hasp_version", hasp_version[position]);
                                            intent.putExtra("hasp_list_number",hasp_list_number[position]);
                                            intent.putExtra("login",mainform.logintext);
                                            intent.putExtra("password",mainform.passtext);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.right_to_left_anim_true, R.anim.null_anim);
                                    }
                                    });
                                mSwipeRefreshLayout.setRefreshing(false);
                            } catch (Exception e) {
                                Log.e("log_tag", "Error parsing data " + e.toString());
                            }
                            break;
                        case "2":
                            ListView reportlist;
                            try {
                                // Report reply: four keys per row (id, billin, billout, summa).
                                // For example, 8 keys give k = 2. Each value is also added to an
                                // int total shown in the footer.
                                JSONObject json_data = new JSONObject(result[2]);
                                int k =  json_data.length() / 4;
                                String[] hasp_report_id = new String[k];
                                String[] hasp_report_billin  = new String[k];
                                String[] hasp_report_billout  = new String[k];
                                String[] hasp_report_summa  = new String[k];
                                int sum_billin = 0;
                                int sum_billout = 0;
                                int sum_summa = 0;
                                for (int i = 0; i < json_data.length() / 4; i++) {
                                    hasp_report_id[i] = json_data.getString("hasp_report_id"+String.valueOf(i));
                                    hasp_report_billin[i] = json_data.getString("hasp_report_billin"+String.valueOf(i));
                                    hasp_report_billout[i] = json_data.getString("hasp_report_billout"+String.valueOf(i));
                                    hasp_report_summa[i] = json_data.getString("hasp_report_summa"+String.valueOf(i));
                                    sum_billin = sum_billin + Integer.valueOf(hasp_report_billin[i]);
                                    sum_billout = sum_billout + Integer.valueOf(hasp_report_billout[i]);
                                    sum_summa = sum_summa + Integer.valueOf(hasp_report_summa[i]);
                                }

                                ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
                                        hasp_report_id.length);

                                Map<String, Object> m;

                                for (int i = 0; i < hasp_report_id.length; i++) {
                                    m = new HashMap<String, Object>();
                                    m.put("hasp_report_id", hasp_report_id[i]);
                                    m.put("hasp_report_billin", hasp_report_billin[i]);
                                    m.put("hasp_report_billout", hasp_report_billout[i]);
                                    m.put("hasp_report_summa", hasp_report_summa[i]);
                                    data.add(m);
                                }
                                String[] from = { "hasp_report_id", "hasp_report_billin" , "hasp_report_billout","hasp_report_summa"};
                                SimpleAdapter sAdapter;
                                sAdapter = new SimpleAdapter(getActivity(), data, R.layout.report_item, from,
                                        new int[] { R.id.hasp_report_id,R.id.hasp_report_billin,R.id.hasp_report_billout,
                                        R.id.hasp_report_summa });
                                reportlist = (ListView) getActivity().findViewById(R.id.report_list);
                                // A new footer is inflated for every reply. If a footer from an
                                // earlier reply is found by its footer_report id it is removed
                                // first, so only one totals row is shown.
                                LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View footerView = inf.inflate(R.layout.footer_lay, null, false);
                                if (reportlist.getFooterViewsCount()>0)
                                {
                                    View ff = reportlist.findViewById(R.id.footer_report);
                                    reportlist.removeFooterView(ff);
                                }
                                // The footer is added before setAdapter; older ListView versions
                                // accept footers only before an adapter is set.
                                reportlist.addFooterView(footerView);

                                    // News_binder returns false for these ids, so default text
                                    // binding fills the report rows.
                                    sAdapter.setViewBinder(new News_binder());
                                    reportlist.setAdapter(sAdapter);
                                // The totals are written into the new footer after it has been
                                // attached.
                                TextView t = (TextView) footerView.findViewById(R.id.report_billin);
                                t.setText(String.valueOf(sum_billin));
                                TextView t2 = (TextView) footerView.findViewById(R.id.report_billout);
                                t2.setText(String.valueOf(sum_billout));
                                TextView t3 = (TextView) footerView.findViewById(R.id.report_summa);
                                t3.setText(String.valueOf(sum_summa));
                                LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                ls.setVisibility(LinearLayout.GONE);
                                ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                imgload.clearAnimation();


                            } catch (Exception e) {
                                Log.e("log_tag", "Error parsing data " + e.toString());
                                // On a parse error, the adapter is cleared so that an earlier
                                // report's rows are not shown for the new date range, and the
                                // loading overlay is hidden. The swipe layout is not touched
                                // because this section has none.
                                reportlist = (ListView) getActivity().findViewById(R.id.report_list);
                                reportlist.setAdapter(null);

                                LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                ls.setVisibility(LinearLayout.GONE);
                                ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                imgload.clearAnimation();
                            }
                            break;
                        case "3":

                            ListView incslist;
                            try {
                                // Reply with five keys per row: id, summa, dispense, date and
                                // count500. For example, 10 keys give k = 2.
                                JSONObject json_data = new JSONObject(result[2]);
                                int k =  json_data.length() / 5;
                                String[] hasp_incs_id = new String[k];
                                String[] hasp_incs_summa  = new String[k];
                                String[] hasp_incs_dispense  = new String[k];
                                String[] hasp_incs_count500  = new String[k];
                                String[] hasp_incs_date  = new String[k];
                                String[] hasp_incs_fresh  = new String[k];
                                int sum_summa = 0;
                                int sum_fresh = 0;
                                for (int i = 0; i < k; i++) {
                                    hasp_incs_id[i] = json_data.getString("hasp_incs_id"+String.valueOf(i));
                                    hasp_incs_summa[i] = json_data.getString("hasp_incs_summa"+String.valueOf(i));
                                    hasp_incs_dispense[i] = json_data.getString("hasp_incs_dispense"+String.valueOf(i));
                                    hasp_incs_date[i] = json_data.getString("hasp_incs_date"+String.valueOf(i));
                                    hasp_incs_count500[i] = json_data.getString("hasp_incs_count500"+String.valueOf(i));
                                    // fresh = summa − count500 × dispense. For example, summa
                                    // 10000, count500 4 and dispense 500 give 10000 − 2000 = 8000.
                                    // It must be computed before the next line rewrites count500
                                    // as display text.
                                    hasp_incs_fresh[i] = String.valueOf(Integer.valueOf(hasp_incs_summa[i])-Integer.valueOf(hasp_incs_count500[i])*Integer.valueOf(hasp_incs_dispense[i]));
                                    // After this, count500 holds display text such as "500x4"
                                    // (dispense, then "x", then count) and can no longer be parsed
                                    // as a number.
                                    hasp_incs_count500[i]= hasp_incs_dispense[i]+"x"+json_data.getString("hasp_incs_count500"+String.valueOf(i));
                                    // sum_fresh and sum_summa feed the two footer totals.
                                    sum_fresh = sum_fresh + Integer.valueOf(hasp_incs_fresh[i]);
                                    sum_summa =sum_summa + Integer.valueOf(hasp_incs_summa[i]);
                                }

                                ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
                                        hasp_incs_id.length);

                                Map<String, Object> m;

                                for (int i = 0; i < hasp_incs_id.length; i++) {
                                    m = new HashMap<String, Object>();
                                    m.put("hasp_incs_id", hasp_incs_id[i]);
                                    m.put("hasp_incs_summa", hasp_incs_summa[i]);
                                    m.put("hasp_incs_date", hasp_incs_date[i]);
                                    m.put("hasp_incs_count500", hasp_incs_count500[i]);
                                    m.put("hasp_incs_fresh", hasp_incs_fresh[i]);
                                    data.add(m);
                                }
                                String[] from = { "hasp_incs_id", "hasp_incs_summa" ,"hasp_incs_date","hasp_incs_count500","hasp_incs_fresh"};
                                SimpleAdapter sAdapter;
                                sAdapter = new SimpleAdapter(getActivity(), data, R.layout.incs_item, from,
                                        new int[] { R.id.incs_hasp_rep,R.id.incs_summa_rep,R.id.incs_date_rep,R.id.incs_count500_rep, R.id.incs_fresh_rep });
                                // The adapter is set before the footer is attached here, unlike
                                // the report branch.
                                incslist = (ListView) getActivity().findViewById(R.id.incs_list);
                                    sAdapter.setViewBinder(new News_binder());
                                    incslist.setAdapter(sAdapter);
                                LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View footerView = inf.inflate(R.layout.footer_lay_incs, null, false);
                                // An earlier reply's footer is found by its footer_incs id and
                                // removed, so the totals row is not duplicated.
                                if (incslist.getFooterViewsCount()>0)
                                {
                                    View ff = incslist.findViewById(R.id.footer_incs);
                                    incslist.removeFooterView(ff);
                                }
                                incslist.addFooterView(footerView);
                                TextView t = (TextView) footerView.findViewById(R.id.incs_summa_itogo);
                                t.setText(String.valueOf(sum_summa));
                                TextView t2 = (TextView) footerView.findViewById(R.id.incs_fresh_itogo);
                                t2.setText(String.valueOf(sum_fresh));



                                LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                ls.setVisibility(LinearLayout.GONE);
                                ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                imgload.clearAnimation();


                            } catch (Exception e) {
                                Log.e("log_tag", "Error parsing data " + e.toString());
                                // On failure, the list is emptied and the overlay hidden, as in
                                // the report branch.
                                incslist = (ListView) getActivity().findViewById(R.id.incs_list);
                                incslist.setAdapter(null);

                                LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                ls.setVisibility(LinearLayout.GONE);
                                ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                imgload.clearAnimation();
                            }
                            break;

                        case "4":

                            ListView full_sms_list;
                            try {
                                // SMS reply: six keys per row (date, phone, summa, hasp, id,
                                // viplata). summa is read as a double, so decimal amounts are
                                // allowed here.
                                JSONObject json_data = new JSONObject(result[2]);
                                int k =  json_data.length() / 6;
                                String[] hasp_sms_date = new String[k];
                                String[] hasp_sms_phone  = new String[k];
                                String[] hasp_sms_summa  = new String[k];
                                String[] hasp_sms_hasp  = new String[k];
                                String[] hasp_sms_viplata  = new String[k];
                                String[] hasp_sms_id  = new String[k];
                                double sum_summa = 0;

                                for (int i = 0; i < k; i++) {
                                    hasp_sms_date[i] = json_data.getString("hasp_sms_date"+String.valueOf(i));
                                    hasp_sms_phone[i] = json_data.getString("hasp_sms_phone"+String.valueOf(i));
                                    hasp_sms_summa[i] = json_data.getString("hasp_sms_summa"+String.valueOf(i));
                                    hasp_sms_hasp[i] = json_data.getString("hasp_sms_hasp"+String.valueOf(i));
                                    hasp_sms_id[i] = json_data.getString("hasp_sms_id"+String.valueOf(i));
                                    hasp_sms_viplata[i] = json_data.getString("hasp_sms_viplata"+String.valueOf(i));
                                    // The double total is shown with String.valueOf. For example,
                                    // 150.5 + 49.5 is shown as "200.0".
                                    sum_summa = sum_summa+ Double.valueOf(hasp_sms_summa[i]);

                                }

                                ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
                                        hasp_sms_date.length);

                                Map<String, Object> m;

                                for (int i = 0; i < hasp_sms_date.length; i++) {
                                    m = new HashMap<String, Object>();
                                    m.put("hasp_sms_date", hasp_sms_date[i]);
                                    m.put("hasp_sms_phone", hasp_sms_phone[i]);
                                    m.put("hasp_sms_summa", hasp_sms_summa[i]);
                                    m.put("hasp_sms_hasp", hasp_sms_hasp[i]);
                                    // viplata becomes a Boolean, true only for the text "1", which
                                    // SMS_binder casts for the checkbox.
                                    m.put("hasp_sms_viplata", hasp_sms_viplata[i].equals("1"));
                                    // The id is bound to the row's table_row view, where
                                    // SMS_binder stores it as the row's tag.
                                    m.put("hasp_sms_id", hasp_sms_id[i]);
                                    data.add(m);
                                }
                                String[] from = { "hasp_sms_date", "hasp_sms_phone" ,"hasp_sms_summa","hasp_sms_hasp","hasp_sms_viplata","hasp_sms_id"};
                                SimpleAdapter sAdapter;
                                sAdapter = new SimpleAdapter(getActivity(), data, R.layout.full_sms_item, from,
                                        new int[] { R.id.sms_date_rep,R.id.sms_phone_rep,R.id.sms_summa_rep,R.id.sms_hasp_rep,
                                                R.id.sms_viplata, R.id.table_row });
                                full_sms_list = (ListView) getActivity().findViewById(R.id.full_sms_list);
                                LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                final View footerView = inf.inflate(R.layout.footer_lay_sms, null, false);
                                // An earlier reply's footer is found by its footer_sms id and
                                // removed before the new one is added.
                                if (full_sms_list.getFooterViewsCount()>0)
                                {
                                    View ff = full_sms_list.findViewById(R.id.footer_sms);
                                    full_sms_list.removeFooterView(ff);
                                }
                                // SMS_binder handles the row tag and the checkbox; every other
                                // view falls back to default text binding.
                                sAdapter.setViewBinder(new SMS_binder());
                                full_sms_list.addFooterView(footerView);
                                full_sms_list.setAdapter(sAdapter);
                                TextView t = (TextView) footerView.findViewById(R.id.sms_itogo);
                                t.setText(String.valueOf(sum_summa));
                                LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                ls.setVisibility(LinearLayout.GONE);
                                ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                imgload.clearAnimation();


                            } catch (Exception e) {
                                // On failure, the list and its footer are both cleared, so no
                                // stale total stays on screen.
                                full_sms_list = (ListView) getActivity().findViewById(R.id.full_sms_list);
                                full_sms_list.setAdapter(null);
                                if (full_sms_list.getFooterViewsCount()>0)
                                {
                                    View ff = full_sms_list.findViewById(R.id.footer_sms);
                                    full_sms_list.removeFooterView(ff);
                                }
                                    LinearLayout ls = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                                    ls.setVisibility(LinearLayout.GONE);
                                    ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                                    imgload.clearAnimation();
                                Log.e("log_tag", "Error parsing data " + e.toString());
                            }
                            break;
                        // The "41" reply is not parsed; any successful response is reported as
                        // done.
                        case "41":
                            Toast toast41 = Toast.makeText(getActivity(),"Done", Toast.LENGTH_SHORT);
                            toast41.show();
                            break;
                    }


                }
            }


        }
        /**
         * Pull-to-refresh repeats the request for this fragment's own section; onPostExecute then
         * stops the spinner.
         */
        public SwipeRefreshLayout.OnRefreshListener swipe = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new SendData().execute(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
            }
        };

        /**
         * Sets the text of the three news views from data.toString() and returns true. For any
         * other view it returns false, so SimpleAdapter binds that view itself. It is also passed
         * to the monitor, report and "incs" adapters, where it never matches.
         */
        class News_binder implements SimpleAdapter.ViewBinder{

            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                boolean result = true;
                switch (view.getId()) {
                    case R.id.news_topic:
                        ((TextView) view).setText(data.toString());
                        break;
                    case R.id.news_body:
                        ((TextView) view).setText(data.toString());
                        break;
                    case R.id.news_date:
                        ((TextView) view).setText(data.toString());
                        break;
                    default:
                        result = false;
                }
                return result;
            }
        }

        /**
         * The table_row case stores the row's SMS id as the view's tag. The checkbox case shows
         * the row's state and installs the click flow that may send a type "41" request. All other
         * views return false and use default binding.
         */
        class SMS_binder implements SimpleAdapter.ViewBinder{

            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                boolean result = true;
                switch (view.getId()) {

                    case R.id.table_row:
                        // This tag is what showConfirm, the confirm dialog and the "41" request
                        // use to find the row and identify it to the server.
                        view.setTag(data.toString());
                        break;
                    // The listener is cleared before setChecked, so binding a recycled row cannot
                    // fire a listener left over from another row and send a request. A row already
                    // set to true is disabled and cannot be changed again.
                    case R.id.sms_viplata:

                        ((CheckBox) view).setOnCheckedChangeListener(null);
                        ((CheckBox) view).setChecked((Boolean) data);

                        view.setEnabled(!(Boolean) data);
                        // A tap has already toggled the box. The box is reset to unchecked while
                        // no listener is attached, then a listener is attached that sends "41"
                        // once the box becomes checked, and finally the confirm dialog is shown.
                        // Only the dialog's positive button checks the box and so triggers the
                        // request.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((CheckBox) v).setChecked(false);

                                ((CheckBox) v).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            // The checkbox's direct parent must be the TableRow
                                            // carrying the id tag; the tag text is sent as
                                            // params[1].
                                            new SendData().execute("41",((TableRow)buttonView.getParent()).getTag().toString());
                                        }
                                    }
                                });
                               showConfirm(v);
                            }
                        });
                        break;
                    default:
                        result = false;
                }
                return result;
            }
        }

        /**
         * Adds status coloring to hasp_date; all other text views are bound unchanged.
         */
        class MySimpleAdapter extends SimpleAdapter {

            public MySimpleAdapter(Context context,
                                   List<? extends Map<String, ?>> data, int resource,
                                   String[] from, int[] to) {
                super(context, data, resource, from, to);
            }

            @Override
            public void setViewText(@NonNull TextView v, String text) {

                switch (v.getId()) {
                    case R.id.hasp_date:
                        // The first character is the status prefix from the monitor branch: 'o'
                        // gives green, 'w' amber and 'e' red. replace swaps every occurrence of
                        // that letter with a space, so "w" followed by the date text is shown as
                        // that text after one space. Text starting with any other character keeps
                        // its color and content.
                        switch (text.charAt(0)){
                            case 'o':
                                v.setTextColor(Color.parseColor("#99cc00"));
                                text = text.replace('o',' ');
                                break;
                            case 'w':
                                v.setTextColor(Color.parseColor("#ffbb33"));
                                text = text.replace('w',' ');
                                break;
                            case 'e':
                                v.setTextColor(Color.parseColor("#ff4444"));
                                text = text.replace('e',' ');
                                break;
                        }
                        break;
                }

                    super.setViewText(v, text);

            }
        }


        /**
         * Each time the fragment starts, including on return from hasp_info, the loading overlay
         * and its rotating spinner are shown and the section's data is requested again.
         */
        @Override
        public void onStart() {
            super.onStart();
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
            LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.load_screen);
            ll.setVisibility(LinearLayout.VISIBLE);
            ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
            imgload.startAnimation(anim);

            // For sections 2 to 4, this first request uses the default date fields set in
            // onCreateView.
            new SendData().execute(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
        }



        /**
         * setRetainInstance(true) keeps this fragment object across configuration changes, so a
         * running SendData still refers to it. onPostExecute checks getActivity() in case it
         * finishes while the fragment is detached.
         */
        public void onCreate (Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setRetainInstance(true);

        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            // news_layout is the default for any section number without a branch below. Those
            // sections get no swipe layout.
            View rootView = inflater.inflate(R.layout.news_layout, container, false);

            // Sections 0 and 1 get swipe-to-refresh; the others refresh through their report
            // button.
            if (getArguments().getInt(ARG_SECTION_NUMBER)==0) {
                rootView = inflater.inflate(R.layout.news_layout, container, false);
                mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
                mSwipeRefreshLayout.setOnRefreshListener(swipe);

            }
                if (getArguments().getInt(ARG_SECTION_NUMBER)==1) {
                    rootView = inflater.inflate(R.layout.monitor_layout, container, false);
                    mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
                    mSwipeRefreshLayout.setOnRefreshListener(swipe);

                }
                if (getArguments().getInt(ARG_SECTION_NUMBER)==2) {
                    // Both date fields start at today in dd.MM.yyyy. Calendar.MONTH is zero-based,
                    // hence the +1; for example, day 5 of month index 2 gives "05.03." followed by
                    // the year.
                    final Calendar c = Calendar.getInstance();
                    int year_i = c.get(Calendar.YEAR);
                    int month_i = c.get(Calendar.MONTH)+1;
                    int day_i = c.get(Calendar.DAY_OF_MONTH);

                    rootView = inflater.inflate(R.layout.reports_layout, container, false);
                EditText et = (EditText) rootView.findViewById(R.id.date1);
                et.setText((day_i < 10 ? ("0" + String.valueOf(day_i)):  String.valueOf(day_i))+"."+
                        (month_i < 10 ? ("0" + String.valueOf(month_i)):String.valueOf(month_i))
                        + "."+String.valueOf(year_i));
                // With no key listener the field cannot be typed in, so dates are changed only
                // through the picker. The field's tag, set in the layout, tells DatePickerFragment
                // which field to fill.
                et.setKeyListener(null);
                et.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                            showDatePickerDialog(v);

                        }
                });
                EditText et2 = (EditText) rootView.findViewById(R.id.date2);
                et2.setText((day_i < 10 ? ("0" + String.valueOf(day_i)):  String.valueOf(day_i))+"."+
                        (month_i < 10 ? ("0" + String.valueOf(month_i)) : String.valueOf(month_i))
                        + "."+String.valueOf(year_i));
                et2.setKeyListener(null);
                et2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        showDatePickerDialog(v);


                    }
                });
                // The button shows the overlay and spinner and resends the request. SendData reads
                // the current date fields at that moment.
                Button button = (Button) rootView.findViewById(R.id.report_button);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
                        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                        ll.setVisibility(LinearLayout.VISIBLE);
                        ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                        imgload.startAnimation(anim);
                        new SendData().execute(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
                    }
                });

            }
            // Same date fields and button as section 2, with the incs_layout screen; both sections
            // send date1 and date2.
            if (getArguments().getInt(ARG_SECTION_NUMBER)==3) {
                final Calendar c = Calendar.getInstance();
                int year_i = c.get(Calendar.YEAR);
                int month_i = c.get(Calendar.MONTH)+1;
                int day_i = c.get(Calendar.DAY_OF_MONTH);

                rootView = inflater.inflate(R.layout.incs_layout, container, false);
                EditText et = (EditText) rootView.findViewById(R.id.date1);
                et.setText((day_i < 10 ? ("0" + String.valueOf(day_i)):  String.valueOf(day_i))+"."+
                        (month_i < 10 ? ("0" + String.valueOf(month_i)):String.valueOf(month_i))
                        + "."+String.valueOf(year_i));
                et.setKeyListener(null);
                et.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDatePickerDialog(v);

                    }
                });
                EditText et2 = (EditText) rootView.findViewById(R.id.date2);
                et2.setText((day_i < 10 ? ("0" + String.valueOf(day_i)):  String.valueOf(day_i))+"."+
                        (month_i < 10 ? ("0" + String.valueOf(month_i)) : String.valueOf(month_i))
                        + "."+String.valueOf(year_i));
                et2.setKeyListener(null);
                et2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        showDatePickerDialog(v);


                    }
                });
                Button button = (Button) rootView.findViewById(R.id.report_button);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
                        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                        ll.setVisibility(LinearLayout.VISIBLE);
                        ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                        imgload.startAnimation(anim);
                        new SendData().execute(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
                    }
                });

            }
            // Same as section 2 with the sms_layout, which also has the findeditText search field.
            if (getArguments().getInt(ARG_SECTION_NUMBER)==4) {
                final Calendar c = Calendar.getInstance();
                int year_i = c.get(Calendar.YEAR);
                int month_i = c.get(Calendar.MONTH)+1;
                int day_i = c.get(Calendar.DAY_OF_MONTH);

                rootView = inflater.inflate(R.layout.sms_layout, container, false);
                EditText et = (EditText) rootView.findViewById(R.id.date1);
                et.setText((day_i < 10 ? ("0" + String.valueOf(day_i)):  String.valueOf(day_i))+"."+
                        (month_i < 10 ? ("0" + String.valueOf(month_i)):String.valueOf(month_i))
                        + "."+String.valueOf(year_i));
                et.setKeyListener(null);
                et.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDatePickerDialog(v);

                    }
                });
                EditText et2 = (EditText) rootView.findViewById(R.id.date2);
                et2.setText((day_i < 10 ? ("0" + String.valueOf(day_i)):  String.valueOf(day_i))+"."+
                        (month_i < 10 ? ("0" + String.valueOf(month_i)) : String.valueOf(month_i))
                        + "."+String.valueOf(year_i));
                et2.setKeyListener(null);
                et2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        showDatePickerDialog(v);


                    }
                });
                Button button = (Button) rootView.findViewById(R.id.report_button);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The soft keyboard opened by the search field is hidden before the
                        // overlay is shown and the request is sent.
                        EditText et = (EditText) getActivity().findViewById(R.id.findeditText);
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
                        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.load_screen);
                        ll.setVisibility(LinearLayout.VISIBLE);
                        ImageView imgload = (ImageView) getActivity().findViewById(R.id.img_load);
                        imgload.startAnimation(anim);
                        new SendData().execute(String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
                    }
                });

            }

            // Sections 2 to 4 return their own layouts, with listeners bound only on views inside
            // rootView.
            return rootView;
        }

        /**
         * The clicked field's tag is passed on under "date_edit", so each date field must have a
         * tag, and DatePickerFragment knows only date1_edit and date2_edit.
         */
        public void showDatePickerDialog(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                Bundle argBundles = new Bundle();
                argBundles.putString("date_edit", v.getTag().toString());
                newFragment.setArguments(argBundles);
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");



        }
        /**
         * The checkbox's parent TableRow tag, which is the SMS id, is passed to the dialog so that
         * its buttons can find the same row again.
         */
        public void showConfirm(View v){
            DialogFragment newFragment = new ConfirmDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tag",((TableRow)v.getParent()).getTag().toString());
            newFragment.setArguments(bundle);
            newFragment.show(getActivity().getSupportFragmentManager(), "confirm");
        }
        /**
         * The positive button finds the row in full_sms_list by tag, disables its checkbox and
         * checks it. That fires the listener installed by SMS_binder and sends the "41" request.
         * The negative button only makes sure the box stays unchecked. The row must still be
         * visible in the list for findViewWithTag to find it.
         */
        public static class ConfirmDialogFragment extends DialogFragment {
            @Override
            public  Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Вы уверены?")
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ListView listView = (ListView) getActivity().findViewById(R.id.full_sms_list);

                                CheckBox viplata = (CheckBox) ((TableRow)listView.findViewWithTag(getArguments().getString("tag"))).findViewById(R.id.sms_viplata);
                                viplata.setEnabled(false);
                                viplata.setChecked(true);
                            }
                        })
                        .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ListView listView = (ListView) getActivity().findViewById(R.id.full_sms_list);

                                CheckBox viplata = (CheckBox) ((TableRow)listView.findViewWithTag(getArguments().getString("tag"))).findViewById(R.id.sms_viplata);
                                viplata.setChecked(false);
                            }
                        });
                        // Create the AlertDialog object and return it
                return builder.create();


            }

        }
        /**
         * Opens a date picker set to today and writes the chosen date as dd.MM.yyyy into the field
         * named by the "date_edit" argument.
         */
        public static class DatePickerFragment extends DialogFragment
                implements DatePickerDialog.OnDateSetListener {

            @Override
            public
            @NonNull
            Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                // The month is incremented here and decremented when passed on, because
                // DatePickerDialog takes a zero-based month, so the picker opens on today's date.
                int year_i = c.get(Calendar.YEAR);
                int month_i = c.get(Calendar.MONTH)+1;
                int day_i = c.get(Calendar.DAY_OF_MONTH);
                // Create a new instance of DatePickerDialog and return it
                return new DatePickerDialog(getActivity(), this, year_i,month_i-1,day_i);
            }

            /**
             * Zero-padded day and month match the format written by onCreateView. For example, day
             * 7 in month index 0 gives "07.01." followed by the year. A tag other than the two
             * known ones updates nothing.
             */
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based
                month = month + 1;

                // The fields are looked up in the activity by id, so they must belong to the
                // section layout that is currently shown.
                switch(getArguments().getString("date_edit")) {
                    case "date1_edit":
                        EditText date1_edit = (EditText) getActivity().findViewById(R.id.date1);
                        String datetext = (day < 10 ? ("0" + String.valueOf(day)) :  String.valueOf(day))
                                + "." +(month < 10 ? ("0" + String.valueOf(month)) : String.valueOf(month))
                                + "." +String.valueOf(year);

                        date1_edit.setText(datetext);
                        break;
                    case "date2_edit":
                        EditText date2_edit = (EditText) getActivity().findViewById(R.id.date2);
                        String datetext2 = (day < 10 ? ("0" + String.valueOf(day)):String.valueOf(day))
                                + "." +(month < 10 ? "0" +String.valueOf(month):String.valueOf(month))
                                + "." +String.valueOf(year);

                        date2_edit.setText(datetext2);
                        break;
                }

            }
        }

        /**
         * The cast requires the host activity to be mainform. It reports this fragment's section
         * so that the action bar title matches it.
         */
        @Override
        public void onAttach(final Activity activity) {
            super.onAttach(activity);
            ((mainform) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }



    }
    /**
     * Shows the contacts layout in an AlertDialog. Four entries each start a direct call to a
     * fixed number with ACTION_CALL, which needs the CALL_PHONE permission. One entry opens an
     * email chooser with a preset subject, and one opens a web page in a browser.
     */
    public static class ContactsDialog extends DialogFragment {



        @Override
        public  @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflate= getActivity().getLayoutInflater();
            View view = inflate.inflate(R.layout.contacts_layout,null);
            TextView contact = (TextView) view.findViewById(R.id.contact1);
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials at once, unlike ACTION_DIAL, which only fills in the
                    // dialer.
                    String number = "+77000000001";
                    Uri call = Uri.parse("tel:" + number);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, call);
                    startActivity(callIntent);
                }
            });
            TextView contact2 = (TextView) view.findViewById(R.id.contact2);
            contact2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = "+77000000002";
                    Uri call = Uri.parse("tel:" + number);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, call);
                    startActivity(callIntent);
                }
            });
            TextView contact3 = (TextView) view.findViewById(R.id.contact3);
            contact3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = "+77000000003";
                    Uri call = Uri.parse("tel:" + number);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, call);
                    startActivity(callIntent);
                }
            });
            TextView contact4 = (TextView) view.findViewById(R.id.contact4);
            contact4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = "+77000000004";
                    Uri call = Uri.parse("tel:" + number);
                    Intent callIntent = new Intent(Intent.ACTION_CALL, call);
                    startActivity(callIntent);
                }
            });
            TextView email = (TextView) view.findViewById(R.id.send_mail);
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A mailto URI with ACTION_SENDTO limits the chooser to email apps; the
                    // subject is set through EXTRA_SUBJECT.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto","office@company.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Приложение");
                    startActivity(Intent.createChooser(emailIntent, "Send e-mail to..."));
                }
            });
            TextView site = (TextView) view.findViewById(R.id.open_site);
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://www.company.example";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

                // The inflated contacts view is the dialog's whole content; no buttons are added,
                // so the dialog closes by back or an outside tap.
                builder.setView(view);
            return  builder.create();

        }
    }
}
