/*
 * Stream state that starts a new download or takes over a new client stream. onRequest records the
 * URL, moves to LookupState and posts the lookup; onOpen takes the new socket and streams, picks a
 * source and moves to ConnectingState with a read scheduled, or to IdleState for an OFFLINE track.
 * onStart and onStop abandon the pending download and go idle.
 */
package com.dortatia.musicdropnplay.player.stream;

import com.dortatia.musicdropnplay.cache.CacheManager;
import com.dortatia.musicdropnplay.playlist.CacheState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class OpeningState
  extends StreamState
{
  private StreamSession session;
  
  OpeningState(StreamSession session)
  {
    this.session = session;
  }
  
  @Override
  public final void onStart()
  {
    // Drops the pending download before going idle; the playback fields are left as they are.
    this.session.resetCache();
    this.session.setState(new IdleState(this.session));
  }
  
  @Override
  public final void onRequest(String url)
  {
    // pendingUrl is recorded before the state switch and before the lookup is posted.
    this.session.pendingUrl = url;
    LookupState lookupState = new LookupState(this.session);
    this.session.setState(lookupState);
    this.session.postLookup(url, lookupState);
  }
  
  @Override
  public final void onOpen(Socket socket, InputStream inputStream, OutputStream outputStream, String url, String key, int rangeStart, boolean resumable)
  {
    // The wake lock is held from here. The OFFLINE branch releases it; otherwise it stays held
    // into ConnectingState.
    this.session.serverLock.acquire();
    this.session.resetCache();
    this.session.socket = socket;
    this.session.inputStream = inputStream;
    this.session.outputStream = outputStream;
    this.session.trackUrl = url;
    this.session.trackKey = key;
    this.session.rangeStart = rangeStart;
    this.session.resumable = resumable;
    // Threshold for the in-memory buffer: 819200 bytes for keys ending in .m4a in any letter case,
    // else 409600; for example song.M4A gives 819200.
    this.session.bufferThreshold = (key.toLowerCase().endsWith(".m4a") ? 819200 : 409600);
    // A cached key is read from CACHE_DIR plus key.hashCode() with state 1; if that file is
    // missing, state falls back to 0 as for a network source.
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
      // OFFLINE is tested only for uncached keys, so a cached key proceeds even when its URL is
      // OFFLINE.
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
