/*
 * Always sends the subscription renewed Firebase event, then sends a second event for the given
 * key if one is provided.
 */
package app.stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.firebase.FirebaseKey

internal suspend fun firebaseRenewalCoroutine(firebaseKey: FirebaseKey?) {
    PelririxStats.sendFirebaseEvent(FirebaseKey.SubRenewed.key)
    if (firebaseKey != null)
        PelririxStats.sendFirebaseEvent(firebaseKey.key)
}
