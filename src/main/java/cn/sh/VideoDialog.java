/*
 * Shows a full-screen dialog that plays a splash video copied from the app assets, then reports to
 * the game's JavaScript how playback ended. showSplash calls show() first, which runs onCreate and
 * assigns the static mVideoView. It then copies the asset to external storage if the file is
 * absent, sizes the view and starts playback. Skipping, finishing and failing each dismiss the
 * dialog and send a splashVideoResult message through BaseActivity.nativeAndroid, so the game
 * runtime must exist before any of them fires.
 */
package cn.sh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.lormelio.zhanhuo.yinghekly.BaseActivity;
import com.longyao.zhyx.ld.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDialog extends Dialog {

    private Context mContext;
    /**
     * Static so the listeners and onResume can reach it; it is null until the first show() runs
     * onCreate.
     */
    public static VideoView mVideoView;

    public VideoDialog(Context context) {
        super(context, R.style.Splash2);
        mContext = context;
    }

    // 文件不存在时从assets复制到指定目录,目录不存在则先创建
    public static Boolean Deposit(Activity activity, String savePath, String name) {
        Log.e("Deposit", "DepositSt");
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = new File(savePath + "/" + name);
            if (!file.exists()) {
                inputStream = activity.getAssets().open(name);
                File fileDir = new File(savePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                outputStream = new FileOutputStream(savePath + "/" + name);
                byte[] buffer = new byte[1024];
                int length;
                //开始复制
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            Log.e("Deposit", "DepositED");
            return true;
        } catch (IOException e) {
            Toast.makeText(activity, "初始化异常：102221", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Deposit", "DepositED2");
            return false;
        } finally {
            try {
                // Runs on every path. After a successful copy the streams are already closed and
                // closing again has no effect; after a failure this is their only close.
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void showSplash(Activity activity) {
        // show() must come first because it triggers onCreate, which assigns mVideoView before the
        // code below uses it.
        this.show();
        // One JSONObject is shared by all three listeners; each put overwrites the same cmd and
        // body keys.
        JSONObject json = new JSONObject();
        String savePathTwo = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/video";
        VideoDialog.Deposit(activity, savePathTwo, "splash.mp4");
        ViewGroup.LayoutParams videoParams = mVideoView.getLayoutParams();
        int w = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Height keeps a 1920:800 ratio to screen width. The product is divided as integers before
        // Math.ceil, so a 1080-pixel width gives 2592 pixels.
        int hh = (int) Math.ceil(w * 1920 / 800);
        mVideoView.getLayoutParams().width = w;
        mVideoView.getLayoutParams().height = hh;
        mVideoView.setVideoURI(Uri.parse(savePathTwo + "/splash.mp4"));
        mVideoView.start();

        Button btn = this.findViewById(R.drawable.abc_ic_star_black_36dp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("js_debug", "onclick");
                // Pauses only if still playing, then dismisses and sends the same true result as
                // normal completion.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                dismiss();
                Log.e("mVideoView ", "onCompletion");
                try {
                    json.put("cmd", "splashVideoResult");
                    json.put("body", true);
                    BaseActivity.nativeAndroid.callExternalInterface("nativeToJs", json.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
                Log.e("mVideoView ", "onCompletion");
                try {
                    json.put("cmd", "splashVideoResult");
                    json.put("body", true);
                    BaseActivity.nativeAndroid.callExternalInterface("nativeToJs", json.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("mVideoView", "onError");
                dismiss();

                try {
                    json.put("cmd", "splashVideoResult");
                    // A playback error reports false instead of true, using the same message
                    // shape.
                    json.put("body", false);
                    BaseActivity.nativeAndroid.callExternalInterface("nativeToJs", json.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and send a second result.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_dialog);
        mVideoView = findViewById(R.id.myvideoview);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key so the dialog cannot be cancelled during playback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void onResume() {
        // Restarts playback on the static view and assumes onCreate has already run.
        mVideoView.start();
    }
}
