package cn.zenrorio.saf.http.rest;

/**
 * @ClassName: HttpRetryStrategy
 * @Description: http请求重试
 */
public interface HttpRetryStrategy {

    /**
     * Re-issues the request according to the implementing strategy.
     */
    public void retry();
}
