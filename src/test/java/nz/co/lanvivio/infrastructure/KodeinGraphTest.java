/*
 * Checks how the app's dependency graph scopes its bindings. Types bound as application singletons
 * resolve to one instance from both the application graph and an activity graph. The notes
 * presenter is made afresh on each lookup, and the application graph cannot resolve it at all.
 */
package nz.co.lanvivio.infrastructure;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.salomonbrys.kodein.Container;
import com.github.salomonbrys.kodein.Kodein;
import com.github.salomonbrys.kodein.android.KodeinApplication;
import java.lang.reflect.Field;
import java.util.Map;
import nz.co.lanvivio.ContextFactory;
import nz.co.lanvivio.KodeinKt;
import nz.co.lanvivio.infrastructure.navigation.Navigator;
import nz.co.lanvivio.infrastructure.network.PrivateAdapter;
import nz.co.lanvivio.infrastructure.network.PublicAdapter;
import nz.co.lanvivio.infrastructure.network.session.ClientSession;
import nz.co.lanvivio.infrastructure.presenters.MyNotesPresenter;
import nz.co.lanvivio.ui.activities.MyNotesActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KodeinGraphTest {

    /**
     * Resolves an untagged binding of the given type through the graph's container, so Java code
     * can look it up by class.
     */
    private static Object get(Kodein graph, Class<?> type) {
        return graph.get_container().nonNullProvider(new Kodein.Bind(type, null)).invoke();
    }

    /**
     * The graph is a static that Robolectric keeps for the next tests (next applications): the
     * singletons made here, adapters included, are dropped so those tests build their own.
     */
    @After
    public void dropSingletons() throws Exception {
        Field bindings = Container.class.getDeclaredField("bindingMap");
        Field made = Kodein.Binding.class.getDeclaredField("made");
        bindings.setAccessible(true);
        made.setAccessible(true);
        for (Object binding : ((Map<?, ?>) bindings.get(KodeinKt.getKodein().get_container())).values()) {
            // A binding whose made value is a ContextFactory keeps it. Every other binding is
            // cleared, so its next lookup builds a new instance.
            if (!(made.get(binding) instanceof ContextFactory)) made.set(binding, null);
        }
    }

    @Test
    public void applicationSingletonsAreSharedWithAnActivityGraph() {
        Kodein app = ((KodeinApplication) RuntimeEnvironment.getApplication()).getKodein();
        Kodein activity = Robolectric.buildActivity(MyNotesActivity.class).create().get().kodein;

        for (Class<?> type : new Class<?>[]{Navigator.class, ClientSession.class, PrivateAdapter.class, PublicAdapter.class}) {
            Object instance = get(app, type);
            assertTrue(type.isInstance(instance));
            assertSame(instance, get(app, type));
            // Getting the same instance from the activity graph shows that it reaches the
            // application's singletons rather than making its own.
            assertSame(instance, get(activity, type));
        }
        // Two lookups give different presenters, so that binding makes a new one each time. The
        // application graph has no such binding and throws.
        assertNotSame(get(activity, MyNotesPresenter.class), get(activity, MyNotesPresenter.class));
        assertThrows(IllegalStateException.class, () -> get(app, MyNotesPresenter.class));
    }
}
