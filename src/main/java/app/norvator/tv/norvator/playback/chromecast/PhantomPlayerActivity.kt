package app.norvator.tv.norvator.playback.chromecast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.norvator.tv.norvator.playback.PlayerDetailsActivity

/**
 * The cast notification's target (CastOptionsProvider): no screen of its own, it opens the player screen
 * with what its intent names (the PlaybackIntents extras of what is cast) and closes.
 */
class PhantomPlayerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the notification intent's extras to the player screen. finish() keeps this
        // screenless activity off the back stack.
        startActivity(Intent(this, PlayerDetailsActivity::class.java).putExtras(intent))
        finish()
    }
}
