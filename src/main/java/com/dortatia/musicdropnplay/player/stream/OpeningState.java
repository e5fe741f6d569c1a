package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.Playlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * State that waits to open a stream. A request starts a lookup, an open starts reading, and start
 * or stop return to idle.
 */
public final class OpeningState
  extends StreamState
{
  private StreamSession session;
  
  OpeningState(StreamSession paramStreamSession)
  {
    this.session = paramStreamSession;
  }
  
  @Override
  public final void onStart()
  {
    this.session.resetCache();
    this.session.setState(new IdleState(this.session));
  }
  
  @Override
  public final void onRequest(String paramString)
  {
    // pendingKey is recorded before the state switch and before the lookup is posted.
    this.session.pendingKey = paramString;
    LookupState localLookupState = new LookupState(this.session);
    this.session.setState(localLookupState);
    this.session.postLookup(paramString, localLookupState);
  }
  
  @Override
  public final void onOpen(Socket paramSocket, InputStream paramInputStream, OutputStream paramOutputStream, String paramString1, String paramString2, int paramInt, boolean paramBoolean)
  {
    // The wake lock is held from here. The OFFLINE branch releases it; otherwise it stays held
    // into ConnectingState.
    this.session.serverLock.acquire();
    this.session.resetCache();
    this.session.socket = paramSocket;
    this.session.inputStream = paramInputStream;
    this.session.outputStream = paramOutputStream;
    this.session.trackUrl = paramString1;
    this.session.trackKey = paramString2;
    this.session.serverCode = paramInt;
    this.session.resumable = paramBoolean;
    // m4a keys get an 819200-byte threshold and all others 409600, i.e. 800 KiB vs 400 KiB.
    this.session.bufferThreshold = (paramString2.toLowerCase().endsWith(".m4a") ? 819200 : 409600);
    if (CacheManager.getCacheState(paramString2) == Playlist.CACHED)
    {
      try
      {
        // Cached files are named by key.hashCode() under CACHE_DIR. state is 1 when that file
        // opens and 0 when it is missing or the track is uncached.
        File localFile = new File(StreamSession.CACHE_DIR + paramString2.hashCode());
        this.session.fileInput = new FileInputStream(localFile);
        this.session.fileLength = localFile.length();
        this.session.state = 1;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        this.session.state = 0;
      }
    }
    else if (this.session.trackUrl.equals("OFFLINE"))
    {
      // An uncached track whose url is OFFLINE cannot be read, so the stream is reset and the lock
      // released before going idle.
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
  public final void onStop()
  {
    this.session.resetCache();
    this.session.setState(new IdleState(this.session));
  }
}
