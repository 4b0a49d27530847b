package com.beltatro.adas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.norvatra.utils.ToastUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.activity.BaseActivity;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the fragments: inflates getLayoutId and binds its views, runs initView with the view,
 * and lazyFetchData once the fragment is first visible. A bundle handed on with putNewBundle is
 * kept for getBundle.
 */
public abstract class BaseFragment extends SupportFragment {

    protected App mApplication;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void lazyFetchData();

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        lazyFetchData();
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        bundle = args;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void showToast(String msg) {
        ToastUtil.show(App.getInstance(), msg);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startProgressDialog() {
        ((BaseActivity) getActivity()).startProgressDialog();
    }

    /**
     * May be called from any thread, also after the fragment has left its activity.
     */
    public void stopProgressDialog() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).stopProgressDialog();
        }
    }
}
