/*
 * Collects hire details in a form, checks that every field is filled, and posts them as one JSON
 * object to the hire endpoint together with the artist's user id. The two date fields are filled
 * only through the pickers set up by pickDateInto. The reply is closed unread; postexecute closes
 * the screen on any 2xx status and shows the code otherwise.
 */
package com.brarobex.strike.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a hire request to the artist given by the "userId", "name" and "image" extras.
 */
public class HireActivity extends AppCompatActivity implements Callbacks {

    private String url_hire = Constants.base_url + "api/v1/hire/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hire_layout);

        // Final so the submit listener can use it; if the extra is missing it is null, and put
        // with a null value leaves "user" out of the JSON.
        final String userId = getIntent().getStringExtra("userId");
        String imagePath = getIntent().getStringExtra("image");
        // Photo values of five characters or fewer are treated as no image.
        if (imagePath != null && imagePath.length() > 5)
            Glide.with(this).load(imagePath).into((CircleImageView) findViewById(R.id.profile_image));
        ((TextView) findViewById(R.id.nameTv)).setText("Hire " + getIntent().getStringExtra("name"));

        // Final locals so the submit listener can read the views without fields.
        final EditText first_name = findViewById(R.id.firstName);
        final EditText last_name = findViewById(R.id.lastName);
        final EditText email = findViewById(R.id.email);
        final EditText totalCompensation = findViewById(R.id.totalCompensation);
        final EditText description = findViewById(R.id.description);
        final TextView start_date = findViewById(R.id.startDate);
        final TextView end_date = findViewById(R.id.endDate);
        pickDateInto(start_date);
        pickDateInto(end_date);

        findViewById(R.id.submithire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first empty field in this order is the one reported, using its hint as the
                // name; the date views stay empty until a date is picked, so they fail this check
                // until then.
                TextView[] fields = {first_name, last_name, email, totalCompensation, description, start_date, end_date};
                for (TextView field : fields) {
                    if (field.getText().toString().length() <= 0) {
                        Util.showToast("Enter " + field.getHint(), HireActivity.this);
                        return;
                    }
                }
                // A fresh object on each tap, so a resend carries the current field values.
                JSONObject data = new JSONObject();
                try {
                    data.put("user", userId);
                    data.put("first_name", first_name.getText().toString());
                    data.put("last_name", last_name.getText().toString());
                    data.put("email", email.getText().toString());
                    data.put("compensation", totalCompensation.getText().toString());
                    data.put("description", description.getText().toString());
                    data.put("start_date", start_date.getText().toString());
                    data.put("end_date", end_date.getText().toString());
                    // Every new request is sent with status "na".
                    data.put("status", "na");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is sent as text; PostRequest wraps it as a UTF-8 JSON body.
                new PostRequest().postRequest(url_hire, data.toString(), HireActivity.this, HireActivity.this);
            }
        });
    }

    /**
     * A tap opens a date picker at today; the chosen date is shown as day-month-year.
     */
    private void pickDateInto(final TextView dateView) {
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date each time, not on a date picked before.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(HireActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the + 1; day 9 with monthOfYear 0 shows
                        // as "9-1-" followed by the year, with no zero padding, and that text is
                        // sent as it is.
                        dateView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(Response response, String url) {
        // Only the status code is needed, so the body is closed unread.
        response.close();
    }

    @Override
    public void postexecute(String url, Response response) {
        // isSuccessful accepts any code from 200 to 299.
        if (response.isSuccessful()) {
            Util.showToast("Request successfully sent to the artist", this);
            finish();
        } else {
            Util.showToast("Request not sent: " + response.code(), this);
        }
    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }
}
