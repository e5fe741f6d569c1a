/*
 * Runnable that sends onRelease to the session's current state while the retry's socket is still
 * the session's socket, and closes the retry's resources otherwise.
 */
package com.dortatia.musicdropnplay.player.stream;

final class ReadyRunnable
  implements Runnable
{
  private RetryRunnable retry;
  
  ReadyRunnable(RetryRunnable retry)
  {
    this.retry = retry;
  }
  
  @Override
  public final void run()
  {
    if (this.retry.owner.socket == this.retry.socket)
    {
      this.retry.owner.getState().onRelease();
      return;
    }
    StreamSession.closeAll(this.retry.socket, this.retry.inputStream, this.retry.outputStream, this.retry.connection, this.retry.fileInput);
  }
}
