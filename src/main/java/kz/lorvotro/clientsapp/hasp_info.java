/*
 * Shows and edits one hasp record handed in through the launching Intent's string extras, across
 * four tabs: income statistics, incs, SMS records and editable settings. onCreate fills the views
 * from the extras and then starts GetData, which posts the login, password and hasp id on a
 * background thread. On the UI thread, GetData's reply (a flat JSON object) is parsed into three
 * ListViews. SaveTask sends the settings back, either from the save menu item or when the user
 * goes back; both paths read the same views and map spinner positions to the server's codes. The
 * nominal field is set in onCreate before GetData starts, and GetData uses it for the incs income
 * column.
 */
package kz.lorvotro.clientsapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class hasp_info extends ActionBarActivity {
    /**
     * Bill nominal decoded from the "hasp_nominal" extra in onCreate; GetData multiplies incs
     * counts by it, and it stays 0 when the extra is not "500", "1000" or "2000".
     */
    private int nominal;
    /**
     * Options menu kept from onCreateOptionsMenu so both save paths can find and disable the save
     * item; it is null until the menu has been created.
     */
    private Menu menu;
    /**
     * Save item most recently disabled; set by both save paths.
     */
    MenuItem button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hasp_info);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // setup() must be called before addTab when the TabHost is looked up by id.
        tabHost.setup();

        // Each of the four tabs gets its own inflated indicator showing only an icon, and its
        // content is a view already in the layout (tab1 to tab4), so switching tabs only changes
        // which of those views is visible.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        ImageView tabImage = (ImageView) tabIndicator.findViewById(R.id.tab_img);
        tabImage.setImageResource(R.drawable.ico_hasp_dohod);
        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(R.id.tab1);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tag2");
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        tabImage = (ImageView) tabIndicator.findViewById(R.id.tab_img);
        tabImage.setImageResource(R.drawable.ico_hasp_incs);
        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(R.id.tab2);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tag3");
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        tabImage = (ImageView) tabIndicator.findViewById(R.id.tab_img);
        tabImage.setImageResource(R.drawable.ico_hasp_sms);
        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(R.id.tab3);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tag4");
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        tabImage = (ImageView) tabIndicator.findViewById(R.id.tab_img);
        tabImage.setImageResource(R.drawable.ico_hasp_settings);
        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(R.id.tab4);
        tabHost.addTab(tabSpec);

        // Spinner positions are the contract with the server: math type position p maps to code
        // p+1, and nominal positions 0 to 2 map to 500, 1000 and 2000, both when loading here and
        // when saving.
        String[] math_types = {"Добрая", "Бинго стар (средняя)", "Лотобет (жадная)", "Очень жадная"};
        String[] nominals = {"Выплата по 500", "Выплата по 1000", "Выплата по 2000"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, math_types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerForms = (Spinner) findViewById(R.id.hasp_math_spinner);
        spinnerForms.setAdapter(adapter);

        // The extras are read as strings; hasp_id must be a decimal integer, and hasp_math_type
        // and hasp_nominal must be present, because Integer.valueOf and the string switches are
        // applied to them directly.
        Intent intent = getIntent();

        // Settings stay read-only for hasp ids below 75000
        if(Integer.valueOf(intent.getStringExtra("hasp_id")) < 75000)
            spinnerForms.setEnabled(false);

        // Codes "1" to "4" select positions 0 to 3, e.g. "3" selects the third entry; any other
        // code leaves the spinner at its default first position.
        switch(intent.getStringExtra("hasp_math_type"))
        {
            case "1":
                spinnerForms.setSelection(0);
            break;

            case "2":
                spinnerForms.setSelection(1);
                break;

            case "3":
                spinnerForms.setSelection(2);
                break;

            case "4":
                spinnerForms.setSelection(3);
                break;

            default:

            break;
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nominals);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerForms = (Spinner) findViewById(R.id.hasp_nominal_spinner);
        spinnerForms.setAdapter(adapter);

        // Same threshold as above, applied to the nominal spinner; e.g. hasp id 74999 locks it,
        // while 75000 leaves it editable.
        if(Integer.valueOf(intent.getStringExtra("hasp_id")) < 75000)
            spinnerForms.setEnabled(false);

        // Besides selecting the spinner entry, this sets the nominal field used by GetData; an
        // unmatched value leaves the spinner at its first position and nominal at 0.
        switch(intent.getStringExtra("hasp_nominal"))
        {
            case "500":
                spinnerForms.setSelection(0);
                nominal = 500;
                break;

            case "1000":
                nominal = 1000;
                spinnerForms.setSelection(1);
                break;

            case "2000":
                nominal = 2000;
                spinnerForms.setSelection(2);
                break;

            default:

            break;

        }

        tabHost.setCurrentTab(0);

        TextView nominal_label = (TextView)findViewById(R.id.nominal_label);
        // Shows the nominal as a count label; e.g. nominal 1000 ends the label with 1000x.
        nominal_label.setText("Купюр " + String.valueOf(nominal) + "x");

        TextView hasp_id = (TextView)findViewById(R.id.hasp_id);
        hasp_id.setText(intent.getStringExtra("hasp_id"));

        TextView hasp_version = (TextView)findViewById(R.id.hasp_verison);
        hasp_version.setText(intent.getStringExtra("hasp_version"));

        TextView hasp_address = (TextView)findViewById(R.id.hasp_address);
        hasp_address.setText(intent.getStringExtra("hasp_address"));

        TextView hasp_disp_port = (TextView)findViewById(R.id.hasp_disp_port);
        hasp_disp_port.setText(intent.getStringExtra("hasp_disp_port"));

        TextView hasp_billac_port = (TextView)findViewById(R.id.hasp_billac_port);
        hasp_billac_port.setText(intent.getStringExtra("hasp_billac_port"));

        // The address extra fills both the read-only info text and this editable field; only the
        // edit field is read back when saving.
        EditText hasp_address_edit = (EditText)findViewById(R.id.hasp_address_edit);
        hasp_address_edit.setText(intent.getStringExtra("hasp_address"));

        EditText hasp_phone_edit = (EditText)findViewById(R.id.hasp_phone_edit);
        hasp_phone_edit.setText(intent.getStringExtra("hasp_phone"));

        EditText hasp_list_number = (EditText)findViewById(R.id.hasp_list_number);
        hasp_list_number.setText(intent.getStringExtra("hasp_list_number"));

        EditText hasp_maxwin_edit = (EditText)findViewById(R.id.hasp_maxwin_edit);
        // maxwin follows the same id threshold as the spinners; phone, address and list number
        // stay editable for every id.
        if(Integer.valueOf(intent.getStringExtra("hasp_id")) < 75000)
            hasp_maxwin_edit.setEnabled(false);
        hasp_maxwin_edit.setText(intent.getStringExtra("hasp_maxwin"));

        // Started last, so the nominal field is already set when onPostExecute computes incs
        // income; the argument order login, password, hasp_id must match the params indexes in
        // GetData.
        new GetData().execute(intent.getStringExtra("login"), intent.getStringExtra("password"), intent.getStringExtra("hasp_id"));
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, but its views are still readable, so
        // the current edits are collected and sent below; SaveTask calls finish again when it
        // completes.
        super.onBackPressed();
        // The index equals the nominal spinner position, e.g. position 1 sends "1000".
        String[] nominals = {"500", "1000", "2000"};

        Intent intent = getIntent();

        TextView hasp_id = (TextView)findViewById(R.id.hasp_id);
        EditText hasp_address = (EditText)findViewById(R.id.hasp_address_edit);
        EditText hasp_list_number = (EditText)findViewById(R.id.hasp_list_number);
        EditText hasp_maxwin = (EditText)findViewById(R.id.hasp_maxwin_edit);
        EditText hasp_phone = (EditText)findViewById(R.id.hasp_phone_edit);
        Spinner hasp_nominal = (Spinner) findViewById(R.id.hasp_nominal_spinner);
        Spinner hasp_math_type = (Spinner) findViewById(R.id.hasp_math_spinner);
        // Nine arguments in the exact order SaveTask reads them as params[0] to params[8]; math
        // type is sent as position+1, e.g. position 2 sends "3".
        new SaveTask().execute(intent.getStringExtra("login"), intent.getStringExtra("password"), hasp_id.getText().toString(), hasp_address.getText().toString(),
                hasp_maxwin.getText().toString(), hasp_phone.getText().toString(), nominals[hasp_nominal.getSelectedItemPosition()], String.valueOf(hasp_math_type.getSelectedItemPosition() + 1),
                hasp_list_number.getText().toString());
        // Relies on onCreateOptionsMenu having run, since menu is null before that.
        button = menu.findItem(R.id.save_btn);
        button.setEnabled(false);
        overridePendingTransition(R.anim.null_anim, R.anim.left_to_right_anim);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hasp_info_menu, menu);
        // Kept for the save paths, which look up the save item through it.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        // Same payload as onBackPressed; the save item is then disabled so a second tap cannot
        // start another SaveTask before this one closes the activity.
        if (id == R.id.save_btn) {
            String[] nominals = {"500", "1000", "2000"};
            Intent intent = getIntent();

            TextView hasp_id = (TextView) findViewById(R.id.hasp_id);
            EditText hasp_list_number = (EditText) findViewById(R.id.hasp_list_number);
            EditText hasp_address = (EditText) findViewById(R.id.hasp_address_edit);
            EditText hasp_maxwin = (EditText) findViewById(R.id.hasp_maxwin_edit);
            EditText hasp_phone = (EditText) findViewById(R.id.hasp_phone_edit);
            Spinner hasp_nominal = (Spinner) findViewById(R.id.hasp_nominal_spinner);
            Spinner hasp_math_type = (Spinner) findViewById(R.id.hasp_math_spinner);
            new SaveTask().execute(intent.getStringExtra("login"), intent.getStringExtra("password"), hasp_id.getText().toString(), hasp_address.getText().toString(),
                    hasp_maxwin.getText().toString(), hasp_phone.getText().toString(), nominals[hasp_nominal.getSelectedItemPosition()], String.valueOf(hasp_math_type.getSelectedItemPosition() + 1),
                    hasp_list_number.getText().toString());
            button = menu.findItem(R.id.save_btn);
            button.setEnabled(false);
            result = true;
        } else if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Loads the statistics. Params are login, password and hasp id; the task returns a two-element
     * array holding a status ("yes" or "error") and the raw response body.
     */
    private class GetData extends AsyncTask<String, Integer, String[]> {
        @Override
        protected String[] doInBackground(String... params) {

            // result[1] stays empty on failure; onPostExecute reads it only when the status is
            // "yes".
            String result[] = {"yes", ""};

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("login", params[0]));
            nameValuePairs.add(new BasicNameValuePair("password", params[1]));
            // Request type "101" selects the statistics reply; SaveTask uses "10" on the same
            // endpoint.
            nameValuePairs.add(new BasicNameValuePair("type", "101"));
            nameValuePairs.add(new BasicNameValuePair("hasp_id", params[2]));

            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The endpoint comes from the clientsapp.server system property, falling back to
                // the built-in default when it is unset.
                HttpPost httppost = new HttpPost(System.getProperty("clientsapp.server", "http://203.0.113.10/newint/apk_php/app.php"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf8"));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // The body is read whole regardless of HTTP status, each line followed by "\n"; a
                // non-JSON body surfaces later as a parse error in onPostExecute, not here.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();
                result[0] = "yes";
                result[1] = sb.toString();
            } catch (Exception e) {
                // Any network or read failure, including an unreachable host, becomes "error",
                // which triggers the connection message.
                result[0] = "error";
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result[]) {
            // The reply is a flat JSON object: a row count under "termstats", "incs" or "smski",
            // and one key per cell formed from the column name plus the row index, e.g.
            // "row_in_termstats0", "row_in_termstats1". Counts and numeric cells arrive as strings
            // and are parsed with Integer.valueOf.
            if(result[0].equals("yes")){
                try {
                    String row_date_termstats[];
                    String row_in_termstats[];
                    String row_out_termstats[];
                    String row_income_termstats[];

                    JSONObject json_data = new JSONObject(result[1]);
                    int count = Integer.valueOf(json_data.getString("termstats"));

                    row_date_termstats = new String[count];
                    row_in_termstats = new String[count];
                    row_out_termstats = new String[count];
                    row_income_termstats = new String[count];

                    for(int i = 0; i < count; i++) {
                        row_date_termstats[i] = json_data.getString("row_date_termstats" + String.valueOf(i));
                        row_in_termstats[i] = json_data.getString("row_in_termstats" + String.valueOf(i));
                        row_out_termstats[i] = json_data.getString("row_out_termstats" + String.valueOf(i));
                        // Income is in minus out, e.g. in "1500" and out "400" give "1100"; both
                        // values must parse as integers or the whole load aborts.
                        row_income_termstats[i] = String.valueOf(Integer.valueOf(row_in_termstats[i]) - Integer.valueOf(row_out_termstats[i]));
                    }

                    // Each row becomes a map whose keys match the from array, so SimpleAdapter
                    // binds them in order to the row_date, row_in, row_out and row_income views.
                    ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(row_date_termstats.length);
                    for (int i = 0; i < row_date_termstats.length; i++) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("row_date_termstats", row_date_termstats[i]);
                        m.put("row_in_termstats", row_in_termstats[i]);
                        m.put("row_out_termstats", row_out_termstats[i]);
                        m.put("row_income_termstats", row_income_termstats[i]);
                        data.add(m);
                    }

                    String[] from = {"row_date_termstats", "row_in_termstats", "row_out_termstats", "row_income_termstats"};

                    SimpleAdapter sAdapter = new SimpleAdapter(hasp_info.this, data, R.layout.dohod_item,
                            from, new int[]{R.id.row_date, R.id.row_in, R.id.row_out, R.id.row_income});

                    ListView dohod_list = (ListView) findViewById(R.id.dohod_list);

                    dohod_list.setAdapter(sAdapter);

                    String row_date_incs[];
                    String row_suminc_incs[];
                    String row_count_incs[];
                    String row_income_incs[];

                    count = Integer.valueOf(json_data.getString("incs"));

                    row_date_incs = new String[count];
                    row_suminc_incs = new String[count];
                    row_count_incs = new String[count];
                    row_income_incs = new String[count];

                    for(int i = 0; i < count; i++) {
                        row_date_incs[i] = json_data.getString("row_date_incs" + String.valueOf(i));
                        // Spaces become line breaks, so a date and time stored as one string show
                        // on two lines in the narrow column.
                        row_date_incs[i] = row_date_incs[i].replace(" ", "\n");
                        row_suminc_incs[i] = json_data.getString("row_suminc_incs" + String.valueOf(i));
                        row_count_incs[i] = json_data.getString("row_count_incs" + String.valueOf(i));
                        // Income subtracts the paid-out notes at the current nominal, e.g. suminc
                        // 5000, count 3 and nominal 1000 give 2000; with nominal 0 it equals
                        // suminc.
                        row_income_incs[i] = String.valueOf(Integer.valueOf(row_suminc_incs[i]) - Integer.valueOf(row_count_incs[i]) * nominal);
                    }

                    ArrayList<Map<String, Object>> incs_data = new ArrayList<Map<String, Object>>(row_date_incs.length);
                    for (int i = 0; i < row_date_incs.length; i++) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("row_date_incs", row_date_incs[i]);
                        m.put("row_suminc_incs", row_suminc_incs[i]);
                        m.put("row_count_incs", row_count_incs[i]);
                        m.put("row_income_incs", row_income_incs[i]);
                        incs_data.add(m);
                    }

                    String[] incs_from = {"row_date_incs", "row_suminc_incs", "row_count_incs", "row_income_incs"};

                    // Incs reuse the dohod_item row layout, so their four columns land in the same
                    // views as on the income tab.
                    SimpleAdapter incs_sAdapter = new SimpleAdapter(hasp_info.this, incs_data, R.layout.dohod_item,
                            incs_from, new int[]{R.id.row_date, R.id.row_in, R.id.row_out, R.id.row_income});

                    ListView incs_list = (ListView) findViewById(R.id.incs_list);

                    incs_list.setAdapter(incs_sAdapter);

                    String row_date_smski[];
                    String row_summa_smski[];
                    String row_phone_smski[];

                    count = Integer.valueOf(json_data.getString("smski"));

                    row_date_smski = new String[count];
                    row_summa_smski = new String[count];
                    row_phone_smski = new String[count];

                    // SMS rows have no computed column; only date, amount and phone are shown.
                    for(int i = 0; i < count; i++) {
                        row_date_smski[i] = json_data.getString("row_date_smski" + String.valueOf(i));
                        row_date_smski[i] = row_date_smski[i].replace(" ", "\n");
                        row_summa_smski[i] = json_data.getString("row_summa_smski" + String.valueOf(i));
                        row_phone_smski[i] = json_data.getString("row_phone_smski" + String.valueOf(i));
                    }

                    ArrayList<Map<String, Object>> sms_data = new ArrayList<Map<String, Object>>(row_date_smski.length);
                    for (int i = 0; i < row_date_smski.length; i++) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("row_date_smski", row_date_smski[i]);
                        m.put("row_summa_smski", row_summa_smski[i]);
                        m.put("row_phone_smski", row_phone_smski[i]);
                        sms_data.add(m);
                    }

                    String[] sms_from = {"row_date_smski", "row_summa_smski", "row_phone_smski"};

                    // Three-column layout sms_item with its own view ids.
                    SimpleAdapter sms_sAdapter = new SimpleAdapter(hasp_info.this, sms_data, R.layout.sms_item,
                            sms_from, new int[] {R.id.row_date_sms, R.id.row_summa_sms, R.id.row_phone_sms});

                    ListView sms_list = (ListView) findViewById(R.id.sms_list);

                    sms_list.setAdapter(sms_sAdapter);

                } catch (Exception e) {
                    // A missing key, a bad count or a non-integer cell stops parsing. Lists
                    // already set remain, but the exception text is shown and the activity closes.
                    Toast.makeText(hasp_info.this, e.toString(), Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.null_anim, R.anim.left_to_right_anim);
                }
            }

            // The status is exactly one of "yes" or "error", so only one of these branches runs.
            if(result[0].equals("error")){
                Toast.makeText(hasp_info.this, "No internet connection", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.null_anim, R.anim.left_to_right_anim);
            }
        }
    }

    /**
     * Sends the edited settings. It returns "yes" only on HTTP 200 and "error" otherwise, and
     * onPostExecute closes the activity in both cases.
     */
    private class SaveTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("login", params[0]));
            nameValuePairs.add(new BasicNameValuePair("password", params[1]));
            nameValuePairs.add(new BasicNameValuePair("type", "10"));
            nameValuePairs.add(new BasicNameValuePair("hasp_id", params[2]));
            nameValuePairs.add(new BasicNameValuePair("hasp_address", params[3]));
            nameValuePairs.add(new BasicNameValuePair("hasp_maxwin", params[4]));
            nameValuePairs.add(new BasicNameValuePair("hasp_phone", params[5]));
            nameValuePairs.add(new BasicNameValuePair("hasp_nominal", params[6]));
            nameValuePairs.add(new BasicNameValuePair("hasp_math_type", params[7]));
            nameValuePairs.add(new BasicNameValuePair("hasp_list_number", params[8]));

            // Starts as "error" so that exceptions and non-200 replies share one outcome.
            String result = "error";

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(System.getProperty("clientsapp.server", "http://203.0.113.10/newint/apk_php/app.php"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf8"));
                HttpResponse response = httpclient.execute(httppost);
                // The connection manager is shut down before the status check; the status line is
                // already held in the response object, and the body is never read.
                httpclient.getConnectionManager().shutdown();

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    result = "yes";
                }
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {
            // A successful save closes the activity without a message.
            if (result.equals("yes")) {
                finish();
                overridePendingTransition(R.anim.null_anim, R.anim.left_to_right_anim);
            }

            // Non-200 replies show the same connection message as network failures before closing.
            if (result.equals("error")) {
                Toast.makeText(hasp_info.this, "No internet connection", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.null_anim, R.anim.left_to_right_anim);
            }
        }
    }
}
