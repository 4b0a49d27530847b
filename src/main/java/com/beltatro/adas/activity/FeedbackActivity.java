/*
 * Collects a feedback title, detail and contact, lets the user attach one picture from the camera
 * or the gallery, and sends them to the server. onViewClicked dispatches the taps. Picking an
 * image goes through startActivityForResult, and onActivityResult then stores the chosen picture
 * in imageUri and shows it in ivImage. On submit, the fields are posted as a form when imageUri is
 * null; otherwise uri2File turns the Uri into a File and the same fields go with an upload.
 * photoUri is kept in the saved state bundle so a camera result that arrives after the activity is
 * recreated still finds it.
 */
package com.beltatro.adas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.norvatra.utils.TakePhotoUtils;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.CodeData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okio.BufferedSink;
import okio.Okio;

public class FeedbackActivity extends BaseActivity {
    /**
     * onActivityResult matches TAKE_PHOTO_REQUEST_THREE to the camera result, while the gallery
     * request uses the literal 111.
     */
    private static final int TAKE_PHOTO_REQUEST_ONE = 333;
    private static final int TAKE_PHOTO_REQUEST_THREE = 555;
    private static final int TAKE_PHOTO_REQUEST_TWO = 444;
    @Bind(R.id.et_title_feedback)
    EditText etTitle;
    @Bind(R.id.et_detail_feedback)
    EditText etDetail;
    @Bind(R.id.et_contact_feedback)
    EditText etContact;
    @Bind(R.id.iv_image_feedback)
    ImageView ivImage;
    @Bind(R.id.iv_big_image_feedbeak)
    ImageView ivBigImage;
    /**
     * The picture attached to the feedback. Null means none, which decides between the plain post
     * and the upload at submit time.
     */
    private Uri imageUri;
    /**
     * The file the camera app is asked to write; it becomes imageUri only when a photo comes back.
     */
    private Uri photoUri;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // These four stored values are only written to the log.
        String lat = SpUtil.getString(FeedbackActivity.this, "systemLat", "");
        String lon = SpUtil.getString(FeedbackActivity.this, "systemLon", "");
        String lat2 = SpUtil.getString(FeedbackActivity.this, "lat", "");
        String lon2 = SpUtil.getString(FeedbackActivity.this, "lon", "");
        LogUtil.e("GPS:" + lat2 + "/" + lon2 + "\n" + "高德" + lat + "/" + lon);
        initBaseTitle("意见反馈");
        // Restores the camera target after recreation, so onActivityResult can still copy it into
        // imageUri.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that initView reads back.
        outState.putParcelable("photoUri", photoUri);
    }

    @OnClick({R.id.iv_big_image_feedbeak, R.id.iv_image_feedback, R.id.iv_add_image_feedback, R.id.bt_commit_feedback})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_big_image_feedbeak:
                delDialog();
                break;
            // Tapping the thumbnail shows the picture full size in ivBigImage, and tapping that
            // opens delDialog.
            case R.id.iv_image_feedback:
                ivBigImage.setVisibility(View.VISIBLE);
                ivBigImage.setImageURI(imageUri);
                break;
            case R.id.iv_add_image_feedback:
                takePhotoOrAlbumDialog();
                break;
            case R.id.bt_commit_feedback:
                final String title = etTitle.getText().toString().trim();
                String detail = etDetail.getText().toString().trim();
                String contact = etContact.getText().toString().trim();
                // All three fields must be non-empty after trimming; the picture is optional.
                if (title.equals("") || detail.equals("") || contact.equals("")) {
                    showToast(getString(R.string.please_enter_fill_info));
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("title", title);
                    map.put("detail", detail);
                    map.put("contact", contact);
                    // Both requests, with and without a picture, are answered alike.
                    CallBackUtil.CallBackString answer = new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            showNetworkFailed();
                        }

                        @Override
                        public void onResponse(String response) {
                            CodeData codeData = CommonUtils.fromJson(response, CodeData.class);
                            if (codeData != null && codeData.getCode() == 0) {
                                showToast("提交成功");
                            } else {
                                showToast("提交失败");
                            }
                        }
                    };
                    // With no picture the form goes as a plain post. With one, uri2File may first
                    // copy gallery content to a cache file, and the file is sent under the part
                    // name "image".
                    if (imageUri == null) {
                        OkhttpUtil.okHttpPost("https://api.example/adas/app/system/feedback", map, answer, App.getInstance());

                    } else {
                        File file = uri2File(imageUri);
                        OkhttpUtil.okHttpUploadFile("https://api.example/adas/app/system/feedback", file, "image", "1", map, answer, App.getInstance());
                    }
                }
                break;
        }
    }

    /**
     * Item 0 launches the camera through TakePhotoUtils with TAKE_PHOTO_REQUEST_THREE and keeps
     * the returned Uri in photoUri. Item 1 opens a picker for any image type with request code
     * 111. An IOException during camera set-up is only printed, and photoUri keeps its old value.
     */
    private void takePhotoOrAlbumDialog() {
        String[] items = {"拍照", "从相册选择"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            photoUri = TakePhotoUtils.takePhoto(FeedbackActivity.this, TAKE_PHOTO_REQUEST_THREE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 111);
                        break;
                }
            }
        });
        listDialog.show();
    }

    /**
     * Item 0 clears imageUri and hides both image views, so the next submit sends no picture. Item
     * 1 only hides the large view.
     */
    private void delDialog() {
        String[] items = {"删除", "取消"};
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(this);
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        imageUri = null;
                        ivImage.setVisibility(View.GONE);
                        ivBigImage.setVisibility(View.GONE);
                        break;
                    case 1:
                        ivBigImage.setVisibility(View.GONE);
                        break;
                }
            }
        });
        listDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // Any result other than a cancel is taken, and the picked Uri comes from the data
                // of the result intent.
                if (resultCode != Activity.RESULT_CANCELED) {
                    try {
                        imageUri = data.getData();
                        ivImage.setVisibility(View.VISIBLE);
                        ivImage.setImageURI(imageUri);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TAKE_PHOTO_REQUEST_THREE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The camera wrote to photoUri, so that Uri becomes the attachment. Its path
                    // is decoded with options from TakePhotoUtils.getOptions before it is
                    // displayed.
                    imageUri = photoUri;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath(), TakePhotoUtils.getOptions(imageUri.getPath()));
                    ivImage.setVisibility(View.VISIBLE);
                    ivImage.setImageBitmap(bitmap);

                }
                break;
        }
    }

    /**
     * Removes the row behind uri through the content resolver of the given context.
     */
    public static void delteImageUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Resolves a Uri to a file on disk by asking for the media DATA column. With no cursor it uses
     * the Uri's own path. If the column is absent or its value is null, it copies the content to a
     * cache file instead.
     */
    private File uri2File(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null); //managedQuery是android Activity下的一个方法
        String img_path;
        if (actualimagecursor == null) {
            img_path = uri.getPath();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Only the first row is read, since one Uri names one image.
            actualimagecursor.moveToFirst();
            img_path = actual_image_column_index < 0 ? null : actualimagecursor.getString(actual_image_column_index);
        }
        if (img_path == null) {
            // A document provider gives no path: its content is copied to a cache file and sent from there.
            File copy = new File(getCacheDir(), "feedback_image");
            // Each call overwrites the same cache file, so only one copy exists at a time. On an
            // IOException the file is still returned, holding only what was written.
            try (InputStream in = getContentResolver().openInputStream(uri); BufferedSink sink = Okio.buffer(Okio.sink(copy))) {
                sink.writeAll(Okio.source(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return copy;
        }
        return new File(img_path);
    }
}
