/*
 * Exercises the location tables through DBFlow, using network JSON parsed by Gson. A site mapped
 * from the network model and saved can be read back through the by-id use case. A site's available
 * dates are saved with it, updated through it and deleted with it.
 */
package nz.co.lanvivio.infrastructure.interactors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.Select;
import java.util.List;
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity_Table;
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table;
import nz.co.lanvivio.infrastructure.data.network.LocationModel;
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel;
import nz.co.lanvivio.infrastructure.executors.ExecutionThread;
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetDonationLocationByIdUseCase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rx.Scheduler;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LocationsDatabaseTest {

    /**
     * Both schedulers run work on the calling thread, so the use case subscribes and emits
     * synchronously within the test.
     */
    static final ExecutionThread IMMEDIATE = new ExecutionThread() {
        @Override public Scheduler getSubscribeThread() { return Schedulers.immediate(); }
        @Override public Scheduler getObserverThread() { return Schedulers.immediate(); }
    };

    /**
     * Builds one site's JSON with an empty date list. The name is derived from the id, so lookups
     * can be checked by name.
     */
    private static String site(String id, String region, int order) {
        return "{\"siteId\":\"" + id + "\",\"siteName\":\"Site " + id + "\",\"region\":\"" + region
                + "\",\"regionOrder\":" + order + ",\"city\":\"C\",\"suburb\":\"S\",\"bloodDonationType\":\"WHOLE BLOOD\",\"availableDates\":[]}";
    }

    @Test
    public void savedNetworkSiteIsFoundByItsId() {
        // Two sites are saved so that the lookup must pick the right one; b is found even though
        // it comes second.
        String json = "[" + site("a", "Waikato", 2) + "," + site("b", "Auckland", 1) + "]";
        for (LocationModel model : new Gson().fromJson(json, LocationModel[].class)) {
            LocationEntity.mapFromNetwork(model).save();
        }

        LocationViewModel site = new GetDonationLocationByIdUseCase(IMMEDIATE)
                .buildUseCaseObservable("b").toBlocking().first();

        assertEquals("Site b", site.getSiteName());
        assertEquals("Auckland", site.getRegion());
    }

    @Test
    public void siteSavesAndDeletesItsAvailableDatesWithIt() {
        // Replacing the empty list adds two dates. The replace touches only availableDates, since
        // no other part of the site's JSON contains an empty array.
        LocationModel model = new Gson().fromJson(site("c", "Otago", 3).replace("[]",
                "[{\"date\":\"2030-01-01\",\"driveId\":\"d1\"},{\"date\":\"2030-01-02\",\"driveId\":\"d2\"}]"), LocationModel.class);
        LocationEntity site = LocationEntity.mapFromNetwork(model);
        site.save();
        for (AvailableDateEntity date : AvailableDateEntity.mapFromNetwork(model.getAvailableDates(), site)) date.save();

        LocationEntity stored = new Select().from(LocationEntity.class).where(LocationEntity_Table.siteGUID.eq("c")).querySingle();
        assertEquals(2, stored.getAvailableDateList().size());
        // Changing a date through the loaded list and then saving the site writes that change to
        // the date's own row.
        stored.getAvailableDateList().get(0).setDate("2030-02-01");
        stored.save();
        assertEquals("2030-02-01", datesOf("c").get(0).getDate());

        // Deleting the site removes its dates as well, and the site itself is gone afterwards.
        stored.delete();
        assertEquals(0, datesOf("c").size());
        assertNull(new Select().from(LocationEntity.class).where(LocationEntity_Table.siteGUID.eq("c")).querySingle());
    }

    /**
     * Reads dates from their own table by site id, so the checks do not go through the site
     * entity.
     */
    private static List<AvailableDateEntity> datesOf(String siteId) {
        return new Select().from(AvailableDateEntity.class).where(AvailableDateEntity_Table.siteGUID.eq(siteId)).queryList();
    }
}
