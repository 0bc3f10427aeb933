/*
 * Builds and holds the services one instance shares: a 4-thread pool, a TaskScheduler over that
 * pool, a Handler on the main looper, the ApiManager, a Store and the message and method handler
 * registries. Field initializers run before the constructor body, so the pool and scheduler
 * already exist when the constructor hands them to the ApiManager. The CallbackCenter is passed in
 * and shared with the MessageHandlerRegistry, whose built-in handlers reach listeners through it.
 * Every getter returns the same object on each call.
 */
package galnofen.android.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.ApiSessionManager;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.concurrent.UnboundedThreadpoolExecutor;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.services.Store;

public class GalnofenServices {
    private final CallbackCenter callbackCenter;
    private final ApiHandlerRegistry apiHandlerRegistry;
    /**
     * Core and maximum size are both 4, with a 60-second keep-alive; ApiManager runs every api
     * exchange on this pool.
     */
    private final ThreadPoolExecutor threadPoolExecutor = new UnboundedThreadpoolExecutor(4, 4, 60, TimeUnit.SECONDS);
    private final TaskScheduler taskScheduler = new TaskScheduler(threadPoolExecutor);
    /**
     * Runnables posted to this handler run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ApiManager apiManager;
    private final Store store;
    private final MessageHandlerRegistry messageHandlerRegistry;
    private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
    private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();

    public GalnofenServices(GalnofenContext context, CallbackCenter callbackCenter, ApiHandlerRegistry apiHandlerRegistry) {
        this.callbackCenter = callbackCenter;
        this.apiHandlerRegistry = apiHandlerRegistry;
        // The ApiManager gets the GalnofenContext, the registry, the pool and the scheduler, while
        // the session manager and the Store get only the Android context.
        this.apiManager = new ApiManager(context, apiHandlerRegistry, new ApiSessionManager(context.getContext()),
                threadPoolExecutor, taskScheduler);
        this.store = new Store(context.getContext());
        this.messageHandlerRegistry = new MessageHandlerRegistry(callbackCenter);
    }

    public CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    public ApiHandlerRegistry getApiHandlerRegistry() {
        return apiHandlerRegistry;
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    public Handler getHandler() {
        return handler;
    }

    public ActivityLifecycleHandler getActivityLifecycleHandler() {
        return activityLifecycleHandler;
    }

    public Store getStore() {
        return store;
    }

    public MethodHandlerRegistry getMethodHandlerRegistry() {
        return methodHandlerRegistry;
    }

    public MessageHandlerRegistry getMessageHandlerRegistry() {
        return messageHandlerRegistry;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }
}
