package com.beltatro.adas.net.downLoad;

import com.norvatra.net.GetHttpDataBean;

import rx.Subscriber;

/**
 * Requests data for the blocks listed in blocks (an EdogRequestBean as JSON); results arrive through
 * the subscriber.
 */
public interface DownLoadElectronDogDataModel {
    void downLoadElectronDogData(Subscriber<GetHttpDataBean> subscriber, String blocks);
}
