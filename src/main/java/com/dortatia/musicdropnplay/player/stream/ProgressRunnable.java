/*
 * Runnable that delivers a transfer's read count to the session's current state through onData,
 * passing the transfer's buffer only when count is positive and null for zero or negative; a
 * transfer whose socket was replaced is closed instead.
 */
package com.dortatia.musicdropnplay.player.stream;

final class ProgressRunnable
  implements Runnable
{
  private int count;
  private TransferRunnable transfer;
  
  ProgressRunnable(TransferRunnable transfer, int count)
  {
    this.transfer = transfer;
    this.count = count;
  }
  
  @Override
  public final void run()
  {
    if (this.transfer.owner.socket == this.transfer.socket)
    {
      this.transfer.owner.getState().onData(this.count, this.count > 0 ? this.transfer.data : null);
      return;
    }
    StreamSession.closeAll(this.transfer.socket, this.transfer.inputStream, this.transfer.outputStream, this.transfer.connection, this.transfer.fileInput);
  }
}
