/*
 * Fetches the milestone list from the private adapter and mirrors it into the MilestoneEntity
 * table. mapAction passes the server list to updateLocal. updateLocal compares the list with the
 * stored rows by image URL and lastModifiedDate, and deletes the cached image files of milestones
 * the server still lists but has changed. It then clears the table and saves the server list in
 * its order.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Select
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.asMilestoneImagePath
import nz.co.lanvivio.infrastructure.utils.asMilestoneThumbImagePath
import nz.co.lanvivio.infrastructure.utils.deleteImageFromInternal
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import retrofit2.Response
import rx.Observable

class UpdateMilestonesUseCase(
        private val apiAdapter: PrivateAdapter,
        private val contextFactory: ContextFactory,
        executionThread: ExecutionThread,
        clientSession: ClientSession
) : NetworkUseCase<Void, List<MilestoneResponseModel>>(executionThread, clientSession) {

    override fun buildUseCaseObservable(v: Void?): Observable<Response<List<MilestoneResponseModel>>> =
            apiAdapter.getUserMilestones()

    override fun mapAction(arg: List<MilestoneResponseModel>) = updateLocal(arg)

    private fun updateLocal(resultData: List<MilestoneResponseModel>) {

        // Keyed by image URL. If two server entries share a URL the later one wins, and a null URL
        // is a usable key.
        val milestonesOnServer: Map<String?, MilestoneResponseModel> = resultData.map { (it.milestoneImageUrl to it) }.toMap()
        val milestonesInDb: MutableList<MilestoneEntity> = Select().from(MilestoneEntity::class.java).queryList()
        // A stored row matches if its URL is not on the server, or if its lastModifiedDate differs
        // from the server entry's date.
        val milestonesToDeleteFromDb = milestonesInDb.filter { !milestonesOnServer.keys.contains(it.milestoneImageUrl) || it.lastModifiedDate != milestonesOnServer[it.milestoneImageUrl]?.lastModifiedDate }
        // Only matched rows that the server still lists with a non-null date pass, so files of
        // milestones dropped by the server stay on disk. Example: stored A (date 1) and B, server
        // A (date 2) and C; A and B match the line above, and only A passes here.
        val milestonesToDeleteDueExpired = milestonesToDeleteFromDb.filter { milestonesOnServer[it.milestoneImageUrl] != null && milestonesOnServer[it.milestoneImageUrl]?.lastModifiedDate != null }

        // Throws when no context is set, before any file or row has been touched.
        val context = contextFactory.context!!
        milestonesToDeleteDueExpired.forEach {
            getImageFromInternal(asMilestoneThumbImagePath(it.milestoneThumbnailUrl), context)?.let { deleteImageFromInternal(it) }
            getImageFromInternal(asMilestoneImagePath(it.milestoneImageUrl), context)?.let { deleteImageFromInternal(it) }
        }

        Delete.table(MilestoneEntity::class.java)
        resultData.forEachIndexed { index, milestone ->
            try {
                // Each row gets its position in the server list. A save that throws is skipped and
                // the rest are still saved.
                MilestoneEntity.mapFromNetwork(milestone, index).save()
            } catch (e: Exception) {
            }
        }
    }

}
