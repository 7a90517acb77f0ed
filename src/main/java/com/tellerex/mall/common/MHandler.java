/*
 * Base for request handlers tied to an activity, fragment or service. request hands the work to a
 * shared thread pool, which calls the shared network object, parses the reply through the
 * subclass's onParse and sorts any failure into a result state. deliver then posts to the main
 * thread, checks the host is still there, fires the matching failure callback and passes the
 * message to the host's onResultHandler; after a failure that message is null. The constructor
 * used sets one of activity, fragment or service.
 */
package com.tellerex.mall.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.leo.base.activity.LActivity;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.exception.LLoginException;
import com.leo.base.net.ILNetwork;
import com.leo.base.service.LService;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 请求处理器基类
 * Runs each request off the main thread through MNetwork, turns the reply into an LMessage with
 * onParse, and hands it to the host's onResultHandler on the main thread with the same request id.
 * A failed request calls the matching onXxxExc(requestId) and then hands the host a null message.
 */
public abstract class MHandler {

    /**
     * Shared by all handlers. The cached pool starts a thread for each concurrent request and
     * reuses idle ones, and one network object serves every request.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final ILNetwork NETWORK = new MNetwork();

    /**
     * Bound to the main looper, so results reach the host on the UI thread whichever pool thread
     * ran the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LActivity activity;
    private LFragment fragment;
    private LService service;

    public MHandler(LActivity activity) {
        this.activity = activity;
    }

    public MHandler(LFragment fragment) {
        this.fragment = fragment;
    }

    public MHandler(LService service) {
        this.service = service;
    }

    public void request(LReqEntity entity) {
        request(entity, 0);
    }

    public void request(final LReqEntity entity, final int requestId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LMessage msg = null;
                ILNetwork.LReqResultState state = null;
                try {
                    try {
                        msg = onParse(NETWORK.request(entity), requestId);
                    } catch (LLoginException e) {
                        ILNetwork.LLoginState login = NETWORK.doLogin();
                        if (login == ILNetwork.LLoginState.SUCCESS) {
                            // 自动登录成功后重发一次
                            msg = onParse(NETWORK.request(entity), requestId);
                        } else {
                            // NONE maps to LOGIN_NONE, and any other state that is not SUCCESS
                            // maps to LOGIN_ERROR; msg stays null.
                            state = login == ILNetwork.LLoginState.NONE
                                    ? ILNetwork.LReqResultState.LOGIN_NONE : ILNetwork.LReqResultState.LOGIN_ERROR;
                        }
                    }
                } catch (IOException e) {
                    state = ILNetwork.LReqResultState.NETWORK_EXC;
                } catch (JSONException | JsonParseException e) {
                    state = ILNetwork.LReqResultState.PARSE_EXC;
                } catch (LLoginException e) {
                    state = ILNetwork.LReqResultState.LOGIN_ERROR;
                } catch (Exception e) {
                    state = ILNetwork.LReqResultState.OTHER_EXC;
                }
                // Reached after a success or after any caught Exception, so the host hears back
                // once for each request.
                deliver(msg, state, requestId);
            }
        });
    }

    private void deliver(final LMessage msg, final ILNetwork.LReqResultState state, final int requestId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A destroyed activity, or a fragment no longer attached to an activity, gets no
                // result; onStop runs instead. A service host is never treated as gone.
                if (isHostGone()) {
                    onStop(requestId);
                    return;
                }
                // On failure the matching callback runs first, and then the host's onResultHandler
                // receives msg as null.
                if (state != null) {
                    onException(state, requestId);
                }
                if (activity != null) {
                    activity.onResultHandler(msg, requestId);
                } else if (fragment != null) {
                    fragment.onResultHandler(msg, requestId);
                } else {
                    service.onResultHandler(msg, requestId);
                }
            }
        });
    }

    private boolean isHostGone() {
        if (activity != null) {
            return activity.isDestroyed();
        }
        return fragment != null && fragment.getActivity() == null;
    }

    /** Calls the failure callback that matches state. */
    public void onException(ILNetwork.LReqResultState state, int requestId) {
        // Any state without its own case, including OTHER_EXC, ends in onOtherExc.
        switch (state) {
            case NETWORK_EXC:
                onNetWorkExc(requestId);
                break;
            case PARSE_EXC:
                onParseExc(requestId);
                break;
            case LOGIN_ERROR:
                onLoginError(requestId);
                break;
            case LOGIN_NONE:
                onLoginNone(requestId);
                break;
            case STOP:
                onStop(requestId);
                break;
            default:
                onOtherExc(requestId);
        }
    }

    /** Opens cls from the screen this handler works for. */
    protected void jumpActivity(Class<?> cls) {
        // Uses the host as the context. A service is not an Activity, so starting from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = activity != null ? activity : fragment != null ? fragment.getActivity() : service;
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs on a pool thread, not the main thread. Throwing LLoginException on the first try starts
     * the automatic login and the single retry.
     */
    public abstract LMessage onParse(String json, int requestId) throws LLoginException, JSONException, Exception;

    protected abstract void onNetWorkExc(int requestId);

    protected abstract void onParseExc(int requestId);

    protected abstract void onLoginError(int requestId);

    protected abstract void onLoginNone(int requestId);

    protected abstract void onOtherExc(int requestId);

    protected abstract void onStop(int requestId);
}
