/*
 * Shows the VIP offer layout, and a tap on its button opens the mobile money payment activity with
 * no extras. This activity is not finished, so Back returns to the offer.
 */
package com.dallatra.rwandadating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The VIP offer. Its button leads to the mobile money payment screen.
 */
public class WelcomeActivityVIP extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_vip);

        findViewById(R.id.btnGoVip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivityVIP.this, tap2paypdtnActivityVIPRwNew2.class));
            }
        });
    }
}
