package com.tencent.android.tpush.service.async;

/**
 * Passes the request's values to the owning dispatcher's handler.
 */
class CallTask implements Runnable
{
    final CallRequest target;

    CallTask(CallRequest interfaceVar)
    {
        target = interfaceVar;
    }

    @Override
    public void run()
    {
        // Reads owner, param and extra only when the task runs, so changes made to the request
        // before then are the values the handler receives.
        TaskDispatcher.access$5000(target.owner, target.param, target.extra);
    }

}
