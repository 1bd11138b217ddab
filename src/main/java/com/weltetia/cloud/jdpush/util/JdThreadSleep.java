/*
 * Throttles a caller that repeats too often by blocking the current thread with pauses that grow
 * on each throttled burst.
 */
package com.weltetia.cloud.jdpush.util;

public class JdThreadSleep {

	static int currentSumSleepCount = 0;
	static int repeatCount = 5;
	static int count = 0;
	static long[] arry = new long[repeatCount+1];
	static int div = 1000;

	public static void Sleep()
	{
		long tempTimeStamp = System.currentTimeMillis();
		JdPushLog.PrintLog("1");
		// Five timestamps are recorded, and on the sixth call the thread sleeps if the first was
		// less than 60000 ms ago. The first burst sleeps 300000 ms, the next ones 600000, 1200000,
		// 3600000 and 7200000. After that it sleeps 1440000 ms and the level resets.
		if (count == repeatCount && tempTimeStamp-arry[0]<div*60)
		{
			count = 0;
			currentSumSleepCount++;
			try {
				switch (currentSumSleepCount) {
					case 0: {
						Thread.sleep(div * 60);
						break;
					}
					case 1: {
						Thread.sleep(div * 60 * 5);
						break;
					}
					case 2: {
						Thread.sleep(div * 60 * 10);
						break;
					}
					case 3: {
						Thread.sleep(div * 60 * 20);
						break;
					}
					case 4: {
						Thread.sleep(div * 60 * 60);
						break;
					}
					case 5: {
						Thread.sleep(div * 60 * 120);
						break;
					}
					default: {
						Thread.sleep(div * 1440);
						currentSumSleepCount = 0;
						break;
					}
				}
			}catch (InterruptedException e){}
		}else if(count == repeatCount && tempTimeStamp-arry[0]>=div*60)
		{
			count = 0;
		}
		else
		{
			arry[count] = tempTimeStamp;
			count++;
		}
	}
}
