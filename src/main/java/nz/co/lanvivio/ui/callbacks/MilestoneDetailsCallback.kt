/*
 * Single hook that opens the selfie screen with a given frame identifier.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier

interface MilestoneDetailsCallback {
    fun navigateToTakeASelfieFromMilestoneDetails(selfieFrameIdentifier: SelfieFrameIdentifier)
}
