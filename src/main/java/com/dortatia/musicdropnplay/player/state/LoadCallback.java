/*
 * Binds one cache answer to the LoadingState that asked for it: onSuccess and onStatus pass that
 * target to the controller, whose pending check drops answers for a load that was replaced.
 */
package com.dortatia.musicdropnplay.player.state;

import com.dortatia.musicdropnplay.cache.Callback;

/**
 * The cache's answer to one load: the link, or a status. The controller ignores it when the load
 * was dropped meanwhile.
 */
final class LoadCallback
  implements Callback
{
  private PlayerController controller;
  private LoadingState target;

  LoadCallback(PlayerController controller, LoadingState target)
  {
    this.controller = controller;
    this.target = target;
  }

  @Override
  public final void onStatus(int status)
  {
    // In refuse, status 0 becomes UNAVAILABLE and any other status becomes FAILED.
    this.controller.refuse(this.target, status);
  }

  @Override
  public final void onSuccess(String url)
  {
    this.controller.open(this.target, url);
  }
}
