/*
 * Runs request tasks on one shared thread pool, and builds RequestTask objects that are submitted
 * as soon as they are created.
 */
package com.vallalor.common.net;

import android.content.Context;

import com.vallalor.common.bean.req.BaseReq;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求管理器，用于在线程池中执行数据请求任务。
 */
public class RequestExecutor {
    private static RequestExecutor instance;    //单例

    /**
     * Two core threads run tasks first. Further tasks fill a queue of three, and after that up to
     * 20 threads start; idle extra threads end after one second. With 20 threads busy and three
     * tasks queued, CallerRunsPolicy runs the task on the calling thread.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 20,
            1, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(3),
            new ThreadPoolExecutor.CallerRunsPolicy());

    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    /**
     * 添加任务到线程池
     * @param runnable 任务
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    /**
     * 新建任务
     * @param request 请求对象
     * @param listener 回应监听器
     * @return 任务对象
     */
    public RequestTask newTask(Context context, BaseReq request, RespListener listener) {
        // If construction throws, task stays null, execute skips it and null is returned.
        RequestTask task = null;
        try {
            task = new RequestTask(context, request, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        execute(task);
        return task;
    }

    /**
     * 新建任务，没有回调请求
     * @param request 请求对象
     * @return 任务对象
     */
    public RequestTask newTask(Context context, BaseReq request) {
        RequestTask task = null;
        try {
            task = new RequestTask(context, request, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        execute(task);
        return task;
    }

}
