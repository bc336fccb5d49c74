/*
 * Tests NearbyCustomerSearchParam's category rules and how a nearby-places JSON answer, read by
 * the standard Gson, fills NearbyCustomerResults. One test checks category cleaning, the other
 * checks field mapping and that customers count once per place.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.utilities.location.Coordinates;
import com.nortatra.uwanjaniE.modules.automatic_customer_mapper.structures.NearbyCustomer;
import com.nortatra.uwanjaniE.modules.automatic_customer_mapper.structures.NearbyCustomerResults;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The first commit's automatic customer mapper holds its search settings and the structures
 * of a nearby-places answer; its module class is empty and no feature registers it, so the app
 * never reaches it. These tests hold its rules: categories and the reading of an answer.
 */
public class CustomerMapperTest {

    @Test
    public void categoriesAreLowercasedOnceAndBlanksSkipped() {
        // "Store" and "store" become one entry after lowercasing, while the blank and null entries
        // add nothing.
        NearbyCustomerSearchParam param = new NearbyCustomerSearchParam(new Coordinates())
                .addCategory("Store").addCategory("store").addCategory("  ").addCategory(null)
                .addCategory("Supermarket");
        // The order of first appearance is kept, so "store" stays ahead of "supermarket".
        assertEquals(Arrays.asList("store", "supermarket"), param.getCategories());
        // When no usable category is added, getCategories gives null rather than an empty list.
        assertNull(new NearbyCustomerSearchParam(new Coordinates()).addCategory("").getCategories());
    }

    @Test
    public void answerIsReadAndCustomersAreOnePerPlace() {
        // Place "p1" appears twice with different names, and "p2" appears once.
        String answer = "{\"status\":\"OK\",\"results\":["
                + "{\"place_id\":\"p1\",\"name\":\"Mama Njeri Shop\",\"vicinity\":\"Moi Avenue\","
                + "\"business_status\":\"OPERATIONAL\",\"rating\":4.5,\"user_ratings_total\":12,\"types\":[\"store\"],"
                + "\"geometry\":{\"location\":{\"lat\":-1.286,\"lng\":36.817}},"
                + "\"photos\":[{\"photo_reference\":\"ph1\",\"height\":10,\"width\":20}]},"
                + "{\"place_id\":\"p1\",\"name\":\"Mama Njeri Shop (again)\"},"
                + "{\"place_id\":\"p2\",\"name\":\"City Supermarket\"}]}";
        // The JSON keys differ from the field names, for example "vicinity" is read into address
        // and "photo_reference" into ID.
        NearbyCustomerResults results = SabianUtilities.GetStandardGson().fromJson(answer, NearbyCustomerResults.class);

        NearbyCustomer first = results.results[0];
        assertEquals("Moi Avenue", first.address);
        assertEquals("OPERATIONAL", first.status);
        assertEquals(4.5, first.rating, 1e-9);
        assertEquals(12, first.total_ratings);
        assertEquals(36.817, first.geometry.location.lng, 1e-9);
        assertEquals("ph1", first.photos[0].ID);
        // A missing "next_page_token" leaves nextPageID null.
        assertNull("no next_page_token: no further page", results.nextPageID);

        // Three entries shrink to two only if NearbyCustomer equality follows the place ID rather
        // than the name.
        Set<NearbyCustomer> unique = new LinkedHashSet<>(Arrays.asList(results.results));
        assertEquals(2, unique.size());
    }
}
