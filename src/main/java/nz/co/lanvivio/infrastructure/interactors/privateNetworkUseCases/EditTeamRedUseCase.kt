/*
 * Sends the update model's query map to the team red group endpoint and yields the server's list
 * of team red entries. Nothing from that reply is stored.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateTeamRedRequestModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class EditTeamRedUseCase(private val apiAdapter: PrivateAdapter,
                         executionThread: ExecutionThread, clientSession: ClientSession)
    : NetworkUseCase<UpdateTeamRedRequestModel, ArrayList<TeamRedResponseModel>>(executionThread,
        clientSession) {

    override fun buildUseCaseObservable(model: UpdateTeamRedRequestModel?):
            Observable<Response<ArrayList<TeamRedResponseModel>>> {
        // A null model throws UnsupportedOperationException at build time, and the adapter is not
        // called.
        model?.let { updateTeamRedRequestModel ->
            return apiAdapter.updateTeamRedGroup(updateTeamRedRequestModel.queryMap)
        } ?: return throw UnsupportedOperationException()
    }

    /**
     * Empty: the returned list is only passed on to subscribers and is never persisted.
     */
    override fun mapAction(arg: ArrayList<TeamRedResponseModel>) {
    }
}
