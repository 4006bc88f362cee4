/*
 * Builds an UpdateCampaignsUseCase from four Kodein bindings plus the activity of the MainFragment
 * this provider was created with.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateCampaignsUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal class UpdateCampaignsUseCaseProvider(private val fragment: MainFragment): (Kodein) -> UpdateCampaignsUseCase {
    /**
     * The activity is read at each call, so it is whatever the fragment is attached to then, and
     * null if it is detached.
     */
    override fun invoke(kodein: Kodein): UpdateCampaignsUseCase = UpdateCampaignsUseCase (
            kodein.instance<PublicAdapter>(),
            fragment.activity,
            kodein.instance<SharedPreferences>(),
            kodein.instance<ExecutionThread>(),
            kodein.instance<ClientSession>()
    )
}
