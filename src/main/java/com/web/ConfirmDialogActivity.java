/*
 * Shows a dialog-styled confirmation screen with an underlined opt-out button and a cancel button.
 * Cancel just closes it; opt-out shows a 16 dp toast, closes the screen and then tells
 * WebAdapterView to perform its reject action.
 */
package com.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.web.plugin.R;

public class ConfirmDialogActivity extends Activity {
    /**
     * Left empty so the back key cannot dismiss the dialog; the user has to choose a button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_dialog);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width is 85% of the screen, e.g. 918 px on a 1080 px wide display, while the height fits
        // the content.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.85f);
        getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        Button optOutButton = findViewById(android.R.id.button2);
        Button cancelButton = findViewById(android.R.id.button1);

        optOutButton.setText(Html.fromHtml("<u>OPT OUT</u>", Html.FROM_HTML_MODE_LEGACY));

        cancelButton.setOnClickListener(v->{
            finish();
        });

        optOutButton.setOnClickListener(v -> {
            // 创建一个 Spannable 并设置文字大小
            SpannableString spannableString = new SpannableString("Opt-out saved. It may take time to fully update.");
            // Converts 16 dp to pixels for the span, e.g. 32 px at a density of 2.0.
            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Toast.makeText(getApplicationContext(), spannableString, Toast.LENGTH_SHORT).show();
            finish();

            WebAdapterView.PerformActionReject();
        });
    }
}
