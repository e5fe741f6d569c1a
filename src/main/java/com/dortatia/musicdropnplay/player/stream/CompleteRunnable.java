/*
 * Runnable that, if the transfer's socket is still the owning session's socket, sends onResume to
 * the session's current state; otherwise the transfer is stale and its socket, streams, connection
 * and file are closed.
 */
package com.dortatia.musicdropnplay.player.stream;

final class CompleteRunnable
  implements Runnable
{
  private TransferRunnable transfer;
  
  CompleteRunnable(TransferRunnable transfer)
  {
    this.transfer = transfer;
  }
  
  @Override
  public final void run()
  {
    if (this.transfer.owner.socket == this.transfer.socket)
    {
      this.transfer.owner.getState().onResume();
      return;
    }
    StreamSession.closeAll(this.transfer.socket, this.transfer.inputStream, this.transfer.outputStream, this.transfer.connection, this.transfer.fileInput);
  }
}
