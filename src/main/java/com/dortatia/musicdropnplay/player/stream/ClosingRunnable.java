/*
 * Runnable that passes a ConnectRunnable's socket, streams and file input to
 * StreamSession.closeAll; its connection is always null, so no URLConnection is closed.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.net.URLConnection;

final class ClosingRunnable
  implements Runnable
{
  private URLConnection connection;
  private ConnectRunnable holder;
  
  ClosingRunnable(ConnectRunnable owner)
  {
    this.holder = owner;
    this.connection = null;
  }
  
  @Override
  public final void run()
  {
    StreamSession.closeAll(this.holder.socket, this.holder.inputStream, this.holder.outputStream, this.connection, this.holder.fileInput);
  }
}
