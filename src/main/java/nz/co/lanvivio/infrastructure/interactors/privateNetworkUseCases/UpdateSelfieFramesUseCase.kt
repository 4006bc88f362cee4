/*
 * Fetches selfie frames and mirrors them into the SelfieFrameEntity table. It builds on UseCase
 * directly and checks the response status inside its own map step. A 401 response goes to the
 * session. Otherwise updateLocal deletes the cached files of frames that were removed or changed,
 * clears the table, and saves the server list.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.Context
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Select
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity
import nz.co.lanvivio.infrastructure.data.network.SelfieFrameResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.asSelfieImagePath
import nz.co.lanvivio.infrastructure.utils.asSelfieThumbImagePath
import nz.co.lanvivio.infrastructure.utils.deleteImageFromInternal
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import rx.Observable

class UpdateSelfieFramesUseCase(
        private val apiAdapter: PrivateAdapter,
        private val context: Context,
        executionThread: ExecutionThread,
        private val clientSession: ClientSession
) : UseCase<Void, Void>(executionThread) {
    override fun buildUseCaseObservable(v: Void?): Observable<Void> {
        return apiAdapter.getSelfieFrames().map {
            // 401 is handed to the session. Any other unsuccessful response has a null body, which
            // fails the parameter's null check and ends the stream with an error.
            if (it.code() == 401) clientSession.onSessionExpired() else updateLocal(it.body())
            // The stream type is Void, so each response is turned into one null emission.
            null
        }
    }

    private fun updateLocal(resultData: ArrayList<SelfieFrameResponseModel>) {
        // Keyed by frame URL; if two server entries share a URL, the later one wins.
        val selfiesOnServer = resultData.associateBy { it.selfieFrameUrl }
        val selfiesInDb: MutableList<SelfieFrameEntity> = Select().from(SelfieFrameEntity::class.java).queryList()
        // Example: stored X (date 1) and Y, server X (date 2) and Z. Both X and Y are picked, X
        // because its date changed and Y because it is absent.
        val selfiesToDeleteFromDb = selfiesInDb.filter { !selfiesOnServer.keys.contains(it.selfieFrameUrl) || it.lastModifiedDate != selfiesOnServer[it.selfieFrameUrl]?.lastModifiedDate }
        // Both the thumbnail file and the full image file are deleted for every picked frame, when
        // the file exists.
        selfiesToDeleteFromDb.forEach {
            getImageFromInternal(asSelfieThumbImagePath(it.selfieFrameThumbnailUrl), context)?.let { deleteImageFromInternal(it) }
            getImageFromInternal(asSelfieImagePath(it.selfieFrameUrl), context)?.let { deleteImageFromInternal(it) }
        }
        // Clears every row, so after the saves below the table matches the response.
        Delete.table(SelfieFrameEntity::class.java)
        resultData.forEach {
            // There is no try here, so a throwing save ends the loop, and the error reaches the
            // stream.
            SelfieFrameEntity.mapFromNetwork(it).save()
        }
    }
}
