/*
 * Activity that starts the cocos2d-x game activity and carries an activation check, plus AES/hex
 * helpers used to encrypt stored values. onCreate sets the key, reads two preference flags without
 * using their values, and calls enter() straight away. VerifyClickListener decrypts the typed
 * text, splits it on 'z', and compares the first field, read as hex, with id/2 + key. On a match,
 * ConfirmClickListener writes flags, the encrypted period and an encrypted timestamp to default
 * SharedPreferences, then enters the game. CopyIdClickListener puts id on the clipboard.
 */
package com.dorbevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FAppProtect extends Activity {

    EditText edit;
    Button enter;
    int key;
    TextView tv;
    /**
     * With the default of -1, Java integer division gives -1/2 = 0, so the expected code equals
     * key.
     */
    int id = -1;
    String temp;

    void showMessageDialog(String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle("*_*");

        dlg.setMessage(msg);

        dlg.setPositiveButton("确定", listener);

        dlg.show();
    }

    void enter() {
        Class<?> tmpClass = null;
        try {
            // The game activity is looked up by name at run time; if it is absent, the checked
            // exception is rethrown as NoClassDefFoundError.
            tmpClass = Class.forName("org.cocos2dx.cpp.AppActivity");
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        final Class<?> cls = tmpClass;
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // finish() takes this activity off the back stack, so Back from the game does not return
        // here.
        finish();
    }

    /**
     * The key must be exactly 16 ASCII characters, which gives a 128-bit AES key; any other length
     * makes en and de return null.
     */
    private static final String AES_KEY = "Format2044153997";

    /**
     * AES加密
     *
     * @param content 待加密内容
     * @return 加密之后的数据
     */
    public static String en(String content) throws Exception {
        if (AES_KEY == null) {
            return null;
        }

        if (AES_KEY.length() != 16) {
            return null;
        }

        byte[] raw = AES_KEY.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Both en and de pass the bare "AES" transformation, so they rely on the same provider
        // default mode and padding and stay compatible only while that holds.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // getBytes() uses the platform default charset, and de rebuilds text with new String(), so
        // a round trip keeps non-ASCII text only when both use the same charset.
        byte[] encrypted = cipher.doFinal(content.getBytes());
        // byte2hex returns upper case and this lowercases it; hex2byte accepts either case.
        return (byte2hex(encrypted)).toLowerCase();
    }

    /**
     * 二进制转字符串
     *
     * @param b
     * @return
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF turns a negative byte into 0..255, so byte -1 becomes "ff", and a
            // single digit such as 0x0a ("a") is padded to "0a".
            stmp = (Integer.toHexString(b[n] & 0xFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();
    }

    /**
     * AES解密
     *
     * @param hexCrypto 待解密内容
     * @return 解密之后的数据
     */
    public static String de(String hexCrypto) {
        // 待解密内容为空
        if (hexCrypto == null) {
            return null;
        }

        // 密钥为空
        try {
            if (AES_KEY == null) {
                return null;
            }

            if (AES_KEY.length() != 16) {
                return null;
            }

            byte[] raw = AES_KEY.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // hex2byte throws NumberFormatException on non-hex characters, which the outer catch
            // turns into null. It returns null on odd length, and doFinal(null) then throws inside
            // the inner try, which also yields null.
            byte[] encrypted1 = hex2byte(hexCrypto);
            try {
                byte[] original = cipher.doFinal(encrypted1);
                String originalString = new String(original);
                return originalString;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    /**
     * 转换二进制——String 到 byte数组
     *
     * @param strIn
     * @return
     */
    public static byte[] hex2byte(String strIn) {
        if (strIn == null) {
            return null;
        }
        int iLen = strIn.length();
        // For example, "abc" returns null and "0aff" gives {10, -1}: 0xff parses as 255 and the
        // cast wraps it to -1.
        if (iLen % 2 == 1) {
            return null;
        }

        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i != iLen / 2; ++i) {
            arrOut[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2), 16);
        }
        return arrOut;
    }

    /**
     * 格式化毫秒为天时分秒
     *
     * @param mss
     * @return
     */
    public static String formatDuring(long mss) { 
        // The day divisor, 86400000, still fits in an int. For example, 90061000 ms gives 1 day, 1
        // hour, 1 minute and 1 second.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return new StringBuffer().append(days).append(" 天 ")
                .append(hours).append(" 小时 ")
                .append(minutes).append(" 分钟 ")
                .append(seconds).append(" 秒 ").toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        key = 50198711;
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values are thrown away, so the stored flags do not affect whether enter() runs.
        sharedPreferences.getBoolean("F1617287023805", false);
        sharedPreferences.getBoolean("F1617287036150", false);
        this.enter();
    }

    class VerifyClickListener implements View.OnClickListener {

        private final SharedPreferences sharedPreferences;
        private final Date date;

        VerifyClickListener(SharedPreferences sharedPreferences, Date date) {
            this.sharedPreferences = sharedPreferences;
            this.date = date;
        }

        @Override
        public void onClick(View arg0) {
            // This local shadows the field and is recomputed on every click from the current id.
            int key = id / 2 + FAppProtect.this.key;
            String temp = FAppProtect.de((edit).getText().toString());
            if (temp != null) {
                // The decrypted text is expected as "<hex code>z<milliseconds>" with the second
                // part optional. For example, "1az3600000" gives code 26 and a period shown as 0
                // days 1 hour.
                String[] c = temp.split("z");
                int d;
                try {
                    // Empty or non-hex text here, including an empty decrypted string that splits
                    // to [""], shows the retry label.
                    d = Integer.parseInt(c[0], 16);
                } catch (NumberFormatException e) {
                    enter.setText("失败，点击重试!");
                    return;
                }

                // A wrong code leaves the user on this screen, and the button text invites another
                // try.
                if (d != key) {
                    enter.setText("失败，点击重试!");
                } else {
                    Toast.makeText(FAppProtect.this, "成功!", 2000).show();
                    String tmp = "软件使用无期限";
                    if (c.length > 1) {
                        // c[1] is read as decimal milliseconds; any text after a second 'z' is
                        // ignored.
                        tmp = new StringBuffer().append("软件使用期:").append(FAppProtect.formatDuring(Long.parseLong(c[1]))).toString();
                    }
                    showMessageDialog(tmp, new ConfirmClickListener(c, sharedPreferences, date));
                }
            }
        }

        class ConfirmClickListener implements DialogInterface.OnClickListener {

            private final String[] c;
            private final SharedPreferences sharedPreferences;
            private final Date date;

            ConfirmClickListener(String[] c, SharedPreferences sharedPreferences, Date date) {
                this.c = c;
                this.sharedPreferences = sharedPreferences;
                this.date = date;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a period, the stored values are the flag, the encrypted period under "ttt",
                // the encrypted click-time timestamp under "sss", and id reset to -1. Without one,
                // only the second flag is set. Encryption errors are swallowed, so the flag can be
                // stored without its strings.
                if (c.length > 1) {
                    sharedPreferences.edit().putBoolean("F1617287023805", true).commit();
                    try {
                        sharedPreferences.edit().putString("ttt", FAppProtect.en(c[1])).commit();
                    } catch (Exception e) {
                        // Do nothing
                    }
                    // This writes the activity's temp field, not a local, so the timestamp text
                    // stays on the activity.
                    temp = new StringBuffer().append("").append(date.getTime()).toString();
                    try {
                        sharedPreferences.edit().putString("sss", FAppProtect.en(temp)).commit();
                    } catch (Exception e) {
                        // Do nothing
                    }
                    sharedPreferences.edit().putInt("id", -1).commit();
                } else {
                    sharedPreferences.edit().putBoolean("F1617287036150", true).commit();
                }
                enter();
            }
        }


    }

    class CopyIdClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            ClipboardManager cmb = (ClipboardManager) FAppProtect.this.getSystemService(CLIPBOARD_SERVICE);
            // id is copied as decimal text, "-1" by default.
            cmb.setText(new StringBuffer().append(id).append("").toString());
            Toast.makeText(FAppProtect.this, new StringBuffer().append(id).append("").toString(), 2000).show();
        }
    }

}
