/*
 * Shows the signed-in user's profile: avatar, nickname, phone, car list and app version, all
 * loaded through a request keyed by the userId held in SpUtil. The car list adapter is created
 * only when the server answers with code "0", and EventBus events of SubmitCarRequestBean then add
 * cars to it. Changing the avatar takes a chain of three activity results: a camera or gallery
 * pick, then a crop, then showing the returned bitmap and writing it to external storage. EventBus
 * is registered in initView and unregistered in onDestroy. The exit button clears the stored login
 * values and opens the login screen.
 */
package com.beltatro.adas.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.constant.NetConstants;
import com.norvatra.net.GetHttpDataBean;
import com.norvatra.net.ProgressSubscriber;
import com.norvatra.net.SubscriberOnNextListener;
import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.activity.ChangePassActivity;
import com.beltatro.adas.activity.LoginActivity;
import com.beltatro.adas.adapter.CommonAdapter;
import com.beltatro.adas.bean.CarTypeBean;
import com.beltatro.adas.bean.SubmitCarRequestBean;
import com.beltatro.adas.bean.UserCarListBean;
import com.beltatro.adas.bean.UserInfoDetailBean;
import com.beltatro.adas.bean.ViewHolder;
import com.beltatro.adas.net.submit.GetUseInfoModelImpl;
import com.beltatro.adas.net.submit.GetUserAllDeviceModelImpl;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UseInfoFragment extends BaseFragment {
    /**
     * The camera writes to this file in the external storage root, and the crop step later reads
     * it back from the same place.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    /**
     * The three request codes tell apart the results in onActivityResult, so they must differ from
     * each other.
     */
    private static final int IMAGE_REQUEST_CODE = 160;
    private static final int CAMERA_REQUEST_CODE = 161;
    private static final int RESULT_REQUEST_CODE = 162;
    @Bind(R.id.base_left_iv)
    ImageView back;
    @Bind(R.id.base_title_tv)
    TextView title;
    @Bind(R.id.civ_avatar)
    CircleImageView headImage;
    @Bind(R.id.tv_nickname_userinfo)
    TextView tvNickName;
    @Bind(R.id.tv_phone_userinfo)
    TextView tvPhone;
    @Bind(R.id.lv_car_userinfo)
    ListView lvCar;
    @Bind(R.id.device_list)
    ListView deviceLists;
    @Bind(R.id.version_info)
    TextView versionInfo;

    /**
     * This is null until the user-info response arrives; onNoAutoSynEvent appends to it once set.
     */
    private CommonAdapter<UserCarListBean> adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
          // Each registration here is undone in onDestroy; until then, events go to
          // onNoAutoSynEvent.
          EventBus.getDefault().register(this);
          init();
    }



    private void init(){
        int localVersion = AppUtils.getLocalVersion(getActivity());
        String localVersionName = AppUtils.getLocalVersionName(getActivity());
        // A version name of "1.2" with version code 5 shows as "1.2.5".
        versionInfo.setText(localVersionName + "." + localVersion);
        title.setText(R.string.center_info);
        // Both requests start right away; neither waits for the other to answer.
        initUserInfo();

        initDevicesInfo();
    }

    private void initDevicesInfo() {
        String userId = SpUtil.getString(getActivity(), "userId", "");

        SubscriberOnNextListener<GetHttpDataBean> getHttpDataBeanSubscriberOnNextListener = new SubscriberOnNextListener<GetHttpDataBean>() {
            @Override
            public void onNext(GetHttpDataBean dataBean) {
            }
        };

        GetUserAllDeviceModelImpl.getInstance().getUserAllDevice(new ProgressSubscriber<GetHttpDataBean>(getHttpDataBeanSubscriberOnNextListener, App.getInstance(), true),userId);


    }

    private void initUserInfo() {

        // When no userId is stored, the empty default is sent as is.
        String userId = SpUtil.getString(getActivity(),"userId","");

        //这里面注册监听
        SubscriberOnNextListener<UserInfoDetailBean> getUserInfoSubscriberOnNextListener = new SubscriberOnNextListener<UserInfoDetailBean>() {
            @Override
            public void onNext(UserInfoDetailBean userInfoDetailBean) {
                // Only the code "0" fills the views; any other code just logs a failure, so the
                // adapter stays null.
                if(userInfoDetailBean.getCode().equals("0")){
                    if(userInfoDetailBean != null){
                        UserInfoDetailBean.DataBean data = userInfoDetailBean.getData();
                        String headImageUrl = data.getHeadimgurl();
                        Bitmap bitmap = CommonUtils.stringtoBitmap(headImageUrl);
                        headImage.setImageBitmap(bitmap);
                        tvNickName.setText(data.getNickname());
                        tvPhone.setText(data.getPhone());

                        // The adapter is kept in a field so that onNoAutoSynEvent can later append
                        // to the same list shown here.
                        adapter = new CommonAdapter<UserCarListBean>(getContext(),data.getUserCarList(),R.layout.item_car_info) {
                            @Override
                            public void convert(ViewHolder helper, UserCarListBean item) {
                                helper.setText(R.id.tv_car_brand,item.getCarNumber());
                                helper.setText(R.id.tv_car_color,item.getColour());
                                // The row shows the car type's name rather than its numeric id; an
                                // id with no match shows as blank.
                                helper.setText(R.id.tv_car_model,getCarTypeName(item.getCarType()));
                            }
                        };

                        lvCar.setAdapter(adapter);

                        // This runs after setAdapter, once the list has its rows.
                        AppUtils.setListViewHeightBasedOnChildren(lvCar);
                    }
                }else{
                    LogUtil.e("初始化个人信息失败!");
                }
            }
        };

        GetUseInfoModelImpl.getInstance().getUserInfo(new ProgressSubscriber<UserInfoDetailBean>(getUserInfoSubscriberOnNextListener, App.getInstance(), true), userId);


    }

    @Override
    protected void lazyFetchData() {

    }

    /**
     * Does a linear search of the cached "car_type_list", and the first entry with a matching id
     * wins. For example, with entries {1,"SUV"} and {2,"Sedan"}, an id of 2 returns "Sedan". A
     * missing list or no match returns "".
     */
    private String getCarTypeName(int carTypeId) {

        List<CarTypeBean> carTypeBeans = SpUtil.getList(App.getInstance(),"car_type_list");
        if(carTypeBeans != null){
            for (int i = 0; i < carTypeBeans.size(); i++) {
                int typeId = carTypeBeans.get(i).getTypeId();
                String carType = carTypeBeans.get(i).getCarType();
                if(carTypeId == typeId){
                    return carType;
                }
            }
        }
         return "";
    }

    @OnClick({R.id.civ_avatar, R.id.btn_exit_phone, R.id.tv_change_pass_userinfo, R.id.tv_change_phone_userinfo, R.id.tv_add_car_userinfo,R.id.base_left_iv})
    public void onViewClicked(View view) {
        // The case ids must match the ids in @OnClick and in the view binder, or a click falls
        // through to default and does nothing.
        switch (view.getId()) {
            case R.id.civ_avatar:
                takePhotoOrAlbumDialog();
                break;
            case R.id.btn_exit_phone:
                // Removing all four stored login values means a later profile load would send an
                // empty userId until the user logs in again.
                SpUtil.remove(getContext(), "phone");
                SpUtil.remove(getContext(), "password");
                SpUtil.remove(getContext(), "userId");
                SpUtil.remove(getContext(), "accessToken");
                startActivity(LoginActivity.class);
                // Finishing the host activity keeps Back from returning to a logged-out profile.
                getActivity().finish();
                break;
            case R.id.tv_change_pass_userinfo:
                startActivity(ChangePassActivity.class);
                break;
            case R.id.tv_change_phone_userinfo:
                showToast("尚未开发");
                break;
            case R.id.tv_add_car_userinfo:

                start(AddCarFragment.newInstance(false));
                break;

            case R.id.base_left_iv:
                // The back arrow closes the whole host activity rather than only this fragment.
                getActivity().finish();
                break;
            default:
                break;
        }
    }


    private void takePhotoOrAlbumDialog() {

        // The item order sets the meaning of which in onClick: 0 opens the camera and 1 opens the
        // gallery.
        String[] items = {"拍照", "从相册选择"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://拍照
                        Intent intentFromCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // With no mounted storage, no output file is given; onActivityResult then
                        // shows a toast instead of cropping.
                        if (hasSdcard()) {
                            intentFromCapture.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(),
                                            IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intentFromCapture,
                                CAMERA_REQUEST_CODE);
                        break;
                    case 1://从相册选择
                        // The picker returns the chosen image's Uri in the result's data, which
                        // the IMAGE_REQUEST_CODE branch reads.
                        Intent intentFromGallery = new Intent();
                        // 设置文件类型
                        intentFromGallery.setType("image/*");
                        intentFromGallery
                                .setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery,
                                IMAGE_REQUEST_CODE);
                        break;
                    default:
                        break;
                }
            }
        });
        listDialog.show();
    }

    /**
     * This runs on the main thread so the adapter can change the list directly. Until
     * initUserInfo has set the adapter (no answer yet, or a failed one) there is no list to add
     * to; an answer still to come lists the car from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAutoSynEvent(SubmitCarRequestBean submitCarRequestBean){
        UserCarListBean userCarListBean = submitCarRequestBean.convertData(submitCarRequestBean);
        if (adapter != null) {
            adapter.addData(userCarListBean);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 点击取消按钮
        if (resultCode == Activity.RESULT_CANCELED) {
            showToast("取消");
            return;
        }
        // The camera and gallery results both lead into cropRawPhoto, and only the crop's
        // RESULT_REQUEST_CODE answer changes the avatar.
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                cropRawPhoto(data.getData());
                break;
            case CAMERA_REQUEST_CODE:
                // The camera wrote to the fixed file, so its Uri is built again here instead of
                // being read from data.
                if (hasSdcard()) {
                    File tempFile = new File(
                            Environment.getExternalStorageDirectory(),
                            IMAGE_FILE_NAME);
                    cropRawPhoto(Uri.fromFile(tempFile));
                } else {
                    showToast("没有SDCard!");
                }

                break;
            case RESULT_REQUEST_CODE:
                // A crop result with no Intent leaves the avatar unchanged.
                if (data != null) {
                    setImageToHeadView(data);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {

        // Sends an implicit crop action for the image at uri; whatever app handles it answers
        // under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", NetConstants.OUTPUT_X);
        intent.putExtra("outputY", NetConstants.OUTPUT_Y);
        // This asks the crop app to put the cropped bitmap in the result's "data" extra, which
        // setImageToHeadView reads.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 提取保存裁剪之后的图片数据，并设置头像部分的View
     */
    private void setImageToHeadView(Intent intent) {
        Bundle extras = intent.getExtras();
        // A crop app that returns no bitmap leaves the avatar and the saved file as they were.
        if (extras != null && extras.getParcelable("data") != null) {
            // The avatar is set before the file write, so it shows the new image even if saving
            // fails.
            Bitmap photo = extras.getParcelable("data");
            headImage.setImageBitmap(photo);

            // mkdir creates only the last directory level, and its result is not checked; if the
            // directory already exists, the write below still proceeds.
            File file_dir = new File(Environment.getExternalStorageDirectory() + "/Ask");
            file_dir.mkdir();

            // Every crop writes to this same path, replacing the previous file.
            File my_file = new File(Environment.getExternalStorageDirectory() + "/Ask", "okkk.jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(my_file);
                assert photo != null;
                // PNG is lossless, so Bitmap.compress ignores the quality argument of 90.
                photo.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                // If the file cannot be opened, the error is only printed and the avatar on screen
                // is kept.
                e.printStackTrace();
            }
        }
    }


    /**
     * 检查当前手机是否有可用的SD卡
     */
    public static boolean hasSdcard() {
        // Returns true only in the MEDIA_MOUNTED state, so read-only or removed storage counts as
        // having no card.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static UseInfoFragment newInstance(boolean isSearch) {
        return new UseInfoFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a fragment whose views and adapter may no
        // longer be usable.
        EventBus.getDefault().unregister(this);
    }
}
