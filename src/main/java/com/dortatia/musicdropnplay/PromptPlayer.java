/*
 * Plays a spoken prompt file for an auto-play mode. run picks a language code from the default
 * locale, builds a file path under the service's files directory and plays the file with a
 * MediaPlayer. One PlayerReleaser is shared by every exit route: a 5000 ms timeout guard and the
 * prepared, completion and error listeners. Two one-element Boolean arrays let those routes share
 * state. If setup throws, whatever was opened is released and an ErrorNotifier is posted.
 */
package com.dortatia.musicdropnplay;

import android.media.MediaPlayer;

import com.dortatia.musicdropnplay.util.mode.AutoPlayMode;

import java.io.FileInputStream;
import java.util.Locale;

final class PromptPlayer implements Runnable {
    final LocalService service;
    private AutoPlayMode promptType;

    PromptPlayer(LocalService service, AutoPlayMode promptType) {
        this.service = service;
        this.promptType = promptType;
    }

    @Override
    public final void run() {
        FileInputStream stream = null;
        MediaPlayer mediaPlayer = null;
        String path = null;
        // English is the fallback when the locale's language matches none of those tested below.
        String languageCode = "en";
        try {
            this.service.store.initialize();
            // Pick the prompt language from the device locale, English otherwise
            String language = Locale.getDefault().getLanguage();
            // Country constants such as GERMANY report the same language as the plain constant, so
            // both tests match the same value; e.g. de-AT gives "de".
            if (language.equals(Locale.GERMAN.getLanguage()) || language.equals(Locale.GERMANY.getLanguage())) {
                languageCode = "de";
            } else if (language.equals("es")) {
                languageCode = "es";
            } else if (language.equals("sv")) {
                languageCode = "sv";
            } else if (language.equals(Locale.FRENCH.getLanguage()) || language.equals(Locale.FRANCE.getLanguage())) {
                languageCode = "fr";
            } else if (language.equals(Locale.JAPANESE.getLanguage())) {
                languageCode = "ja";
            } else if (language.equals(Locale.KOREAN.getLanguage())) {
                languageCode = "ko";
            } else if (language.equals(Locale.CHINA.getLanguage()) || language.equals(Locale.CHINESE.getLanguage()) || language.equals(Locale.TAIWAN.getLanguage()) || language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) || language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
                // Reached for any locale whose language is zh, since all five Chinese constants
                // report that language.
                languageCode = "zh";
            }
            // For any other mode path stays null, so the FileInputStream constructor throws and
            // the catch posts an ErrorNotifier with a null path.
            if (this.promptType == AutoPlayMode.AutoOffline) {
                // e.g. a French locale with AutoOffline gives the files directory plus
                // "/fr_offlinePrompt.mp3".
                path = this.service.getFilesDir().getPath() + "/" + languageCode + "_offlinePrompt.mp3";
            } else if (this.promptType == AutoPlayMode.AutoOnline) {
                path = this.service.getFilesDir().getPath() + "/" + languageCode + "_onlinePrompt.mp3";
            }
            stream = new FileInputStream(path);
            mediaPlayer = new MediaPlayer();
            // The player reads through the stream's file descriptor, so the stream stays open
            // until the releaser closes it.
            mediaPlayer.setDataSource(stream.getFD());
            Runnable releaser = new PlayerReleaser(this, stream, mediaPlayer);
            Object[] prepareFlag = new Object[]{Boolean.valueOf(true)};
            // Timeout guard: if prepareFlag is still true 5000 ms later, the releaser runs and the
            // path is recorded with 1.
            this.service.handler.postDelayed(new DelayedPlaybackGuard(this, prepareFlag, releaser, path), 5000);
            Object[] playFlag = new Object[]{Boolean.valueOf(true)};
            // A second flag for the play phase, shared by this PlaybackGuard and the
            // CompletionListener.
            Runnable guard = new PlaybackGuard(this, playFlag, releaser, path);
            mediaPlayer.setOnPreparedListener(new PreparedListener(this, prepareFlag, guard));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this, playFlag, releaser, path));
            mediaPlayer.setOnErrorListener(new ErrorListener(this, releaser, path));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Setup failed: release whichever of player and stream was created, ignoring close
            // errors, then record the path on the handler's thread.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e2) {
                }
            }
            this.service.handler.post(new ErrorNotifier(this, path));
        }
    }
}
