package com.torravex.ui.payGive;

import android.os.Bundle;
import android.view.View;

import com.torravex.R;
import com.quasalix.core.ui.CommonActivity;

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
                // Finished first, so the form opens in the screen below (or a new one) instead of in
                // this closing activity.
                finish();
                CommonActivity.fragmentHelper.showFragment(new OpenFragment());
            }
        });

        // Clears the logo and title so the bar shows nothing above the hint layout.
        getSupportActionBar().setLogo(null);
        getSupportActionBar().setTitle("");
    }
}
