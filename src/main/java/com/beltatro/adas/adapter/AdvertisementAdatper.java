/*
 * Builds one ImageView per page when the pager asks for it and removes it when the page is
 * dropped. The returned view is also the page's key object, so isViewFromObject is a plain
 * identity check. The mode is fixed at construction and decides, per page, whether the image is
 * loaded by Glide from the bean's thumb URL or taken from its local resource.
 */
package com.beltatro.adas.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltatro.adas.bean.ImageBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Splash pages, one image each. Mode 1 shows the beans' local images; mode 2 shows the cached ad
 * images, whose URLs MainUi downloaded into Glide's source cache beforehand.
 */
public class AdvertisementAdatper extends PagerAdapter {

    private final Context context;
    private final ArrayList<ImageBean> urls;
    private final int mode;

    public AdvertisementAdatper(Context context, ArrayList<ImageBean> urls, int mode) {
        this.context = context;
        this.urls = urls;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so a change to it needs notifyDataSetChanged before the
        // pager sees it.
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageBean bean = urls.get(position);
        // Any mode other than 2, not just 1, takes the local-resource branch.
        if (mode == 2) {
            Glide.with(context).load(bean.getImg_thumb()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } else {
            imageView.setImageResource(bean.getLocalImage());
        }
        // The view must be added to the container before it is returned, since the pager compares
        // the returned object with its child views.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
