package com.alvoria.dcyyapk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen showing the privacy policy text, with a back button.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    public TextView policyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        policyText = findViewById(R.id.policy_text);
        policyText.setText(R.string.privacy_policy_text);

        // Set up back button
        TextView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen, returning to whichever screen started it.
                finish();
            }
        });
    }
}
