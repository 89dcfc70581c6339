/*
 * Keeps a process-wide stack of activities so that all of them can be finished at once, for
 * example on exit. Both the singleton and the stack are static. The instance methods that touch
 * the stack are synchronized on the single instance, so threads see one consistent stack.
 */
package com.norvario.wbj.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理：打开的页面入栈，退出应用时全部关闭
 */
public class AppManager {

    /**
     * Created lazily by the first addActivity; before then, the finish methods return without
     * doing anything.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加 Activity 到栈
     */
    public synchronized void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Duplicates are not checked: adding an activity twice puts it on the stack twice, and
        // Stack.remove takes out only the first copy.
        activityStack.add(activity);
    }

    /**
     * 结束指定的 Activity 并移出栈
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null && activityStack != null) {
            // Removed before finish is called, so the activity is off the stack even if it was
            // already finishing.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束栈中所有 Activity
     */
    public synchronized void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // 复制一份再遍历，finish 引起的出栈不影响遍历
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, so activities that were already finishing are dropped from the
        // stack as well.
        activityStack.clear();
    }
}
