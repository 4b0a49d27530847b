// Plain stand-in for the iFlytek speech SDK's recognition dialog. There is no speech engine here:
// the user types the words into the dialog. On confirm it writes the clip the SDK would save at the
// "asr_audio_path" parameter (a silent 16 kHz mono 16-bit WAV, about 0.3 s per character, at least
// 1 s), then reports the words as one result {"ws":[{"cw":[{"w":...}]}]} and an empty last result.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's dialog, nothing is recorded or recognized: the words come from an EditText, and
 * the file at asr_audio_path holds only silence sized by the character count (for "你好", max(1000,
 * 2 × 300) gives 1000 ms, which is 32000 data bytes).
 */
public class RecognizerDialog {
    private static final int SAMPLE_RATE = 16000;
    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        this.context = context;
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("请说话")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void finish(String words) {
        if (listener == null) {
            return;
        }
        if (words.isEmpty()) {
            // Empty input stands for the SDK's no-speech error 10118, which the SDK raises when
            // the microphone hears nothing.
            listener.onError(new SpeechError(10118, "您好像没有说话哦"));
            return;
        }
        String path = params.get("asr_audio_path");
        if (path != null) {
            try {
                writeSilentWav(new File(path), Math.max(1000, 300 * words.length()));
            } catch (IOException e) {
                listener.onError(new SpeechError(20006, "录音失败: " + e.getMessage()));
                return;
            }
        }
        listener.onResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(words) + "}]}]}"), false);
        listener.onResult(new RecognizerResult("{\"ws\":[]}"), true);
    }

    private static void writeSilentWav(File file, int millis) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        int dataSize = SAMPLE_RATE * millis / 1000 * 2;
        byte[] wav = new byte[44 + dataSize];
        putAscii(wav, 0, "RIFF");
        putInt(wav, 4, 36 + dataSize);
        putAscii(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16);
        putShort(wav, 20, 1);
        putShort(wav, 22, 1);
        putInt(wav, 24, SAMPLE_RATE);
        putInt(wav, 28, SAMPLE_RATE * 2);
        putShort(wav, 32, 2);
        putShort(wav, 34, 16);
        putAscii(wav, 36, "data");
        putInt(wav, 40, dataSize);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(wav);
        } finally {
            out.close();
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v & 0xffff);
        putShort(b, at + 2, v >>> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }
}
