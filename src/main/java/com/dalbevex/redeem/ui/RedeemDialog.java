/*
 * Builds a redeem-code dialog from a layout, shows it, and keeps references to its input field,
 * redeem button, progress view and prompt text so callers can read the input and change the
 * dialog's state. The redeem button gets its listener from dialogOnClickListener, and that
 * listener is copied onto the button only when the dialog is shown, so it must be set first.
 * setLoading, setLoaded, setVisibility and setPromptText use views that are assigned only inside
 * showCustomizeDialog, so that method must run before any of them.
 */
package com.dalbevex.redeem.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.redeem.sdk.R;

public class RedeemDialog {

    public View.OnClickListener onClickListener;
    AlertDialog alertDialog;
    EditText editText;
    Button redeemButton;
    View progressBar;
    TextView promptText;

    public void dialogOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showCustomizeDialog(Context context) {
        /** @params 自定义布局 */
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customizeDialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_customize, null);
        redeemButton = customizeDialogView.findViewById(R.id.button);
        progressBar = customizeDialogView.findViewById(R.id.progress_bar);
        promptText = customizeDialogView.findViewById(R.id.prompt_text);
        ImageView closeIcon = customizeDialogView.findViewById(R.id.close_icon);
        editText = customizeDialogView.findViewById(R.id.edit_text);
        builder.setView(customizeDialogView);
        // The current listener is read here, once; calling dialogOnClickListener after this does
        // not change the handler of the dialog already on screen.
        redeemButton.setOnClickListener(onClickListener);
        // show() both creates and displays the dialog, so alertDialog is non-null only after the
        // dialog has appeared.
        alertDialog = builder.show();

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        // The guard lets dismiss run before the dialog was ever shown, or a second time, without
        // touching a null or closed dialog.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public String getEditTextString(){
        // Before showCustomizeDialog, editText is null and the empty string is returned.
        return editText != null ? editText.getText().toString() : "";
    }

    public void setLoading(){
        redeemButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setLoaded(){
        redeemButton.setEnabled(true);
        // INVISIBLE hides the progress view but keeps its layout space, unlike GONE.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setVisibility(int visibility){
        progressBar.setVisibility(visibility);
    }

    public void setPromptText(String text){
        promptText.setText(text);
    }
}
