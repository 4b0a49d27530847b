package com.norvatra.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norvatra.utils.ToastUtil;
import com.beltatro.adas.R;

/**
 * Base of the started services: sets context in onCreate and offers the shared toasts. Nothing
 * binds to these services.
 */
public class BaseService extends Service {

    protected Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void showToast(String msg) {
        ToastUtil.show(context, msg);
    }

    public void showNetworkFailed() {
        ToastUtil.show(context, R.string.network_connection_failed);
    }
}
