package kz.lorvotro.clientsapp;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class WidgetLotocetrClassConfigureActivity extends Activity {

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    EditText edit_login;
    EditText edit_password;

    private static final String PREFS_NAME
            = "kz.lorvotro.clientsapp.WidgetLotocetrClass";
    private static final String PREF_PREFIX_KEY = "lotocentrwidget_";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // Set the view layout resource to use.
        setContentView(R.layout.widget_lotocetr_class_configure);

        // Bind the action for the save button.
        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            final Context context = WidgetLotocetrClassConfigureActivity.this;

            // When the button is clicked, save the login and password in our prefs and return that they
            // clicked OK.
            edit_login = (EditText)findViewById(R.id.widget_login);
            edit_password = (EditText)findViewById(R.id.widget_password);

            WidgetLotocetrClassConfigureActivity.saveCredentialPref(context, mAppWidgetId, edit_login.getText().toString(), "login");
            WidgetLotocetrClassConfigureActivity.saveCredentialPref(context, mAppWidgetId, edit_password.getText().toString(), "password");


            // Push widget update to surface with the newly saved credentials
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            WidgetLotocetrClass.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };


    // Write the given field to the SharedPreferences object for this widget
    static void saveCredentialPref(Context context, int appWidgetId, String text, String field) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId + field, text);
        prefs.apply();
    }

    static void deleteCredentialPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "login");
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "password");
        prefs.apply();
    }
}
