/*
 * Lets the user type feedback and send it by email. A caller launches it through start, which
 * packs the receiver, subject and hint into intent extras; onCreate reads them back into fields
 * and restores any typed text after recreation. On send, the typed text gets app version, Android
 * release and device name lines appended, and is handed to a chooser as a mailto intent. The two
 * button handlers share the one EditText and decide what to do from whether it holds non-blank
 * text.
 */
package com.torvibex.core.feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvibex.ringtoneslices.R;
import com.torvibex.core.arch.ui.BaseActivity;
import com.torvibex.core.util.Strings;
import com.torvibex.core.util.Toasts;

public class FeedbackActivity extends BaseActivity {

    /**
     * Extra keys used both by start when writing the intent and by onCreate when reading it, so
     * the two must stay in step.
     */
    private static String EXTRA_RECEIVER = "receiver";
    private static String EXTRA_SUBJECT = "subject";
    private static String EXTRA_HINT = "hint";

    private static String STATE_BODY = "body";

    private EditText editText;

    private String receiver;
    private String subject;
    private String hint;

    /**
     * A null or empty hint is allowed; onCreate then leaves the layout's own hint in place.
     */
    public static void start(Context context, String receiver, String subject, String hint) {
        final Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_HINT, hint);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        editText = (EditText) findViewById(R.id.text);

        receiver = getIntent().getStringExtra(EXTRA_RECEIVER);
        subject = getIntent().getStringExtra(EXTRA_SUBJECT);
        hint = getIntent().getStringExtra(EXTRA_HINT);

        // Text saved in onSaveInstanceState is put back on recreation, such as a rotation, so a
        // half-written message survives.
        if (savedInstanceState != null) {
            editText.setText(savedInstanceState.getString(STATE_BODY));
        }

        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_BODY, editText.getText().toString());
    }

    /**
     * Blank input (only spaces and line breaks, per Strings.isNotBlank) shows a toast instead of
     * sending. For "Great app" the body becomes the text, a blank line, then "App version …",
     * "Android version …" and the device name, each on its own line.
     */
    public void onSendClicked(View view) {
        final String text = editText.getText().toString();
        if (Strings.isNotBlank(text)) {
            final String body = text + "\n\n"
                    + AppVersion.getAppVersion() + "\n"
                    + "Android version " + Build.VERSION.RELEASE + "\n"
                    + getDeviceName();
            sendFeedback(receiver, subject, body);
        } else {
            Toasts.showLong(R.string.feedback_cant_be_empty);
        }
    }

    /**
     * The case-sensitive prefix check avoids repeating the maker. Manufacturer "Acme" with model
     * "Acme X1" gives "Acme X1"; with model "X1" it gives "Acme X1" too.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private void sendFeedback(String receiver, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are percent-encoded, so "#", "&" and line breaks stay in their values;
        // spaces left in the receiver become %20.
        intent.setData(Uri.parse(("mailto:" + receiver
                + "?subject=" + Uri.encode(subject)
                + "&body=" + Uri.encode(body)).replace(" ", "%20")));

        // Wrapping the intent in a chooser lets the user pick the mail app; if none can take it, a
        // toast is shown and the activity stays open.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_via)));
        } catch (ActivityNotFoundException ex) {
            Toasts.showLong(R.string.feedback_no_mail_app);
        }

    }

    /**
     * With non-blank text, the first tap only clears the field; a tap on an empty or blank field
     * closes the activity.
     */
    public void onCancelClicked(View view) {
        final String text = editText.getText().toString();
        if (Strings.isNotBlank(text)) {
            editText.setText("");
        } else {
            finish();
        }
    }
}
