/*
 * Shows a picture full-screen on white. The bytes from the intent extra "bitmap" are decoded and
 * fitted, centred, into an ImageView that is the whole content. A tap anywhere finishes the
 * activity.
 */
package com.beltatro.adas.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 放大显示图片（二维码），intent 参数 "bitmap" 为图片字节，点击关闭
 */
public class ImageShower extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        byte[] data = getIntent().getByteArrayExtra("bitmap");
        // Without the extra the screen stays white, and bytes that do not decode give a null
        // bitmap with the same result. A tap still closes it.
        if (data != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
    }
}
