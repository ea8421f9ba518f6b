package com.torravex.ui.payGive;

import android.os.Bundle;
import android.view.View;

import com.torravex.R;
import com.torravex.ui.common.CommonActivity;

/**
 * Hint page shown when opening is closed. OK moves on to the OpenFragment form and closes this
 * page.
 */
public class OpenHintActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_open_hint);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.startFragment(new OpenFragment());
                finish();
            }
        });

        // Clears the logo and title so the bar shows nothing above the hint layout.
        getSupportActionBar().setLogo(null);
        setTitleAlignment(0);
        getSupportActionBar().setTitle("");
    }
}
