/*
 * Keeps one persistent TCP connection to the push server and turns incoming frames into local
 * broadcasts. connect queues a task on a single-thread read executor. That task loops: it closes
 * any old socket, checks the network, opens a new socket and, on failure, waits with a growing
 * backoff. After a successful connect it announces success, then blocks reading 4-byte
 * length-prefixed frames until the stream ends, after which it reconnects. sendMsg queues writes
 * on a separate single-thread executor; PushSocketOutput writes them to the same static socket.
 */
package com.weltetia.cloud.jdpush.connect;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.jsonformat.WithinMsgFormat;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.JdPushLog;
import com.weltetia.cloud.jdpush.util.JdThreadSleep;
import com.weltetia.cloud.jdpush.util.NumberUtil;
import com.weltetia.cloud.jdpush.util.SendBroadcastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushSocket
{
  private static final String TAG = PushSocket.class.getSimpleName();
  private static PushSocket instance;
  /**
   * Counts consecutive failed connects and picks the backoff delay; connectSuccess resets it to 0.
   */
  private static int connectCount = 0;
  
  private boolean isRun;
  
  /**
   * Static so PushSocketOutput can reach it through getSocket for writing.
   */
  private static Socket socketClient;
  /**
   * Used as the monitor that delayReConnect waits on and connect notifies.
   */
  String flag = "flag";
  private ConncetThread mConncetThread;
  /**
   * Set by connectSuccess and cleared in readJMPMsg's finally block, which lets handleSocket loop
   * back and reconnect.
   */
  private boolean isConnected = false;
  /**
   * True only while delayReConnect is waiting, so connect can end the wait early instead of
   * queuing another task.
   */
  private boolean isWait = false;
  

  /**
   * Having a single thread means connection tasks run one at a time; a second task waits until the
   * running handleSocket loop returns.
   */
  ExecutorService mReadMsgPool = Executors.newSingleThreadExecutor();
  /**
   * Writes run on their own thread, so sending never waits on the blocking read loop.
   */
  ExecutorService mSendMsgPool = Executors.newSingleThreadExecutor();
  
  public static PushSocket getInstance()
  {
    if (instance == null)
      instance = new PushSocket();
    return instance;
  }
  
  public void connect(Context context)
  {
    // While a reconnect delay is pending, wake it up instead of starting another thread
    if (isWait) {
      synchronized (flag) {
        flag.notifyAll();
      }
      return;
    }
    // Runs on the executor through run(); it is never started as its own thread.
    mConncetThread = new ConncetThread(context);
    mReadMsgPool.execute(mConncetThread);
  }
  
  class ConncetThread extends Thread { private Context context;
    
    public ConncetThread(Context context) {
      this.context = context;
    }
    

    public void run() { PushSocket.this.handleSocket(context); }
  }
  
  public void sendMsg(Context context, String msg)
  {
    // Returns at once; the outcome is broadcast later by PushSocketOutput.afterSend.
    mSendMsgPool.execute(new SendMsgThread(context, msg));
  }
  
  class SendMsgThread implements Runnable { private Context context;
    private String msg;
    
    public SendMsgThread(Context context, String msg) {
      this.context = context;
      this.msg = msg;
    }
    
    public void run()
    {
      PushSocketOutput.getInstants().sendMsg(context, msg);
    }
  }
  
  public void closeConnect(Context context)
  {
  }
  


  private void handleSocket(Context context)
  {
    isRun = true;
    // After readJMPMsg returns, isConnected is false again, so the loop keeps reconnecting until
    // isRun becomes false or the network check returns.
    while ((isRun) && (!isConnected)) {
      // Drops any socket from a previous session before each attempt.
      if (socketClient != null) {
        try {
          socketClient.close();
        }
        catch (IOException e) {}
        socketClient = null;
      }
      try
      {
        if (!CommonUtil.isNetworkAvailable(context))
        {
          Log.d(TAG, "handleSocket() NetWork is not available");
          // Leaves the loop without scheduling a retry; a later connect call is needed to try
          // again.
          return;
        }
        
        createSocket();
      }
      catch (Exception e) {
        if (Log.D) {
          Log.d(TAG, "handleSocket() is have exception " + e.toString());
        }
        // Retries only after the backoff wait.
        delayReConnect();
        continue;
      }
      connectSuccess(context);
      // Blocks until the stream ends or fails.
      readJMPMsg(context);
      JdThreadSleep.Sleep();
    }
  }
  

  private void createSocket()
    throws IOException
  {
    JdPushLog.PrintLog("1");
    if (socketClient != null) {
      socketClient.close();
    }
    socketClient = new Socket();
    // 30000 ms connect timeout; a failure throws IOException, which handleSocket catches and
    // follows with a backoff.
    socketClient.connect(new InetSocketAddress("jmp1.jcloud.com", 80), 30000);
    socketClient.setKeepAlive(true);
  }
  
  private void delayReConnect()
  {
    // Backoff by failure count: 3 s, 10 s, 60 s, 180 s, 300 s, 420 s, then 600 s for every later
    // failure, because case 6 does not increment. Example: on the fourth consecutive failure
    // connectCount is 3, so the wait is 180000 ms and the count becomes 4.
    int delayTime = 0;
    switch (connectCount) {
    case 0: 
      delayTime = 3 * 1000;
      connectCount += 1;
      break;
    case 1: 
      delayTime = 10 * 1000;
      connectCount += 1;
      break;
    case 2: 
      delayTime = 60 * 1000;
      connectCount += 1;
      break;
    case 3: 
      delayTime = 180 * 1000;
      connectCount += 1;
      break;
    case 4: 
      delayTime = 300 * 1000;
      connectCount += 1;
      break;
    case 5: 
      delayTime = 420 * 1000;
      connectCount += 1;
      break;
    case 6: 
      delayTime = 600 * 1000;
    }
    try
    {
      Log.d(TAG, "thread wait delayTime ==" + delayTime);
      isWait = true;
      synchronized (flag) {
        // Returns when the delay elapses or when connect calls notifyAll on the same monitor.
        flag.wait(delayTime);
      }
      isWait = false;
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
  
  private void connectSuccess(Context context)
  {
    JdPushLog.PrintLog("1");
    Log.i(TAG, "connect successful");
    // A successful connect restarts the backoff at 3 s for the next failure.
    connectCount = 0;
    isConnected = true;
    WithinMsgFormat mWithinMsgFormat = new WithinMsgFormat();
    String msg = mWithinMsgFormat.getSocketConnectSuccessJson(context);
    // Targets this app's own package.
    SendBroadcastUtil.sendBroadcastMsg(context, "com.weltetia.cloud.push.msg.sendtosdkreceiver.action", msg, CommonUtil.getPackageName(context));
  }
  


  private void readJMPMsg(Context context)
  {
    InputStream in = null;
    try {
      Socket socket = getSocket();
      if (socket != null) {
        in = socket.getInputStream();
        // Each frame starts with 4 bytes that hold the body length.
        byte[] head = new byte[4];
        // This local shadows the field, so the inner loop ends only through break or an exception.
        boolean isRun = true;
        while (isRun)
        {
          if (socket.isClosed()) {
            Log.e(TAG, "socket is closed,the while() will break");
            break;
          } else {
            Log.i(TAG, "waiting receive message.....");
            int headLength = 0;
            int headCount = 0;
            // read may return fewer bytes than requested, so bytes accumulate until all 4 arrive.
            // Example: a read of 1 byte and then a read of 3 bytes gives headLength 4.
            while ((headLength < head.length) && ((headCount = in.read(head, headLength, head.length - headLength)) != -1)) {
              headLength += headCount;
            }
            // -1 means the peer closed the stream before a full header arrived.
            if (headCount == -1) {
              Log.e(TAG, "inputstream read len is -1 ");
              break;
            }
            Log.i(TAG, "receive message!");
            String msg = readData(in, head);
            JdPushLog.PrintLog("1", msg);
            Log.i(TAG, "receive message" + msg);
            // A null body (read error) or an empty one (oversized frame) is not forwarded.
            if (!TextUtils.isEmpty(msg))
              SendBroadcastUtil.sendSocketReceiveMsg(context, msg);
          }
        }
        Log.i(TAG, "inputstream will close");
      }
    } catch (IOException e) {
      Log.e(TAG, "connect IOException:" + e.getMessage());
    } catch (Throwable e) {
      Log.e(TAG, "connect Throwable:" + e.getMessage());


    }
    finally
    {

      Log.e(TAG, "connect finally");
      // Marks the session ended so handleSocket's loop opens a new connection.
      isConnected = false;
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  

  // The 4-byte header holds the body length; bodies over 4096 bytes are skipped
  private String readData(InputStream in, byte[] head)
  {
    try
    {
      // NumberUtil decodes the 4 header bytes, and its byte order must match PushSocketOutput's
      // writer.
      int contentLength = NumberUtil.getIntArray(head);
      byte[] buffer = new byte[1024];
      int readLength = 0;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      while (readLength < contentLength) {
        // Shrinks the buffer for the last chunk so reading never consumes bytes of the next frame.
        // Example: a 2500-byte body is read with buffers of up to 1024, 1024 and then 452 bytes.
        if (contentLength - readLength < 1024) {
          buffer = new byte[contentLength - readLength];
        }
        int count = in.read(buffer);
        // End of stream mid-body stops the read early and returns whatever was collected.
        if (count == -1) {
          break;
        }
        readLength += count;
        Log.i("test", new String(buffer));
        // An oversized body is still read in full so the next header lines up, but nothing is
        // stored, and the result is "".
        if (contentLength <= 4096) {
          buf.write(buffer, 0, count);
        }
      }
      return buf.toString("UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG, "readData() exception :" + e.getMessage());
    } catch (Exception e) {
      Log.e(TAG, "readData() exception :" + e.getMessage());
    }
    // Returned only after an exception.
    return null;
  }
  
  public Socket getSocket() {
    return socketClient;
  }
  
  public boolean isConnected() {
    return isConnected;
  }
  
  public static abstract interface ConnectListener
  {
    public abstract void onConnectSuccess()
      throws IOException;
  }
}
