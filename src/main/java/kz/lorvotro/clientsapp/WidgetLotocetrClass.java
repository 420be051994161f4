/*
 * Drives a home-screen widget that posts the login and password saved for each widget id to a
 * server and shows the balance figures it returns. updateAppWidget builds the layout, makes a
 * click on imageView6 send a broadcast back to this provider with the widget id as "appid", and
 * starts SendData when both credentials are non-empty. That click reaches onReceive with no
 * action, which shows viewFlipper instead of imageView6 and runs SendData again. SendData reads
 * the reply on a background thread, then fills the text views from JSON and shows imageView6
 * again. The preferences name and key prefix must match the configure activity, which writes and
 * deletes the same keys.
 */
package kz.lorvotro.clientsapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WidgetLotocetrClass extends AppWidgetProvider {

    /**
     * Must equal the name used by WidgetLotocetrClassConfigureActivity, which stores the
     * credentials; otherwise every lookup here returns the empty default.
     */
    private static final String PREFS_NAME
            = "kz.lorvotro.clientsapp.WidgetLotocetrClass";
    /**
     * Keys are prefix, widget id, then field, so widget 42's login is stored under
     * "lotocentrwidget_42login".
     */
    private static final String PREF_PREFIX_KEY = "lotocentrwidget_";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Drops both saved credentials so a reused widget id starts with none.
            WidgetLotocetrClassConfigureActivity.deleteCredentialPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A click on the refresh image arrives without an action
        if (intent.getAction() == null) {
            // System widget broadcasts carry an action and go to super.onReceive, which routes
            // them to onUpdate or onDeleted.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_lotocetr_class);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The "appid" extra comes from the intent built in updateAppWidget, so this path
            // expects the extras to be present.
            String login = prefs.getString(PREF_PREFIX_KEY + String.valueOf(intent.getExtras().getInt("appid")) + "login", "");
            String password = prefs.getString(PREF_PREFIX_KEY + String.valueOf(intent.getExtras().getInt("appid")) + "password", "");

            // onPostExecute reverses this swap once the request finishes.
            remoteViews.setViewVisibility(R.id.viewFlipper, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.imageView6, View.GONE);
            // A freshly built RemoteViews replaces the whole layout, so the click handler has to
            // be set again or imageView6 would stop responding.
            remoteViews.setOnClickPendingIntent(R.id.imageView6, PendingIntent.getBroadcast(context, intent.getExtras().getInt("appid"), intent, 0));

            widgetManager.updateAppWidget(intent.getExtras().getInt("appid"), remoteViews);
            // The same RemoteViews is handed over, so SendData's later edits keep the click
            // handler set above.
            new SendData(remoteViews, intent.getExtras().getInt("appid"), widgetManager).execute(login, password);
        }
        else{
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * The credentials arrive as params[0] and params[1]. The result array holds a status, "yes" or
     * "error", and the response body.
     */
    public static class SendData extends AsyncTask<String, Integer, String[]> {
        private RemoteViews views;
        private int widgetId;
        private AppWidgetManager widgetManager;

        public SendData(RemoteViews views, int widgetId, AppWidgetManager widgetManager){
            this.views = views;
            this.widgetId = widgetId;
            this.widgetManager = widgetManager;
        }
        @Override
        public String[] doInBackground(String... params) {
            //adding our array with returning result
            String[] result = {"no",""};

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("login", params[0]));
            nameValuePairs.add(new BasicNameValuePair("password", params[1]));
            // A fixed type value is sent with every request.
            nameValuePairs.add(new BasicNameValuePair("type", "112233"));


            InputStream is = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The clientsapp.server system property overrides the default endpoint.
                HttpPost httppost = new HttpPost(System.getProperty("clientsapp.server", "http://203.0.113.10/newint/apk_php/app.php"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf8"));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Every line gets a newline appended, so the body ends with one. JSONObject
                    // accepts that trailing whitespace.
                    sb.append(line + "\n");
                }
                is.close();
                result[0] = "yes";
                result[1] = sb.toString();
                return result;
            }
            catch (Exception e) {
                // Any failure while connecting or reading lands here, and result[1] stays empty.
                result[0] = "error";
                Log.e("log_tag", e.toString());
            }

            return result ;
        }

        @Override
        public void onPostExecute(String[] result){


            // Only the statuses "error" and "yes" are handled.
            if(result[0].equals("error")){
                this.views.setViewVisibility(R.id.viewFlipper, View.GONE);
                this.views.setViewVisibility(R.id.imageView6, View.VISIBLE);
                this.widgetManager.updateAppWidget(widgetId, this.views);
            }
            if(result[0].equals("yes")){
                try{
                    //Here we are converting the string into JSON object.
                    JSONObject json_data = new JSONObject(result[1]);

                    // All five keys must be present. If, for example, hasp_out is missing, the
                    // balance and in values are already set, and the catch below still pushes them
                    // to the widget.
                    this.views.setTextViewText(R.id.widget_balance, json_data.getString("hasp_balance"));
                    this.views.setTextViewText(R.id.widget_in, json_data.getString("hasp_in"));
                    this.views.setTextViewText(R.id.widget_out, json_data.getString("hasp_out"));
                    this.views.setTextViewText(R.id.widget_income, json_data.getString("hasp_income"));
                    // The interface name is shown after a fixed label.
                    this.views.setTextViewText(R.id.intname, "Интерфейс - "+json_data.getString("hasp_intname"));

                    this.views.setViewVisibility(R.id.viewFlipper, View.GONE);
                    this.views.setViewVisibility(R.id.imageView6, View.VISIBLE);

                    this.widgetManager.updateAppWidget(widgetId, this.views);

                }
                catch (Exception e) {
                    Log.e("log_tag", "Error parsing data "+e.toString());
                    this.views.setViewVisibility(R.id.viewFlipper, View.GONE);
                    this.views.setViewVisibility(R.id.imageView6, View.VISIBLE);
                    this.widgetManager.updateAppWidget(widgetId, this.views);
                }
            }

        }
    }

    /**
     * Called by onUpdate for each id and by the configure activity right after it saves the
     * credentials.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lotocetr_class);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String login = prefs.getString(PREF_PREFIX_KEY + String.valueOf(appWidgetId) + "login", "");
        String password = prefs.getString(PREF_PREFIX_KEY + String.valueOf(appWidgetId) + "password", "");

        Intent intent = new Intent(context, WidgetLotocetrClass.class);
        intent.putExtra("appid", appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // Otherwise intents that differ only in extras would match, and every widget would refresh
        // the same id.
        PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
        views.setOnClickPendingIntent(R.id.imageView6, pi);
        // The layout is pushed before any request, so the click works even when no credentials are
        // stored.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // If either credential is empty, no fetch is started. This is the case before the
        // configure activity has saved them.
        if(!login.isEmpty() && !password.isEmpty()){
            new SendData(views, appWidgetId, appWidgetManager).execute(login, password);
        }
    }
}
