package com.tencent.android.tpush.service.async;

/**
 * Passes the request's value to the owning dispatcher's handler, with no extra argument.
 */
class CleanupTask implements Runnable
{
    final CleanupRequest target;

    CleanupTask(CleanupRequest request)
    {
        target = request;
    }

    @Override
    public void run()
    {
        // The extra argument is always null here, so the handler must accept a missing extra for
        // cleanup requests.
        TaskDispatcher.access$5100(target.owner, target.param, null);
    }

}
