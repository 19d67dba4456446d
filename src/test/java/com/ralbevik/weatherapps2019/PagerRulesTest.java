package com.ralbevik.weatherapps2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.ralbevik.weatherapps2019.adapters.WeatherPagerAdapter;
import com.ralbevik.weatherapps2019.database.ApplicationModules;
import com.ralbevik.weatherapps2019.database.Preference;
import com.ralbevik.weatherapps2019.database.PreferenceHelper;
import com.ralbevik.weatherapps2019.models.location.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The rules the main screen's pages rest on: the pager's offset and end copies, the address list,
 * and what counts as an IP location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagerRulesTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagerItemsAreOffsetByOneWithACopyAtEachEnd() {
        // A bare FragmentActivity is enough here: the adapter needs only its fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<Address> addresses = new ArrayList<>(Arrays.asList(named("A"), named("B"), named("C")));
        WeatherPagerAdapter adapter = new WeatherPagerAdapter(activity.getSupportFragmentManager(), addresses);
        // Three addresses give five pages: a copy of the last address comes before them and a copy
        // of the first comes after, so a swipe past either end lands on a copy.
        assertEquals(5, adapter.getCount());
        int[] real = new int[5];
        for (int item = 0; item < 5; item++) {
            real[item] = adapter.getRealPosition(item);
        }
        // Page i maps to address (i - 1) mod n. With n = 3, page 0 is address 2 and page 4 is
        // address 0.
        assertEquals("[2, 0, 1, 2, 0]", Arrays.toString(real));
    }

    @Test
    public void addressListIsTheCurrentAddressThenTheSavedOnes() {
        // With nothing saved, the list is empty rather than null.
        assertEquals(Collections.emptyList(), names(ApplicationModules.getAddressList(app)));
        Preference.saveAddressList(app, Arrays.asList(named("Paris"), named("Rome")));
        assertEquals(Arrays.asList("Paris", "Rome"), names(ApplicationModules.getAddressList(app)));
        Address current = named("Hanoi");
        current.isCurrentAddress = true;
        // The current address is kept under its own key, apart from the saved list. It is put
        // first when the list is read.
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", app);
        assertEquals(Arrays.asList("Hanoi", "Paris", "Rome"), names(ApplicationModules.getAddressList(app)));
    }

    @Test
    public void ipReplyWithoutCountryCodeIsNotALocation() {
        // The forecast answer is JSON with latitude and longitude, but no country_code.
        AppConfig.IP_LOCATION_URL = server.weatherUrl() + "21.0285,105.8542";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the failure flag. No current address is stored from the reply, and the title
        // keeps its default text.
        TestSupport.waitUntil(() -> main.networkError);
        assertNull(ApplicationModules.getCurrentAddress(app));
        assertEquals(main.getString(R.string.txt_advertisement), MainScreenTest.title(main));
    }

    private static Address named(String name) {
        Address address = new Address();
        address.setFormatted_address(name);
        return address;
    }

    private static List<String> names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormatted_address());
        }
        return names;
    }
}
