/*
 * Shows only the language-loading layout; it has no logic, extras or result.
 */
package com.evrevex.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrevex.osp.message.R;

public class LanguageLoadingIntermediateActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_language_loading_intermediate);
        }
}
