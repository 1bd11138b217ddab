package cn.zenrorio.mlogcat.utils;

/**
 * Sink that receives the text written by {@link StopWatch#log(UtilLogger)}.
 */
public interface UtilLogger {

    /**
     * Called with each piece of text to record; the sink decides where it goes.
     */
    void log(String msg);
}
