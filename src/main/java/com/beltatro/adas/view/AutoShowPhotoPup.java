/*
 * Puts a full-screen overlay, inflated from photo_show_dialog, straight onto the WindowManager and
 * takes it off again. isShown guards both directions: showPopupWindow returns early while it is
 * true, and hidePopupWindow removes the view only while it is true. Each show therefore pairs with
 * one hide. The URL list is passed on to setUpView but is not read there.
 */
package com.beltatro.adas.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.R;

import java.util.List;

public class AutoShowPhotoPup {
	private View mView = null;
	private WindowManager mWindowManager = null;
	private Context mContext=null;
	/**
	 * Set before addView and cleared only after removeView, so a second show call while visible
	 * adds nothing.
	 */
	public Boolean isShown = false;
	public void showPopupWindow(Context context, List<String> urlList) {
		if (isShown) {
			LogUtil.i( "return cause already shown");
			return;
		}
		isShown = true;
		LogUtil.i( "showPopupWindow");
		// The application context is used for the WindowManager, while the layout is inflated with
		// the caller's context in setUpView.
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mView = setUpView(context, urlList);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// 类型
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;       
		// 不设置这个弹出框的透明遮罩显示为黑色
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER_HORIZONTAL;		
		
		mWindowManager.addView(mView, params);
		LogUtil.i( "add view");
	}

	public void hidePopupWindow() {
		LogUtil.i( "hide " + isShown + ", " + mView);
		// The null check on mView also covers a hide called before any show.
		if (isShown && null != mView) {
			LogUtil.i( "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
	}

	private View setUpView(final Context context, List<String> urlList) {
		View view = LayoutInflater.from(context).inflate(R.layout.photo_show_dialog, null);

		return view;
	}

}
