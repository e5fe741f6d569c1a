/*
 * Runnable that hands a ConnectRunnable's socket, streams and file input, as they are when run
 * executes, and the connection given at construction to StreamSession.closeAll.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.net.URLConnection;

final class ClosingStreamRunnable
  implements Runnable
{
  private URLConnection connection;
  private ConnectRunnable holder;
  
  ClosingStreamRunnable(ConnectRunnable owner, URLConnection connection)
  {
    this.holder = owner;
    this.connection = connection;
  }
  
  @Override
  public final void run()
  {
    StreamSession.closeAll(this.holder.socket, this.holder.inputStream, this.holder.outputStream, this.connection, this.holder.fileInput);
  }
}
