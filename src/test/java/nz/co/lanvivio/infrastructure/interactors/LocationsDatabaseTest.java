package nz.co.lanvivio.infrastructure.interactors;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity;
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

    static final ExecutionThread IMMEDIATE = new ExecutionThread() {
        @Override public Scheduler getSubscribeThread() { return Schedulers.immediate(); }
        @Override public Scheduler getObserverThread() { return Schedulers.immediate(); }
    };

    private static String site(String id, String region, int order) {
        return "{\"siteId\":\"" + id + "\",\"siteName\":\"Site " + id + "\",\"region\":\"" + region
                + "\",\"regionOrder\":" + order + ",\"city\":\"C\",\"suburb\":\"S\",\"bloodDonationType\":\"WHOLE BLOOD\",\"availableDates\":[]}";
    }

    @Test
    public void savedNetworkSiteIsFoundByItsId() {
        String json = "[" + site("a", "Waikato", 2) + "," + site("b", "Auckland", 1) + "]";
        for (LocationModel model : new Gson().fromJson(json, LocationModel[].class)) {
            LocationEntity.mapFromNetwork(model).save();
        }

        LocationViewModel site = new GetDonationLocationByIdUseCase(IMMEDIATE)
                .buildUseCaseObservable("b").toBlocking().first();

        assertEquals("Site b", site.getSiteName());
        assertEquals("Auckland", site.getRegion());
    }
}
