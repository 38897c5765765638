/*
 * Shows a modal alert built from the launching intent's title, message and button-text extras, and
 * reports its closing to the current HeartbeatActionHandler along with the stamp extra. The button
 * dismisses the dialog and finishes the activity. The report itself is sent from onDestroy, so it
 * is made on every destroy, not only after the button is pressed.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.pridalio.android.gamebase.base.log.Logger;

public class HeartbeatAlertActivity extends ComponentActivity {

    private AlertDialog mAlertDialog;

    /**
     * Taken from the intent and handed back unchanged to onAlertClosed. It is null if the extra
     * was not supplied.
     */
    private String stamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        this.stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) keeps back presses and outside touches from cancelling the dialog
        // itself. The back callback below covers the activity underneath.
        builder.setTitle(alertTitle).setMessage(alertMessage).setCancelable(false)
                .setPositiveButton(alertButtonText, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
        });
        this.mAlertDialog = builder.create();
        this.mAlertDialog.show();
        // Back press is swallowed so the alert can only be closed with its button.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        Logger.d("HeartbeatAlertActivity", "Heartbeat Alert Activity is destroyed.");
        // The null check covers a destroy that happens before onCreate has assigned the dialog.
        if (this.mAlertDialog != null) {
            this.mAlertDialog.dismiss();
        }
        // This is sent after the dialog is dismissed and before super.onDestroy, whichever way the
        // activity ends.
        this.notifyAlertClosed();
        super.onDestroy();
    }

    private void notifyAlertClosed() {
        // With no handler instance, the close is not reported anywhere.
        if (HeartbeatActionHandler.getInstance() != null) {
            HeartbeatActionHandler.getInstance().onAlertClosed(this.stamp);
        }
    }
}
