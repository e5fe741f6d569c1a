/*
 * Base for the stream states: every event has an empty default, so a state overrides only the
 * events it handles and any other event is ignored while it is current. StreamSession forwards
 * events to whichever subclass setState last installed.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

public abstract class StreamState
{
  public void onStart() {}
  
  public void onOpen(Socket socket, InputStream inputStream, OutputStream outputStream, String url, String key, int rangeStart, boolean resumable) {}
  
  public void onRequest(String key) {}
  
  public void onConnected(URLConnection urlConnection) {}
  
  public void onWritten(int count) {}
  
  public void onData(int count, byte[] data) {}
  
  public void onDataWithRetry(int count, byte[] data, int retryCount) {}
  
  public void onStop() {}
  
  public void onWrite(int count, byte[] data) {}
  
  public void onWriteWithRetry(int count, byte[] data, int retryCount) {}
  
  public void onReset() {}
  
  public void onRelease() {}
  
  public void onPause() {}
  
  public void onFinish() {}
  
  public void onResume() {}
}
