package com.beltatro.adas.bean;

/**
 * Reply of app/advert/getAdvert: {data:{advertDetailList:[{imgUrl}]}}. Only the list entries are
 * read.
 */
public class AdviseBean {

    public static class DataBean {

        public static class AdvertDetailListBean {

            private String imgUrl;

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
