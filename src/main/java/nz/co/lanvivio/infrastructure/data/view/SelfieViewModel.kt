/*
 * Pairs an optional hard-coded selfie model with an optional selfie frame model, both null by
 * default.
 */
package nz.co.lanvivio.infrastructure.data.view

data class SelfieViewModel(
        val hardCodedSelfieViewModel: HardCodedSelfieViewModel? = null,
        val selfieFrameResponseViewModel: SelfieFrameResponseViewModel? = null
)
