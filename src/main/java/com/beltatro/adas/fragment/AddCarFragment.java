/*
 * A form fragment that lets the user pick or type a car's plate, type and colour and then submits
 * them. initView reads the is_init flag, creates an empty request bean and three popups, and
 * starts two asynchronous requests: one fills userCarList with the user's existing cars, the other
 * fills carTypeBeans. Colours come straight from a string array resource. Popup listeners copy
 * each choice into both the on-screen fields and submitCarRequestBean. The save click re-reads the
 * fields, validates them, and submits; the response handler posts the bean on EventBus and then
 * navigates according to isFromInit.
 */
package com.beltatro.adas.fragment;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.net.GetHttpDataBean;
import com.norvatra.net.ProgressSubscriber;
import com.norvatra.net.SubscriberOnNextListener;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.norvatra.utils.ToastUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.CarTypeBean;
import com.beltatro.adas.bean.DeviceInitBean;
import com.beltatro.adas.bean.GetCarTypeResultBean;
import com.beltatro.adas.bean.SubmitCarRequestBean;
import com.beltatro.adas.bean.UserCarListBean;
import com.beltatro.adas.bean.UserInfoDetailBean;
import com.beltatro.adas.net.submit.GetCarTypeModelImpl;
import com.beltatro.adas.net.submit.GetUseInfoModelImpl;
import com.beltatro.adas.net.submit.SubmitCarInfoModelImpl;
import com.beltatro.adas.view.CarColorClickListener;
import com.beltatro.adas.view.CarColorPop;
import com.beltatro.adas.view.CarNumberClickListener;
import com.beltatro.adas.view.CarNumberPop;
import com.beltatro.adas.view.CarTypeClickListener;
import com.beltatro.adas.view.CarTypePop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <p/>
 * 绑定车辆信息页面
 */
public class AddCarFragment extends BaseFragment {

  /**
   * These view fields are filled by the fragment's ViewBinder and are nulled again on unbind.
   */
  @Bind(R.id.base_left_iv)
  ImageView back;
  @Bind(R.id.base_title_tv)
  TextView title;
  @Bind(R.id.base_right_tv)
  TextView tvSave;
  @Bind(R.id.dop_menu)
  RelativeLayout carNumberMenu;
  @Bind(R.id.car_number_area)
  LinearLayout carNumberArea;
  @Bind(R.id.et_car_brand_addcar)
  EditText carBrand;
  @Bind(R.id.car_type_area)
  LinearLayout carTypeArea;
  @Bind(R.id.car_type)
  TextView carType;
  @Bind(R.id.car_color_area)
  LinearLayout carColorArea;
  @Bind(R.id.car_color)
  TextView carColor;
  /**
   * Stays null until the user-info request answers with code "0"; dop_menu clicks do nothing while
   * it is null or empty.
   */
  private List<UserCarListBean> userCarList;
  private CarNumberPop carNumberPop;
  private CarTypePop carTypePop;
  private CarColorPop carColorPop;
  /**
   * Cached in initView; half its height is the maximum height passed to every popup.
   */
  private Display defaultDisplay;
  private List<String> colors;
  /**
   * Filled by the car-type response; it backs both the type popup and the id-to-name lookup in
   * getCarTypeName.
   */
  private ArrayList<CarTypeBean> carTypeBeans;
  /**
   * One instance per initView, filled piece by piece by the popup listeners and the save click,
   * and set to null in onDetach.
   */
  private SubmitCarRequestBean submitCarRequestBean;
  /**
   * Decides where the user goes after a submission: DeviceShowFragment when true, back otherwise.
   */
  private boolean isFromInit;

  /**
   * @param isInit 是否是从数据初始化界面过来
   */
  public static AddCarFragment newInstance(boolean isInit) {
    AddCarFragment carFragment = new AddCarFragment();
    Bundle args = new Bundle();
    // initView reads the flag back from this same "is_init" key.
    args.putBoolean("is_init", isInit);
    carFragment.setArguments(args);
    return carFragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_add_car;
  }

  @Override
  protected void initView(Bundle saveBundle) {
    Window window = getActivity().getWindow();
    WindowManager windowManager = window.getWindowManager();
    defaultDisplay = windowManager.getDefaultDisplay();

    isFromInit = getArguments().getBoolean("is_init");
    title.setText(R.string.add_car);
    tvSave.setText(getString(R.string.save));

    // Created before initCarInfo so the popup listeners have a bean to write into once data
    // arrives.
    submitCarRequestBean = new SubmitCarRequestBean();
    initCarInfo();
  }

  private void initCarInfo() {
    // Each popup is created once here and re-initialised with fresh data on every click.
    carNumberPop = new CarNumberPop(getActivity());
    carTypePop = new CarTypePop(getActivity());
    carColorPop = new CarColorPop(getActivity());
    initBandCarList();
    initCarTypeInfo();
    initCarColorInfo();
  }

  @Override
  protected void lazyFetchData() {

  }

  private void initBandCarList() {
    String userId = SpUtil.getString(getActivity(), "userId", "");
    SubscriberOnNextListener<UserInfoDetailBean> getUserInfoSubscriberOnNextListener = new SubscriberOnNextListener<UserInfoDetailBean>() {
      @Override
      public void onNext(UserInfoDetailBean userInfoBean) {
        // This response's code is a String compared with "0", while the car-type response uses an
        // int code.
        if (userInfoBean.getCode().equals("0")) {
          if (userInfoBean != null) {
            UserInfoDetailBean.DataBean data = userInfoBean.getData();
            // Replaces the whole list; a non-zero code leaves the previous value, which is null on
            // first load.
            userCarList = data.getUserCarList();
          }
        } else {
          LogUtil.e("初始化车辆信息失败!");
        }
      }
    };
    GetUseInfoModelImpl.getInstance().getUserInfo(new ProgressSubscriber<UserInfoDetailBean>(getUserInfoSubscriberOnNextListener, App.getInstance(), true), userId);
  }

  /**
   * 初始化车辆类型信息
   */
  private void initCarTypeInfo() {
    SubscriberOnNextListener<GetCarTypeResultBean> getCarTypeBeanSubscriberOnNextListener = new SubscriberOnNextListener<GetCarTypeResultBean>() {
      @Override
      public void onNext(GetCarTypeResultBean getCarTypeBean) {
        int code = getCarTypeBean.getCode();
        if (code == 0) {
          // Besides being kept in memory, the list is persisted through SpUtil under
          // "car_type_list".
          carTypeBeans = (ArrayList<CarTypeBean>) getCarTypeBean.getData();
          SpUtil.putList(App.getInstance(), "car_type_list", carTypeBeans);
        } else {
          LogUtil.e("获取车辆类型信息失败!");
        }
      }
    };
    GetCarTypeModelImpl.getInstance().getCarType(new ProgressSubscriber<GetCarTypeResultBean>(getCarTypeBeanSubscriberOnNextListener, App.getInstance(), true));
  }

  private void initCarColorInfo() {
    String[] stringArray = App.getInstance().getResources().getStringArray(R.array.sp_ar_color);
    // Arrays.asList returns a fixed-size list backed by the resource array, so colors is never
    // null after initView.
    colors = Arrays.asList(stringArray);
  }

  /**
   * Picking an existing car fills the plate, type name and colour on screen and copies the type
   * id, colour, plate, phone, userId and owner name into the request bean.
   */
  private CarNumberClickListener carNumberClickListener = new CarNumberClickListener() {
    @Override
    public void onClick(UserCarListBean item) {
      carBrand.setText(item.getCarNumber());
      // Shows "" when the car types have not loaded yet or the id is unknown.
      String carTypeName = getCarTypeName(item.getCarType());
      carType.setText(carTypeName);
      submitCarRequestBean.setCarType(item.getCarType());
      carColor.setText(item.getColour());
      submitCarRequestBean.setColour(item.getColour());
      submitCarRequestBean.setCarNumber(item.getCarNumber());
      submitCarRequestBean.setPhone(SpUtil.getString(App.getInstance(), "phone", ""));
      submitCarRequestBean.setUserId(Integer.parseInt(SpUtil.getString(getActivity(), "userId", "")));
      submitCarRequestBean.setOwnerName(SpUtil.getString(App.getInstance(), "user_name", ""));
    }
  };


  /**
   * Linear scan that returns the first name whose id matches; for example, id 3 against
   * [{1,"A"},{3,"B"}] returns "B", while no match or a null list returns "".
   */
  private String getCarTypeName(int carTypeId) {
    if (carTypeBeans != null) {
      for (int i = 0; i < carTypeBeans.size(); i++) {
        int typeId = carTypeBeans.get(i).getTypeId();
        String carType = carTypeBeans.get(i).getCarType();
        if ((carTypeId == typeId)) {
          return carType;
        }
      }
    }
    return "";
  }

  private CarTypeClickListener carTypeClickListener = new CarTypeClickListener() {
    @Override
    public void onClick(CarTypeBean item) {

      carType.setText(item.getCarType());
      // The bean stores the numeric type id, while the TextView shows only the name.
      submitCarRequestBean.setCarType(item.getTypeId());
    }
  };

  private CarColorClickListener carColorClickListener = new CarColorClickListener() {
    @Override
    public void onClick(String item) {
      carColor.setText(item);
      // The colour is kept as the displayed string; there is no id for it.
      submitCarRequestBean.setColour(item);
    }
  };

  @Override
  public void onDetach() {
    super.onDetach();
    // The bean is recreated only in initView, so submitting depends on initView running again
    // after a re-attach.
    submitCarRequestBean = null;
  }

  @OnClick({R.id.base_left_iv, R.id.base_right_tv, R.id.dop_menu, R.id.car_type_area, R.id.car_color_area})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.dop_menu:
        // Shown only once the user's cars have loaded; the popup width matches the anchor row and
        // its height is capped at half the screen.
        if (userCarList != null && !userCarList.isEmpty()) {
          carNumberPop.initView(getActivity().getLayoutInflater(), userCarList, carNumberArea.getWidth(), defaultDisplay.getHeight() / 2, carNumberClickListener);
          carNumberPop.showAsDropDown(carNumberArea, 0, 0);
        }
        break;
      case R.id.car_type_area:
        // The type list is refreshed only when it has loaded, but the popup is shown either way.
        if (carTypeBeans != null && !carTypeBeans.isEmpty()) {
          carTypePop.initView(getActivity().getLayoutInflater(), carTypeBeans, carTypeArea.getWidth(), defaultDisplay.getHeight() / 2, carTypeClickListener);
        }
        carTypePop.showAsDropDown(carTypeArea, 0, 0);
        break;
      case R.id.car_color_area:
        carColorPop.initView(getActivity().getLayoutInflater(), colors, carColorArea.getWidth(), defaultDisplay.getHeight() / 2, carColorClickListener);
        carColorPop.showAsDropDown(carColorArea, 0, 0);
        break;
      case R.id.base_left_iv:
        pop();
        break;
      case R.id.base_right_tv:
        // The plate and colour read here overwrite the values the popups set, but the car type is
        // taken only from the bean, since just its text is read.
        String carBrandInfo = carBrand.getText().toString().trim();
        String carTypeInfo = carType.getText().toString().trim();
        String carColorInfo = carColor.getText().toString().trim();
        String phone = SpUtil.getString(getActivity(), "phone", "");
        String userId = SpUtil.getString(getActivity(), "userId", "");
        submitCarRequestBean.setCarNumber(carBrandInfo);
        submitCarRequestBean.setColour(carColorInfo);
        submitCarRequestBean.setPhone(phone);
        submitCarRequestBean.setUserId(Integer.parseInt(userId));
        submitCarRequestBean.setOwnerName(SpUtil.getString(App.getInstance(), "user_name", ""));
        SubmitCarRequestBean.DeviceMsgBean deviceMsgBean = new SubmitCarRequestBean.DeviceMsgBean("01-2B", "12113132", "343535SDS");
        submitCarRequestBean.setDeviceMsg(deviceMsgBean);
        // Checks run in order: blank trimmed plate first, then type, then colour. Type and colour
        // count as unset while their text equals 请选择, and only the first failure is toasted.
        if (carBrandInfo.equals("")) {
          showToast("请填写车牌号");
        } else if (carTypeInfo.equals("请选择")) {
          showToast("请填写车类型");
        } else if (carColorInfo.equals("请选择")) {
          showToast("请填写车颜色");
        } else {
          submitCarInfo(submitCarRequestBean);
        }
        break;
    }
  }

  /**
   * 添加车辆并绑定
   */
  private void submitCarInfo(final SubmitCarRequestBean submitCarRequestBean) {
    submitCarRequestBean.setDeviceMsg(new SubmitCarRequestBean.DeviceMsgBean());
    SubscriberOnNextListener<GetHttpDataBean> submitCarInfoSubscriberOnNextListener = new SubscriberOnNextListener<GetHttpDataBean>() {
      @Override
      public void onNext(GetHttpDataBean submitCarInfoResultBean) {
        // Success and failure navigate the same way, and only the toast differs; the event is
        // posted only on success.
        if ((submitCarInfoResultBean.getCode()).equals("0")) {
          ToastUtil.show(App.getInstance(), "提交成功!");
          // Posts the submitted request bean itself, so subscribers receive exactly the values
          // that were sent.
          EventBus.getDefault().post(submitCarRequestBean);
          if (isFromInit) {
            start(DeviceShowFragment.newInstance(new DeviceInitBean(true, true)));
          }else{
            pop();
          }
        } else {
          ToastUtil.show(App.getInstance(), "提交失败!");
          if (isFromInit) {
            start(DeviceShowFragment.newInstance(new DeviceInitBean(true, true)));
          }else{
            pop();
          }
        }
      }
    };
    // The bean's fields are passed to the model one by one, with null as the last argument.
    SubmitCarInfoModelImpl.getInstance().submitCarInfo(new ProgressSubscriber<GetHttpDataBean>(submitCarInfoSubscriberOnNextListener, App.getInstance(), true), submitCarRequestBean.getUserId(), submitCarRequestBean.getCarNumber(), submitCarRequestBean.getOwnerName(), submitCarRequestBean.getCarType(), submitCarRequestBean.getPhone(), submitCarRequestBean.getColour(), null);

  }
}
