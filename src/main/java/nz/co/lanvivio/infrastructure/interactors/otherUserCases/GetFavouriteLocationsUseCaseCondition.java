package nz.co.lanvivio.infrastructure.interactors.otherUserCases;

import com.raizlabs.android.dbflow.sql.language.Condition;

import java.util.Set;

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table;

/**
 * Location condition for GetFavouriteLocationsUseCase. It is in Java because `in` is a Kotlin
 * keyword.
 */
public final class GetFavouriteLocationsUseCaseCondition {
    private GetFavouriteLocationsUseCaseCondition() {
    }

    /**
     * Matches the locations whose siteGUID is one of the given ids; an empty set matches none.
     */
    public static Condition getCondition(Set<String> siteGuids) {
        return LocationEntity_Table.siteGUID.in(siteGuids);
    }
}
