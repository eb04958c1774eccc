/*
 * Forwards media-button presses from a MediaSession to ForegroundMusicService as key events.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.helper;

import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.service.ForegroundMusicService;

/**
 * Hands each media-button event of the service's MediaSession to ForegroundMusicService.handleMediaKey.
 */
public class MediaSessionCallback extends MediaSession.Callback {

    public ForegroundMusicService service;

    public MediaSessionCallback(ForegroundMusicService service) {
        this.service = service;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // An intent without a KeyEvent is reported as unhandled.
        if (event == null) return false;
        // No action is filtered here: down and up events both go on, with the action and key code
        // passed separately.
        ForegroundMusicService.handleMediaKey(service, event, event.getAction(), event.getKeyCode());
        // Reported as handled whatever handleMediaKey did with the key.
        return true;
    }
}
