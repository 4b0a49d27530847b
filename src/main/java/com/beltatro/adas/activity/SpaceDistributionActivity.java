/*
 * Takes a whole number from 30 to 50 and passes it to DvrConfig.setDvrGsensorCapacity.
 * savaSpaceValue checks the text with a regex and a range check. SpaceDisThread then shows a
 * progress dialog, makes the DvrConfig call off the main thread and hides the dialog. The
 * DvrConfig instance is created in initView and shared by every save.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.DvrConfig;
import com.beltatro.adas.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpaceDistributionActivity extends BaseActivity {

    @Bind(R.id.id_img_set_back)
    ImageView id_img_set_back;
    @Bind(R.id.id_tv_sava)
    TextView id_tv_sava;
    @Bind(R.id.id_et_space)
    EditText id_et_space;
    private DvrConfig mDvrConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_space;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mDvrConfig = new DvrConfig(this);
    }

    @OnClick({R.id.id_img_set_back, R.id.id_tv_sava})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.id_img_set_back:
                finish();
                break;
            case R.id.id_tv_sava:
                savaSpaceValue();
                break;
        }
    }

    /**
     * The constructor runs on the caller's thread, so the dialog appears before start. run then
     * calls DvrConfig and closes the dialog when that call returns.
     */
    class SpaceDisThread extends Thread{
        private String str;
        int count;
        String recvRet;
        SpaceDisThread(String str) {
            startProgressDialog();
            count = 0;
            this.str = str;
        }
        @Override
        public void run() {
            mDvrConfig.setDvrGsensorCapacity(str);
            stopProgressDialog();
        }
    }

    /**
     * Empty, non-numeric and out-of-range input all show the same format toast. For example, 45 is
     * saved, while 29, 51 or 4.5 are rejected.
     */
    private void savaSpaceValue() {
        String mValue  = id_et_space.getText().toString().trim();
        if(mValue.equals("")) {
            Toast.makeText(this, getString(R.string.space_format), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!isInteger(mValue)) {
            Toast.makeText(this, getString(R.string.space_format), Toast.LENGTH_SHORT).show();
            return;
        }
        // parseInt cannot overflow here because isInteger allows at most nine digits.
        int number = Integer.parseInt(mValue);
        if(number >= 30 && number <= 50) {
            new SpaceDisThread(mValue).start();
        } else {
            Toast.makeText(this, getString(R.string.space_format), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInteger(String str) {
        // A sign needs digits after it, and nine digits at most always fit an int.
        Pattern pattern = Pattern.compile("^[-+]?[0-9]{1,9}$");
        Matcher match=pattern.matcher(str);
        return match.matches();
    }


    /**
     * Logs total and free external storage in kilobytes as block size times block count; for
     * example, 4096-byte blocks times 1000 blocks gives 4000 KB. Nothing is logged unless the
     * storage is mounted.
     */
    private void readSDCard() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            Log.d("", "block大小:"+ blockSize+",block数目:"+ blockCount+",总大小:"+blockSize*blockCount/1024+"KB");
            Log.d("", "可用的block数目：:"+ availCount+",剩余空间:"+ availCount*blockSize/1024+"KB");
        }
    }

    /**
     * Uses the same block arithmetic as readSDCard on the system root partition; the results are
     * only logged.
     */
    public void readSystem() {//获取系统内部存放大小
        File root = Environment.getRootDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        Log.d("", "block大小:"+ blockSize+",block数目:"+ blockCount+",总大小:"+blockSize*blockCount/1024+"KB");
        Log.d("", "可用的block数目：:"+ availCount+",可用大小:"+ availCount*blockSize/1024+"KB");
    }

}
