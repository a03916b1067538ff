/*
 * A form that posts a title and a description as call 1014. On success it parses the "feature"
 * object from the response, returns it under "posted_feature" with RESULT_OK and finishes, and
 * FeatureActivity then adds it to its list. Errors and failures both show the same toast and leave
 * the form open for another try.
 */
package com.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.library.http.HTTPLibrary;
import com.community.api.API;
import com.community.api.model.features.FeatureModel;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.utils.ActionBarHelper;
import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class FeatureSubmitActivity extends AppCompatActivity implements HTTPLibrary.ApiCallback {

    Button submitButton;
    EditText titleField;
    EditText detailField;
    ActionBarHelper header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getTheme().applyStyle(new ThemeHelper(this).getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_submit);

        SmsIdQueue.getInstance().addId(FeatureSubmitActivity.class.getName());

        header = new ActionBarHelper(this);
        header.title.setText("Submit Feature");

        submitButton = (Button) findViewById(R.id.btn_submit);
        titleField = (EditText) findViewById(R.id.et_title);
        detailField = (EditText) findViewById(R.id.et_detail);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are sent as typed, empty text included, and each click sends a new
                // request.
                API.FeatureApi.requestToSubmitFeature(titleField.getText().toString(), detailField.getText().toString(), FeatureSubmitActivity.this);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsEvents.logBrowsingDepth();
    }

    @Override
    public void onSuccess(int id, Response<JsonElement> callName) {
        switch (id){
            case 1014:

                // The body is read as a JSON object, and its "feature" member becomes the returned
                // Features.
                JsonObject response = (JsonObject) callName.body();
                FeatureModel.Features feature = new Gson().fromJson(response.get("feature"), FeatureModel.Features.class);
                Intent data = new Intent();
                data.putExtra("posted_feature", feature);
                // The result must be set before finish so FeatureActivity receives it in
                // onActivityResult.
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onError(int id, Response<JsonElement> callName) {
        // The form stays open after an error, so the user can submit again.
        Toast.makeText(this, "Failed to submit feature", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Throwable t) {
        Toast.makeText(this, "Failed to submit feature", Toast.LENGTH_SHORT).show();
    }
}
