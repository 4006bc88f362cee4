/*
 * Emits the stored locations as view models, optionally narrowed to those whose bloodDonationType
 * contains the given id. The query runs on subscription and emits a single list before completing.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.text.TextUtils

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetLocationsUseCase(executionThread: ExecutionThread) : UseCase<String, ArrayList<LocationViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: String?): Observable<ArrayList<LocationViewModel>> {
        return Observable.create {
            it.onNext(LocationViewModel.mapFromLocal(readLocationsFromLocal(params)))
            it.onCompleted()
        }
    }

    private fun readLocationsFromLocal(donationTypeId: String?): List<LocationEntity> {
        // A null or empty id returns every location. Otherwise the LIKE pattern wraps the id in
        // wildcards, so an id of AB matches any bloodDonationType containing AB anywhere, not only
        // an exact value.
        return if (TextUtils.isEmpty(donationTypeId))
            Select()
                .from(LocationEntity::class.java)
                .queryList()
        else
            Select()
                .from(LocationEntity::class.java)
                .where(LocationEntity_Table.bloodDonationType.like("%$donationTypeId%"))
                .queryList()
    }
}
