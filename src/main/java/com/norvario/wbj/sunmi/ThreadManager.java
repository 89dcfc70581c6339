/*
 * Lazily created singleton that hands out two shared executors: a cached thread pool built in the
 * constructor, and a single-thread scheduled executor built on first request. Repeated calls
 * return the same executor objects.
 */
package com.norvario.wbj.sunmi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadManager {
    private ExecutorService cachedThreadPool;
    private static ThreadManager instance;
    private ThreadManager() {
        this.cachedThreadPool = Executors.newCachedThreadPool();
    }
    public static ThreadManager getInstance(){
        if(instance==null){
            instance=new ThreadManager();
        }
        return instance;
    }
    private ScheduledExecutorService singleThreadPoll;

    /**
     * The pool made in the constructor is returned on every call; a new one is built only when the
     * field is null.
     */
    public ExecutorService getNewCachedThreadPool() {
        if(cachedThreadPool==null) {
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        return cachedThreadPool;
    }

    public ScheduledExecutorService getSingleThreadScheduledExecutor(){
        if(singleThreadPoll==null) {
            singleThreadPoll = Executors.newSingleThreadScheduledExecutor();
        }
        return singleThreadPoll;
    }
}
