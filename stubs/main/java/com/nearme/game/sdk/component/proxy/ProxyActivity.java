/*
 * Stand-in for the game center's screen host, which shows the plugin screen named by
 * LAUNCH_COMPONENT. Only the exit guide is here: "exit" (android.R.id.button1) answers 2001 and
 * "stay" (android.R.id.button2) a failure, through key_messager with key_seq; then it finishes.
 */
package com.nearme.game.sdk.component.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearme.game.sdk.common.model.ApiResult;

public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String component = getIntent().getStringExtra("LAUNCH_COMPONENT");
        if (null == component || !component.endsWith(".GameExitGuiderActivity")) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("退出游戏?");
        layout.addView(text);
        layout.addView(button(android.R.id.button1, "退出", 2001, "exit game"));
        layout.addView(button(android.R.id.button2, "继续游戏", 2002, "stay in game"));
        setContentView(layout);
    }

    private Button button(int id, String label, final int resultCode, final String resultMsg) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(resultCode, resultMsg);
            }
        });
        return button;
    }

    private void answer(int resultCode, String resultMsg) {
        Messenger messenger = getIntent().getParcelableExtra("key_messager");
        ApiResult result = new ApiResult();
        result.seq = getIntent().getLongExtra("key_seq", 0);
        result.requestCode = getIntent().getIntExtra("key_request_code", 0);
        result.resultCode = resultCode;
        result.resultMsg = resultMsg;
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        try {
            messenger.send(Message.obtain(null, 0, bundle));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }
}
