/*
 * Refreshes the stored teams for one id by calling the public teams endpoint and writing each
 * returned team to the local database. The writes happen inside the mapping step of the returned
 * observable, which then emits null.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import com.raizlabs.android.dbflow.sql.language.Condition
import com.raizlabs.android.dbflow.sql.language.Delete
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity_Table
import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import rx.Observable

class UpdateTeamByIdUseCase(private val apiAdapter: PublicAdapter, executionThread: ExecutionThread) :
        UseCase<String, Void>(executionThread) {
    override fun buildUseCaseObservable(arg: String?): Observable<Void> {
        // A null id is sent as an empty string.
        return apiAdapter.getTeams(arg ?: "")
                .map {
                    updateLocal(it.body() as List<TeamRedResponseModel>)
                    null
                }
    }

    private fun updateLocal(list: List<TeamRedResponseModel>) {
        for (item in list) {
            // Rows that share the item's donationGroupGUID are removed before saving, so fetching
            // the same team again replaces it instead of adding a copy.
            val delete = Delete().from(TeamEntity::class.java).where(
                    Condition.column(TeamEntity_Table.donationGroupGUID.nameAlias).eq(item.donationGroupId))
            delete.query()
            val teamEntity = TeamEntity.mapFromNetwork(item)
            teamEntity.save()
        }
    }
}
