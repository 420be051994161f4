/*
 * Sign-in screen: tapping the login button reads the login and password fields and starts mainform
 * with them as the "login" and "password" extras. It does no checking itself, and it stays open
 * beneath mainform.
 */
package kz.lorvotro.clientsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class loginform extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginform);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(loginform.this, mainform.class);
                intent.putExtra("login", ((EditText) findViewById(R.id.login)).getText().toString());
                intent.putExtra("password", ((EditText) findViewById(R.id.password)).getText().toString());
                startActivity(intent);
            }
        });
    }
}
