/*
 * Reloads every team from the public API and rebuilds the local TeamEntity table from the
 * response, inside the mapping step of the returned observable, which then emits null.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.SharedPreferences
import com.raizlabs.android.dbflow.sql.language.Delete
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity
import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import rx.Observable

class UpdateTeamsUseCase(
    private val apiAdapter: PublicAdapter,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread
) :
    UseCase<Void, Void>(executionThread) {
    override fun buildUseCaseObservable(arg: Void?): Observable<Void> {
        // Passes null where UpdateTeamByIdUseCase passes an id string.
        return apiAdapter.getTeams(null)
            .map {
                updateLocal(it.body() as List<TeamRedResponseModel>)
                null
            }
    }

    private fun updateLocal(list: List<TeamRedResponseModel>) {

        // All teams are deleted before any are saved, so afterwards the table holds only the teams
        // from this response.
        val delete = Delete().from(TeamEntity::class.java)
        delete.query()
        for (item in list) {
            val teamEntity = TeamEntity.mapFromNetwork(item)
            teamEntity.save()
        }

    }
}
