package com.dortatia.musicdropnplay.player.stream;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.dortatia.musicdropnplay.api.Track;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.player.state.PlayerController;
import com.dortatia.musicdropnplay.util.LicenseChecker;
import com.dortatia.musicdropnplay.util.MediaUtils;
import com.dortatia.musicdropnplay.util.Mp3TagReader;
import com.dortatia.musicdropnplay.util.Mp4TagReader;
import com.dortatia.musicdropnplay.util.WakeLockHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Per-session stream resources, shared with the StreamState subclasses, which replace each other
 * through setState. Scheduled runnables get a snapshot of the socket and streams so they can tell
 * when they have gone stale.
 */
public final class StreamSession
{
  /**
   * All session files live under external storage in /mdnp/.
   */
  private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mdnp/";
  private static String logPath = baseDir + "log.txt";
  public static final String CACHE_DIR = baseDir + "cache/";
  public static final String SAVER_FILE = baseDir + "saverfile.data";
  private CacheManager database;
  /**
   * 102400 bytes = 100 KiB; transferBuffer has the same size.
   */
  private final byte[] dataBuffer = new byte[102400];
  private LicenseChecker listener;
  ByteArrayOutputStream memoryBuffer = null;
  private MappedBuffer mappedBuffer = null;
  private ByteArrayOutputStream pendingBuffer = null;
  private StreamState currentState = null;
  final Handler handler;
  final byte[] transferBuffer = new byte[102400];
  boolean local;
  String bufferPath = baseDir + "buffer.data";
  private String cachePath = baseDir + "cache.data";
  int bufferThreshold = 0;
  private int sessionId;
  String hybridPath = baseDir + "hybrid.data";
  private String mappedPath = baseDir + "mappedbytebuffer.data";
  PlayerController player;
  int retryCount = 0;
  Socket socket = null;
  OutputStream outputStream = null;
  InputStream inputStream = null;
  URLConnection urlConnection = null;
  URLConnection pendingConnection = null;
  /**
   * -1 after resetStream. onOpen sets 0 or 1, and 2 is also handled at end of input.
   */
  int state = -1;
  FileInputStream fileInput = null;
  long fileLength = -1L;
  String trackUrl = null;
  String trackKey = null;
  String pendingKey = null;
  String pendingName = null;
  /**
   * -2 after resetStream. finishCache caches only when this is -1 or 0.
   */
  int serverCode = -2;
  boolean resumable = true;
  int savedPosition = -1;
  FileOutputStream fileOutput = null;
  int writtenBytes = 0;
  private Handler uiHandler;
  private Handler mainHandler;
  WakeLockHolder serverLock;
  
  public StreamSession(Handler paramHandler1, Handler paramHandler2, LicenseChecker paramLicenseChecker, Context paramContext, boolean paramBoolean, int paramInt)
  {
    this.uiHandler = paramHandler1;
    this.mainHandler = paramHandler2;
    this.listener = paramLicenseChecker;
    this.handler = new Handler();
    this.serverLock = MediaUtils.createPartialWakeLockHolder("ServerLock", paramContext);
    this.local = paramBoolean;
    this.sessionId = paramInt;
    // The session id suffix keeps the files of two sessions apart, e.g. id 3 gives buffer.data3.
    this.bufferPath += this.sessionId;
    this.cachePath += this.sessionId;
    this.hybridPath += this.sessionId;
    this.mappedPath += this.sessionId;
    this.currentState = new IdleState(this, false);
  }
  
  /**
   * Each close has its own try, so one failure does not skip the rest. A non-null connection must
   * be an HttpURLConnection or the cast throws.
   */
  static void closeAll(Socket paramSocket, InputStream paramInputStream, OutputStream paramOutputStream, URLConnection paramURLConnection, FileInputStream paramFileInputStream)
  {
    if (paramFileInputStream != null) {
      try
      {
        paramFileInputStream.close();
      }
      catch (IOException localIOException9) {}
    }
    if (paramInputStream != null) {
      try
      {
        paramInputStream.close();
      }
      catch (IOException localIOException8) {}
    }
    if (paramOutputStream != null) {
      try
      {
        paramOutputStream.close();
      }
      catch (IOException localIOException7) {}
    }
    if (paramSocket != null) {
      try
      {
        paramSocket.close();
      }
      catch (IOException localIOException6) {}
    }
    if (paramURLConnection != null)
    {
      try
      {
        // getInputStream may connect or throw; any Exception is swallowed so disconnect still
        // runs.
        InputStream ins = paramURLConnection.getInputStream();
        if (ins != null) {
          ins.close();
        }
      }
      catch (Exception localException1) {}
      try
      {
        OutputStream ous = paramURLConnection.getOutputStream();
        if (ous != null) {
          ous.close();
        }
      }
      catch (Exception localException2) {}
      ((HttpURLConnection)paramURLConnection).disconnect();
    }
  }
  
  /**
   * resolveClass admits only String, so a stream holding any other class fails with
   * InvalidClassException. That and other I/O failures return null; success returns {string,
   * serializedSize}.
   */
  public static Object[] readSaverFile(InputStream paramInputStream)
  {
    try
    {
      ObjectInputStream name = new ObjectInputStream(paramInputStream)
      {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
          if (!String.class.getName().equals(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected class");
          }
          return super.resolveClass(desc);
        }
      };
      String str = (String)name.readObject();
      Object[] serializedSize = { str, MediaUtils.serializedSize(str) };
      return serializedSize;
    }
    catch (IOException io)
    {
      return null;
    }
    catch (ClassNotFoundException classNotFoundException)
    {
      return null;
    }
  }
  
  /**
   * -1 on any exception, including when no mapped buffer exists yet.
   */
  public final int writeToMappedBuffer(byte[] paramArrayOfByte)
  {
    int i;
    try
    {
      i = this.mappedBuffer.write(paramArrayOfByte);
    }
    catch (Exception localException)
    {
      i = -1;
    }
    return i;
  }
  
  public final StreamState getState()
  {
    return this.currentState;
  }
  
  final void postData(int paramInt, byte[] paramArrayOfByte)
  {
    // Snapshot taken now, so OpenRequest works with the resources current at post time.
    Socket localSocket = this.socket;
    InputStream localInputStream = this.inputStream;
    OutputStream localOutputStream = this.outputStream;
    URLConnection localURLConnection = this.urlConnection;
    FileInputStream localFileInputStream = this.fileInput;
    this.mainHandler.post(new OpenRequest(this, localOutputStream, paramArrayOfByte, paramInt, localSocket, localInputStream, localURLConnection, localFileInputStream));
  }
  
  public final void setPlayer(PlayerController paramPlayerController)
  {
    this.player = paramPlayerController;
  }
  
  public final void setState(StreamState paramStreamState)
  {
    this.currentState = paramStreamState;
  }
  
  public final void setDatabase(CacheManager paramCacheManager)
  {
    this.database = paramCacheManager;
  }
  
  final void requestLookup(String paramString, StreamState paramStreamState)
  {
    this.database.requestFile(paramString, new LookupCallback(this, paramStreamState), true, false);
  }
  
  final void openSession(Socket paramSocket, InputStream paramInputStream, OutputStream paramOutputStream, String paramString1, String paramString2, int paramInt, boolean paramBoolean)
  {
    this.currentState.onOpen(paramSocket, paramInputStream, paramOutputStream, paramString1, paramString2, paramInt, paramBoolean);
  }
  
  /**
   * Closes fileOutput but leaves the field set; callers clear it.
   */
  final void closeConnection(URLConnection paramURLConnection)
  {
    try
    {
      if (this.fileOutput != null) {
        this.fileOutput.close();
      }
    }
    catch (IOException localIOException4) {}
    if (paramURLConnection != null)
    {
      try
      {
        InputStream localInputStream = paramURLConnection.getInputStream();
        if (localInputStream != null) {
          localInputStream.close();
        }
      }
      catch (Exception localException) {}
      try
      {
        OutputStream localOutputStream = paramURLConnection.getOutputStream();
        if (localOutputStream != null) {
          localOutputStream.close();
        }
      }
      catch (Exception localException2) {}
      ((HttpURLConnection)paramURLConnection).disconnect();
    }
  }
  
  final void scheduleTick(boolean paramBoolean)
  {
    Socket localSocket = this.socket;
    InputStream localInputStream = this.inputStream;
    OutputStream localOutputStream = this.outputStream;
    URLConnection localURLConnection = this.urlConnection;
    FileInputStream localFileInputStream = this.fileInput;
    // 10 ms delay when true, immediate otherwise.
    this.handler.postDelayed(new TickRunnable(this, localSocket, localInputStream, localOutputStream, localURLConnection, localFileInputStream), paramBoolean ? 10L : 0L);
  }
  
  public final void parseMetadata(byte[] paramArrayOfByte, boolean paramBoolean)
  {
    String[] strs;
    // trackKey must be non-null. Keys ending in .mp3 use Mp3TagReader and every other key uses
    // Mp4TagReader.
    if (this.trackKey.toLowerCase().endsWith(".mp3")) {
      strs = Mp3TagReader.readTags(new ByteArrayInputStream(paramArrayOfByte), paramArrayOfByte.length);
    } else {
      strs = Mp4TagReader.readTags(new ByteArrayInputStream(paramArrayOfByte), paramArrayOfByte.length, paramBoolean);
    }
    // A null result means no tags; otherwise the first three entries make the Track.
    if (strs != null)
    {
      Track localTrack = new Track(this.trackKey, strs[0], strs[1], strs[2]);
      this.player.onTrack(localTrack);
    }
  }
  
  public final boolean appendToMappedBuffer(byte[] paramArrayOfByte, int paramInt)
  {
    boolean bool;
    try
    {
      this.mappedBuffer.append(paramArrayOfByte, paramInt);
      bool = true;
    }
    catch (Exception localException)
    {
      bool = false;
    }
    return bool;
  }
  
  /**
   * Delegates to the current state's onStop.
   */
  public final void resume()
  {
    this.currentState.onStop();
  }
  
  public final void writeToFile(int paramInt, byte[] paramArrayOfByte)
  {
    try
    {
      this.fileOutput.write(paramArrayOfByte, 0, paramInt);
    }
    catch (IOException localIOException)
    {
      // On a write failure the download file is closed and dropped.
      closeConnection(null);
      this.fileOutput = null;
    }
  }
  
  public final void setStateLater(StreamState paramStreamState)
  {
    // Applied 5000 ms (5 s) later.
    this.handler.postDelayed(new DelayedStateRunnable(this, paramStreamState), 5000L);
  }
  
  final void postLookup(String paramString, StreamState paramStreamState)
  {
    this.uiHandler.post(new SessionHolder(this, paramString, paramStreamState));
  }
  
  /**
   * With save, the buffer file is renamed into the cache under pendingName.hashCode() and
   * registered; without it, the file is deleted. fileOutput is cleared either way.
   */
  public final void finishDownload(boolean save)
  {
    try
    {
      this.fileOutput.close();
      File file = new File(this.bufferPath);
      if (save)
      {
        File cache = new File(CACHE_DIR + this.pendingName.hashCode());
        file.renameTo(cache);
        this.database.player.setEntry(this.pendingName, null);
        this.database.addToCache(cache, false);
      }
      else
      {
        file.delete();
      }
    }
    catch (IOException exp)
    {
      closeConnection(null);
    }
    this.fileOutput = null;
  }
  
  /**
   * Closes the stream resources, deletes this session's files and restores every stream field to
   * its initial value. Download fields belong to resetCache.
   */
  final void resetStream()
  {
    closeAll(this.socket, this.inputStream, this.outputStream, this.urlConnection, this.fileInput);
    if (this.memoryBuffer != null)
    {
      try
      {
        this.memoryBuffer.close();
      }
      catch (IOException localIOException3) {}
      this.memoryBuffer = null;
    }
    if (this.pendingBuffer != null)
    {
      try
      {
        this.pendingBuffer.close();
      }
      catch (IOException localIOException2) {}
      this.pendingBuffer = null;
    }
    if (this.mappedBuffer != null)
    {
      try
      {
        this.mappedBuffer.close();
      }
      catch (IOException localIOException1) {}
      this.mappedBuffer = null;
    }
    new File(this.cachePath).delete();
    new File(this.hybridPath).delete();
    new File(this.mappedPath).delete();
    this.state = -1;
    this.trackUrl = null;
    this.savedPosition = -1;
    this.socket = null;
    this.inputStream = null;
    this.outputStream = null;
    this.trackKey = null;
    this.serverCode = -2;
    this.resumable = true;
    this.urlConnection = null;
    this.fileInput = null;
    this.fileLength = -1L;
    this.retryCount = 0;
    this.bufferThreshold = 0;
  }
  
  final void resetCache()
  {
    closeConnection(this.pendingConnection);
    // Drops any partial download so a later download starts from an empty buffer file.
    new File(this.bufferPath).delete();
    this.pendingConnection = null;
    this.fileOutput = null;
    this.pendingKey = null;
    this.pendingName = null;
    this.writtenBytes = 0;
  }
  
  final void scheduleWrite()
  {
    URLConnection localURLConnection = this.pendingConnection;
    FileOutputStream localFileOutputStream = this.fileOutput;
    byte[] arrayOfByte = this.dataBuffer;
    int i = this.writtenBytes;
    this.uiHandler.postDelayed(new RangeHolder(this, localURLConnection, i, arrayOfByte, localFileOutputStream), 10L);
  }
  
  final void scheduleRead()
  {
    // Every scheduler snapshots the resources current when it is called, so a runnable can compare
    // them with the session later.
    Socket localSocket = this.socket;
    InputStream localInputStream = this.inputStream;
    OutputStream localOutputStream = this.outputStream;
    URLConnection localURLConnection = this.urlConnection;
    int i = this.state;
    String str1 = this.trackUrl;
    int j = this.serverCode;
    FileInputStream localFileInputStream = this.fileInput;
    long l = this.fileLength;
    this.uiHandler.post(new ConnectRunnable(this, localURLConnection, i, str1, j, localFileInputStream, l, localOutputStream, localSocket, localInputStream));
  }
  
  final void scheduleTransfer()
  {
    Socket localSocket = this.socket;
    InputStream localInputStream = this.inputStream;
    OutputStream localOutputStream = this.outputStream;
    URLConnection localURLConnection = this.urlConnection;
    FileInputStream localFileInputStream = this.fileInput;
    // dataBuffer is shared, not copied, with the write and retry runnables.
    byte[] arrayOfByte = this.dataBuffer;
    this.uiHandler.postDelayed(new TransferRunnable(this, localFileInputStream, arrayOfByte, localSocket, localInputStream, localOutputStream, localURLConnection), 10L);
  }
  
  final void scheduleRetry()
  {
    Socket localSocket = this.socket;
    InputStream localInputStream = this.inputStream;
    OutputStream localOutputStream = this.outputStream;
    URLConnection localURLConnection = this.urlConnection;
    FileInputStream localFileInputStream = this.fileInput;
    byte[] arrayOfByte = this.dataBuffer;
    int i = this.retryCount;
    this.uiHandler.postDelayed(new RetryRunnable(this, localURLConnection, i, arrayOfByte, localSocket, localInputStream, localOutputStream, localFileInputStream), 10L);
  }
  
  /**
   * Writes pendingName as the header of the buffer file. On success fileOutput stays open for the
   * download bytes that follow.
   */
  public final boolean saveMetadata()
  {
    ObjectOutputStream localObjectOutputStream = null;
    boolean bool;
    try
    {
      this.fileOutput = new FileOutputStream(this.bufferPath);
      localObjectOutputStream = new ObjectOutputStream(this.fileOutput);
      localObjectOutputStream.writeObject(this.pendingName);
      bool = true;
    }
    catch (IOException e)
    {
      if (localObjectOutputStream != null) {
        try
        {
          localObjectOutputStream.close();
        }
        catch (IOException io) {}
      }
      if (this.fileOutput != null) {
        try
        {
          this.fileOutput.close();
        }
        catch (IOException localIOException) {}
      }
      this.fileOutput = null;
      bool = false;
    }
    return bool;
  }
  
  /**
   * The mapped buffer starts with the serialized trackKey, and its initial size is that header's
   * length.
   */
  public final boolean createMappedBuffer()
  {
    try
    {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      ObjectOutputStream str = new ObjectOutputStream(data);
      str.writeObject(this.trackKey);
      byte[] arrayOfByte = data.toByteArray();
      str.close();
      data.close();
      this.mappedBuffer = new MappedBuffer(this.mappedPath, arrayOfByte.length);
      this.mappedBuffer.append(arrayOfByte, arrayOfByte.length);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  public final void flushMappedBuffer()
  {
    this.mappedBuffer.flush();
  }
  
  public final void finishCache()
  {
    // Only state 0 or 2 with serverCode -1 or 0 is moved into the cache under trackKey.hashCode().
    // An IOException leaves it uncached.
    if (((this.state == 0) || (this.state == 2)) && ((this.serverCode == -1) || (this.serverCode == 0)))
    {
      try
      {
        this.mappedBuffer.close();
        File file = new File(this.mappedPath);
        File cache = new File(CACHE_DIR + this.trackKey.hashCode());
        file.renameTo(cache);
        this.database.player.setEntry(this.trackKey, null);
        this.database.addToCache(cache, false);
      }
      catch (IOException localIOException) {}
    }
  }
  
  public final void notifyListener()
  {
    // Only forwards to the LicenseChecker given to the constructor.
    this.listener.checkLicense();
  }
}
