/*
 * Replaces the locally stored campaigns with the list fetched from the public API.
 * buildUseCaseObservable supplies the request to NetworkUseCase, and mapAction hands the fetched
 * list to updateLocal. updateLocal stamps the fetch attempt in shared preferences, clears the
 * CampaignEntity table and saves one entity for each campaign.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.Context
import android.content.SharedPreferences

import com.raizlabs.android.dbflow.sql.language.Delete

import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity
import nz.co.lanvivio.infrastructure.data.network.CampaignModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.setLastCampaignListFetchAttemptTimestamp

import retrofit2.Response

import rx.Observable

class UpdateCampaignsUseCase(
    private val apiAdapter: PublicAdapter,
    private val context: Context,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread,
    clientSession: ClientSession
) : NetworkUseCase<Void, ArrayList<CampaignModel>>(executionThread, clientSession) {
    override fun buildUseCaseObservable(arg: Void?): Observable<Response<ArrayList<CampaignModel>>> {
        return apiAdapter.campaigns()
    }

    override fun mapAction(arg: ArrayList<CampaignModel>) {
        updateLocal(arg)
    }

    private fun updateLocal(arg: ArrayList<CampaignModel>) {
        // The timestamp is written before the table changes, so it is set even when the list is
        // empty or a later save throws.
        setLastCampaignListFetchAttemptTimestamp(sharedPref)
        // Replace the stored campaigns with the fetched list
        Delete.table<CampaignEntity>(CampaignEntity::class.java)
        // Because the table was cleared first, an empty list leaves no campaigns stored. Otherwise
        // each model is mapped with the context and saved in list order.
        arg.forEach { campaign ->
            CampaignEntity.mapFromNetwork(campaign, context).save()
        }
    }
}
