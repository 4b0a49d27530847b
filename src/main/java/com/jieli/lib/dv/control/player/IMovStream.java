package com.jieli.lib.dv.control.player;

/**
 * <p> Mov文件的数据流接口</p>
 */
abstract class IMovStream extends IStreamClient {

    /**
     * 创建Mov流客户端
     *
     * @param path 路径
     * @return 是否创建成功
     */
    boolean create(String path){
        return false;
    }

    /**
     * Defaults do nothing and return false; a subclass that does not override them always reports
     * failure.
     */
    boolean create(int type, String path){ return false;}

    boolean close(){ return false; }

    /**
     * 状态发生改变
     *
     * @param state 状态
     */
    void onStateChanged(int state){ }

    void onStateChanged(int state, String msg) { }

    void onError(int code, String msg){}
}
