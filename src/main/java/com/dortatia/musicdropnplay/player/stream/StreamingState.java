/*
 * Stream state while bytes flow from the source. Source reads arrive through onData or, on the
 * retry path, onWriteWithRetry, and are appended to the mapped buffer before the next read is
 * scheduled. Chunks for the writer arrive through onWrite, which gathers the first ones in
 * memoryBuffer up to bufferThreshold, parses tags and posts them to the writer handler. At the end
 * the stream may be cached and a local session may start fetching the next track; stop, release
 * and resume all reset and go idle.
 */
package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.LocalService;
import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.CacheState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class StreamingState
  extends StreamState
{
  /**
   * Starts at 0 for each new StreamingState, so the count covers only this stream.
   */
  private int bytesReceived = 0;
  /**
   * Adds up onWritten amounts and is not read anywhere else here.
   */
  private int bytesWritten = 0;
  private boolean firstChunk = true;
  private StreamSession session;
  private String key;

  StreamingState(StreamSession session)
  {
    this.session = session;
    this.key = this.session.trackKey;
  }

  @Override
  public final void onWritten(int count)
  {
    this.bytesWritten = (count + this.bytesWritten);
    // Each completed write schedules the next tick at once, with no 10 ms delay.
    session.scheduleTick(false);
  }

  @Override
  public final void onData(int count, byte[] data)
  {
    if (count < 0)
    {
      // End of source: state 0 needs nothing here, state 1 releases the wake lock and flushes the
      // mapped buffer, and state 2 closes the file input and continues on the retry path.
      if (this.session.state != 0)
      {
        if (this.session.state == 1)
        {
          this.session.serverLock.release();
          this.session.flushMappedBuffer();
        }
        else if (this.session.state == 2)
        {
          try
          {
            this.session.fileInput.close();
          }
          catch (IOException e)
          {
          }
          this.session.fileInput = null;
          this.session.scheduleRetry();
        }
      }
    }
    else if (count > 0)
    {
      // Compared with expectedLength at end of stream to decide whether to cache.
      bytesReceived = (count + bytesReceived);
      if (session.appendToMappedBuffer(data, count) == false)
      {
        // trackKey is read before resetStream, which sets it to null, so invalidate still gets the
        // key.
        String trackKey = this.session.trackKey;
        this.session.resetStream();
        this.session.serverLock.release();
        this.session.player.invalidate(trackKey);
        this.session.setState(new IdleState(this.session));
      }
      else
      {
        this.session.scheduleTransfer();
      }
    }
    else
    {
      // A zero-byte read just schedules another transfer.
      this.session.scheduleTransfer();
    }
  }

  @Override
  public final void onOpen(Socket socket, InputStream inputStream, OutputStream outputStream, String url, String key, int rangeStart, boolean resumable)
  {
    // Unlike OpeningState.onOpen, this ends the current stream with resetStream instead of
    // dropping the download, and does not acquire serverLock.
    this.session.resetStream();
    this.session.socket = socket;
    this.session.inputStream = inputStream;
    this.session.outputStream = outputStream;
    this.session.trackUrl = url;
    this.session.trackKey = key;
    this.session.rangeStart = rangeStart;
    this.session.resumable = resumable;
    this.session.bufferThreshold = (key.toLowerCase().endsWith(".m4a") ? 819200 : 409600);
    if (CacheManager.getCacheState(key) == CacheState.CACHED)
    {
      try
      {
        File cacheFile = new File(StreamSession.CACHE_DIR + key.hashCode());
        this.session.fileInput = new FileInputStream(cacheFile);
        this.session.fileLength = cacheFile.length();
        this.session.state = 1;
      }
      catch (FileNotFoundException e)
      {
        this.session.state = 0;
      }
    }
    else if (this.session.trackUrl.equals("OFFLINE"))
    {
      this.session.resetStream();
      this.session.serverLock.release();
      this.session.setState(new IdleState(this.session));
      return;
    }
    else
    {
      this.session.state = 0;
    }
    this.session.setState(new ConnectingState(this.session));
    this.session.scheduleRead();
  }

  @Override
  public final void onWrite(int count, byte[] data)
  {
    if (count > 0)
    {
      // memoryBuffer collects the first bytes; with 102400-byte chunks and a 409600 threshold,
      // three writes each only schedule a tick and the fourth, reaching 409600, sends all 409600
      // bytes at once.
      if (this.session.memoryBuffer != null)
      {
        this.session.memoryBuffer.write(data, 0, count);
        if (this.session.memoryBuffer.size() < this.session.bufferThreshold)
        {
          this.session.scheduleTick(false);
        }
        else
        {
          byte[] arrayOfByte = this.session.memoryBuffer.toByteArray();
          this.session.memoryBuffer = null;
          // The second argument is true only when rangeStart is -1 or 0.
          if ((this.session.trackKey.toLowerCase().endsWith(".m4a")) || (this.session.rangeStart == -1) || (this.session.rangeStart == 0)) {
            this.session.parseMetadata(arrayOfByte, (this.session.rangeStart == -1) || (this.session.rangeStart == 0));
          }
          this.session.postData(arrayOfByte.length, arrayOfByte);
        }
      }
      else
      {
        // Once the first block has gone, each chunk is posted directly.
        this.session.postData(count, data);
      }
    }
    else if (count == 0)
    {
      // No data yet, so poll again after 10 ms.
      this.session.scheduleTick(true);
    }
    else if (this.session.memoryBuffer != null)
    {
      // End of input with a partial first block: it is parsed and posted even though it is under
      // the threshold.
      byte[] arrayOfByte = this.session.memoryBuffer.toByteArray();
      this.session.memoryBuffer = null;
      if ((this.session.trackKey.toLowerCase().endsWith(".m4a")) || (this.session.rangeStart == -1) || (this.session.rangeStart == 0)) {
        this.session.parseMetadata(arrayOfByte, (this.session.rangeStart == -1) || (this.session.rangeStart == 0));
      }
      this.session.postData(arrayOfByte.length, arrayOfByte);
    }
    else
    {
      // The stream is cached only when bytesReceived equals expectedLength. Then the stream is
      // reset, and a local session may prefetch the next uncached track.
      if (this.bytesReceived == this.session.expectedLength) {
        this.session.finishCache();
      }
      this.session.resetStream();
      String str;
      // Only local sessions ask LocalService for the next key; others always go idle here.
      if (this.session.local) {
        str = LocalService.getInstance().getNextTrackKey();
      } else {
        str = null;
      }
      if ((str != null) && (CacheManager.getCacheState(str) == CacheState.UNCACHED))
      {
        // prefetch the next uncached track into the cache
        this.session.pendingName = str;
        OpeningState openingState = new OpeningState(this.session);
        this.session.setState(openingState);
        this.session.requestLookup(str, openingState);
      }
      else
      {
        this.session.setState(new IdleState(this.session));
      }
    }
  }

  @Override
  public final void onWriteWithRetry(int count, byte[] data, int retryCount)
  {
    if (count < 0)
    {
      // End of input on the retry path: release the lock and flush, with no state change.
      this.session.serverLock.release();
      this.session.flushMappedBuffer();
    }
    else if (count > 0)
    {
      // Data resets retryCount to 0, the value the next RetryRunnable is built with.
      this.session.retryCount = 0;
      this.bytesReceived = (count + this.bytesReceived);
      if (this.session.appendToMappedBuffer(data, count) == false)
      {
        String trackKey = this.session.trackKey;
        this.session.resetStream();
        this.session.serverLock.release();
        this.session.player.invalidate(trackKey);
        this.session.setState(new IdleState(this.session));
      }
      else
      {
        this.session.scheduleRetry();
      }
    }
    else
    {
      this.session.retryCount = retryCount;
      // Retries continue while the passed count is 9 or less; a count of 10 drops the stream and
      // goes idle.
      if (this.session.retryCount <= 9)
      {
        this.session.scheduleRetry();
      }
      else
      {
        this.session.resetStream();
        this.session.serverLock.release();
        this.session.setState(new IdleState(this.session));
      }
    }
  }

  @Override
  public final void onStop()
  {
    // onStop, onRelease and onResume share this teardown: reset the stream, release the lock, go
    // idle.
    this.session.resetStream();
    this.session.serverLock.release();
    this.session.setState(new IdleState(this.session));
  }

  @Override
  public final void onRelease()
  {
    this.session.resetStream();
    this.session.serverLock.release();
    this.session.setState(new IdleState(this.session));
  }

  @Override
  public final void onResume()
  {
    this.session.resetStream();
    this.session.serverLock.release();
    this.session.setState(new IdleState(this.session));
  }
}
