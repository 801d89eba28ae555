package activity.iflytek.com.commonlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 说明：后台线程池，用于执行不需要回调的小任务（清理临时文件、后台请求处理等）。
 */
public class AsyncExecutor {

    private static ExecutorService sExecutor;

    /**
     * The pool is created on first use; its threads end after they have been idle.
     */
    public static synchronized void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        sExecutor.execute(runnable);
    }
}
