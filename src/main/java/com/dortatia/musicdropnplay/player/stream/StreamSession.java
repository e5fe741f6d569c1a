/*
 * Holds one streaming session: the client socket and streams, the source connection or cached
 * file, in-memory and mapped buffers, and a download into the cache. Events go to the current
 * StreamState, which changes these package-visible fields directly and picks the next state with
 * setState. Work is posted as runnables to the reader handler, the writer handler or a handler on
 * the constructing thread, and each runnable captures the socket, streams and connection at post
 * time. resetStream clears the playback side and resetCache the download side; file paths carry
 * the session id, so sessions with different ids use different files.
 */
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

public final class StreamSession
{
  /**
   * All session files live under this directory on external storage; the path is computed once
   * when the class loads.
   */
  private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mdnp/";
  private static String logPath = baseDir + "log.txt";
  public static final String CACHE_DIR = baseDir + "cache/";
  public static final String SAVER_FILE = baseDir + "saverfile.data";
  private CacheManager cacheManager;
  /**
   * Shared by the write, transfer and retry runnables; each receives this same array rather than
   * its own.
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
  /**
   * Per-session file names; the constructor appends sessionId, so session 3 uses buffer.data3.
   */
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
   * -1 after resetStream; onOpen sets 0 for a network source or 1 for an opened cache file;
   * finishCache also accepts 2.
   */
  int state = -1;
  FileInputStream fileInput = null;
  long fileLength = -1L;
  String trackUrl = null;
  String trackKey = null;
  String pendingUrl = null;
  String pendingName = null;
  /**
   * -2 is the reset value; -1 and 0 are the values that parseMetadata receives as fromStart and
   * that let finishCache cache the stream.
   */
  int rangeStart = -2;
  boolean resumable = true;
  int expectedLength = -1;
  FileOutputStream fileOutput = null;
  int downloadRetries = 0;
  private Handler readerHandler;
  private Handler writerHandler;
  WakeLockHolder serverLock;
  
  public StreamSession(Handler readerHandler, Handler writerHandler, LicenseChecker paramLicenseChecker, Context context, boolean local, int sessionId)
  {
    this.readerHandler = readerHandler;
    this.writerHandler = writerHandler;
    this.listener = paramLicenseChecker;
    // new Handler() binds to the constructing thread's Looper, so that thread must have one; ticks
    // and queued states run there.
    this.handler = new Handler();
    this.serverLock = MediaUtils.createPartialWakeLockHolder("ServerLock", context);
    this.local = local;
    this.sessionId = sessionId;
    this.bufferPath += this.sessionId;
    this.cachePath += this.sessionId;
    this.hybridPath += this.sessionId;
    this.mappedPath += this.sessionId;
    this.currentState = new IdleState(this, false);
  }
  
  /**
   * Closes the file input, client streams and socket, then the connection's streams and the
   * connection, swallowing each failure so later resources are still closed; null arguments are
   * skipped, and a non-null connection must be an HttpURLConnection for the cast.
   */
  static void closeAll(Socket socket, InputStream input, OutputStream output, URLConnection connection, FileInputStream fileInput)
  {
    if (fileInput != null) {
      try
      {
        fileInput.close();
      }
      catch (IOException e) {}
    }
    if (input != null) {
      try
      {
        input.close();
      }
      catch (IOException e) {}
    }
    if (output != null) {
      try
      {
        output.close();
      }
      catch (IOException e) {}
    }
    if (socket != null) {
      try
      {
        socket.close();
      }
      catch (IOException e) {}
    }
    if (connection != null)
    {
      try
      {
        InputStream ins = connection.getInputStream();
        if (ins != null) {
          ins.close();
        }
      }
      catch (Exception e) {}
      try
      {
        OutputStream ous = connection.getOutputStream();
        if (ous != null) {
          ous.close();
        }
      }
      catch (Exception e) {}
      ((HttpURLConnection)connection).disconnect();
    }
  }
  
  /**
   * Accepts only java.lang.String in the stream; any other class raises InvalidClassException, an
   * IOException, so it returns null like any read failure. On success it returns the string and
   * its MediaUtils.serializedSize.
   */
  public static Object[] readSaverFile(InputStream in)
  {
    try
    {
      ObjectInputStream objectInput = new ObjectInputStream(in)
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
      String str = (String)objectInput.readObject();
      return new Object[] { str, MediaUtils.serializedSize(str) };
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
   * Returns -1 on any exception, including a null mappedBuffer.
   */
  public final int readFromMappedBuffer(byte[] data)
  {
    int i;
    try
    {
      i = this.mappedBuffer.read(data);
    }
    catch (Exception e)
    {
      i = -1;
    }
    return i;
  }
  
  public final StreamState getState()
  {
    return this.currentState;
  }
  
  /**
   * The runnable gets the socket, streams, connection and file input as they are now, so later
   * changes to these fields do not reach it.
   */
  final void postData(int count, byte[] data)
  {
    this.writerHandler.post(new DataRunnable(this, this.outputStream, data, count, this.socket, this.inputStream, this.urlConnection, this.fileInput));
  }
  
  public final void setPlayer(PlayerController player)
  {
    this.player = player;
  }
  
  public final void setState(StreamState state)
  {
    this.currentState = state;
  }
  
  public final void setCacheManager(CacheManager cacheManager)
  {
    this.cacheManager = cacheManager;
  }
  
  /**
   * LookupCallback is built with this session and the given state to receive the cache manager's
   * answer.
   */
  final void requestLookup(String key, StreamState state)
  {
    this.cacheManager.requestFile(key, new LookupCallback(this, state), true, false);
  }
  
  final void openSession(Socket socket, InputStream input, OutputStream output, String url, String key, int rangeStart, boolean resumable)
  {
    this.currentState.onOpen(socket, input, output, url, key, rangeStart, resumable);
  }
  
  /**
   * Closes fileOutput without clearing the field, which callers do themselves, then closes the
   * connection as closeAll does, ignoring failures.
   */
  final void closeConnection(URLConnection connection)
  {
    try
    {
      if (this.fileOutput != null) {
        this.fileOutput.close();
      }
    }
    catch (IOException e) {}
    if (connection != null)
    {
      try
      {
        InputStream input = connection.getInputStream();
        if (input != null) {
          input.close();
        }
      }
      catch (Exception e) {}
      try
      {
        OutputStream output = connection.getOutputStream();
        if (output != null) {
          output.close();
        }
      }
      catch (Exception e) {}
      ((HttpURLConnection)connection).disconnect();
    }
  }
  
  /**
   * Runs the tick on this session's own handler, after 10 ms when delayed and at once otherwise.
   */
  final void scheduleTick(boolean delayed)
  {
    this.handler.postDelayed(new TickRunnable(this, this.socket, this.inputStream, this.outputStream, this.urlConnection, this.fileInput), delayed ? 10L : 0L);
  }
  
  /**
   * Keys ending in .mp3 use the MP3 reader, all others the MP4 reader with fromStart; a non-null
   * result supplies the Track's three text fields in order, and null reports nothing.
   */
  public final void parseMetadata(byte[] data, boolean fromStart)
  {
    String[] strs;
    if (this.trackKey.toLowerCase().endsWith(".mp3")) {
      strs = Mp3TagReader.readTags(new ByteArrayInputStream(data), data.length);
    } else {
      strs = Mp4TagReader.readTags(new ByteArrayInputStream(data), data.length, fromStart);
    }
    if (strs != null)
    {
      this.player.onTrack(new Track(this.trackKey, strs[0], strs[1], strs[2]));
    }
  }
  
  /**
   * Returns false on any exception, including a null mappedBuffer; callers then drop the stream.
   */
  public final boolean appendToMappedBuffer(byte[] data, int count)
  {
    boolean bool;
    try
    {
      this.mappedBuffer.append(data, count);
      bool = true;
    }
    catch (Exception e)
    {
      bool = false;
    }
    return bool;
  }
  
  public final void stop()
  {
    this.currentState.onStop();
  }
  
  /**
   * On a write error the file is closed and fileOutput cleared, ending the download without a
   * report.
   */
  public final void writeToFile(int count, byte[] data)
  {
    try
    {
      this.fileOutput.write(data, 0, count);
    }
    catch (IOException e)
    {
      closeConnection(null);
      this.fileOutput = null;
    }
  }
  
  /**
   * The state is handed to DelayedStateRunnable, posted on this session's handler with a 5000 ms
   * delay.
   */
  public final void queueState(StreamState state)
  {
    this.handler.postDelayed(new DelayedStateRunnable(this, state), 5000L);
  }
  
  final void postLookup(String url, StreamState state)
  {
    this.readerHandler.post(new LookupRunnable(this, url, state));
  }
  
  /**
   * Closes the download file, then on save renames buffer.data plus session id to CACHE_DIR plus
   * pendingName.hashCode() and registers it, otherwise deletes it; fileOutput is null afterwards
   * either way.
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
        this.cacheManager.player.setEntry(this.pendingName, null);
        this.cacheManager.addToCache(cache, false);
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
   * Tears down the playback side: closes connections, drops the memory, pending and mapped
   * buffers, deletes the cache, hybrid and mapped files and restores the stream fields to their
   * declared values. Download fields such as fileOutput and pendingConnection are left to
   * resetCache.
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
      catch (IOException e) {}
      this.memoryBuffer = null;
    }
    if (this.pendingBuffer != null)
    {
      try
      {
        this.pendingBuffer.close();
      }
      catch (IOException e) {}
      this.pendingBuffer = null;
    }
    if (this.mappedBuffer != null)
    {
      try
      {
        this.mappedBuffer.close();
      }
      catch (IOException e) {}
      this.mappedBuffer = null;
    }
    new File(this.cachePath).delete();
    new File(this.hybridPath).delete();
    new File(this.mappedPath).delete();
    this.state = -1;
    this.trackUrl = null;
    this.expectedLength = -1;
    this.socket = null;
    this.inputStream = null;
    this.outputStream = null;
    this.trackKey = null;
    this.rangeStart = -2;
    this.resumable = true;
    this.urlConnection = null;
    this.fileInput = null;
    this.fileLength = -1L;
    this.retryCount = 0;
    this.bufferThreshold = 0;
  }
  
  /**
   * Tears down the download side: closes pendingConnection and the file output stream, deletes the
   * buffer file and clears the pending name, URL and retry count.
   */
  final void resetCache()
  {
    closeConnection(this.pendingConnection);
    new File(this.bufferPath).delete();
    this.pendingConnection = null;
    this.fileOutput = null;
    this.pendingUrl = null;
    this.pendingName = null;
    this.downloadRetries = 0;
  }
  
  /**
   * Each schedule method posts a runnable on the reader handler with the current field values;
   * only scheduleRead posts without the 10 ms delay.
   */
  final void scheduleWrite()
  {
    this.readerHandler.postDelayed(new WriteRunnable(this, this.pendingConnection, this.downloadRetries, this.dataBuffer, this.fileOutput), 10L);
  }
  
  final void scheduleRead()
  {
    this.readerHandler.post(new ConnectRunnable(this, this.urlConnection, this.state, this.trackUrl, this.rangeStart, this.fileInput, this.fileLength, this.outputStream, this.socket, this.inputStream));
  }
  
  final void scheduleTransfer()
  {
    this.readerHandler.postDelayed(new TransferRunnable(this, this.fileInput, this.dataBuffer, this.socket, this.inputStream, this.outputStream, this.urlConnection), 10L);
  }
  
  final void scheduleRetry()
  {
    this.readerHandler.postDelayed(new RetryRunnable(this, this.urlConnection, this.retryCount, this.dataBuffer, this.socket, this.inputStream, this.outputStream, this.fileInput), 10L);
  }
  
  /**
   * Opens buffer.data plus session id and writes pendingName as a serialized header; on success
   * fileOutput stays open for writeToFile and finishDownload, on failure both streams are closed
   * and false is returned.
   */
  public final boolean saveMetadata()
  {
    ObjectOutputStream out = null;
    boolean bool;
    try
    {
      this.fileOutput = new FileOutputStream(this.bufferPath);
      out = new ObjectOutputStream(this.fileOutput);
      out.writeObject(this.pendingName);
      bool = true;
    }
    catch (IOException e)
    {
      if (out != null) {
        try
        {
          out.close();
        }
        catch (IOException io) {}
      }
      if (this.fileOutput != null) {
        try
        {
          this.fileOutput.close();
        }
        catch (IOException io) {}
      }
      this.fileOutput = null;
      bool = false;
    }
    return bool;
  }
  
  /**
   * The mapped file starts with trackKey as a serialized String, the form readSaverFile accepts;
   * any exception returns false.
   */
  public final boolean createMappedBuffer()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(this.trackKey);
      byte[] header = bytes.toByteArray();
      out.close();
      bytes.close();
      this.mappedBuffer = new MappedBuffer(this.mappedPath, header.length);
      this.mappedBuffer.append(header, header.length);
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
    // Only state 0 or 2 with rangeStart -1 or 0 is moved into the cache under trackKey.hashCode().
    // An IOException leaves it uncached.
    if (((this.state == 0) || (this.state == 2)) && ((this.rangeStart == -1) || (this.rangeStart == 0)))
    {
      try
      {
        this.mappedBuffer.close();
        File file = new File(this.mappedPath);
        File cache = new File(CACHE_DIR + this.trackKey.hashCode());
        file.renameTo(cache);
        this.cacheManager.player.setEntry(this.trackKey, null);
        this.cacheManager.addToCache(cache, false);
      }
      catch (IOException e) {}
    }
  }
  
  /**
   * Only forwards to the LicenseChecker passed to the constructor.
   */
  public final void notifyListener()
  {
    this.listener.checkLicense();
  }
}
