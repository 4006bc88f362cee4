/*
 * Reads every stored donation record, maps the records to view models and emits them newest first
 * as a single list before completing.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity
import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.parseStringDate

import rx.Observable

/**
 * Responsible for get donation history
 */
class GetDonationHistoryUseCase(
        executionThread: ExecutionThread
) : UseCase<Void, ArrayList<DonationHistoryViewModel>>(executionThread) {

    override fun buildUseCaseObservable(parameter: Void?):
            Observable<ArrayList<DonationHistoryViewModel>> {
        return Observable.create<ArrayList<DonationHistoryViewModel>> { subscriber ->
            val donationHistory = ArrayList(DonationHistoryViewModel.mapFromLocal(
                    readDonationHistoryFromLocal()).sortedWith(
                    compareByDescending {
                        // Each donationDate is parsed with the yyyy-MM-dd'T'HH:mm:ss pattern and
                        // compared by its time value in descending order, so 2017-03-01T10:00:00
                        // comes before 2016-12-24T09:30:00. Because of the cast, every
                        // donationDate must be a non-null String.
                        parseStringDate("yyyy-MM-dd'T'HH:mm:ss", it.donationDate as String).time
                    }))

            subscriber.onNext(donationHistory)
            subscriber.onCompleted()
        }
    }

    /**
     * The query has no filter or order; sorting happens after mapping.
     */
    private fun readDonationHistoryFromLocal(): List<DonationHistoryEntity> {
        return Select()
                .from(DonationHistoryEntity::class.java)
                .queryList()
    }
}
