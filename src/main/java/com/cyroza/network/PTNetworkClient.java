/*
 * Runs a request through a fixed sequence of hooks (client start, request start, _connect, request
 * stop, client stop), either inline or on a new thread. In async mode a second watchdog thread
 * interrupts the connect thread if it is still alive after the timeout, so the subclass's _connect
 * decides how much that interrupt can actually stop.
 */
package com.cyroza.network;

import com.cyroza.utils.PTDebug;

/**
 * 网络链接客户端
 *
 */
public abstract class PTNetworkClient {

    // 网络请求超时
    protected static final int REQUEST_TIMEDOUT = 10000;

    // 是否开启多线程网络链接请求
    protected boolean async = true;

    private static final String TAG = "NetworkClient";

    protected PTNetworkClient() {

    }

    /**
     * 链接服务器
     *
     * @param request
     */
    public void connect(final PTRequest request) {
        if (async) {

            // Each call creates a fresh pair of threads, so concurrent connects do not share a
            // watchdog.
            final Thread connectThread = new Thread() {
                @Override
                public void run() {

                    onConnectStart(request);
                    request.onConnectStart();
                    _connect(request);
                    request.onConnectStop();
                    onConnectStop(request);
                }
            };

            // 监控网络链接线程，超时之后结束链接线程
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits 11000 ms, one second beyond the 10000 ms request timeout, so a
                        // connection that times out on its own normally finishes first.
                        Thread.sleep(REQUEST_TIMEDOUT + 1000);
                    } catch (InterruptedException e) {
                        PTDebug.log_warning(TAG, "Network Daemon Thread has been interrupted.");
                    }

                    if (connectThread.isAlive()) {
                        PTDebug.log_operation(TAG, "Connect Thread run " + REQUEST_TIMEDOUT / 1000 + "s , try interrupt it.");
                        // interrupt() only sets a flag and wakes blocking calls that respond to
                        // it; the stop hooks still run only once _connect returns.
                        connectThread.interrupt();
                    }
                }
            }.start();


            connectThread.start();

        } else {
            // 单线程同步请求
            onConnectStart(request);
            // Synchronous mode runs the same hooks on the caller's thread, which blocks until
            // _connect returns.
            request.onConnectStart();
            _connect(request);
            request.onConnectStop();
            onConnectStop(request);
        }
    }

    /**
     * 请求是否开启多线程
     */
    public boolean isAsync() {
        return async;
    }

    /**
     * 设置网络链接客户端是否多线程链接
     *
     * @param async
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * 实现网络链接请求
     *
     * @param request
     */
    protected abstract void _connect(final PTRequest request);

    /**
     * 链接开始时回调
     *
     * @param request
     */
    protected abstract void onConnectStart(final PTRequest request);

    /**
     * 链接结束时回调
     *
     * @param request
     */
    protected abstract void onConnectStop(final PTRequest request);

    /**
     * 检测网络是否可用
     */
    public abstract boolean isNetworkAvailable();

}
