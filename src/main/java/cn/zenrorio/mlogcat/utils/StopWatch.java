package cn.zenrorio.mlogcat.utils;

/**
 *
 * 耗时分析工具类
 */
public class StopWatch {

	/**
	 * startTime starts at zero and name is left unset, because the constructor and log bodies are
	 * empty.
	 */
	private long startTime = 0;

	private String name ;
	
	public StopWatch(String name) {
	}

	public void log(UtilLogger log){
	}

}
