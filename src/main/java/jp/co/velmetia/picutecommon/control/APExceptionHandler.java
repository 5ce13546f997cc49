package jp.co.velmetia.picutecommon.control;

import android.content.Context;

/**
 * catch UncaughtException and pass them to the default handler
 * 
 */
public final class APExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    /**
     * protect this class will be instantiate
     */
    private APExceptionHandler() {
    }

    /**
     * get a instance
     * 
     * @return APExceptionHandler
     */
    public static APExceptionHandler getInstance() {
        // Captures the default handler at first use, before initHanlder installs this one, so
        // delegation never loops back here.
        if(mInstance == null) {
            mInstance = new APExceptionHandler();
            mSystemHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        handleException(thread, throwable);
    }

    /**
     * deal to uncaughtException
     * 
     * @param thread thread which throw exception
     * @param throwable exception object
     */
    private void handleException(final Thread thread, final Throwable throwable) {
        mSystemHandler.uncaughtException(thread, throwable);
    }

    /**
     * instance
     */
    private static APExceptionHandler mInstance;

    /**
     * default uncaughtexceptionhandler
     */
    private static Thread.UncaughtExceptionHandler mSystemHandler;

    public void initHanlder(final Context context) {
        // Needs getInstance to have run first; the context is not used.
        Thread.setDefaultUncaughtExceptionHandler(this); // set self to handle
                                                         // UncaughtException
    }

}
