/*
 * Runnable that, while the holder's socket is still the session's socket, stores the new
 * connection on the session and sends onRelease to its current state; for a replaced socket it
 * closes the holder's resources along with this connection.
 */
package com.dortatia.musicdropnplay.player.stream;

import java.net.URLConnection;

final class ConnectionRunnable
  implements Runnable
{
  private URLConnection connection;
  private ConnectRunnable holder;
  
  ConnectionRunnable(ConnectRunnable owner, URLConnection connection)
  {
    this.holder = owner;
    this.connection = connection;
  }
  
  @Override
  public final void run()
  {
    if (this.holder.socket == this.holder.owner.socket)
    {
      this.holder.owner.urlConnection = this.connection;
      this.holder.owner.getState().onRelease();
      return;
    }
    StreamSession.closeAll(this.holder.socket, this.holder.inputStream, this.holder.outputStream, this.connection, this.holder.fileInput);
  }
}
