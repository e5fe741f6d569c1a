/*
 * Gives a download request to the bound client on the service thread. LocalService.requestDownload
 * posts this task only when the callback is that client.
 */
package com.dortatia.musicdropnplay;

final class DownloadRequestNotifier implements Runnable {
    private LocalService service;
    private String uri;

    DownloadRequestNotifier(LocalService service, String uri) {
        this.service = service;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // With no listener, the download request for this uri is dropped.
        if (this.service.playbackListener != null) {
            this.service.playbackListener.onDownloadRequested(this.uri);
        }
    }
}
